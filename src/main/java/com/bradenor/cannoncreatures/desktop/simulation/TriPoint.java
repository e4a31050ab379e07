/*
 * Stores the three Vector2 references as given, without copying, so changing a caller's vector
 * changes the triangle. get_xyz_list builds a new three-element list on every call.
 */
package com.bradenor.cannoncreatures.desktop.simulation;

import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.List;

/**
 * One triangle of a terrain polygon, by its three corners.
 */
public class TriPoint {
	private Vector2 _x;
	private Vector2 _y;
	private Vector2 _z;

	public TriPoint(Vector2 x, Vector2 y, Vector2 z) {
		_x = x;
		_y = y;
		_z = z;
	}

	public Vector2 get_x() {
		return _x;
	}

	public Vector2 get_y() {
		return _y;
	}

	public Vector2 get_z() {
		return _z;
	}

	/**
	 * The three corners in order.
	 */
	public List<Vector2> get_xyz_list() {
		List<Vector2> lst = new ArrayList<Vector2>(3);
		lst.add(_x);
		lst.add(_y);
		lst.add(_z);
		return lst;
	}
}
