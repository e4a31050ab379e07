/*
 * Creates circle bodies: one body centred at (x, y) with a single circular fixture. The short
 * overload takes FixtureDef's default material. Goal and Collectable use it for their static
 * sensor circles.
 */
package com.bradenor.cannoncreatures.desktop.simulation;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.World;

/**
 * Builds the Box2D bodies of the level elements.
 */
public class Box2DFactory {

	/**
	 * One circle body at (x, y) with one fixture of the given material.
	 */
	public static Body createCircle(World world, float x, float y, float radius, boolean isStatic, float density, float friction, float restitution, boolean isSensor) {
		BodyDef bd = new BodyDef();
		// Box2D never moves a static body during stepping. A dynamic body responds to forces and
		// contacts.
		bd.type = isStatic ? BodyDef.BodyType.StaticBody : BodyDef.BodyType.DynamicBody;
		bd.position.set(x, y);
		Body body = world.createBody(bd);

		CircleShape shape = new CircleShape();
		shape.setRadius(radius);

		FixtureDef fd = new FixtureDef();
		fd.shape = shape;
		fd.density = density;
		fd.friction = friction;
		fd.restitution = restitution;
		// A Box2D sensor reports contacts but produces no collision response, so touching it does
		// not block the player.
		fd.isSensor = isSensor;
		body.createFixture(fd);
		// The fixture keeps its own copy of the shape.
		shape.dispose();

		return body;
	}

	/**
	 * A circle with the FixtureDef's default material.
	 */
	public static Body createCircle(World world, float x, float y, float radius, boolean isStatic, boolean isSensor) {
		// A throwaway FixtureDef supplies the library's default density, friction and restitution.
		FixtureDef defaults = new FixtureDef();
		return createCircle(world, x, y, radius, isStatic, defaults.density, defaults.friction, defaults.restitution, isSensor);
	}
}
