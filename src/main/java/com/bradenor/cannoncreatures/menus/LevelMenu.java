package com.bradenor.cannoncreatures.menus;

import com.bradenor.cannoncreatures.desktop.DBJava;
import com.bradenor.cannoncreatures.desktop.simulation.Statics;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import java.util.List;

/**
 * This will produce a Menu that represents a zone which will contain a list of levels.
 */
public class LevelMenu extends Menu {
	public final static int LEVEL_1 = 1;
	public final static int LEVEL_2 = 2;
	public final static int BG = 3;
	public String currentWorld = null;
	boolean downPressed = false;
	float prevX = -999;
	
	private boolean isXunlocked=false;
	ZoneInfo zoneInfo = null;
	
	
	/**
	 * This will set up the zone
	 * 
	 * @param zoneFile
	 */
	public LevelMenu(String zoneFile) {
		super();
		currentWorld = zoneFile;
		backgrounName = "worldmenubg";

		int widthSpace = 150;
		int heightSpace = 150;

		int startX = 90;
		int startY = 324;

		// Fills menuButtons from the zone file. The grid below only repositions buttons from index
		// 2 on, so earlier buttons keep their file positions.
		loadFromXML(zoneFile, true);
		
		
		// Only the first matching zone row is used. zoneInfo stays null if none is found, and
		// LevelRenderer then shows an empty zone name.
		List<ZoneInfo> zoneInfos = Statics.DB.getZoneInfo(zoneFile, null, DBJava.NAME);
		if(zoneInfos!=null && zoneInfos.size()>0)
		{
			this.zoneInfo = zoneInfos.get(0);
		}

		// go through the buttons and lay them out in a 3x3 grid
		int count = 2;
		for (int j = 0; j <= 2; j++) {
			for (int i = 0; i <3	; i++) {

				if (count <= menuButtons.size() - 1)
				{
					MenuButton mb = menuButtons.get(count);
					int xx = startX + (i * widthSpace);
					int yy = startY - (j * heightSpace);

					mb.set_x(xx);
					mb.set_y(yy);
				}

				count++;
			}
		}

		//Mark the level buttons with medals
		for (int i = 1; i < menuButtons.size()-1; i++) {
			MenuButton mb = menuButtons.get(i);
			int xx = (int) mb.get_x();
			int yy = (int) mb.get_y();
			List<LevelInfo> lil = Statics.DB.getLevelInfo(mb.get_FileLocation(), null, DBJava.NAME);
			if(lil!=null && lil.size()>0)
			{
				String medal = lil.get(0).get_medal();
				
				medal = medal+"_small";
				// Each medal goes 10 right of and 72 above its button, at 40x40. Action -199 tells
				// LevelRenderer not to draw a level number on it.
				MenuButton medalmb = new MenuButton(xx+10, yy+72, medal, -199, "");
				medalmb.setSize(40, 40);
				menuButtons.add(medalmb);
			}
			
			
		}
		//unlock level X once all nine levels are completed, or when everything is unlocked.
		
		List<ZoneInfo> zinf = Statics.DB.getZoneInfo(zoneFile, null, DBJava.NAME);
		if(zinf!=null && zinf.size()>0)
		{
			// Level X unlocks after 9 completed levels in this zone, or whenever everything is
			// unlocked.
			if(zinf.get(0).get_levelsCompleted()>=9 || Statics.unlockAll)
			{
				setXunlocked(true);
			}
		}

	}

	@Override
	public void update(float delta) {
		super.update(delta);
	}

	
	/**
	 * Unprojects the touch point, then lets the base menu handle the event.
	 */
	@Override
	public int screenTouchDown(float x, float y) {
		Vector3 wrld3d = new Vector3(x, y, 0);
		camera.unproject(wrld3d);

		Vector2 touch = new Vector2(wrld3d.x, wrld3d.y);

		return super.screenTouchDown(x, y);
	}
	


	/**
	 * Find the menu option which has the touch area and handle the event.
	 */
	@Override
	public int screenTouchUp(int x, int y) 
	{
		// Index 11 is level X. While it is locked, -1 is returned in place of whatever the base
		// menu chose.
		int rtn = super.screenTouchUp(x, y);
		//Ignore Level X while it is locked
		if(this.selectedButtonIndex==11 && !isXunlocked())
		{
			rtn=-1;
		}
		
		return rtn;
	}
	
	@Override
	public void displayConfirmation()
	{
		super.displayConfirmation();
		this.levelConfirmation = true;
	}
	
	public void setXunlocked(boolean isXunlocked) {
		this.isXunlocked = isXunlocked;
	}
	
	public boolean isXunlocked() {
		return isXunlocked;
	}


}
