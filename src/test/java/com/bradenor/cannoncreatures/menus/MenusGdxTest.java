/*
 * Starts the whole game through GdxTestSupport and drives it with taps in window coordinates,
 * reading menus' private fields by reflection through field. startGame waits until the game has
 * created its menus before any tap. menu() reads the menu on screen at the moment, so an assertion
 * after a tap sees wherever that tap led. openWorlds and openToadSoup are the tap paths the tests
 * build on. A start with fresh true runs the file update, while a later start with false goes
 * straight to the worlds, as the first test checks.
 */
package com.bradenor.cannoncreatures.menus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.bradenor.cannoncreatures.desktop.GdxTestSupport.field;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;

import com.bradenor.cannoncreatures.desktop.CannonCreatures;
import com.bradenor.cannoncreatures.desktop.DBJava;
import com.bradenor.cannoncreatures.desktop.GdxTestSupport;
import com.bradenor.cannoncreatures.desktop.PurchaseHandler;
import com.bradenor.cannoncreatures.desktop.screens.Menus;
import com.bradenor.cannoncreatures.desktop.simulation.Statics;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl.LwjglPreferences;

/**
 * Each menu job from the main menu, as a player taps through the game's window (window
 * coordinates, y down).
 */
public class MenusGdxTest {

	CannonCreatures game;
	Menus menus;

