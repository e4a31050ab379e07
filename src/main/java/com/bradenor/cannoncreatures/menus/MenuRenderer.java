/*
 * Draws a Menu with libGDX in layers. The background comes first, through a camera centred on it.
 * The buttons follow in two passes, so any button named "back" lands on top and ignores the menu's
 * xoffset while the others scroll with it. Last comes an animated confirmation box over the
 * selected button. Textures and fonts are static and shared by every instance: loadAllTextures
 * fills them once, guarded by Statics.hasLoadedMenuItems, and dispose frees them and clears that
 * flag. populateButtonGraphics must run before render so each button sprite has a texture, and
 * update drives fixed steps that only animate the confirmation box scale.
 */
package com.bradenor.cannoncreatures.menus;

import com.bradenor.cannoncreatures.desktop.StringUtils;
import com.bradenor.cannoncreatures.desktop.simulation.Random;
import com.bradenor.cannoncreatures.desktop.simulation.Rectangle;
import com.bradenor.cannoncreatures.desktop.simulation.Statics;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFont.HAlignment;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ImmediateModeRenderer10;
import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.List;

/**
 * A MenuRenderer is used to render a \c Menu class to the screen
 * 
 * 
 */
public class MenuRenderer {

	/**
	 * Static, so every renderer draws with the same instance; it is also the marker dispose checks
	 * before freeing the shared set.
	 */
	public static Texture confirmbox;
	/* A bitmap font to draw menus */
	public static BitmapFont confirmnumbers;
	public static BitmapFont floraless;

	/**
	 * Accumulator for fixed-step updates
	 */
	float accumulator;

	public static Texture gold_small;
	public static Texture none_small;
	public static Texture platinum_small;

	/**
	 * The button the current confirmation animation belongs to; selecting a different button
	 * restarts the animation.
	 */
	MenuButton confirmButton;
	/**
	 * Scale applied to the confirmation box, changed only by step and reset to 0 when a new button
	 * is confirmed.
	 */
	float confirmSize;
	boolean maxxed = false; // true once the confirm box has grown to full size
	private ImmediateModeRenderer10 renderer;

	/**
	 * A sprite batch to render the background and buttons
	 */
	protected SpriteBatch spriteBatch;

	/**
	 * Selects between drawing the background at its own texture size with a zoomed camera (true)
	 * and stretching it to Statics.menuWidth by menuHeight (false).
	 */
	boolean smallBG = true;

	public static Texture world1;
	public static Texture world2;
	public static Texture world3;
	public static Texture levelbox;
	public static Texture newGfx;

	/**
	 * Holds between zero and five textures, filled by loadAllTextures in ascending file index
	 * order.
	 */
	public static List<Texture> critters;

	public static Texture buyGfx;

	public static Texture bronze_small;
	public static Texture silver_small;

	public static Texture numbers;
	public static Texture locked;

	public static Texture back;
	public static Texture pin;
	public static Texture storeworld;

	/**
	 * Fixed simulation step in seconds consumed by update.
	 */
	float stepTime = 0.03f;

	boolean cnJmp = false;

