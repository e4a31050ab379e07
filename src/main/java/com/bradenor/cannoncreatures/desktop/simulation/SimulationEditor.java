/*
 * Turns input into terrain using state it shares with Simulation. Touches add world-space vertices
 * to tempTerrainVerts, and previousTerrainPoint filters repeats. G builds a Geometry with the
 * current texture and adds it to level.geometry. Enter toggles isPaused, which sends touches to
 * the menu instead.
 */
package com.bradenor.cannoncreatures.desktop.simulation;

import com.bradenor.cannoncreatures.desktop.editor.EditorSelectTerrain;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import java.util.ArrayList;

/**
 * The level editor. A touch adds a terrain vertex at the touched world point, G closes the
 * vertices into terrain with the chosen texture, and Enter pauses to show the texture menu, where
 * a touch picks the texture.
 */
public class SimulationEditor extends Simulation {

	public enum Mode {
		TERRAIN_TEXTURE, DECAL_TEXTURE
	}

	/**
	 * Touches closer than this (world units) to the last vertex count as the same point.
	 */
	static final float SAME_POINT_DISTANCE = 0.5f;

	public EditorSelectTerrain menu = new EditorSelectTerrain();
	public Mode editorScreen = Mode.TERRAIN_TEXTURE;
	public boolean showTrail = false;
	public boolean showGrid = false;
	public Block selectedBlock = null;
	/** Texture name of the next terrain; "" draws the default texture. */
	public String terrainTexture = "";

	public SimulationEditor() {
		super();
		// Created here so the first touch has a list to add to.
		tempTerrainVerts = new ArrayList<Vector2>();
	}

	/**
	 * While paused a touch picks a texture from the menu; otherwise it adds a vertex, unless it is
	 * the point just added (the screen reports a held touch every frame).
	 */
	@Override
	public void screenTouchDown(float x, float y) {
		if (isPaused) {
			String picked = menu.selectTexture(x, y);
			if (picked != null)
				terrainTexture = picked;
			return;
		}

		Vector3 world = new Vector3(x, y, 0);
		// The simulation's camera converts screen pixels to world units, so a vertex lands under
		// the touch whatever the view.
		camera.unproject(world);
		Vector2 point = new Vector2(world.x, world.y);
		// Example: with the last vertex at (3,4), a touch at (3.2,4.1) is about 0.22 away and is
		// dropped. A touch at (3.6,4) is 0.6 away and is added.
		if (previousTerrainPoint != null && previousTerrainPoint.dst(point) < SAME_POINT_DISTANCE)
			return;

		tempTerrainVerts.add(point);
		previousTerrainPoint = point;
	}

	/**
	 * Closes the vertices into terrain of the chosen texture and adds it to the level; createBody
	 * empties the vertex list.
	 */
	@Override
	public void Gpressed() {
		// Fewer than three points enclose no area, so the points are kept and more touches can
		// follow.
		if (tempTerrainVerts.size() < 3) {
			Gdx.app.log(Statics.TAG, "Terrain needs at least 3 vertices, has " + tempTerrainVerts.size());
			return;
		}
		Geometry geo = createBody(tempTerrainVerts, new MaterialDefaults(), terrainTexture);
		level.geometry.add(geo);
		// Cleared so that the next terrain's first touch is not compared with the old last point.
		previousTerrainPoint = null;
		selectedTempTerrainVerts = -1;
	}

	/**
	 * Enter shows or hides the texture menu; the simulation stands still while it shows.
	 */
	@Override
	public void DPadPressed() {
		isPaused = !isPaused;
	}
}
