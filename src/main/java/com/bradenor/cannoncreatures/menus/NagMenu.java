package com.bradenor.cannoncreatures.menus;

import com.bradenor.cannoncreatures.desktop.simulation.Random;

/**
 * A NagMenu is a normal Menu showing one of two randomly chosen store
 * prompts. It extends the normal menu by utilising a timer to trigger
 * a continue button to appear
 * 
 * 
 */
public class NagMenu extends Menu {

	float timer = 0.0f;

	public static final int BUTTON_ID_BUY_VIP = 349689;
	public static final int BUTTON_ID_BUY_LEVEL_1 = 45872321;
	public static final int BUTTON_CONTINUE = 79353624;
	
	/**
	 * True if the continue button has been added
	 */
	public boolean contAdded = false;

	/**
	 * Level to load after this menu
	 */
	String levelToLoad = "";

	/**
	 * Which nag screen is shown (1 or 2)
	 */
	int nagScreen = 1;
	
	/**
	 * Create the menu
	 */
	public NagMenu() {

		// A negative Random.Next() gives a remainder of -1 and thus 0. For example, -3 → -1 + 1 =
		// 0, which the check below turns into 1.
		nagScreen = (Random.Next() % 2) + 1;
		if(nagScreen <= 0 || nagScreen > 2)
			nagScreen = 1;
		
		// Selects background "nag1" or "nag2".
		this.backgrounName = "nag"+nagScreen;
		
		setUpButtons();
	}

	/**
	 * Sets up menu buttons
	 */
	public void setUpButtons() {
		resetMenuButtons();

		if(nagScreen == 1)
			menuButtons.add(new MenuButton(190,-10, "visitstore_button",BUTTON_ID_BUY_VIP, ""));
		else
			menuButtons.add(new MenuButton(160,96, "visitstore_button",BUTTON_ID_BUY_VIP, ""));
	}

	/**
	 * Used to dispose sprites, sounds, etc
	 */
	@Override
	public void dispose() {

		// "back" textures belong to the shared renderer set and are left for
		// MenuRenderer.dispose().
		for (MenuButton mb : menuButtons) {			
			if (!mb.get_textureName().equals("back"))				
				mb.get_sprite().getTexture().dispose();			
		}

		menuButtons.clear();
		// After this, menuButtons is null, so the menu cannot be stepped or drawn again.
		menuButtons = null;
	}

	/**
	 * Step the menu - check timer
	 */
	@Override
	public void step(float stepTime) {

		timer += stepTime;
		// The continue button appears once, after more than 4 seconds of accumulated step time.
		// Its position depends on which nag screen is shown.
		if (timer > 4.0f && !contAdded) {
			if(nagScreen == 1)
				menuButtons.add(new MenuButton(386, -74,
					"contineugame_button",BUTTON_CONTINUE, ""));
			else
				menuButtons.add(new MenuButton(290, -76,
						"contineugame_button",BUTTON_CONTINUE, ""));
			contAdded = true;
		}

		super.step(stepTime);
	}

	/**
	 * Set the level
	 * 
	 * \param loadLevel Level to load
	 */
	public void setLevelToLoad(String loadLevel) {
		this.levelToLoad = loadLevel;
	}

	/**
	 * Get the level
	 * 
	 * \return Level name
	 */
	public String getLevelToLoad() {
		return this.levelToLoad;
	}

}
