/*
 * Decoration whose body only carries a position in the physics world. The drawn look comes from a
 * sprite, a texture name, a whole-degree rotation and a scale. setPosition updates initialPosition
 * and the body together but does not move the sprite.
 */
package com.bradenor.cannoncreatures.desktop.simulation;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.World;

/**
 * A decoration drawn from data/decals by name. Its body only holds the position: it has no
 * fixture, so it takes part in no contact.
 */
public class Decal {
	public boolean selected = false;

	private Body body;
	private Sprite sprite = new Sprite();
	private Vector2 initialPosition;
	private int rotation = 0;
	private float scale = 1f;
	/**
	 * Empty by default. It is kept separately from the Texture object given to setTexture.
	 */
	private String textureName = "";

	public Decal(float x, float y, World world) {
		BodyDef bd = new BodyDef();
		bd.type = BodyDef.BodyType.StaticBody;
		bd.position.set(x, y);
		body = world.createBody(bd);
		initialPosition = new Vector2(x, y);
	}

	public void setPosition(float x, float y) {
		initialPosition = new Vector2(x, y);
		body.setTransform(initialPosition, 0);
	}

	public Vector2 getInitialPosition() {
		return initialPosition;
	}

	public int getRotation() {
		return rotation;
	}

	/**
	 * In degrees; the sprite shows it.
	 */
	public void setRotation(int rotation) {
		this.rotation = rotation;
		sprite.setRotation(rotation);
	}

	/**
	 * The drawn size grows with the scale (the renderer divides its pixels per unit by it).
	 */
	public float getScale() {
		return scale;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	public String getTextureName() {
		return textureName;
	}

	public void setTextureName(String textureName) {
		this.textureName = textureName;
	}

	/**
	 * The sprite takes the texture's size, centred origin.
	 */
	public void setTexture(Texture tex) {
		sprite.setTexture(tex);
		sprite.setSize(tex.getWidth(), tex.getHeight());
		// Integer halving puts the origin at the centre, so rotation turns about the middle; a
		// 65-wide texture gets origin x 32.
		sprite.setOrigin(tex.getWidth() / 2, tex.getHeight() / 2);
		sprite.setRegion(0, 0, tex.getWidth(), tex.getHeight());
		// Reapplies the stored angle so that it still holds after the texture change.
		sprite.setRotation(rotation);
	}

	public Body getBody() {
		return body;
	}

	public Sprite getSprite() {
		return sprite;
	}
}
