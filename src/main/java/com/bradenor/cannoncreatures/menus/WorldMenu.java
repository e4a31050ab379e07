/*
 * Loads the world menu from XML over the world background; on touch-up the base Menu handles the
 * tap first, then a hit on the free critter panel hides the confirmation.
 */
package com.bradenor.cannoncreatures.menus;

/**
 * The world menu: the worlds of data/menus/<file>.xml, the store panel and the free critter
 * panel. It makes no textures, so it can be built off the GL thread (Menus does so while the
 * update runs).
 */
public class WorldMenu extends Menu {

	public WorldMenu(String file) {
		super();
		backgrounName = "worldmenubg";
		loadFromXML(file, true);
	}
	
	/**
	 * The free critter panel gets no confirmation, so one still open for a world closes.
	 */
	@Override
	public int screenTouchUp(int x, int y) {
		int rtn = super.screenTouchUp(x, y);
		// Only a result of 1 together with the panel's texture name clears the flag, and
		// selectedButton is read only after the base handler has run; every other result passes
		// through untouched.
		if (rtn == 1 && selectedButton.get_textureName().equals("freecritter_panel"))
			showConfirmation = false;
		return rtn;
	}
}
