/*
 * Builds menus directly against a database that newDatabase fills before every test, and checks
 * zone and level unlocking, store buttons and help page limits. The purchase handler is swapped
 * for one that only records requested DLC codes in asked. buy writes a purchase straight into the
 * database, so a menu sees it once it reads purchase state again.
 */
package com.bradenor.cannoncreatures.menus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import com.bradenor.cannoncreatures.desktop.DBJava;
import com.bradenor.cannoncreatures.desktop.GdxTestSupport;
import com.bradenor.cannoncreatures.desktop.PurchaseHandler;
import com.bradenor.cannoncreatures.desktop.simulation.Statics;
import com.badlogic.gdx.ApplicationAdapter;

/**
 * The rules the menus rest on: zones open by DLC code, level X after nine completed levels,
 * store buttons by purchase state, help page bounds. Menus need libGDX's native maths.
 */
public class MenuRulesGdxTest {

	/**
	 * JUnit makes a new instance for each test, so asked starts empty every time.
	 */
	List<String> asked = new ArrayList<String>();

	@Before
	public void newDatabase() {
		GdxTestSupport.start(new ApplicationAdapter() {
			public void create() {
				Statics.DB.init();
				Statics.DB.updateDatabase();
			}
		}, true);
		// The handler is set after the database is ready, and every purchase request from the
		// menus below reaches this recorder and nothing else.
		Statics.PURCHASE_HANDLER = new PurchaseHandler() {
			public void goToFacebook() {
			}
			public void requestPurchase(String dlcCode) {
				asked.add(dlcCode);
			}
			public void checkPurchases() {
			}
		};
	}

	static void buy(String dlcCode) {
		// Only the DLC code changes between purchases; the other values are the same for every
		// logged purchase.
		Statics.DB.logPurchase("order", dlcCode, "1", "0", 0);
	}

	@Test
	public void zoneWithDlcCodeOpensOnceBought() {
		ZoneMenu menu = new ZoneMenu("world1zones");
		MenuButton free = menu.getButtonByFileLocation("world1zone1");
		MenuButton dlc = menu.getButtonByFileLocation("world1zone2");
		// Only the zone with a DLC code is listed for sale.
		assertEquals(Arrays.asList(dlc), menu.toBuy);

		menu.selectedButton = free;
		menu.displayConfirmation();
		assertTrue(menu.unlocked);
		assertFalse(menu.buy);
		menu.selectedButton = dlc;
		menu.displayConfirmation();
		assertFalse(menu.unlocked);
		assertTrue(menu.buy);

		// After the purchase, displayConfirmation on the same menu object reports it unlocked, so
		// it reads the purchase state at call time; a newly built ZoneMenu has nothing left to
		// buy.
		buy(StoreMenu.DLC_LEVEL_1);
		menu.displayConfirmation();
		assertTrue(menu.unlocked);
		assertFalse(menu.buy);
		assertTrue(new ZoneMenu("world1zones").toBuy.isEmpty());
	}

	@Test
	public void levelXOpensAfterNineCompletedLevels() {
		// Only eight of the nine levels are recorded as completed, so X must stay locked.
		for(int i = 1; i <= 8; i++) {
			Statics.DB.setLevelData("World1Zone1Level" + i, DBJava.NAME, 500f, 0);
		}
		LevelMenu menu = new LevelMenu("world1zone1");
		// Index 11 is where the X level button sits.
		assertTrue(menu.getButtonAt(11).get_FileLocation().endsWith("X"));
		assertFalse(menu.isXunlocked());

		// The ninth completed level unlocks X, seen on a newly built menu.
		Statics.DB.setLevelData("World1Zone1Level9", DBJava.NAME, 500f, 0);
		assertTrue(new LevelMenu("world1zone1").isXunlocked());
	}

	@Test
	public void storeShowsProductsBoughtOrForSale() {
		StoreMenu store = new StoreMenu();
		assertNotNull(store.getButtonByTextureName("back"));
		assertNotNull(store.getButtonByTextureName("store_vip"));
		assertNotNull(store.getButtonByTextureName("store_levelpack"));
		// An id of -1 requests nothing, so the list holds only the one level-pack code.
		store.StartPurchaseProcess(-1);
		store.StartPurchaseProcess(NagMenu.BUTTON_ID_BUY_LEVEL_1);
		assertEquals(Arrays.asList(StoreMenu.DLC_LEVEL_1), asked);

		buy(StoreMenu.DLC_LEVEL_1);
		store.setUpButtons();
		assertNotNull(store.getButtonByTextureName("store_levelpack_bought"));
		assertNotNull(store.getButtonByTextureName("store_vip"));
		// Once the pack is bought, pressing it requests nothing more, so asked still has one
		// entry.
		store.StartPurchaseProcess(NagMenu.BUTTON_ID_BUY_LEVEL_1);
		assertEquals(1, asked.size());

		// VIP counts for every product.
		buy(StoreMenu.DLC_VIP);
		store.setUpButtons();
		assertNotNull(store.getButtonByTextureName("store_vip_bought"));
		assertNotNull(store.getButtonByTextureName("store_levelpack_bought"));
	}

	@Test
	public void helpPagesStayWithinOneToFour() {
		Updating help = new Updating();
		help.reset();
		// On page 1 going back stays on page 1, and neither the prev nor the close button shows.
		help.prevScreen();
		assertEquals(1, help.getCurrentScreen());
		assertNull(help.getButtonByTextureName("help_prev"));
		assertNull(help.getButtonByTextureName("help_close"));
		help.displayBackButton();
		// Five steps forward stop at page 4, which shows prev and close but no next.
		for(int i = 0; i < 5; i++) {
			help.nextScreen();
		}
		assertEquals(4, help.getCurrentScreen());
		assertNotNull(help.getButtonByTextureName("help4"));
		assertNull(help.getButtonByTextureName("help_next"));
		assertNotNull(help.getButtonByTextureName("help_prev"));
		assertNotNull(help.getButtonByTextureName("help_close"));

		// The continue button appears only after finishedLoading, not with the message itself.
		help.showUpdatingMessage();
		assertNull(help.getButtonByTextureName("update_continue"));
		help.finishedLoading();
		assertNotNull(help.getButtonByTextureName("update_continue"));
	}
}
