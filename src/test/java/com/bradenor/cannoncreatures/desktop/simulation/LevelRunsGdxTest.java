/*
 * Runs every row of RUNS as its own JUnit case through the Parameterized runner, on the libGDX
 * application that filledDatabase starts once for the class. A case loads the level into a
 * Simulation and checks it against its database row, its asset files and its listed kinds. It then
 * leaves the start ship and replays the row's tap script in fixed 0.03 s updates until the goal is
 * reached. The check on RUNS runs before any case, so a kind missing from the table fails every
 * case at once.
 */
package com.bradenor.cannoncreatures.desktop.simulation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

import com.bradenor.cannoncreatures.desktop.DBJava;
import com.bradenor.cannoncreatures.desktop.GdxTestSupport;
import com.bradenor.cannoncreatures.menus.LevelInfo;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;

/**
 * Every shipped level is completable: a scripted run (taps at seconds after leaving the start
 * ship, 0.03 s steps) reaches the goal with every treat, under the gold time the database gives.
 * Each level also matches its database row, names only files that exist, and holds the kinds of
 * thing the table says; together the levels hold every kind.
 */
@RunWith(Parameterized.class)
public class LevelRunsGdxTest {

	/**
	 * Each row holds the level file, the tap seconds separated by spaces (empty for no taps), and
	 * the space-separated kinds that kindsIn must find in that level.
	 */
	static final String[][] RUNS = {
		{ "World1Zone1Level1", "4", "cannon" },
		{ "World1Zone1Level2", "3.1 4.75", "hazard" },
		{ "World1Zone1Level3", "", "auto" },
		{ "World1Zone1Level4", "4.7", "spring" },
		{ "World1Zone1Level5", "3.15", "turning" },
		{ "World1Zone1Level6", "3 5.22", "continue hazard" },
		{ "World1Zone1Level7", "7.6", "moving" },
		{ "World1Zone1Level8", "2.72 4.14 6.4", "enemy" },
		{ "World1Zone1Level9", "6 7.78", "spring cannon enemy hazard" },
		{ "World1Zone1LevelX", "3 7.15 8.7", "cannon turning continue enemy" },
		{ "World2Zone1Level1", "2.957 4.613 6.268 7.924", "enemy hazard" },
		{ "World2Zone1Level2", "3 6.3 10", "cannon" },
		{ "World2Zone1Level3", "8.8", "spring hazard" },
		{ "World2Zone1Level4", "4.6 7.1", "enemy" },
		{ "World2Zone1Level5", "7.6", "moving hazard" },
		{ "World2Zone1Level6", "2.95 6 7.8", "continue hazard" },
		{ "World2Zone1Level7", "3.43", "spring auto enemy" },
		{ "World2Zone1Level8", "3.15 6.25", "turning" },
		{ "World2Zone1Level9", "6.75 10.89", "moving enemy" },
		{ "World2Zone1LevelX", "9.85 11.7", "auto spring turning continue enemy" },
	};

	@Parameters(name = "{0}")
	public static List<Object[]> runs() {
		// The cast hands each row over as one Object[] of three strings, which the runner passes
		// to the constructor in order; "{0}" names each case by its file.
		return Arrays.asList((Object[][]) RUNS);
	}

	final String file;
	final String taps;
	final String kinds;

	public LevelRunsGdxTest(String file, String taps, String kinds) {
		this.file = file;
		this.taps = taps;
		this.kinds = kinds;
	}

	@BeforeClass
	public static void filledDatabase() {
		Set<String> all = new HashSet<String>();
		for(String[] run : RUNS) {
			all.addAll(Arrays.asList(run[2].split(" ")));
		}
		// Set equality means the rows together must name exactly these eight kinds: a misspelled
		// kind adds an extra member and a dropped one leaves a gap, and either makes the sets
		// differ.
		assertEquals(new HashSet<String>(Arrays.asList("cannon", "auto", "spring", "moving", "continue", "turning", "enemy", "hazard")), all);

		// init runs before updateDatabase inside create; every case later reads its level row from
		// the database this fills.
		GdxTestSupport.start(new ApplicationAdapter() {
			public void create() {
				Statics.DB.init();
				Statics.DB.updateDatabase();
			}
		}, true);
	}

