/*
 * Draws a zone's level-select screen on top of MenuRenderer's output. For each button after the
 * first it draws a level-number cell, dimmed for index 11 while level X is locked, plus that
 * level's best and total treat counts from the database. It then draws the zone name and, while a
 * confirmation is shown, the selected level's name. Per-button level records are cached in llil
 * for the renderer's lifetime, and the menu must be a LevelMenu.
 */
package com.bradenor.cannoncreatures.menus;

import com.bradenor.cannoncreatures.desktop.DBJava;
import com.bradenor.cannoncreatures.desktop.simulation.Statics;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;

import java.util.ArrayList;
import java.util.List;

public class LevelRenderer extends MenuRenderer {
	List<LevelInfo> llil = new ArrayList<LevelInfo>();

	public LevelRenderer(Application app, Menu menu) {
		super(app, menu);
	}

	@Override
	public void render(Application app, Menu menu) {

		super.render(app, menu);

		menu.camera.zoom = 1f;
		// Setup to render with the menu camera.
		spriteBatch.setProjectionMatrix(menu.camera.combined);
		spriteBatch.begin();
		spriteBatch.enableBlending();
	
		for (int i = 1; i < menu.menuButtons.size(); i++) {
			MenuButton mb = menu.menuButtons.get(i);

			Sprite btn = mb.get_sprite();

			float xx = btn.getX();
			float yy = btn.getY();

			// small medal buttons get no level number
			if (mb.get_action() != -199)
			{
				Color col = Color.WHITE;
				if(i==11 && !((LevelMenu)menu).isXunlocked())
				{
					col = new Color(1,1,1,.5f);
				}
				spriteBatch.setColor(col);
				// The source cell is x = (i-2)%5*50 and y = i/7*64: i=2 gives (0,0), i=6 gives
				// (200,0), i=7 gives (0,64) and i=11 gives (200,64).
				this.spriteBatch.draw(numbers, xx + 36, yy + 15, (i - 2) % 5
						* 50, i / 7 * 64, 50, 64);
			}

			//read in all of the level info information.
			if (llil != null) {
				LevelInfo lil = null;
				// llil index i-1 belongs to button i; a missing entry is fetched and appended,
				// null when there is no record, so indexes stay aligned on later frames.
				if (llil.size() <= i - 1) {
					List<LevelInfo> gots = Statics.DB.getLevelInfo(mb.get_FileLocation(),
							null, DBJava.NAME);
					if (gots != null && gots.size() > 0) {
						lil = gots.get(0);
						llil.add(lil);
					} else {
						llil.add(null);
					}
				} else {
					lil = llil.get(i - 1);
				}
				if (lil != null) {
						int bestTreats = lil.get_bestTreats();
						int totalTreats = lil.get_totaltreats();

						confirmnumbers
								.draw(spriteBatch, bestTreats + "", xx + 90, yy + 119);
						confirmnumbers.draw(spriteBatch, totalTreats + "", xx
								+ 90 + 12, yy + 98);
				}
			}

		}
		
		
		String zoneName = "";
		if(((LevelMenu) menu).zoneInfo!=null)
		{
			zoneName = ((LevelMenu) menu).zoneInfo.get_name();
		}
		
		floraless.setScale(.78f);
		floraless.drawWrapped(spriteBatch, zoneName,
				522, 460, 275,
				BitmapFont.HAlignment.CENTER);
		//draw the level name on the confirmation screen if one exists.
		if(menu.showConfirmation)
		{
			// The level name starts 40 units below the bottom of the zone-name block, as wrapped
			// at width 275 from y 460.
			int startY = (int) (460-floraless.getWrappedBounds(zoneName, 275).height-40);
			
			String levelName = "";
			// Unlike the cached per-button records, this lookup runs on every frame while the
			// confirmation is shown.
			List<LevelInfo> lvl = Statics.DB.getLevelInfo(menu.selectedButton.get_FileLocation(), null, DBJava.NAME);
			if(lvl!=null && lvl.size()>0)
			{
				levelName = lvl.get(0).get_name();
			}
			
			floraless.drawWrapped(spriteBatch, levelName,
					522, startY, 275,
					BitmapFont.HAlignment.CENTER);

		}


		spriteBatch.end();

	}
}