	/**
	 * Creates every shared texture with mipmaps and trilinear minification, plus two white bitmap
	 * fonts, all read from the internal data folder. Calling it again replaces the statics without
	 * freeing the old objects.
	 */
	public static void loadAllTextures() {
		confirmbox = new Texture(
				Gdx.files.internal("data/confirmbox.png"), true);
		confirmbox.setFilter(TextureFilter.MipMapLinearLinear,
				TextureFilter.Linear);
		locked = new Texture(Gdx.files.internal("data/locked.png"),
				true);
		locked.setFilter(TextureFilter.MipMapLinearLinear,
				TextureFilter.Linear);
		numbers = new Texture(
				Gdx.files.internal("data/numbers.png"), true);
		numbers.setFilter(TextureFilter.MipMapLinearLinear,
				TextureFilter.Linear);
		confirmnumbers = new BitmapFont(
				Gdx.files.internal("data/confirmnumbers.fnt"),
				Gdx.files.internal("data/confirmnumbers.png"), false);
		confirmnumbers.setColor(Color.WHITE);
		floraless = new BitmapFont(
				Gdx.files.internal("data/floraless.fnt"),
				Gdx.files.internal("data/floraless.png"), false);
		floraless.setColor(Color.WHITE);
		world1 = new Texture(
				Gdx.files.internal("data/world1.png"), true);
		world1.setFilter(TextureFilter.MipMapLinearLinear,
				TextureFilter.Linear);
		world2 = new Texture(
				Gdx.files.internal("data/world2.png"), true);
		world2.setFilter(TextureFilter.MipMapLinearLinear,
				TextureFilter.Linear);
		world3 = new Texture(
				Gdx.files.internal("data/world3.png"), true);
		world3.setFilter(TextureFilter.MipMapLinearLinear,
				TextureFilter.Linear);
		levelbox = new Texture(
				Gdx.files.internal("data/levelbox.png"), true);
		levelbox.setFilter(TextureFilter.MipMapLinearLinear,
				TextureFilter.Linear);
		newGfx = new Texture(
				Gdx.files.internal("data/new.png"), true);
		newGfx.setFilter(TextureFilter.MipMapLinearLinear,
				TextureFilter.Linear);
		buyGfx = new Texture(
				Gdx.files.internal("data/buy_button.png"), true);
		buyGfx.setFilter(TextureFilter.MipMapLinearLinear,
				TextureFilter.Linear);
		gold_small = new Texture(Gdx.files.internal("data/gold_small.png"), true);
		gold_small.setFilter(TextureFilter.MipMapLinearLinear,
				TextureFilter.Linear);
		silver_small = new Texture(Gdx.files.internal("data/silver_small.png"), true);
		silver_small.setFilter(TextureFilter.MipMapLinearLinear,
				TextureFilter.Linear);
		bronze_small = new Texture(Gdx.files.internal("data/bronze_small.png"), true);
		bronze_small.setFilter(TextureFilter.MipMapLinearLinear,
				TextureFilter.Linear);
		none_small = new Texture(Gdx.files.internal("data/none_small.png"), true);
		none_small.setFilter(TextureFilter.MipMapLinearLinear,
				TextureFilter.Linear);
		platinum_small = new Texture(Gdx.files.internal("data/platinum_small.png"), true);
		platinum_small.setFilter(TextureFilter.MipMapLinearLinear,
				TextureFilter.Linear);
		back = new Texture(Gdx.files.internal("data/back.png"), true);
		back.setFilter(TextureFilter.MipMapLinearLinear,
				TextureFilter.Linear);
		storeworld = new Texture(
				Gdx.files.internal("data/storeworld.png"), true);

		storeworld.setFilter(TextureFilter.MipMapLinearLinear,
				TextureFilter.Linear);
		pin = new Texture(Gdx.files.internal("data/pin.png"), true);
		pin.setFilter(TextureFilter.MipMapLinearLinear,
				TextureFilter.Linear);

		// load a random selection of at most 5 critters
		critters = new ArrayList<Texture>();
		int noOfCritters = 0;
		// Each index from 1 to Statics.NoOfCritters gets one draw of Random.Next(0,2) while fewer
		// than five are loaded; a result of 1 loads data/animal<i>.png. The selection therefore
		// differs per load and may be empty.
		for(int i=1;i <= Statics.NoOfCritters;i++){
			
			if(noOfCritters < 5 && Random.Next(0,2) == 1){
				Texture critter = new Texture(Gdx.files.internal("data/animal" + i+ ".png"), true);
				critter.setFilter(TextureFilter.MipMapLinearLinear,
						TextureFilter.Linear);
				critters.add(critter);
				noOfCritters++;
			}

		}		
		
		Statics.hasLoadedMenuItems = true;
	}

	/**
	 * Construct the menu renderer.
	 * 
	 * \param app The app which this is included by
	 * \param menu The menu to render
	 */
	public MenuRenderer(Application app, Menu menu) {
		renderer = new ImmediateModeRenderer10();
		spriteBatch = new SpriteBatch();

		// Only the first renderer after startup or after a dispose loads the shared assets; later
		// instances reuse them.
		if (Statics.hasLoadedMenuItems == false) {
			loadAllTextures();

			// sb is created only on this path, which is why render creates it lazily for instances
			// that skipped loading.
			sb = new StringBuilder();

			Statics.hasLoadedMenuItems = true;
		}

		populateButtonGraphics(menu);
	}