	/**
	 * A cannon counts as plain "cannon" only when it has none of the other five traits, so an auto
	 * spring cannon adds "auto" and "spring" but not "cannon". One enemy anywhere gives "enemy",
	 * and one hazard geometry gives "hazard".
	 */
	static Set<String> kindsIn(Level level) {
		Set<String> found = new HashSet<String>();
		for(Cannon c : level.cannons) {
			if(c.getIsAutoFire())
				found.add("auto");
			if(c.getIsSpring())
				found.add("spring");
			if(c.getCanMove())
				found.add("moving");
			if(c.getIsContinue())
				found.add("continue");
			if(c.getInitialRotationDirection() != 0)
				found.add("turning");
			if(!c.getIsAutoFire() && !c.getIsSpring() && !c.getCanMove() && !c.getIsContinue() && c.getInitialRotationDirection() == 0)
				found.add("cannon");
		}
		if(!level.enemies.isEmpty())
			found.add("enemy");
		for(Geometry g : level.geometry) {
			if(g.isHazard())
				found.add("hazard");
		}
		return found;
	}

	static void tap(Simulation sim) {
		// Down then up at the same point makes one whole tap; the scripted times count each tap as
		// a full press.
		sim.screenTouchDown(400, 240);
		sim.screenTouchUp(400, 240);
	}

	@Test
	public void scriptedRunReachesTheGoal() {
		GdxTestSupport.call(new Callable<Object>() {
			public Object call() {
				Simulation sim = new Simulation();
				sim.LoadLevel(Gdx.app, file);
				Level level = sim.level;
				// Only the first row returned for the file is compared.
				LevelInfo row = Statics.DB.getLevelInfo(file, null, DBJava.NAME).get(0);
				assertEquals(row.get_totaltreats(), level.collectables.size());
				assertEquals(row.get_goldTime(), level.goldBelow, 0.001f);
				assertEquals(row.get_silverTime(), level.silverBelow, 0.001f);
				// containsAll lets a level hold more kinds than its row lists; only the listed
				// ones must be found.
				assertTrue(kindsIn(level).containsAll(Arrays.asList(kinds.split(" "))));

				// Every path is relative to data/; the background name gives the backdrop, the
				// foreground and the music file.
				List<String> files = new ArrayList<String>(Arrays.asList(level.background + ".png",
						level.background + "foreground.png", "sounds/" + level.background + "_music.ogg"));
				for(Geometry g : level.geometry)
					files.add("textures/" + g.getTexture());
				for(Decal d : level.decals)
					files.add("decals/" + d.getTextureName());
				for(String name : files)
					assertTrue(name, Gdx.files.internal("data/" + name).exists());

				// The level is marked loaded before the first tap, which must leave the start
				// ship; step 0 of the script starts after this tap.
				sim.setIsLoaded();
				tap(sim);
				assertFalse(sim.isInStartShip());
				List<Float> times = new ArrayList<Float>();
				// Splitting an empty script gives one empty string, which the length check skips,
				// so World1Zone1Level3 runs with no taps.
				for(String t : taps.split(" "))
					if(t.length() > 0)
						times.add(Float.parseFloat(t));
				int step = 0;
				// 1000 steps of 0.03 s cap a run at 30 s.
				while(step < 1000 && !sim.isLevelComplete()) {
					// The tap lands before the update of the first step whose start time reaches
					// it; the 0.0001 margin lets a tap at 3.15 fire at step 105 even if 105 *
					// 0.03f comes out just above 3.15. Only one tap can fire per step.
					if(!times.isEmpty() && times.get(0) <= step * 0.03f + 0.0001f) {
						times.remove(0);
						tap(sim);
					}
					sim.update(0.03f);
					step++;
					// Death is checked after every update, so the message gives the step at which
					// the player died.
					assertFalse(file + " died at " + step, sim.player.isDead());
				}
				assertTrue(sim.isLevelComplete());
				assertEquals(level.collectables.size(), sim.getComittedCollectables().size());
				// The bound is strict: a run finishing exactly at the gold time fails here.
				assertTrue(sim.deltaTimer < level.goldBelow);
				assertEquals("platinum", sim.getMedal());
				// The Box2D world is disposed inside the callable, on the thread that created it.
				sim.getWorld().dispose();
				return null;
			}
		});
	}
}
