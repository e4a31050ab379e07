/*
 * Adds no state or behaviour to Cannon; only its type differs, and it is built through Cannon's
 * constructor.
 */
package com.bradenor.cannoncreatures.desktop.simulation;

import com.badlogic.gdx.physics.box2d.World;

/**
 * A cannon-like hazard: it turns and moves as a cannon does, but touching it kills the player
 * (the simulation does that).
 */
public class Enemy extends Cannon {

	public Enemy(float startX, float startY, World world) {
		super(startX, startY, world);
	}
}