	/**
	 * Fills in textures only for buttons whose sprite has none yet, so calling it again on the
	 * same menu loads nothing twice. Known names map to the shared statics; any other name loads
	 * data/<name>.png as a new texture for that button alone. The sprite size and the recorded
	 * original size both become the texture's pixel size.
	 */
	public void populateButtonGraphics(Menu menu) {

		// populate graphics
		for (MenuButton mb : menu.menuButtons) {
			if (mb.get_sprite().getTexture() == null) {
				Texture tex;
				if (mb.get_textureName().equals("world1"))
					tex = world1;
				else if (mb.get_textureName().equals("world2"))
					tex = world2;
				else if (mb.get_textureName().equals("world3"))
					tex = world3;
				else if (mb.get_textureName().equals("levelbox"))
					tex = levelbox;
				else if (mb.get_textureName().equals("new"))
					tex = newGfx;
				else if (mb.get_textureName().equals("buy"))
					tex = buyGfx;
				else if (mb.get_textureName().equals("gold_small"))
					tex = gold_small;
				else if (mb.get_textureName().equals("silver_small"))
					tex = silver_small;
				else if (mb.get_textureName().equals("bronze_small"))
					tex = bronze_small;
				else if (mb.get_textureName().equals("none_small"))
					tex = none_small;
				else if (mb.get_textureName().equals("back"))
					tex = back;
				else {
					tex = new Texture(Gdx.files.internal("data/"
							+ mb.get_textureName() + ".png"), true);
					tex.setFilter(TextureFilter.MipMapLinearLinear,
							TextureFilter.Linear);
				}
				mb.get_sprite().setTexture(tex);
				mb.set_OriginalSize(tex.getWidth(), tex.getHeight());
				mb.get_sprite().setSize(tex.getWidth(), tex.getHeight());
			}
		}

	}

	/**
	 * The accumulator gains delta only while it is at most 0.15, and the loop leaves less than one
	 * stepTime behind. Example: with delta 0.05, one frame runs one step and leaves 0.02; the next
	 * frame has 0.07, runs two steps and leaves 0.01.
	 */
	public void update(float delta, Menu menu) {

		if (accumulator <= 0.15)
			accumulator += delta;

		// regular update, with fixed timestamps
		while (accumulator >= stepTime) {
			// update simulation
			step(stepTime, menu);
			accumulator -= stepTime;
		}

	}

	/**
	 * The box grows by 0.2 per step until it is no longer below 1.2, then maxxed latches and it
	 * shrinks by 0.12 while above 1. From 1.2 that gives 1.08, then about 0.96, producing an
	 * overshoot-and-settle pop. stepTime and menu are not read.
	 */
	public void step(float stepTime, Menu menu) {

		if (confirmSize < 1.2 && !maxxed)
			confirmSize += 0.2;
		else
			maxxed = true;

		if (maxxed) {
			if (confirmSize > 1)
				confirmSize -= 0.12;
		}
	}

	private StringBuilder sb;