	void startGame(boolean fresh) {
		game = new CannonCreatures();
		GdxTestSupport.start(game, fresh);
		assertTrue(GdxTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Polled repeatedly until the game has set its menus field.
				return field(game, "menus") != null;
			}
		}, 10));
		menus = (Menus) field(game, "menus");
	}

	Menu menu() {
		return (Menu) field(menus, "menu");
	}

	static void tap(int x, int y) {
		GdxTestSupport.tap(x, y);
	}

	/**
	 * Start on a new database: the update runs, then its continue button shows the worlds.
	 */
	void openWorlds() {
		// The main menu's tap at 400, 420 leads into the update; its continue button exists only
		// once loading is done, so the test waits for it before tapping it at 400, 350.
		tap(400, 420);
		final Menu updating = (Menu) field(menus, "updatingMenu");
		assertTrue(GdxTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return updating.getButtonByTextureName("update_continue") != null;
			}
		}, 10));
		tap(400, 350);
	}

	/**
	 * World 1, its confirmation, Toad Soup, its confirmation.
	 */
	void openToadSoup() {
		// World 1 sits at 214, 166 with its confirm at 214, 290; the zone sits at 300, 166 with
		// its confirm at 300, 290.
		tap(214, 166);
		tap(214, 290);
		tap(300, 166);
		tap(300, 290);
	}

	@Test
	public void firstStartUpdatesThenLaterStartGoesStraightToWorlds() {
		startGame(true);
		// recheckFiles is set on a fresh start and cleared once the update finishes; the second
		// start finds it clear and skips the update.
		assertTrue(Statics.recheckFiles);
		openWorlds();
		assertFalse(menus.updating);
		assertTrue(menu() instanceof WorldMenu);
		assertFalse(Statics.recheckFiles);

		startGame(false);
		assertFalse(Statics.recheckFiles);
		tap(400, 420);
		assertFalse(menus.updating);
		assertTrue(menu() instanceof WorldMenu);
	}

	@Test
	public void worldMenuShowsTotalsAndLeadsToZonesStoreAndBack() {
		startGame(true);
		openWorlds();
		// Written after the worlds show, so the totals come from the moment the world is tapped:
		// 14 s with one treat gives one gold and 1 of 66 treats.
		Statics.DB.setLevelData("World1Zone1Level2", DBJava.NAME, 14f, 1);
		tap(300, 356);
		assertTrue(menu() instanceof StoreMenu);
		// 48, 432 is the back button on every menu here.
		tap(48, 432);
		assertTrue(menu() instanceof WorldMenu);

		tap(214, 166);
		Menu worlds = menu();
		assertTrue(worlds.showConfirmation);
		assertEquals("1: Castle World", worlds.name);
		assertEquals(1, worlds.golds);
		assertEquals(0, worlds.silvers + worlds.bronzes);
		assertEquals(1, worlds.collectedTreats);
		assertEquals(66, worlds.totalTreats);
		tap(214, 290);
		assertTrue(menu() instanceof ZoneMenu);
		assertNotNull(menu().getButtonByFileLocation("world1zone2"));

		// Two backs from the zone menu reach the main menu.
		tap(48, 432);
		tap(48, 432);
		assertTrue(menu() instanceof MainMenu);
	}

	@Test
	public void freeZoneOpensLevelsAndUnboughtZoneOpensStore() {
		startGame(true);
		openWorlds();
		openToadSoup();
		assertTrue(menu() instanceof LevelMenu);
		assertEquals("world1zone1", ((LevelMenu) menu()).currentWorld);
		tap(48, 432);
		assertTrue(menu() instanceof ZoneMenu);

		// The zone at 500, 166 is the unbought one; confirming it at 500, 300 opens the store
		// instead of its levels.
		tap(500, 166);
		ZoneMenu zones = (ZoneMenu) menu();
		assertTrue(zones.showConfirmation);
		assertEquals("Turret Heights", zones.name);
		assertFalse(zones.unlocked);
		tap(500, 300);
		assertTrue(menu() instanceof StoreMenu);

		// Back from the store, world 1 again and back once more ends on the world menu.
		tap(48, 432);
		tap(214, 166);
		tap(214, 290);
		tap(48, 432);
		assertTrue(menu() instanceof WorldMenu);
	}

	@Test
	public void levelMenuShowsMedalsAndKeepsXLocked() {
		startGame(true);
		openWorlds();
		// 30 s with all three treats makes level 1 platinum, so the other nine buttons show
		// none_small.
		Statics.DB.setLevelData("World1Zone1Level1", DBJava.NAME, 30f, 3);
		openToadSoup();
		LevelMenu levels = (LevelMenu) menu();
		assertEquals("Toad Soup", levels.zoneInfo.get_name());
		int none = 0;
		for(MenuButton mb : levels.menuButtons) {
			if(mb.get_textureName().equals("none_small")) {
				none++;
			}
		}
		assertEquals(9, none);
		assertNotNull(levels.getButtonByTextureName("platinum_small"));

		assertFalse(levels.isXunlocked());
		// Tapping where the X level sits starts no loading and leaves the same menu object on
		// screen.
		tap(660, 215);
		assertFalse(menus.loading);
		assertTrue(menu() == levels);

		tap(48, 432);
		assertTrue(menu() instanceof ZoneMenu);
		assertNotNull(menu().getButtonByFileLocation("world1zone1"));
	}

	@Test
	public void storeAsksUnpaidThenShowsARecordedPurchase() {
		startGame(true);
		final List<String> asked = new ArrayList<String>();
		// The desktop handler is kept so the wrapper can record each code and still forward the
		// request.
		final PurchaseHandler desktop = Statics.PURCHASE_HANDLER;
		Statics.PURCHASE_HANDLER = new PurchaseHandler() {
			public void goToFacebook() {
			}
			public void requestPurchase(String dlcCode) {
				asked.add(dlcCode);
				desktop.requestPurchase(dlcCode);
			}
			public void checkPurchases() {
			}
		};
		openWorlds();
		tap(300, 356);
		// 228, 140 is the VIP product: only its code is requested, and it still shows as unbought.
		tap(228, 140);
		assertEquals(Arrays.asList(StoreMenu.DLC_VIP), asked);
		assertNotNull(menu().getButtonByTextureName("store_vip"));
		assertNull(menu().getButtonByTextureName("store_vip_bought"));

		// The store's side records the level pack.
		Statics.DB.logPurchase("order", StoreMenu.DLC_LEVEL_1, "1", "0", 0);
		// Two frames pass so the store can read the purchase logged directly into the database.
		GdxTestSupport.frames(2);
		assertNotNull(menu().getButtonByTextureName("store_levelpack_bought"));

		tap(48, 432);
		tap(214, 166);
		tap(214, 290);
		// With the level pack bought, the zone at 500, 166 is unlocked.
		tap(500, 166);
		assertTrue(((ZoneMenu) menu()).unlocked);

		// Three Next in a row from a level no longer nag.
		tap(48, 432);
		openToadSoup();
		// Runs on the libGDX thread. Each of three Next actions starts loading, reset by hand so
		// the next can start; with the pack bought, no nag follows.
		GdxTestSupport.run(new Runnable() {
			public void run() {
				menu().getButtonAt(2);
				for(int i = 0; i < 3; i++) {
					menus.setLastGameAction(53, Gdx.app);
					assertTrue(menus.loading);
					menus.loading = false;
				}
				assertFalse(menus.nagging);
			}
		});
	}

	@Test
	public void helpHasFourPagesAndClosingOnTheLastClearsThePurchaseCheck() {
		startGame(true);
		Updating help = (Updating) field(menus, "updatingMenu");
		// 764, 440 opens help on page 1. Taps at 720, 240 go forward and at 80, 240 back, so the
		// pages run 2, 3, 2, then 3, 4.
		tap(764, 440);
		assertTrue(menus.updating);
		assertEquals(1, help.getCurrentScreen());
		tap(720, 240);
		tap(720, 240);
		tap(80, 240);
		assertEquals(2, help.getCurrentScreen());
		tap(720, 240);
		tap(720, 240);
		assertEquals(4, help.getCurrentScreen());
		// Closing on the last page leaves help and stores db_initialized as false.
		tap(400, 430);
		assertFalse(menus.updating);
		assertFalse(new LwjglPreferences("prefs").getBoolean("db_initialized", true));
	}

	@Test
	public void soundChoiceHoldsAfterRestart() {
		startGame(true);
		boolean before = Statics.sounds;
		// 42, 48 toggles sound; the new value is saved to preferences at once, holds after a
		// restart, and shows as the matching button texture.
		tap(42, 48);
		assertEquals(!before, Statics.sounds);
		assertEquals(!before, new LwjglPreferences("CritterRollers").getBoolean("sounds"));

		startGame(false);
		assertEquals(!before, Statics.sounds);
		assertNotNull(menu().getButtonByTextureName(before ? "music_OFF_button" : "music_ON_button"));
		tap(42, 48);
		assertEquals(before, new LwjglPreferences("CritterRollers").getBoolean("sounds"));
	}
}
