/*
 * Builds Simulation and Cannon objects on Box2D worlds without starting any application, after
 * loading libGDX's native code once, and steps them by hand to check treat pickup and cannon aim
 * and clouds.
 */
package com.bradenor.cannoncreatures.desktop.simulation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.GdxNativesLoader;

/**
 * Level elements on Box2D bodies (native code, no window).
 */
public class SimulationElementsGdxTest {

	@BeforeClass
	public static void loadNatives() {
		// The natives must be loaded before any World is created.
		GdxNativesLoader.load();
	}

	/**
	 * The player falling through a treat picks it up once; a restart puts it back.
	 */
	@Test
	public void treatIsCollectedOnce() {
		Simulation sim = new Simulation();
		Collectable treat = new Collectable(0, 0, sim.getWorld());
		sim.level.collectables.add(treat);
		sim.setIsLoaded();
		// Setting touchedDown by hand leaves the state a touch down would, so the touch up alone
		// counts as the tap that leaves the start ship.
		sim.touchedDown = true;
		sim.screenTouchUp(0, 0);
		assertFalse(sim.isInStartShip());

		// One 0.3 s update is enough for the player to pass through the treat at the origin. The
		// pickup goes to the uncommitted treats, not the committed ones.
		sim.update(.3f);
		assertTrue(treat.isCollected());
		assertEquals(1, sim.getTempCollectables().size());
		assertTrue(treat.collected());

		sim.restartLevel();
		assertFalse(treat.isCollected());
		assertFalse(treat.collected());
		assertTrue(treat.isCollected());
	}

	/**
	 * With frequency 0 the aim turns every second step; with reverseInXSteps 3 it turns twice one
	 * way, then back. Direction 0 never turns. Fired clouds fade and are dropped.
	 */
	@Test
	public void cannonAimTurnsReversesAndClearsClouds() {
		World world = new World(new Vector2(0, -20), true);
		Cannon cnn = new Cannon(0, 0, world);
		cnn.setRotationStep(10);
		cnn.setRotationFrequency(0);
		cnn.setReverseInXSteps(3);
		cnn.setRotationDirection(1);
		// Each pair of step() calls makes one turn of 10, so the aim reads 10 and 20, then turns
		// back to 10 and 0, then forward again to 10.
		int[] expected = { 10, 20, 10, 0, 10 };
		for (int i = 0; i < expected.length; i++) {
			cnn.step();
			cnn.step();
			assertEquals(expected[i], cnn.getRotation());
		}

		// With direction 0 the aim stays at 10 through four more steps.
		cnn.setRotationDirection(0);
		for (int i = 0; i < 4; i++)
			cnn.step();
		assertEquals(10, cnn.getRotation());

		// One shot makes at least two clouds, and 26 steps are enough for all of them to fade and
		// be removed.
		cnn.fired();
		assertTrue(cnn.clouds.size() >= 2);
		for (int i = 0; i < 26; i++)
			cnn.step();
		assertEquals(0, cnn.clouds.size());
		world.dispose();
	}
}