	public void render(Application app, Menu menu) {

		// Missing world textures clear the flag, so the next constructed renderer reloads the
		// shared set.
		if (world1 == null || world1.getTextureData() == null || world2 == null || world2.getTextureData() == null)
			Statics.hasLoadedMenuItems = false;

		if (sb == null)
			sb = new StringBuilder();

		// The background texture is loaded lazily from data/<backgrounName>.png the first time
		// this menu is rendered.
		if (menu.background.getTexture() == null) {
			if (smallBG) {
				Texture back = new Texture(Gdx.files.internal("data/"
						+ menu.backgrounName + ".png"), true);
				back.setFilter(TextureFilter.MipMapLinearLinear,
						TextureFilter.Linear);
				menu.background.setTexture(back);
			}
		}

		if (smallBG)
			menu.camera
					.position
					.set(menu.background.getTexture().getWidth() / 2, menu.background
							.getTexture().getHeight() / 2, 0);
		else
			menu.camera.position.set(Statics.menuWidth / 2,
					Statics.menuHeight / 2, 0);

		// A massive zoom value of 0.01 shows only a tiny area around the camera centre.
		if (menu.isMassiveZoom())
			menu.camera.zoom = 0.01f;
		else {
			if (smallBG)
				menu.camera.zoom = 0.64f;
			else
				menu.camera.zoom = 1.0f;
		}
		menu.camera.update();

		spriteBatch.setProjectionMatrix(menu.camera.combined);

		spriteBatch.begin();
		spriteBatch.enableBlending();
		spriteBatch.setColor(Color.WHITE);

		drawBackground(app, menu);
		spriteBatch.end();

		// Buttons are drawn in menu coordinates shifted by xoffset, so the menu can scroll
		// horizontally.
		menu.camera.position.set(menu.xoffset+Statics.menuWidth / 2, Statics.menuHeight / 2, 0);

		menu.camera.zoom = 1.0f;
		menu.camera.update();

		spriteBatch.setProjectionMatrix(menu.camera.combined);

		spriteBatch.begin();
		spriteBatch.enableBlending();

		Vector2 mp = new Vector2();

		// render the back button in a second pass so it is drawn on top
		int j = 0;
		// Pass 0 draws every button not named "back" and pass 1 draws only those named "back".
		// Between passes the camera loses xoffset, so back buttons draw later, on top, and do not
		// scroll.
		for (int i = 0; i <= 1; i++) {
			// draw buttons
			for (int k = 0; k < menu.menuButtons.size(); k++) {
				MenuButton mb = menu.menuButtons.get(k);

				// j counts iterations across both passes, so j == 12 hits the button at index 11
				// in pass 0 when the list holds at least 12 entries.
				j++;

				if (mb.get_textureName().equals("back") == (i == 1)) {
					menu.camera.position.set(Statics.menuWidth / 2, Statics.menuHeight / 2, 0);

					int width = mb.get_sprite().getTexture().getWidth();
					// An explicit width or height on the button overrides the texture size for the
					// drawn quad.
					if (mb.get_width() != null)
						width = mb.get_width();
					int height = mb.get_sprite().getTexture().getHeight();
					if (mb.get_height() != null)
						height = mb.get_height();

					Color col = Color.WHITE;
					if (menu instanceof LevelMenu && j == 12) {
						LevelMenu lm = (LevelMenu) menu;
						if (!lm.isXunlocked()) {
							col = new Color(1.0f, 1.0f, 1.0f, 0.5f);
						}
					}

					float scale = 1.0f;

					// A pressed button with a non-negative action is drawn 20% larger.
					if (mb == menu.pressedButton && mb.get_action() >= 0)
						scale = 1.2f;

					spriteBatch.setColor(col);
					// Atlas sprites draw themselves with the scale applied. Other buttons draw the
					// whole original-size texture region stretched to width by height, with the
					// origin at the centre so the press scale grows around the middle. The sprite
					// rotation is multiplied by the constant, halved and truncated to an int.
					if (mb.getIsTextureAtlas()) {
						mb.get_sprite().setScale(scale);
						mb.get_sprite().draw(spriteBatch);
					} else
						spriteBatch
								.draw(mb.get_sprite().getTexture(), mb
										.get_sprite().getX(), mb.get_sprite()
										.getY(), width / 2, height / 2, width,
										height, scale, scale, (int) (mb
												.get_sprite().getRotation()
												* 57.29577951308232 / 2.0),
										0, 0, (int) mb.get_originalSize().x,
										(int) mb.get_originalSize().y, false,
										false);

				}
			}
			spriteBatch.end();
			menu.camera.position.set(Statics.menuWidth / 2, Statics.menuHeight / 2, 0);

			menu.camera.zoom = 1.0f;
			menu.camera.update();

			spriteBatch.setProjectionMatrix(menu.camera.combined);

			spriteBatch.begin();
			spriteBatch.enableBlending();
		}

		spriteBatch.end();

		menu.camera.position.set(menu.xoffset+Statics.menuWidth / 2, Statics.menuHeight / 2, 0);

		menu.camera.zoom = 1.0f;
		menu.camera.update();

		spriteBatch.setProjectionMatrix(menu.camera.combined);

		spriteBatch.begin();
		spriteBatch.enableBlending();
		if (menu.showConfirmation) {

			// Choosing another button resets the scale to 0 and clears maxxed, so the pop
			// animation replays for it.
			if (confirmButton == null || menu.selectedButton != confirmButton) {
				confirmButton = menu.selectedButton;
				confirmSize = 0;
				maxxed = false;
			}

			// draw confirmbox
			float height = menu.selectedButton.get_sprite().getHeight();
			if (menu.selectedButton.get_height() != null)
				height = menu.selectedButton.get_height();

			// y starts at the vertical centre of the selected button. For a button at y 100 with
			// height 60 and a menu height of 480, y is 130.
			float y = menu.selectedButton.get_sprite().getY() + height / 2.0f;
			int confYOffset = confirmbox.getHeight();
			int fontY = 0;
			// check if we need to flip on top of button..
			if (y < Statics.menuHeight / 2 && !menu.levelConfirmation) {
				confYOffset = 0;
				fontY = 10;
			} else
				y = menu.selectedButton.get_sprite().getY() + height / 2.0f
						- confirmbox.getHeight();

			float width = menu.selectedButton.get_sprite().getWidth();
			if (menu.selectedButton.get_width() != null)
				width = menu.selectedButton.get_width();

			float x = menu.selectedButton.get_sprite().getX() + width / 2.0f;
			// Centres the box horizontally on the button; the origin at half its width keeps
			// scaling centred too.
			x -= confirmbox.getWidth() / 2;

			// The reported area omits 42 pixels at the bottom and 40 at the top of the box,
			// spanning y + 42 to y + height - 40.
			menu.setConfirmLocation(new Rectangle(
					x, y + 42, confirmbox.getWidth(), (confirmbox.getHeight()
							- 42 - 40)));

			spriteBatch.draw(confirmbox, x, y, confirmbox.getWidth() / 2,
					confYOffset, confirmbox.getWidth(), confirmbox.getHeight(),
					confirmSize, confirmSize, 0.0f, 0, 0,
					confirmbox.getWidth(), confirmbox.getHeight(), false, false);

			// Text appears only after the box has reached full size, and never for level
			// confirmations.
			if (maxxed && !menu.levelConfirmation) {
				// One builder is cleared and refilled for each count instead of building a new
				// string per number.
				sb.setLength(0);
				StringUtils.append(sb, menu.bronzes);
				confirmnumbers.setScale(0.78f);
				confirmnumbers.draw(spriteBatch, sb, 73 + x, 194 + y
						- fontY);
				sb.setLength(0);
				StringUtils.append(sb, menu.silvers);
				confirmnumbers.draw(spriteBatch, sb, 144 + x, 194 + y
						- fontY);
				sb.setLength(0);
				StringUtils.append(sb, menu.golds);
				confirmnumbers.draw(spriteBatch, sb, 214 + x, 194 + y
						- fontY);

				String name = menu.name;

				// move the name up if it wraps onto a second line
				int namePos = 92;
				// A name taller than 24 pixels when wrapped at 224 wide uses more than one line,
				// so it starts 16 pixels higher to keep every line inside the box.
				if (confirmnumbers.getWrappedBounds(name, 224).height > 24) {
					namePos = 108;
				}

				confirmnumbers.drawWrapped(spriteBatch, name, 16 + x, namePos
						+ y - fontY, 224, HAlignment.CENTER);

				// treat numbers
				boolean drawTreatNos = true;
				// A locked ZoneMenu shows the lock icon in place of the collected/total treat
				// count.
				if (menu instanceof ZoneMenu
						&& ((ZoneMenu) menu).unlocked == false) {
					spriteBatch.draw(locked, x + 110, 14 + y - fontY, 0, 0,
							locked.getWidth(), locked.getHeight());
					drawTreatNos = false;
				}

				if (drawTreatNos)
					confirmnumbers.draw(spriteBatch, menu.collectedTreats + "/"
							+ menu.totalTreats, 72 + x, 140 + y
							- fontY);
			}
		}
		spriteBatch.end();
	}

