/*
 * A treat's pickup state and placement. It owns a static sensor circle of radius 0.5 and a sprite
 * kept at the same point. Its collected flag is set on pickup and cleared by resetToDefault. Any
 * move also becomes the new reset position.
 */
package com.bradenor.cannoncreatures.desktop.simulation;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.World;

/**
 * A treat: a static sensor circle the player picks up by touching it. The texture is the frame
 * index in the treat sheet.
 */
public class Collectable {
	public boolean selected = false;

	private Body body;
	private Sprite sprite = new Sprite();
	private Vector2 initialPosition;
	private int texture = 0;
	private boolean collected = false;

	public Collectable(float x, float y, World world) {
		body = Box2DFactory.createCircle(world, x, y, .5f, true, true);
		initialPosition = new Vector2(x, y);
		sprite.setPosition(x, y);
	}

	/**
	 * Marks the treat collected and tells whether it already was, so a pickup counts once.
	 */
	public boolean collected() {
		// The first contact returns false, so it is counted. A second contact before a reset
		// returns true, so it is ignored.
		boolean was = collected;
		collected = true;
		return was;
	}

	public void collected(boolean val) {
		collected = val;
	}

	public boolean isCollected() {
		return collected;
	}

	/**
	 * Back to uncollected at its starting place.
	 */
	public void resetToDefault() {
		collected = false;
		// Goes through setPosition so that the body and the sprite move back as well.
		setPosition(initialPosition.x, initialPosition.y);
	}

	public void setPosition(float x, float y) {
		// This replaces initialPosition as well as moving the treat, so the point passed last is
		// where resetToDefault returns to.
		initialPosition = new Vector2(x, y);
		// Angle 0, since a circle needs no rotation.
		body.setTransform(initialPosition, 0);
		sprite.setPosition(x, y);
	}

	public Vector2 getInitialPosition() {
		return initialPosition;
	}

	public int getTexture() {
		return texture;
	}

	public void setTexture(int frame) {
		texture = frame;
	}

	public Body getBody() {
		return body;
	}

	public Sprite getSprite() {
		return sprite;
	}
}
