/*
 * Fills a new database without libGDX, records six level results, and checks the zone and world
 * totals the database adds up from them.
 */
package com.bradenor.cannoncreatures.menus;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.bradenor.cannoncreatures.desktop.DBJava;
import com.bradenor.cannoncreatures.desktop.DBJavaTest;
import com.bradenor.cannoncreatures.desktop.simulation.Statics;

/**
 * Zone and world totals from the levels' medals, as the database builds them. Needs no libGDX
 * native code.
 */
public class ZoneWorldTotalsTest {

	@Test
	public void medalsAndTreatsAddUpPerZoneAndWorld() {
		DBJavaTest.newDatabase();
		Statics.DB.updateDatabase();
		// World1Zone1: level 1 all treats within gold (platinum, counted as gold), 2 gold,
		// 3 silver, 4 bronze; one bronze in world1zone2 and one level of world 2.
		Statics.DB.setLevelData("World1Zone1Level1", DBJava.NAME, 30f, 3);
		Statics.DB.setLevelData("World1Zone1Level2", DBJava.NAME, 14f, 1);
		Statics.DB.setLevelData("World1Zone1Level3", DBJava.NAME, 30f, 2);
		Statics.DB.setLevelData("World1Zone1Level4", DBJava.NAME, 50f, 0);
		Statics.DB.setLevelData("World1Zone2Level1", DBJava.NAME, 100f, 1);
		Statics.DB.setLevelData("World2Zone1Level1", DBJava.NAME, 10f, 3);

		// Zone 1 treats: 3 + 1 + 2 + 0 = 6 collected of 36.
		ZoneInfo zone = Statics.DB.getZoneInfo("world1zone1", null, DBJava.NAME).get(0);
		assertEquals("Toad Soup", zone.get_name());
		assertEquals(1, zone.get_noOfBronzes());
		assertEquals(1, zone.get_noOfSilvers());
		// The two golds are level 1, counted as gold although platinum, and level 2.
		assertEquals(2, zone.get_noOfGolds());
		assertEquals(4, zone.get_levelsCompleted());
		assertEquals(10, zone.get_noOfLevels());
		assertEquals(6, zone.get_collectedTreats());
		assertEquals(36, zone.get_totalTreats());

		WorldInfo world = Statics.DB.getWorldInfo("world1zones", DBJava.NAME);
		// World 1 adds world1zone2's bronze, giving 2 bronzes and 7 treats; the World 2 result
		// counts for none of these sums.
		assertEquals(2, world.get_noOfBronzes());
		assertEquals(1, world.get_noOfSilvers());
		assertEquals(2, world.get_noOfGolds());
		assertEquals(7, world.get_collectedTreats());
		assertEquals(66, world.get_totalTreats());
	}
}
