/*
 * The goal's physics and sprite: a static sensor circle of radius 1 at (x, y), and a sprite at the
 * same point sized to its texture.
 */
package com.bradenor.cannoncreatures.desktop.simulation;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.World;

/**
 * The level's goal: a static sensor circle; the player touching it completes the level.
 */
public class Goal {
	private Body body;
	private Sprite sprite = new Sprite();

	public Goal(float x, float y, World world) {
		body = Box2DFactory.createCircle(world, x, y, 1f, true, true);
		sprite.setPosition(x, y);
	}

	/**
	 * The sprite takes the texture's size, centred origin.
	 */
	public void setTexture(Texture tex) {
		sprite.setTexture(tex);
		sprite.setSize(tex.getWidth(), tex.getHeight());
		// Origin at the centre (integer halves), so any rotation or scale is applied about the
		// middle.
		sprite.setOrigin(tex.getWidth() / 2, tex.getHeight() / 2);
		sprite.setRegion(0, 0, tex.getWidth(), tex.getHeight());
	}

	public Body getBody() {
		return body;
	}

	public Sprite getSprite() {
		return sprite;
	}
}
