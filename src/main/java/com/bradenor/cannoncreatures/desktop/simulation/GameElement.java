/*
 * Contract for elements that get collision callbacks. One overload is for a ball body hitting
 * another body, the other for the player. It also requires access to the body and a way to set the
 * drawn texture.
 */
package com.bradenor.cannoncreatures.desktop.simulation;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.physics.box2d.Body;

/**
 * A level element with a Box2D body that the simulation tells of its collisions.
 */
public abstract class GameElement {
	public abstract void handleCollision(Body ball, Body bodyHit, Simulation field);
	public abstract void handleCollision(Animal player, Body body, Simulation field);
	public abstract Body getBody();
	public abstract void setTexture(Texture objTex);
}
