/*
 * Runs Menus alone in the window through an ApplicationAdapter, on a new and updated database.
 * played opens Toad Soup's level menu and picks a button, and next reports a NEXT action as a
 * finished level would; the tests then read where Menus goes. All menu changes run on the GL
 * thread through GdxTestSupport.run.
 */
package com.bradenor.cannoncreatures.desktop.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import com.bradenor.cannoncreatures.desktop.DBJava;
import com.bradenor.cannoncreatures.desktop.GdxTestSupport;
import com.bradenor.cannoncreatures.desktop.simulation.Statics;
import com.bradenor.cannoncreatures.menus.LevelMenu;
import com.bradenor.cannoncreatures.menus.LevelRenderer;
import com.bradenor.cannoncreatures.menus.MenuButton;
import com.bradenor.cannoncreatures.menus.NagMenu;
import com.bradenor.cannoncreatures.menus.StoreMenu;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector3;

/**
 * Where Next leads from the level complete screen: the following level, the nag screen on the
 * third Next in a row for a player who bought nothing, the store after level 9, and the level
 * menu after level X. The menus draw in the window, as the game's listener has them do.
 */
public class NextRulesGdxTest {

	Menus menus;

	@Before
	public void menusOnNewDatabase() {
		// This listener stands in for the game, so no intro plays before Menus exists.
		GdxTestSupport.start(new ApplicationAdapter() {
			public void create() {
				// init runs before updateDatabase, so the schema exists before the levels are
				// filled.
				Statics.DB.init();
				Statics.DB.updateDatabase();
				menus = new Menus(Gdx.app);
			}

			public void render() {
				menus.update(Gdx.app);
				menus.render(Gdx.app);
			}
		}, true);
	}

	/**
	 * Level menu of Toad Soup with the given button (2 to 10: levels 1-9, 11: X) played.
	 */
	void played(final int button) {
		GdxTestSupport.run(new Runnable() {
			public void run() {
				menus.menu = new LevelMenu("world1zone1");
				menus.renderer = new LevelRenderer(Gdx.app, menus.menu);
				menus.menu.getButtonAt(button);
			}
		});
	}

	void next() {
		GdxTestSupport.run(new Runnable() {
			public void run() {
				menus.setIsDone(false);
				menus.setLastGameAction(GameLoop.NEXT, Gdx.app);
			}
		});
		// Two frames let Menus update on the action.
		GdxTestSupport.frames(2);
	}

	@Test
	public void thirdNextInARowNagsUntilBoughtAndTheNagLeadsToTheStore() {
		// Button 2 is level 1, so the first Next goes to level 2.
		played(2);
		next();
		assertEquals("World1Zone1Level2", menus.selectedFileName());
		next();
		assertEquals("World1Zone1Level3", menus.selectedFileName());
		// The third Next in a row with nothing bought shows the nag instead of loading, and the
		// nag holds level 4 for later.
		next();
		assertTrue(menus.nagging);
		assertFalse(menus.loading);
		NagMenu nag = (NagMenu) menus.nagMenu;
		assertEquals("World1Zone1Level4", nag.getLevelToLoad());
		MenuButton store = nag.getButtonByTextureName("visitstore_button");
		// A point 20 units inside the button's corner, projected to window pixels.
		final Vector3 at = new Vector3(store.get_sprite().getX() + 20, store.get_sprite().getY() + 20, 0);
		nag.camera.project(at);
		// The window is 480 high and its y points down, so the projected y is flipped.
		GdxTestSupport.tap((int) at.x, 480 - (int) at.y);
		assertFalse(menus.nagging);
		assertTrue(menus.menu instanceof StoreMenu);

		// With this purchase logged, three Nexts in a row all load and none nags.
		Statics.DB.logPurchase("order", "xcgh6r3vb3fiy38r3dds", "1", "0", 0);
		played(2);
		for(int i = 0; i < 3; i++) {
			next();
			assertTrue(menus.loading);
			assertFalse(menus.nagging);
		}
		assertEquals("World1Zone1Level4", menus.selectedFileName());
	}

	@Test
	public void afterLevelNineNextOpensTheStoreAndAfterLevelXTheLevelMenu() {
		// Level data for levels 1 to 9 (30 seconds, 3 treats each) is what unlocks X here, as the
		// next assert shows.
		for(int i = 1; i <= 9; i++)
			Statics.DB.setLevelData("World1Zone1Level" + i, DBJava.NAME, 30f, 3);
		played(10);
		assertTrue(((LevelMenu) menus.menu).isXunlocked());
		next();
		// Before the purchase logged further down, Next after level 9 opens the store and loads
		// nothing.
		assertTrue(menus.menu instanceof StoreMenu);
		assertFalse(menus.loading);

		played(11);
		LevelMenu levels = (LevelMenu) menus.menu;
		next();
		assertTrue(menus.menu instanceof LevelMenu);
		// A new LevelMenu, not the one that was open before.
		assertTrue(menus.menu != levels);
		assertFalse(menus.loading);

		// Once this code is logged, Next after level 9 loads X.
		Statics.DB.logPurchase("order", "bfhwb32gb389djv3tdb3", "1", "0", 0);
		played(10);
		next();
		assertTrue(menus.loading);
		assertEquals("World1Zone1LevelX", menus.selectedFileName());
	}
}
