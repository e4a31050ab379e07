/*
 * Draws the menu through MenuRenderer, then opens a second batch at camera zoom 1 and draws buyGfx
 * in the top-right corner of each button in ZoneMenu.toBuy. The menu must be a ZoneMenu, or the
 * cast fails.
 */
package com.bradenor.cannoncreatures.menus;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.graphics.Color;

/**
 * Draws the zone menu, with the buy tag on the top-right corner of each zone not bought.
 */
public class ZoneRenderer extends MenuRenderer {

	public ZoneRenderer(Application app, Menu menu) {
		super(app, menu);
	}

	@Override
	public void render(Application app, Menu menu) {

		super.render(app, menu);

		menu.camera.zoom = 1f;
		spriteBatch.setProjectionMatrix(menu.camera.combined);
		spriteBatch.begin();
		spriteBatch.enableBlending();
		spriteBatch.setColor(Color.WHITE);
		
		for (MenuButton mb : ((ZoneMenu) menu).toBuy)
		{
			// The tag's right and top edges line up with the button's: a button at x 100, 200
			// wide, with a 40-wide tag puts the tag at x 260.
			float x = mb.get_sprite().getX() + mb.get_width() - buyGfx.getWidth();
			float y = mb.get_sprite().getY() + mb.get_height() - buyGfx.getHeight();
			spriteBatch.draw(buyGfx, x, y);
		}
		
		spriteBatch.end();
	}
}
