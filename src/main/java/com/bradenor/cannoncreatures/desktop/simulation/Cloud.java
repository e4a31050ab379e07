/*
 * State for one smoke puff: position, heading, spin and fade, advanced once per call to step. The
 * owner reads position, rotation, alpha and scale to draw it. Scale stays at 1, since nothing here
 * changes it.
 */
package com.bradenor.cannoncreatures.desktop.simulation;

/**
 * A puff of smoke from a fired cannon. Each step it drifts along its direction, spins and fades;
 * the cannon drops it once its alpha reaches 0.
 */
public class Cloud {
	private float x;
	private float y;
	private float direction;
	private float speed;
	private float rotation;
	private float rotationSpeed;
	private float alpha = 1f;
	private float alphaSpeed;
	private float scaleX = 1f;
	private float scaleY = 1f;

	/**
	 * Moves speed units along direction (degrees), turns by rotationSpeed degrees and loses
	 * alphaSpeed of its alpha, which stops at 0.
	 */
	public void step() {
		// Direction is in degrees and is converted on each step. Direction 90 with speed 2 adds 2
		// to y and about 0 to x.
		float rad = Statics.degToRadians(direction);
		x += speed * Math.cos(rad);
		y += speed * Math.sin(rad);
		rotation += rotationSpeed;
		// With alphaSpeed 0.05, alpha falls from 1 to 0 in about 20 steps and is then held at 0.
		alpha -= alphaSpeed;
		if (alpha < 0)
			alpha = 0;
	}

	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public void setDirection(float direction) {
		this.direction = direction;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public void setRotationSpeed(float rotationSpeed) {
		this.rotationSpeed = rotationSpeed;
	}

	public void setAlphaSpeed(float alphaSpeed) {
		this.alphaSpeed = alphaSpeed;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public float getRotation() {
		return rotation;
	}

	public float getAlpha() {
		return alpha;
	}

	public float getScaleX() {
		return scaleX;
	}

	public float getScaleY() {
		return scaleY;
	}
}
