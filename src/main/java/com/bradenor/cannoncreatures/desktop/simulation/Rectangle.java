/*
 * Integer box used for hit tests. The float inputs are cut toward zero, so 3.9 becomes 3 and -0.5
 * becomes 0.
 */
package com.bradenor.cannoncreatures.desktop.simulation;

import com.badlogic.gdx.graphics.g2d.Sprite;

/**
 * An axis-aligned rectangle with whole-number corner and size, (x, y) being its lowest corner.
 */
public class Rectangle {
	public int x;
	public int y;
	public int width;
	public int height;

	public Rectangle() {
	}

	/**
	 * Takes ints, Integers and floats alike; floats are truncated.
	 */
	public Rectangle(float x, float y, float width, float height) {
		this.x = (int) x;
		this.y = (int) y;
		this.width = (int) width;
		this.height = (int) height;
	}

	public Rectangle(Sprite sprite) {
		this(sprite.getX(), sprite.getY(), sprite.getWidth(), sprite.getHeight());
	}

	/**
	 * Whether the point lies inside, edges included.
	 */
	public boolean Intersects(float px, float py) {
		// Inclusive on every side: a 64-wide box at x 328 accepts px from 328 to 392.
		return px >= x && px <= x + width && py >= y && py <= y + height;
	}

	/**
	 * Whether the two rectangles overlap; touching edges count.
	 */
	public boolean Intersects(Rectangle r) {
		// Boxes that only share an edge overlap here; for example, x 0 to 10 and x 10 to 20.
		return r.x <= x + width && x <= r.x + r.width && r.y <= y + height && y <= r.y + r.height;
	}
}
