/*
 * Single factory for orthographic cameras sized in screen units.
 */
package com.bradenor.cannoncreatures.menus;

import com.badlogic.gdx.graphics.OrthographicCamera;

/**
 * Makes the cameras the menus, the intro and the level background draw with.
 */
public class MenuCamera {

	/**
	 * An orthographic camera with a viewport of width x height. When centred, it looks at the
	 * middle of that viewport, so (0,0) is the bottom-left corner; otherwise at (0,0).
	 */
	public static OrthographicCamera createCamera(boolean centred, int width, int height)
	{
		OrthographicCamera camera = new OrthographicCamera(width, height);
		// Integer halving: an 800x480 viewport centres at (400,240), so the view spans 0 to 800
		// across and 0 to 480 up.
		if (centred)
			camera.position.set(width / 2, height / 2, 0);
		// Recomputes the camera matrices after the position change. Without this, the camera would
		// still show the old view.
		camera.update();
		return camera;
	}
}