	/**
	 * Must be called between spriteBatch.begin and end, drawing with the camera set up for the
	 * background.
	 */
	void drawBackground(Application app, Menu menu) {

		if (smallBG)
			spriteBatch.draw(menu.background.getTexture(), 0, 0, 0, 0, menu.background
					.getTexture().getWidth(), menu.background.getTexture()
					.getHeight());
		else
			spriteBatch.draw(menu.background.getTexture(), 0, 0, 0, 0,
					Statics.menuWidth, Statics.menuHeight);
	}

	public void dispose() {
		spriteBatch.dispose();
		renderer.dispose();
		// Disposing affects the textures shared by every renderer. The confirmbox null check makes
		// a second call do nothing to them.
		if (confirmbox != null) {
			confirmbox.dispose();
			locked.dispose();
			numbers.dispose();
			confirmnumbers.dispose();
			floraless.dispose();
			for(int i=0;i < critters.size();i++)
				critters.get(i).dispose();
			world1.dispose();
			world2.dispose();
			world3.dispose();
			levelbox.dispose();
			newGfx.dispose();
			buyGfx.dispose();
			gold_small.dispose();
			silver_small.dispose();
			bronze_small.dispose();
			none_small.dispose();
			back.dispose();
			storeworld.dispose();
			pin.dispose();
			platinum_small.dispose();

			confirmbox = null;
			locked = null;
			numbers = null;
			confirmnumbers = null;
			floraless = null;
			critters = null;
			world1 = null;
			world2 = null;
			world3 = null;
			levelbox = null;
			newGfx = null;
			buyGfx = null;
			gold_small = null;
			silver_small = null;
			bronze_small = null;
			none_small = null;
			back = null;
			storeworld = null;
			pin = null;
			platinum_small = null;

			// Clearing the flag makes the next constructed renderer load the shared assets again.
			Statics.hasLoadedMenuItems = false;
		}

	}
}
