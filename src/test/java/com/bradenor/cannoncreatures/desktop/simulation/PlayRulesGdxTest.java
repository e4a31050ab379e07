/*
 * Plays shipped levels through Simulation on the libGDX thread, reached through onGl, to check
 * what kills, the restart at a continue cannon, and medals. left loads a level and taps once to
 * leave the start ship. steps then advances fixed 0.03 s updates, tapping on schedule, until a
 * death, the goal or the end second. The database is filled once for the class and not refilled,
 * so results one test records stay there for the others.
 */
package com.bradenor.cannoncreatures.desktop.simulation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;

import com.bradenor.cannoncreatures.desktop.DBJava;
import com.bradenor.cannoncreatures.desktop.GdxTestSupport;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;

/**
 * The rules play rests on, run on shipped levels: what kills, the restart from a continue cannon,
 * and the medal of a finished run.
 */
public class PlayRulesGdxTest {

	@BeforeClass
	public static void filledDatabase() {
		GdxTestSupport.start(new ApplicationAdapter() {
			public void create() {
				Statics.DB.init();
				Statics.DB.updateDatabase();
			}
		}, true);
	}

	static void tap(Simulation sim) {
		sim.screenTouchDown(400, 240);
		sim.screenTouchUp(400, 240);
	}

	/**
	 * Steps 0.03 s at a time from second t to second to, tapping at the given seconds; stops early
	 * at a death or the goal. Gives the second reached.
	 */
	static float steps(Simulation sim, float t, float to, float... taps) {
		// i marks the next unsent tap. Taps must be in ascending order, because the inner loop
		// stops at the first one still due later; all taps due by a step fire before its update.
		int i = 0;
		// Death and the goal are checked before each update, so steps(sim, 0, 10, 3) returns the
		// second of death, not 10, when the player dies.
		while(t < to && !sim.isLevelComplete() && !sim.player.isDead()) {
			while(i < taps.length && taps[i] <= t + .0001f) {
				tap(sim);
				i++;
			}
			sim.update(.03f);
			// t adds up float error over many steps, which the .0001 margin on tap times absorbs.
			t += .03f;
		}
		return t;
	}

	static Simulation left(String file) {
		Simulation sim = new Simulation();
		sim.LoadLevel(Gdx.app, file);
		sim.setIsLoaded();
		tap(sim);
		return sim;
	}

	static <T> T onGl(Callable<T> c) {
		return GdxTestSupport.call(c);
	}

	@Test
	public void hazardEnemyAndFallBelowTheFloorKill() {
		onGl(new Callable<Object>() {
			public Object call() {
				// With no taps, the player dies near x = 22 without falling out, so the death is
				// not a fall; level 8 likewise ends near x = 18.
				Simulation pool = left("World1Zone1Level2");
				steps(pool, 0, 10);
				assertTrue(pool.player.isDead());
				assertEquals(22, pool.player.getBody().getPosition().x, 2.5f);
				assertFalse(pool.player.hasFallenOut());

				Simulation guard = left("World1Zone1Level8");
				steps(guard, 0, 10);
				assertTrue(guard.player.isDead());
				assertEquals(18, guard.player.getBody().getPosition().x, 1.5f);

				// 40 degrees hits the wall below the platform and drops into the pit
				Simulation fall = left("World1Zone1Level5");
				// One tap at 3.4 s aims the shot at 40 degrees.
				steps(fall, 0, 15, 3.4f);
				assertTrue(fall.player.isDead());
				assertTrue(fall.player.hasFallenOut());
				assertTrue(fall.player.getBody().getPosition().y < fall.level.levelFloor);
				// A tap after a fall with no continue cannon passed brings the player back alive
				// at x = 0.
				tap(fall);
				assertFalse(fall.player.isDead());
				assertEquals(0, fall.player.getBody().getPosition().x, .01f);
				return null;
			}
		});
	}

