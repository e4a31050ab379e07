/*
 * Checks Rectangle, Cloud and Statics.getMedal as plain objects, with no libGDX start or native
 * code.
 */
package com.bradenor.cannoncreatures.desktop.simulation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SimulationRulesTest {

	@Test
	public void rectanglePointAndOverlap() {
		// With these values the box covers x 10 to 40 and y 20 to 60, its corner included. A box
		// from x 41 lies right of it, and one from y -10 with height 29 ends at 19, below it.
		Rectangle r = new Rectangle(10, 20, 30, 40);
		assertTrue(r.Intersects(10, 20));
		assertTrue(r.Intersects(25.5f, 59.9f));
		assertFalse(r.Intersects(9.9f, 30));
		assertFalse(r.Intersects(25, 60.1f));

		assertTrue(r.Intersects(new Rectangle(35, 55, 10, 10)));
		assertTrue(r.Intersects(new Rectangle(0, 0, 100, 100)));
		assertFalse(r.Intersects(new Rectangle(41, 20, 5, 5)));
		assertFalse(r.Intersects(new Rectangle(10, -10, 5, 29)));
		// Floats are cut to whole numbers, as in Geometry's visibility box.
		assertEquals(2, new Rectangle(2.9f, 0f, 8.7f, 1f).x);
	}

	@Test
	public void cloudDriftsTurnsAndFadesToZero() {
		// Direction 90 moves only y: 3 steps of 0.5 take it from 1 to 2.5, and rotation falls 10
		// per step to -30. Alpha drops 0.3 per step to 0.1, so it starts at 1; the fourth step
		// gives exactly 0, not -0.2.
		Cloud cld = new Cloud();
		cld.setPosition(1, 1);
		cld.setDirection(90);
		cld.setSpeed(.5f);
		cld.setRotationSpeed(-10);
		cld.setAlphaSpeed(.3f);
		for (int i = 0; i < 3; i++)
			cld.step();
		assertEquals(1f, cld.getX(), 0.001f);
		assertEquals(2.5f, cld.getY(), 0.001f);
		assertEquals(-30f, cld.getRotation(), 0.001f);
		assertEquals(.1f, cld.getAlpha(), 0.001f);
		cld.step();
		assertEquals(0f, cld.getAlpha(), 0f);
	}

	/**
	 * Lower times rank higher; platinum needs every treat too; no best time gives none.
	 */
	@Test
	public void medalOrder() {
		// With bounds 10 and 20 and five of five treats, 9 s is platinum, 15 s silver and 25 s
		// bronze. Four of five treats gives gold instead of platinum, and a null time gives "none"
		// whatever the treats.
		assertEquals("platinum", Statics.getMedal(10, 20, 9f, 5, 5));
		assertEquals("gold", Statics.getMedal(10, 20, 10f, 4, 5));
		assertEquals("silver", Statics.getMedal(10, 20, 15f, 5, 5));
		assertEquals("bronze", Statics.getMedal(10, 20, 25f, 5, 5));
		assertEquals("none", Statics.getMedal(10, 20, null, 5, 5));
	}
}
