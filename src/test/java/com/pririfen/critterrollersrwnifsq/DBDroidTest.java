/*
 * Tests what DBDroid does when the game calls it through Statics.DB: creating the database, the
 * update script, read-back of progress totals, keeping best results, and the purchase log with
 * what it unlocks. Each test launches a new activity, so the database file starts out missing and
 * is made on first use.
 */
package com.pririfen.critterrollersrwnifsq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.database.Cursor;

import com.bradenor.cannoncreatures.desktop.DBJava;
import com.bradenor.cannoncreatures.desktop.simulation.Statics;
import com.bradenor.cannoncreatures.menus.LevelInfo;
import com.bradenor.cannoncreatures.menus.WorldInfo;
import com.bradenor.cannoncreatures.menus.ZoneInfo;

/**
 * DBDroid's jobs as the game calls them through Statics.DB, on the database of a new install.
 */
@RunWith(RobolectricTestRunner.class)
public class DBDroidTest {

	/**
	 * Every read and write below passes this as the user, so progress is stored and totalled under
	 * one name.
	 */
	static final String USER = DBJava.NAME;
	static final String LEVEL_PACK = "bfhwb32gb389djv3tdb3";
	/**
	 * Product codes as the purchase log stores them: VIP is the code that unlocks critters 6 to 15
	 * in purchaseUnlocksCritters6To15.
	 */
	static final String VIP = "xcgh6r3vb3fiy38r3dds";

	AndroidStarter activity;

	@Before
	public void start() {
		// Runs before every test, so each test starts on a new install with no database file yet.
		activity = AndroidStarterTest.start();
	}

	@Test
	public void createdOnFirstUseWithTheCritters() {
		assertFalse(activity.getDatabasePath("crittercannons.db").exists());
		// Any call through Statics.DB opens the database; this one is used only because it reads
		// from the critters table.
		Statics.DB.getRandomCritter();
		assertTrue(activity.getDatabasePath("crittercannons.db").exists());
		Cursor c = ((DBDroid) Statics.DB).getReadableDatabase().rawQuery(
				"SELECT COUNT(*), SUM(unlocked) FROM critters", null);
		c.moveToFirst();
		// 15 critters, the first 5 unlocked, and two locked ones of the version 1 upgrade.
		assertEquals(17, c.getInt(0));
		assertEquals(5, c.getInt(1));
		c.close();
	}

	@Test
	public void olderAppVersionRunsTheUpdateScript() {
		assertFalse(Statics.DB.hasWorldInfo("world1zones"));
		// On a new install the stored app version is older, so this call runs the update script,
		// which adds the world rows checked on the next line.
		assertTrue(Statics.DB.isRecheckNeeded(Statics.appversion));
		assertTrue(Statics.DB.hasWorldInfo("world1zones"));
		assertTrue(Statics.DB.setAppversion(Statics.appversion));
		// Once the current version is stored, a recheck is needed only for a newer one, as the + 1
		// case shows.
		assertFalse(Statics.DB.isRecheckNeeded(Statics.appversion));
		assertTrue(Statics.DB.isRecheckNeeded(Statics.appversion + 1));
	}

	@Test
	public void worldsZonesAndLevelsReadBackWithTotals() {
		// Loads the world, zone and level rows; without it the reads below find nothing.
		Statics.DB.updateDatabase();
		LevelInfo level = Statics.DB.getLevelInfo("World1Zone1Level2", null, USER).get(0);
		assertEquals("Jumping 101: Sharks", level.get_name());
		assertEquals(14f, level.get_goldTime(), 0);
		assertEquals(20f, level.get_silverTime(), 0);
		assertEquals("none", level.get_medal());

		Statics.DB.setLevelData("World1Zone1Level1", USER, 40f, 2);
		// 10 s beats Level2's gold time of 14, so one of the zone's medals is a gold; the treats 2
		// + 3 give the 5 collected.
		Statics.DB.setLevelData("World1Zone1Level2", USER, 10f, 3);
		ZoneInfo zone = Statics.DB.getZoneInfo("world1zone1", null, USER).get(0);
		assertEquals("Toad Soup", zone.get_name());
		assertEquals(10, zone.get_noOfLevels());
		assertEquals(2, zone.get_levelsCompleted());
		assertEquals(1, zone.get_noOfSilvers());
		assertEquals(1, zone.get_noOfGolds());
		assertEquals(5, zone.get_collectedTreats());
		assertEquals(36, zone.get_totalTreats());

		WorldInfo world = Statics.DB.getWorldInfo("world1zones", USER);
		assertEquals("1: Castle World", world.get_name());
		assertEquals(5, world.get_collectedTreats());
		// Zone1 has 36 of the world's 66 treats, and only zone1 was played, so the world's
		// collected count equals the zone's 5.
		assertEquals(66, world.get_totalTreats());
		// A null zone name with a world key lists every zone of that world.
		assertEquals(2, Statics.DB.getZoneInfo(null, "world2zones", USER).size());
	}

	@Test
	public void levelDataKeepsBetterTimeAndTreats() {
		Statics.DB.updateDatabase();
		Statics.DB.setLevelData("World1Zone1Level1", USER, 40f, 2);
		Statics.DB.setLevelData("World1Zone1Level1", USER, 35.5f, 1);
		// 35.5 s with 1 treat improves only the time and 42 s with 3 treats only the treats, so
		// time and treats each keep their own best.
		Statics.DB.setLevelData("World1Zone1Level1", USER, 42f, 3);
		LevelInfo level = Statics.DB.getLevelInfo("World1Zone1Level1", null, USER).get(0);
		assertEquals(35.5f, level.get_bestTime(), 0.001f);
		assertEquals(3, level.get_bestTreats());
	}

	@Test
	public void purchaseCountsFromLogUntilRefund() {
		assertFalse(Statics.DB.checkPurchase(LEVEL_PACK));
		assertFalse(Statics.DB.checkPurchase());
		assertTrue(Statics.DB.logPurchase("order1", LEVEL_PACK, "", "0", 1L));
		assertTrue(Statics.DB.checkPurchase(LEVEL_PACK));
		assertFalse(Statics.DB.checkPurchase(VIP));
		assertTrue(Statics.DB.checkPurchase());
		// Refunding the same order takes it out of the count, so both checks go back to false.
		assertTrue(Statics.DB.refundPurchase("order1", LEVEL_PACK, "", "2", 2L));
		assertFalse(Statics.DB.checkPurchase(LEVEL_PACK));
		assertFalse(Statics.DB.checkPurchase());
	}

	@Test
	public void purchaseUnlocksCritters6To15() {
		Set<String> free = critters(1, 5);
		// Before any purchase only the five free critters can be drawn.
		assertEquals(free, randomCritters());
		Statics.DB.logPurchase("order2", VIP, "", "0", 1L);
		assertEquals(critters(1, 15), randomCritters());
		Statics.DB.refundPurchase("order2", VIP, "", "2", 2L);
		assertEquals(free, randomCritters());
	}

	static Set<String> critters(int first, int last) {
		Set<String> names = new HashSet<String>();
		for(int i = first; i <= last; i++)
			names.add("animal" + i);
		return names;
	}

	/**
	 * Every critter 600 draws give: with 15 unlocked, one is missed with odds below 1e-16.
	 */
	static Set<String> randomCritters() {
		Set<String> names = new HashSet<String>();
		for(int i = 0; i < 600; i++)
			names.add(Statics.DB.getRandomCritter());
		return names;
	}
}
