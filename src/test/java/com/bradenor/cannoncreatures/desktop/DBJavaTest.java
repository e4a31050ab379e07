/*
 * Tests DBJava as the game reaches it through Statics.DB. Before each test newDatabase deletes the
 * file, installs a files-only Gdx.app when no window exists, and runs init to create the schema.
 * The tests cover critter seeding and its upgrade, the version recheck, world, zone and level
 * lookups, keeping of best time and treats, purchase logging and random critter choice.
 * newDatabase is static and public so other tests can reuse it.
 */
package com.bradenor.cannoncreatures.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import com.bradenor.cannoncreatures.desktop.simulation.Statics;
import com.bradenor.cannoncreatures.menus.LevelInfo;
import com.bradenor.cannoncreatures.menus.WorldInfo;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl.LwjglFiles;

/**
 * DBJava's rules as the game uses them through Statics.DB, on a new database file. Needs no
 * libGDX native code: only the files and the log of Gdx.app are used.
 */
public class DBJavaTest {

	/**
	 * The player name used as the user for every lookup.
	 */
	static final String USER = DBJava.NAME;

	@Before
	public void setUp() {
		newDatabase();
	}

	/**
	 * A new database file as Statics.DB; where no window runs, Gdx.app only gives the files.
	 */
	public static void newDatabase() {
		// A window's Gdx.app is left in place; the proxy is made only when none exists.
		if(Gdx.app == null) {
			final LwjglFiles files = new LwjglFiles();
			Gdx.app = (Application) Proxy.newProxyInstance(DBJavaTest.class.getClassLoader(),
					new Class<?>[] { Application.class }, new InvocationHandler() {
						public Object invoke(Object proxy, Method method, Object[] args) {
							// getFiles returns the desktop files; every other Application call
							// returns null, which suits void calls such as logging.
							return method.getName().equals("getFiles") ? files : null;
						}
					});
		}
		// Deleting the file makes each test start empty, whatever the previous test wrote.
		new File("CritterCannon.db").delete();
		Statics.DB = new DBJava();
		Statics.DB.init();
	}

	@Test
	public void newFileIsCreatedAndUpgraded() throws Exception {
		assertTrue(Statics.DB.DBExists());
		// Reads the file directly over JDBC, to see the table as it is stored.
		Connection con = DriverManager.getConnection("jdbc:sqlite:CritterCannon.db");
		ResultSet res = con.createStatement().executeQuery(
				"SELECT COUNT(*), SUM(unlocked) FROM critters");
		// 15 critters from creation and the 2 unlocked ones of the version 1 upgrade.
		assertEquals(17, res.getInt(1));
		assertEquals(7, res.getInt(2));
		con.close();

		// The first start stores its app version, as CannonCreatures.create does; the next start
		// finds the schema version and adds no critters.
		Statics.DB.setAppversion(Statics.appversion);
		// A second DBJava on the same file stands for the next start of the game.
		new DBJava().init();
		con = DriverManager.getConnection("jdbc:sqlite:CritterCannon.db");
		assertEquals(17, con.createStatement().executeQuery("SELECT COUNT(*) FROM critters").getInt(1));
		con.close();
	}

	@Test
	public void updateScriptFillsWorldsZonesAndLevels() {
		// A new database has no stored version, so a recheck is needed until setAppversion stores
		// the current one.
		assertTrue(Statics.DB.isRecheckNeeded(Statics.appversion));
		Statics.DB.setAppversion(Statics.appversion);
		assertFalse(Statics.DB.isRecheckNeeded(Statics.appversion));

		WorldInfo world = Statics.DB.getWorldInfo("world1zones", USER);
		assertEquals("1: Castle World", world.get_name());
		assertEquals(2, Statics.DB.getZoneInfo(null, "world1zones", USER).size());
		assertEquals(10, Statics.DB.getLevelInfo(null, "world1zone1", USER).size());
		assertTrue(Statics.DB.hasZoneInfo("world3zone1"));
		// With no file name every world is read, and the last one is returned.
		assertEquals("The Store", Statics.DB.getWorldInfo(null, USER).get_name());
	}

	@Test
	public void levelDataKeepsLowerTimeAndHigherTreats() {
		Statics.DB.updateDatabase();
		// An unplayed level reads as medal "none" with best time Float.MAX_VALUE, so any real time
		// beats it.
		LevelInfo unplayed = Statics.DB.getLevelInfo("World1Zone1Level1", null, USER).get(0);
		assertEquals("none", unplayed.get_medal());
		assertEquals(Float.MAX_VALUE, unplayed.get_bestTime(), 0);

		// Three plays: of the times 40, 35.5 and 42 only 35.5 is kept, and of the treats 2, 1 and
		// 3 only 3 is kept, so the kept values come from different calls.
		Statics.DB.setLevelData("World1Zone1Level1", USER, 40f, 2);
		Statics.DB.setLevelData("World1Zone1Level1", USER, 35.5f, 1);
		Statics.DB.setLevelData("World1Zone1Level1", USER, 42f, 3);
		LevelInfo played = Statics.DB.getLevelInfo("World1Zone1Level1", null, USER).get(0);
		assertEquals(35.5f, played.get_bestTime(), 0.001f);
		assertEquals(3, played.get_bestTreats());
		assertEquals("platinum", played.get_medal());
	}

	@Test
	public void purchaseCountsOnlyOnceLogged() {
		// Before any purchase, both an unknown code and the no-argument check are false.
		assertFalse(Statics.DB.checkPurchase("unknowncode"));
		assertFalse(Statics.DB.checkPurchase());
		// The second argument is the code that checkPurchase(String) matches.
		Statics.DB.logPurchase("order1", "bfhwb32gb389djv3tdb3", "1", "0", 0);
		assertTrue(Statics.DB.checkPurchase("bfhwb32gb389djv3tdb3"));
		// A different code stays unbought, while the no-argument form turns true once any purchase
		// is logged.
		assertFalse(Statics.DB.checkPurchase("xcgh6r3vb3fiy38r3dds"));
		assertTrue(Statics.DB.checkPurchase());
	}

	@Test
	public void randomCritterIsAlwaysUnlocked() {
		List<String> unlocked = Arrays.asList("animal1", "animal2", "animal3", "animal4", "animal5",
				"animal16", "animal17");
		// 200 draws make it very likely that every possible result appears, and each must be one
		// of the seven unlocked critters counted in newFileIsCreatedAndUpgraded.
		for(int i = 0; i < 200; i++) {
			assertTrue(unlocked.contains(Statics.DB.getRandomCritter()));
		}
		// An unknown world file gives null rather than an exception.
		assertNull(Statics.DB.getWorldInfo("noworld", USER));
	}
}