	@Test
	public void continueCannonRestartKeepsTreatsCommittedBeforeIt() {
		onGl(new Callable<Object>() {
			public Object call() {
				Simulation sim = left("World1Zone1Level6");
				// The returned t is the second of death, reused below so the later taps stay in
				// the same timeline.
				float t = steps(sim, 0, 10, 3);
				assertTrue(sim.player.isDead());
				assertNotNull(sim.lastContinueCannon);
				assertEquals(1, sim.getComittedCollectables().size());
				// At death the treat picked up before the continue cannon is committed and no
				// uncommitted treats remain.
				assertEquals(0, sim.getTempCollectables().size());
				float timer = sim.deltaTimer;

				// The tap restarts at the continue cannon at x = 14, and deltaTimer is unchanged,
				// so the run time goes on from before the death.
				tap(sim);
				assertFalse(sim.player.isDead());
				assertEquals(14, sim.player.getBody().getPosition().x, .01f);
				assertEquals(timer, sim.deltaTimer, 0f);
				assertTrue(sim.level.collectables.get(0).isCollected());
				assertEquals(1, sim.getComittedCollectables().size());

				// From the death second t, taps at t + 1 and t + 3.22 finish the level with all
				// three treats.
				steps(sim, t, t + 6, t + 1, t + 3.22f);
				assertTrue(sim.isLevelComplete());
				assertEquals(3, sim.getComittedCollectables().size());
				return null;
			}
		});
	}

	/**
	 * A weaker finish after a restart keeps the best treats and medal that play shows, as the
	 * database keeps them.
	 */
	@Test
	public void weakerFinishKeepsTheBestTreats() {
		onGl(new Callable<Object>() {
			public Object call() {
				Simulation sim = left("World1Zone1Level1");
				steps(sim, 0, 15, 4);
				assertEquals(3, sim.getComittedCollectables().size());
				assertEquals("platinum", sim.getLevelInfo().get_medal());

				// After the restart the player is moved onto the goal and finishes with no treats.
				// The stored best of 3 treats and the platinum medal stay, both in the level info
				// and in the database row.
				sim.restartLevel();
				tap(sim);
				sim.setPlayerPostion(sim.level.goalPos);
				steps(sim, 0, 5);
				assertTrue(sim.isLevelComplete());
				assertEquals(0, sim.getComittedCollectables().size());
				assertEquals(3, sim.getLevelInfo().get_bestTreats());
				assertEquals("platinum", sim.getLevelInfo().get_medal());
				assertEquals(3, Statics.DB.getLevelInfo("World1Zone1Level1", null, DBJava.NAME).get(0).get_bestTreats());
				return null;
			}
		});
	}

	/**
	 * Under the gold time with every treat is platinum; each time bound is exclusive.
	 */
	@Test
	public void medalOfAFinishedRun() {
		onGl(new Callable<Object>() {
			public Object call() {
				// A Simulation with no level file loaded; its level is filled by hand with two
				// treats, of which only a is committed.
				Simulation sim = new Simulation();
				sim.level.goldBelow = 10;
				sim.level.silverBelow = 20;
				Collectable a = new Collectable(0, 0, sim.getWorld());
				sim.level.collectables.add(a);
				sim.level.collectables.add(new Collectable(1, 0, sim.getWorld()));
				sim.getComittedCollectables().add(a);
				// Bounds are exclusive: 10 s, the gold bound, already gives silver, and 20 s gives
				// bronze.
				float[] times = { 9.9f, 10f, 19.9f, 20f };
				String[] medals = { "gold", "silver", "silver", "bronze" };
				for(int i = 0; i < times.length; i++) {
					sim.deltaTimer = times[i];
					assertEquals(medals[i], sim.getMedal());
				}
				// With both treats committed, 9.9 s is platinum, but 10 s is still silver, since
				// every treat does not lift a run at the gold bound.
				sim.getComittedCollectables().add(sim.level.collectables.get(1));
				sim.deltaTimer = 9.9f;
				assertEquals("platinum", sim.getMedal());
				sim.deltaTimer = 10f;
				assertEquals("silver", sim.getMedal());
				return null;
			}
		});
	}
}
