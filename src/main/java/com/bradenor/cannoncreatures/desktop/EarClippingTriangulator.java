/*
 * Adapts libGDX's triangulator to Vector2 lists. The corners are flattened to an x,y float array,
 * triangulated, and the returned indices are mapped back to the caller's own Vector2 objects.
 */
package com.bradenor.cannoncreatures.desktop;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.ShortArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Cuts a simple polygon into triangles with libGDX's ear clipping triangulator.
 */
public class EarClippingTriangulator {
	private final com.badlogic.gdx.math.EarClippingTriangulator triangulator = new com.badlogic.gdx.math.EarClippingTriangulator();

	/**
	 * Takes the polygon's corners in order and returns the triangles as a flat list, three
	 * corners per triangle (the given Vector2 objects).
	 */
	public List<Vector2> computeTriangles(List<Vector2> polygon) {
		// The coordinates are interleaved: corner i lands at 2i and 2i+1, so three corners give
		// six floats.
		float[] coords = new float[polygon.size() * 2];
		for (int i = 0; i < polygon.size(); i++) {
			coords[i * 2] = polygon.get(i).x;
			coords[i * 2 + 1] = polygon.get(i).y;
		}

		List<Vector2> triangles = new ArrayList<Vector2>();
		// libGDX gives vertex indices, three per triangle.
		ShortArray indices = triangulator.computeTriangles(coords);
		for (int i = 0; i < indices.size; i++) {
			// Each index is a position in polygon. A square of 4 corners gives 2 triangles, which
			// is 6 entries that reuse those 4 objects.
			triangles.add(polygon.get(indices.get(i)));
		}
		return triangles;
	}
}
