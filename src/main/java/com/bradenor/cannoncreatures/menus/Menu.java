/*
 * Keeps a list of MenuButtons, turns raw screen touches into menu coordinates through the camera
 * and hit-tests the buttons from the end of the list backwards, advances button animation on a
 * fixed 0.03-second step, and builds buttons from XML under data/menus, optionally recursing into
 * child files and writing world, zone and level info to the shared database in Statics. Touch
 * handling depends on call order: screenTouchDown compares each press with the position stored by
 * the previous press, and screenTouchUp clears that state. The selectedButton chosen on touch up
 * is what displayConfirmation reads. ZoneMenu and WorldMenu subclasses get extra handling through
 * instanceof checks.
 */
package com.bradenor.cannoncreatures.menus;

import com.bradenor.cannoncreatures.desktop.DBJava;
import com.bradenor.cannoncreatures.desktop.simulation.Rectangle;
import com.bradenor.cannoncreatures.desktop.simulation.Statics;
import com.bradenor.cannoncreatures.desktop.simulation.XMLHelper;
import com.bradenor.cannoncreatures.desktop.simulation.XMLLoader;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Menu {
	
	/**
	 * These codes are distinct from the button action codes that screenTouchUp passes through.
	 */
	public static final int BACK = 135864;
	/**
	 * BUY and CONFIRM are returned only by screenTouchUp, and only while showConfirmation is set
	 * and the selected button has a non-negative action.
	 */
	public static final int BUY = 734553;
	public static final int CONFIRM = 6132344;

	String backgrounName = null;
	float xoffset = 0;
	
	MenuButton selectedButton = null;
	MenuButton pressedButton = null;
	/**
	 * -99 means no index has been recorded; an action of -99 on a button likewise excludes it from
	 * press detection in screenTouchDown.
	 */
	int selectedButtonIndex =-99;
	String previousFile = "";
	boolean showConfirmation = false;
	boolean levelConfirmation = false;
	public int timer = 0;
	boolean massiveZoom = false;
	
	/**
	 * (-999,-999) marks "no press recorded"; prePosition and preAbsPosition start out sharing this
	 * instance and are compared to it by coordinates.
	 */
	final Vector2 defaultPos = new Vector2(-999,-999);
	Vector2 prePosition = defaultPos;
	Vector2 preAbsPosition = defaultPos;
	boolean moved = false;
	boolean downPressed = false;
	Rectangle confirmRectangle = null;
	
	int bronzes = 0;
	int silvers = 0;
	int golds = 0;
	String name = "";
	int collectedTreats = 0;
	int totalTreats = 0;
	
	
	float stepTime = 0.03f;	
	/**
	 * Holds the time not yet consumed by whole steps, carried between update calls.
	 */
	float accumulator;

	
	boolean cnJmp = false;
	List<MenuButton> menuButtons = new ArrayList<>();
	Sprite background;
	public OrthographicCamera camera;
	public OrthographicCamera physicsCamera;
	
	public Menu()
	{
		addBackButton();
		background = new Sprite();
		camera = MenuCamera.createCamera(true, Statics.menuWidth,  Statics.menuHeight);
		physicsCamera = MenuCamera.createCamera(true, Statics.menuWidth,  Statics.menuHeight);
	}
	
	public void addBackButton()
	{
		menuButtons.add(new MenuButton(16, 16, "back", BACK, ""));
	}
	
	public void setBackground(Sprite spr)
	{
		background = spr;
	}
	
	public void resetMenuButtons()
	{
		menuButtons = new ArrayList<>();
	}
	
	public void update (float delta)
	{
		// With delta 0.07, two steps of 0.03 run and 0.01 stays in the accumulator for the next
		// call.
		accumulator += delta;
		while(accumulator >= stepTime){
			step(stepTime);
			accumulator -= stepTime;
		}
	}
	
	public int screenTouchDown(float x, float y)
	{
		
		downPressed = false;
		
		Vector3 wrld3d = new Vector3(x,y,0);
		camera.unproject(wrld3d);
		Vector2 wrld = new Vector2(wrld3d.x,wrld3d.y);
		
		// The box has side 5 and is shifted by 5/2 = 2 in integer arithmetic, so a press counts as
		// held in place if it stays within a few units of the previous one.
		int errorbox = 5;
		Rectangle preRect = new Rectangle((int)prePosition.x -(errorbox/2),(int)prePosition.y-(errorbox/2),errorbox,errorbox);
		
		// Once moved is set, it stays true until screenTouchUp, so a drag that returns to its
		// start still never sets downPressed.
		if (prePosition.x != defaultPos.x && prePosition.y != defaultPos.y && preRect.Intersects(wrld.x,wrld.y)==false)
			moved = true;
		
		if (prePosition.x != defaultPos.x && prePosition.y != defaultPos.y && preRect.Intersects(wrld.x,wrld.y)==true &&  (moved == false))
			downPressed = true;
		
		prePosition = new Vector2(wrld.x,wrld.y);
		preAbsPosition = new Vector2(x,y);
		
		pressedButton = null;
		for (int i = menuButtons.size(); i > 0; i-- ) //topmost buttons first
		{
			MenuButton btn = menuButtons.get(i-1);
			Rectangle btr = new Rectangle((int)btn.get_sprite().getX(),(int)btn.get_sprite().getY(),btn.get_width(),btn.get_height());
			// The result is delivered through pressedButton; the return value is -1 on every path.
			if (btr.Intersects(wrld.x, wrld.y) && btn.get_action()!= -99)
			{
				pressedButton = btn;
				return -1;
			}
			else
			{
				// The back button gets a second test at wrld.x minus the offset from setXOffset,
				// so it is also hit at the shifted position.
				if (btn.get_textureName().equals("back") && btr.Intersects(wrld.x-this.xoffset, wrld.y)&& btn.get_action()!= -99)
				{
					pressedButton = btn;
					return -1;
				}
			} 
		}
		
		return -1;
		
	}
	
	public int screenTouchUp(int x, int y)
	{
		// Clearing drag state first means the next screenTouchDown starts fresh, with no stored
		// position to compare against.
		moved = false;
		
		prePosition = defaultPos;
		
		pressedButton = null;
		
		downPressed = false;
		
		Vector3 wrld3d = new Vector3(x,y,0);
		camera.unproject(wrld3d);
		Vector2 wrld = new Vector2(wrld3d.x,wrld3d.y);
		
		
		for (int i = menuButtons.size(); i > 0; i-- ) //topmost buttons first
		{
			MenuButton btn = menuButtons.get(i-1);
			// Unlike screenTouchDown, this bound uses the sprite's own size rather than
			// get_width/get_height.
			Rectangle btr = new Rectangle((int)btn.get_sprite().getX(),(int)btn.get_sprite().getY(),(int)btn.get_sprite().getWidth(),(int)btn.get_sprite().getHeight());
			
			// This check repeats for every button in the loop, so a touch inside the confirm area
			// returns before any button test.
			if (confirmRectangle != null && showConfirmation)
			{
				if (confirmRectangle.Intersects(wrld.x, wrld.y))
				{
					boolean unlocked = true;
					boolean buy = false;
					
					// Menus that are not ZoneMenu keep unlocked true, so for them CONFIRM is
					// returned and BUY is never reached.
					if (this instanceof ZoneMenu )
					{
						unlocked = ((ZoneMenu)this).unlocked;
						buy = ((ZoneMenu)this).buy;
					}
					
					
					if (selectedButton != null && selectedButton.get_action() >= 0 && unlocked)
					{
						
						return CONFIRM;
					}
					if (selectedButton != null && selectedButton.get_action() >= 0 && buy)
					{
						
						return BUY;
					}					
				}
			}
			
			if (btr.Intersects(wrld.x, wrld.y))
			{
				
				boolean unlocked = true;
				boolean buy = false;
				
				if (this instanceof ZoneMenu )
				{
					unlocked = ((ZoneMenu)this).unlocked;
					buy = ((ZoneMenu)this).buy;
				}
				
				
				// Tapping the already selected button again while the confirmation is showing acts
				// the same as tapping the confirm area.
				if (showConfirmation && selectedButton != null && selectedButton == btn && unlocked)
				{
					return CONFIRM;
				}			
				if (showConfirmation && selectedButton != null && selectedButton == btn && buy)
				{
					return BUY;
				}
				
				// Only non-negative actions become the selection and are returned; a hit on a
				// negative-action button falls through to the buttons beneath it.
				if (btn.get_action() >= 0)
				{
					selectedButton = btn;
					selectedButtonIndex = i-1;
				}
				
				if (btn.get_action() >= 0)
					return btn.get_action();
				
				
				
			}else
				{
					if (btn.get_textureName().equals("back") && btr.Intersects(wrld.x-this.xoffset, wrld.y))
						return btn.get_action();
					
				}
		}
		// A release that returns nothing closes any open confirmation.
		if (showConfirmation)
			showConfirmation = false;
		return -1;
	}
	
	public MenuButton getSelectedButton()
	{
		return selectedButton;
	}
	
		
	public void step(float stepTime)
	{
		// Counts fixed steps, not seconds: at 0.03 s per step, 100 ticks is 3 seconds.
		timer++;
		
		for (int i = 0; i < menuButtons.size(); i ++)
		{
			menuButtons.get(i).step();
		}
		
	}
	
	
	
	/**
	 * A null or empty name does nothing. Any exception is printed and swallowed, so buttons added
	 * before the failure remain in the list.
	 */
	public void loadFromXML(String xmlFile,boolean addButton)
	{
		Document doc;
		try {
			
			if (xmlFile!= null && xmlFile.equals("") == false)
			{
				FileHandle file = Gdx.files.internal("data/menus/" + xmlFile + ".xml" );
				InputStream stream = file.read();
				try {
					DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
					DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
					doc = dBuilder.parse(stream);
				} finally {
					stream.close();
				}
				doc.getDocumentElement().normalize();
				
				
				String prnt = "";
				
			
				NodeList ndeLst = doc.getElementsByTagName("MenuButtons");
				
			    // If several MenuButtons elements exist, the parent attribute of the last one
			    // wins.
			    for (int temp = 0; temp < ndeLst.getLength(); temp++) 
			    {
					Node nde = ndeLst.item(temp);
					
					if (nde.getNodeType() == Node.ELEMENT_NODE) {
						Element eeElement = (Element) nde;
						prnt = eeElement.getAttribute("parent");
					}
				}
			    
			  
			    this.setPreviousFile(prnt);
			    
			    // Clearing recheckFiles here means the database update runs once; later recursive
			    // calls also see recheckFiles as false.
			    if (Statics.recheckFiles == true && Statics.doFullUpdate == false)
			    {
			    	Statics.DB.updateDatabase();
			    	Statics.recheckFiles = false;
			    }
			    
			    NodeList nList = doc.getElementsByTagName("MenuButton");
				
			    for (int temp = 0; temp < nList.getLength(); temp++) 
			    {
			 
					Node nNode = nList.item(temp);
			 
					if (nNode.getNodeType() == Node.ELEMENT_NODE) {
			 
						Element eElement = (Element) nNode;
						
						MenuButton mb = new MenuButton();
						// Each missing tag falls back to the value already held by the fresh
						// button.
						float x = XMLHelper.getTagFloat("x", eElement,mb.get_x());
						float y = XMLHelper.getTagFloat("y", eElement,mb.get_y());
						String textureName = XMLHelper.getTagString("textureName", eElement,mb.get_textureName());
						int action = XMLHelper.getTagInt("action", eElement, mb.get_action());
						String fileLocation = XMLHelper.getTagString("fileLocation", eElement,mb.get_FileLocation());
						
						Integer width = XMLHelper.getTagInteger("width", eElement,mb.get_width());
						Integer height = XMLHelper.getTagInteger("height", eElement,mb.get_height());
						
						String DLCCode = XMLHelper.getTagString("dlccode", eElement, mb.get_DLCCode());
						
						float rotationSpeed = XMLHelper.getTagFloat("rotationSpeed", eElement, MenuButton.defaultRotationSpeed);
						
						String buttonName = XMLHelper.getTagString("name", eElement, mb.get_Name());
						
						String dependencies = XMLHelper.getTagString("dependencies", eElement, "");
												
						
						mb.set_x(x);
						mb.set_y(y);
						mb.set_textureName(textureName);
						mb.set_action(action);
						mb.set_FileLocation(fileLocation);
						mb.set_width(width);
						mb.set_height(height);
						mb.set_OriginalSize(width, height);
						mb.set_DLCCode(DLCCode);
						mb.set_parentFileName(prnt);
						mb.set_rotationSpeed(rotationSpeed);
						mb.set_Name(buttonName);
						
						// checkChild decides recursion. For example, with a full update, "worlds1"
						// records world info, a name containing "zones" records zone info, and
						// "zone2" records level info with no recursion. The zones branch must
						// precede the zone branch because every "zones" name also contains "zone".
						boolean checkChild = false;
						
						if (Statics.recheckFiles)
							checkChild = true;
						
						if (Statics.doFullUpdate == true)
						{	
							
							if (xmlFile.contains("worlds"))
							{
								if (Statics.DB.hasWorldInfo(fileLocation) == false || Statics.recheckFiles == true)
								{
									Statics.DB.setWorldInfo(fileLocation, buttonName);
									checkChild = true;
								}
							}else if (xmlFile.contains("zones") && fileLocation.equals("")==false)
							{
								if (Statics.DB.hasZoneInfo(fileLocation) == false || Statics.recheckFiles == true)
								{
									Statics.DB.setZoneInfo(fileLocation, xmlFile, buttonName, dependencies, DLCCode);
									checkChild = true;
								}
							}else if (xmlFile.contains("zone") && xmlFile.contains("zones") == false && fileLocation.equals("") == false)
							{
								if (Statics.DB.hasLevelInfo(fileLocation) == false || Statics.recheckFiles == true)
								{
									XMLLoader.setLevelInfo("data/levels/" + fileLocation + ".xml", fileLocation, xmlFile); 
									checkChild = false;
								}
							}								
						}
						
						// The recursive call runs on this same Menu with addButton false, so child
						// files add no buttons, but they overwrite previousFile with their own
						// parent attribute.
						if (checkChild)
							loadFromXML(fileLocation, false);
						
						if (addButton)
							menuButtons.add(mb);
					}
			    }
			    
			    if (Statics.doFullUpdate)
			    	Gdx.app.log( Statics.TAG, "UPDATE SCRIPT: " + Statics.DBUpdateScript);
			}
		} catch (GdxRuntimeException e)
			{
				e.printStackTrace();	
			}catch (Exception e) 
			{
				e.printStackTrace();
			}
	}

	public String getPreviousFile() {
		return previousFile;
	}


	public void setPreviousFile(String previousFile) {
		this.previousFile = previousFile;
	}
	
	/**
	 * Requires selectedButton to be set before it is called on a ZoneMenu or WorldMenu. For zones,
	 * only the first database row is used, and an empty result leaves the previous counts in
	 * place.
	 */
	public void displayConfirmation()
	{
		showConfirmation = true;
		
		if (this instanceof ZoneMenu)
		{	
			List<ZoneInfo> zzinf = Statics.DB.getZoneInfo(selectedButton.get_FileLocation(),null,DBJava.NAME);
			if (zzinf != null && zzinf.size() > 0)
			{
				ZoneInfo zinf = zzinf.get(0);
				bronzes = zinf.get_noOfBronzes();
				silvers = zinf.get_noOfSilvers();
				golds = zinf.get_noOfGolds();
				name = zinf.get_name();
			
				collectedTreats = zinf.get_collectedTreats();
				totalTreats = zinf.get_totalTreats();
			}
		}
		if (this instanceof WorldMenu)
		{
			WorldInfo winf  = Statics.DB.getWorldInfo(selectedButton.get_FileLocation(),DBJava.NAME);
			
			bronzes = winf.get_noOfBronzes();
			silvers = winf.get_noOfSilvers();
			golds = winf.get_noOfGolds();
			name = winf.get_name();
			
			collectedTreats = winf.get_collectedTreats();
			totalTreats = winf.get_totalTreats();
		}
		
	}

	public void setBackgroundName(String name) {
		backgrounName = name;
		
	}
	

	public void addButton(MenuButton menuButton) {
		menuButtons.add( menuButton);
		
	}
	public int getSelectedButtonIndex() {
		return selectedButtonIndex;
	}

	/**
	 * Returns null for index 0 or any out-of-range index, but stores i as the selected index in
	 * every case.
	 */
	public MenuButton getButtonAt(int i) {
		selectedButtonIndex = i;
		MenuButton mb = null;
		if (i > 0&& menuButtons.size() > i)
			mb = menuButtons.get(i);
		return mb;
	}

	/**
	 * Returns the first button whose file location matches, or null if none does.
	 */
	public MenuButton getButtonByFileLocation(String fileLocation) {
		MenuButton mb = null;
		for (MenuButton mbfind : menuButtons)
		{
			if (mbfind.get_FileLocation().equals(fileLocation))
			{
				mb = mbfind;
				break;
			}
		}
		return mb;
	}
	public MenuButton getButtonByTextureName(String textureName) {
		MenuButton mb = null;
		for (MenuButton mbfind : menuButtons)
		{
			if (mbfind.get_textureName().equals(textureName))
			{
				mb = mbfind;
				break;
			}
		}
		return mb;
	}
	
	public void removeButton(MenuButton del)
	{
		// Removes the first element equal to del; a button that is not in the list leaves it
		// unchanged.
		menuButtons.remove(del);
	}

	public void dispose() {
		
		
	}

	public void setConfirmLocation(Rectangle rectangle) {
		confirmRectangle = rectangle;
	}
	
	public void setBackgroundMassiveZoom()
	{
		massiveZoom = true;
	}
	
	public boolean isMassiveZoom()
	{
		return massiveZoom;
	}

	/**
	 * The int is stored as a float and used only in the back-button hit tests.
	 */
	public void setXOffset(int i) {
		this.xoffset = i;
		
	}

	
	
}
