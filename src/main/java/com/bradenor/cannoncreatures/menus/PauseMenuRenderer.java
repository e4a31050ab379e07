/*
 * Extends the menu renderer for the pause screen. After the base menu is drawn, a second batch
 * adds the level's medal, a best treats total over the level's treat count, and the goldBelow and
 * silverBelow targets with their icons. Its medal textures and font are loaded per instance,
 * separate from the shared statics, and dispose frees both sets.
 */
package com.bradenor.cannoncreatures.menus;

import com.bradenor.cannoncreatures.desktop.simulation.Simulation;
import com.bradenor.cannoncreatures.desktop.simulation.Statics;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.BitmapFont;

/**
 * A PauseMenuRenderer extends the default menu renderer to show the pause 
 * menu medal, best treats and medal targets
 * 
 * 
 */
public class PauseMenuRenderer extends MenuRenderer {

	/**
	 * Create the pause menu renderer
	 * 
	 * \param app Application instance
	 * \param menu Menu
	 */
	public PauseMenuRenderer(Application app, Menu menu) {
		super(app, menu);
		// These textures are loaded fresh for each renderer rather than taken from the shared
		// statics, so this class can free them itself.
		gold = new Texture(Gdx.files.internal("data/gold_small.png"),
				true);
		gold.setFilter(TextureFilter.MipMapLinearLinear, TextureFilter.Linear);
		silver = new Texture(
				Gdx.files.internal("data/silver_small.png"), true);
		silver.setFilter(TextureFilter.MipMapLinearLinear, TextureFilter.Linear);
		bronze = new Texture(
				Gdx.files.internal("data/bronze_small.png"), true);
		bronze.setFilter(TextureFilter.MipMapLinearLinear, TextureFilter.Linear);
		
		platinum = new Texture(
				Gdx.files.internal("data/platinum_small.png"), true);
		platinum.setFilter(TextureFilter.MipMapLinearLinear, TextureFilter.Linear);
		collectable = new Texture(
				Gdx.files.internal("data/gingerbreadman.png"), true);
		collectable.setFilter(TextureFilter.MipMapLinearLinear, TextureFilter.Linear);

		floralessLocal = new BitmapFont(
				Gdx.files.internal("data/floraless.fnt"),
				Gdx.files.internal("data/floraless.png"), false);
		floralessLocal.setColor(Color.WHITE);
	}

	/**
	 * Static, so each new pause renderer replaces the font the previous one created.
	 */
	public static BitmapFont floralessLocal;

	/**
	 * Frees this renderer's own textures and font as well as the shared ones.
	 */
	@Override
	public void dispose() {
		// Runs the base dispose first, which frees the shared assets and clears the load flag, and
		// then frees this instance's own textures and font.
		super.dispose();
		gold.dispose();
		silver.dispose();
		bronze.dispose();
		platinum.dispose();
		collectable.dispose();
		floralessLocal.dispose();
	}

	public Texture gold, platinum, silver, collectable, bronze;

	/**
	 * The base render ends its batch, so a new one begins here. The camera keeps the xoffset
	 * position the base render left it at, with zoom forced to 1.
	 */
	public void render(Application app, Menu menu, Simulation simulation) {
		super.render(app, menu);

		menu.camera.zoom = 1.0f;
		menu.camera.update();

		spriteBatch.setProjectionMatrix(menu.camera.combined);

		spriteBatch.begin();
		spriteBatch.enableBlending();
	
		try{
			String mdl = simulation.getLevelInfo().get_medal(); // "none" before a first finish

			float xx = 640;
			float yy = 350;
			// The medal strings are compared one by one; any other value, such as "none", draws no
			// medal.
			if(mdl.equals("platinum"))
				spriteBatch.draw(platinum, xx, yy);
			if(mdl.equals("gold"))
				spriteBatch.draw(gold, xx, yy);
			if(mdl.equals("silver"))
				spriteBatch.draw(silver, xx, yy);
			if(mdl.equals("bronze"))
				spriteBatch.draw(bronze, xx, yy);
			
			floralessLocal.setScale(0.78f);
			
			floralessLocal.draw(spriteBatch, "BEST: ", 530, 400);
			
			// Draws the treat icon from its 32 by 32 source region at unit scale.
			spriteBatch.draw(collectable,545,310,0,0,32,32,1,1,0,0,0,32,32,false,false);
			
			floralessLocal.draw(spriteBatch,simulation.getLevelInfo().get_bestTreats() + "/" + simulation.getLevelInfo().get_totaltreats(),600,340);			
			
			spriteBatch.draw(gold, 530, 150);
			floralessLocal.draw(spriteBatch,simulation.level.goldBelow + "",600,200);
			spriteBatch.draw(silver, 530, 56);
			floralessLocal.draw(spriteBatch,simulation.level.silverBelow + "",600,120);		
		}
		catch(NullPointerException e){	
		}
		
		// Any NullPointerException in the block above skips the rest of the overlay, and the batch
		// is still ended here.
		spriteBatch.end();
	}
}
