/*
 * Loads a world's zone menu from XML. The constructor lists the zone buttons still locked in toBuy
 * for ZoneRenderer, and each confirmation first sets unlocked and buy for the selected zone. toBuy
 * is filled only here, so it reflects what was bought when the menu was made.
 */
package com.bradenor.cannoncreatures.menus;

import java.util.ArrayList;
import java.util.List;

/**
 * The zones of one world. A zone with a DLC code opens only once that code (or VIP) is bought;
 * until then its confirmation leads to the store.
 */
public class ZoneMenu extends Menu {

	/**
	 * For the selected zone, set when its confirmation is shown and read by Menu.screenTouchUp.
	 */
	public boolean unlocked = false;
	public boolean buy = false;
	
	/**
	 * Zones not bought when the menu was made; ZoneRenderer marks them.
	 */
	List<MenuButton> toBuy = new ArrayList<MenuButton>();

	public ZoneMenu(String file) {
		super();
		backgrounName = "worldmenubg";
		loadFromXML(file, true);
		
		for (MenuButton mb : menuButtons)
		{
			// Buttons with an empty file location are skipped, so they are never tagged.
			if (!mb.get_FileLocation().equals("") && !isUnlocked(mb))
				toBuy.add(mb);
		}
	}
	
	/**
	 * A zone without a DLC code is free; one with a code is open once it is bought.
	 */
	public boolean isUnlocked(MenuButton zone)
	{
		String code = zone.get_DLCCode();
		// isPurchased is asked only when a non-empty code exists.
		return code == null || code.equals("") || zone.isPurchased();
	}
	
	@Override
	public void displayConfirmation()
	{
		// Both flags are set before the base call shows the confirmation, and buy is always the
		// opposite of unlocked.
		unlocked = isUnlocked(selectedButton);
		buy = !unlocked;
		super.displayConfirmation();
	}
}
