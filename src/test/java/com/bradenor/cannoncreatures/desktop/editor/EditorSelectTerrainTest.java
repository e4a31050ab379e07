/*
 * Checks EditorSelectTerrain.isPointInsidePolygon on a U-shaped outline given as parallel x and y
 * arrays.
 */
package com.bradenor.cannoncreatures.desktop.editor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EditorSelectTerrainTest {

	/**
	 * A U shape: inside its arms, outside in the notch between them and beyond its bounds.
	 */
	@Test
	public void pointInsidePolygon() {
		// The base spans 0 to 6 across and 0 to 2 up, and the arms at x 0-2 and x 4-6 rise to 6.
		// The notch at x 2-4 above y 2 is outside, so (3,4) falls in the notch, while (7,1) and
		// (3,-1) lie beyond the bounds.
		double[] x = { 0, 6, 6, 4, 4, 2, 2, 0 };
		double[] y = { 0, 0, 6, 6, 2, 2, 6, 6 };
		assertTrue(EditorSelectTerrain.isPointInsidePolygon(x, y, 1, 5));
		assertTrue(EditorSelectTerrain.isPointInsidePolygon(x, y, 5, 5));
		assertTrue(EditorSelectTerrain.isPointInsidePolygon(x, y, 3, 1));
		assertFalse(EditorSelectTerrain.isPointInsidePolygon(x, y, 3, 4));
		assertFalse(EditorSelectTerrain.isPointInsidePolygon(x, y, 7, 1));
		assertFalse(EditorSelectTerrain.isPointInsidePolygon(x, y, 3, -1));
	}
}
