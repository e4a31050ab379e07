/*
 * Builds the store's buttons from purchase state and starts purchases. setUpButtons rebuilds the
 * list as back plus two products at fixed positions. StartPurchaseProcess finds the button whose
 * action matches the tap and hands its DLC code to Statics.PURCHASE_HANDLER.
 */
package com.bradenor.cannoncreatures.menus;

import com.bradenor.cannoncreatures.desktop.simulation.Statics;
import com.badlogic.gdx.Gdx;

/**
 * The store: VIP and the level pack, each shown for sale or bought. A tap on one for sale asks
 * the platform's store to buy it; the store's side records a purchase with
 * Statics.DB.logPurchase, and Statics.recheckStoreImages makes Menus rebuild the buttons.
 */
public class StoreMenu extends Menu {

	/**
	 * Opaque product codes, passed unchanged to the buttons and to requestPurchase.
	 */
	public static final String DLC_VIP = "xcgh6r3vb3fiy38r3dds";
	public static final String DLC_LEVEL_1 = "bfhwb32gb389djv3tdb3";

	public StoreMenu() {
		super();
		backgrounName = "storebg";
		setUpButtons();
	}

	/**
	 * Back, then one button per product, its texture name ending in "_bought" once bought.
	 */
	public void setUpButtons() {
		// Starting from an empty list means a rebuild after a purchase never duplicates buttons.
		resetMenuButtons();
		addBackButton();
		addProduct(100, 200, "store_vip", NagMenu.BUTTON_ID_BUY_VIP, DLC_VIP);
		addProduct(444, 200, "store_levelpack", NagMenu.BUTTON_ID_BUY_LEVEL_1, DLC_LEVEL_1);
	}
	
	private void addProduct(int x, int y, String textureName, int action, String dlcCode)
	{
		MenuButton mb = new MenuButton(x, y, textureName, action, "");
		mb.set_DLCCode(dlcCode);
		// VIP counts for every product (MenuButton.isPurchased).
		if (mb.isPurchased())
			mb.set_textureName(textureName + "_bought");
		menuButtons.add(mb);
	}

	/**
	 * Asks for the product of the tapped button; -1 (no button) and bought products are ignored.
	 */
	public void StartPurchaseProcess(int action) {
		if (action == -1)
			return;
		for (MenuButton mb : menuButtons)
		{
			// Buttons with a null DLC code are skipped. A tap with BUTTON_ID_BUY_VIP matches the
			// VIP button and sends DLC_VIP.
			if (mb.get_action() == action && mb.get_DLCCode() != null)
			{
				if (mb.isPurchased())
					return;
				Gdx.app.log(Statics.TAG, "Purchase requested: " + mb.get_DLCCode());
				Statics.PURCHASE_HANDLER.requestPurchase(mb.get_DLCCode());
				// Returns after the first match, so one tap sends at most one request.
				return;
			}
		}
	}
}
