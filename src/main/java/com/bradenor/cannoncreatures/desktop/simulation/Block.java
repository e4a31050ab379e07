/*
 * Plain holder with no logic. It keeps a crate's spawn settings (position, size, rotation,
 * material and optional pivot) apart from its live Box2D objects. body, pivotBody and joint stay
 * null until their setters are called.
 */
package com.bradenor.cannoncreatures.desktop.simulation;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJoint;

/**
 * A crate: its settings as loaded, from which the simulation rebuilds it on every restart, and
 * its current body, with the pivot body and joint when it turns about a pivot.
 */
public class Block {
	/**
	 * A Vector3, but nothing in this class reads z. It is reachable directly within the package as
	 * well as through the getter.
	 */
	Vector3 initialPosition;
	private float width;
	private float height;
	/** In radians. */
	private float initialRotation;
	private float initialDensity;
	private float initialFriction;
	private float initialRestitution;
	private Vector2 initialPivotPosition;
	/**
	 * Points at the body in the current world. It is replaced through setBody whenever the crate
	 * is rebuilt.
	 */
	private Body body;
	private Body pivotBody;
	private RevoluteJoint joint;

	public Vector3 getInitialPosition() {
		return initialPosition;
	}

	public void setInitialPosition(Vector3 initialPosition) {
		this.initialPosition = initialPosition;
	}

	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public float getInitialRotation() {
		return initialRotation;
	}

	public void setInitialRotation(float initialRotation) {
		this.initialRotation = initialRotation;
	}

	public float getInitialDensity() {
		return initialDensity;
	}

	public void setInitialDensity(float initialDensity) {
		this.initialDensity = initialDensity;
	}

	public float getInitialFriction() {
		return initialFriction;
	}

	public void setInitialFriction(float initialFriction) {
		this.initialFriction = initialFriction;
	}

	public float getInitialRestitution() {
		return initialRestitution;
	}

	public void setInitialRestitution(float initialRestitution) {
		this.initialRestitution = initialRestitution;
	}

	/**
	 * Null when the crate has no pivot.
	 */
	public Vector2 getInitialPivotPosition() {
		return initialPivotPosition;
	}

	public void setInitialPivotPosition(Vector2 initialPivotPosition) {
		this.initialPivotPosition = initialPivotPosition;
	}

	public Body getBody() {
		return body;
	}

	public void setBody(Body body) {
		this.body = body;
	}

	public Body getPivotBody() {
		return pivotBody;
	}

	public void setPivotBody(Body pivotBody) {
		this.pivotBody = pivotBody;
	}

	public void setJoint(RevoluteJoint joint) {
		this.joint = joint;
	}
}
