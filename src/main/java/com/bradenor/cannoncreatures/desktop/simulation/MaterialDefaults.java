/*
 * Reads density, friction and restitution from a fresh Geometry, so new terrain always matches
 * what Geometry starts with. SimulationEditor passes one to createBody.
 */
package com.bradenor.cannoncreatures.desktop.simulation;

/**
 * The material new terrain gets: the defaults of a fresh Geometry.
 */
public class MaterialDefaults {
	private final Geometry defaults = new Geometry();

	public float density() {
		return defaults.getDensity();
	}

	public float friction() {
		return defaults.getFriction();
	}

	public float restitution() {
		return defaults.getRestitution();
	}
}
