/*
 * Checks EarClippingTriangulator.computeTriangles on a notched square in both windings and on an
 * empty list. The output must come in groups of three, use only the polygon's corners and add up
 * to its area.
 */
package com.bradenor.cannoncreatures.desktop;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import com.badlogic.gdx.math.Vector2;

public class EarClippingTriangulatorTest {

	/**
	 * A concave polygon, in both windings: three corners of the polygon per triangle, and the
	 * triangles cover its area (a 4x4 square less a notch of area 4).
	 */
	@Test
	public void trianglesCoverConcavePolygonInEitherWinding() {
		// Area: the 4x4 square is 16, less the notch triangle (4,4), (2,2), (0,4) with base 4 and
		// height 2, which is 4; that leaves 12.
		List<Vector2> polygon = new ArrayList<Vector2>(Arrays.asList(new Vector2(0, 0), new Vector2(4, 0), new Vector2(4, 4),
				new Vector2(2, 2), new Vector2(0, 4)));
		for (int winding = 0; winding < 2; winding++) {
			List<Vector2> triangles = new EarClippingTriangulator().computeTriangles(polygon);
			assertEquals(0, triangles.size() % 3);
			float area = 0;
			for (int i = 0; i < triangles.size(); i += 3) {
				Vector2 a = triangles.get(i), b = triangles.get(i + 1), c = triangles.get(i + 2);
				// contains uses Vector2.equals, so the corners must come back with exact
				// coordinates.
				assertEquals(true, polygon.contains(a) && polygon.contains(b) && polygon.contains(c));
				// Half the absolute cross product is the triangle's area, whatever its
				// orientation.
				area += Math.abs((b.x - a.x) * (c.y - a.y) - (c.x - a.x) * (b.y - a.y)) / 2;
			}
			assertEquals(12f, area, 0.001f);
			// Reversing the list flips the winding for the second pass.
			Collections.reverse(polygon);
		}
		assertEquals(0, new EarClippingTriangulator().computeTriangles(new ArrayList<Vector2>()).size());
	}
}
