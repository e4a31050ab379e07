/*
 * Lays out and hit-tests the editor's texture picker. render works out a grid from the screen
 * size, draws each icon and records its rectangle and name. selectTexture flips a touch from
 * y-down to y-up and checks those recorded rectangles, so it sees only what the last render drew.
 * A standalone point-in-polygon test sits alongside.
 */
package com.bradenor.cannoncreatures.desktop.editor;

import com.bradenor.cannoncreatures.desktop.simulation.Rectangle;
import com.bradenor.cannoncreatures.desktop.simulation.Simulation;
import com.bradenor.cannoncreatures.desktop.simulation.SimulationEditor;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import java.util.ArrayList;
import java.util.List;

/**
 * The editor's texture menu: a panel with every texture as an icon and its name below it. A touch
 * on an icon picks that texture for the next terrain.
 */
public class EditorSelectTerrain {
	/**
	 * All sizes are in screen pixels: 64-pixel square icons centred in cells 128 wide and 96 tall,
	 * inside a 40-pixel margin.
	 */
	static final int PANEL_BORDER = 40;
	static final int ICON_SIZE = 64;
	static final int COLUMN_WIDTH = 128;
	static final int ROW_HEIGHT = 96;

	private List<Texture> textureIcons;
	private Texture editorMenu;
	// Where the last render put each icon, in screen pixels with y up, and its name.
	private List<Rectangle> iconAreas = new ArrayList<Rectangle>();
	private List<String> iconNames = new ArrayList<String>();

	/**
	 * Crossing test: a ray from the point to the right crosses the polygon's edges an odd number
	 * of times when the point is inside. The last corner joins the first.
	 */
	public static boolean isPointInsidePolygon(double[] x, double[] y, float px, float py) {
		boolean inside = false;
		for (int i = 0, j = x.length - 1; i < x.length; j = i++) {
			// The first test keeps only edges that straddle the point's height, which also keeps
			// y[j] - y[i] nonzero. The second asks whether the edge crosses that height to the
			// right of the point. Example: square (0,0),(1,0),(1,1),(0,1) and point (0.5,0.5).
			// Only the edges at x=1 and x=0 straddle, and only x=1 lies to the right, so there is
			// one crossing and the point is inside.
			if ((y[i] > py) != (y[j] > py) && px < (x[j] - x[i]) * (py - y[i]) / (y[j] - y[i]) + x[i])
				inside = !inside;
		}
		return inside;
	}

	/**
	 * The terrain textures the menu offers; the renderer hands them over every frame.
	 */
	public void setTextureIcons(List<Texture> icons) {
		textureIcons = icons;
	}

	public void setEditorMenu(Texture menu) {
		editorMenu = menu;
	}

	/**
	 * Draws the panel, then the icons in rows from its top left, each with its name; the texture
	 * the editor uses now is tinted blue. The batch must be open.
	 */
	public void render(Simulation simulation, SpriteBatch batch, BitmapFont font, List<Texture> textures, List<String> names) {
		int width = Gdx.graphics.getWidth();
		int height = Gdx.graphics.getHeight();
		if (editorMenu != null)
			batch.draw(editorMenu, PANEL_BORDER, PANEL_BORDER, width - PANEL_BORDER * 2, height - PANEL_BORDER * 2);

		String current = null;
		// Only an editor simulation has a current texture. For any other simulation, current stays
		// null, equals never matches, and no icon is tinted.
		if (simulation instanceof SimulationEditor)
			current = ((SimulationEditor) simulation).terrainTexture;

		// Cleared on every render so that the hit areas always match what this frame drew.
		iconAreas.clear();
		iconNames.clear();
		// On an 800-wide screen, (800 - 80) / 128 = 5 columns. A narrow screen still gets 1
		// column.
		int columns = Math.max(1, (width - PANEL_BORDER * 2) / COLUMN_WIDTH);
		// Stops at the shorter of the two lists, so unmatched textures or names are neither drawn
		// nor pickable.
		for (int i = 0; i < textures.size() && i < names.size(); i++) {
			// Icon 7 with 5 columns on a 480-high screen: column 2, row 1, so x = 40 + 256 + 32 =
			// 328 and y = 480 - 40 - 192 = 248.
			float x = PANEL_BORDER + (i % columns) * COLUMN_WIDTH + (COLUMN_WIDTH - ICON_SIZE) / 2;
			float y = height - PANEL_BORDER - (i / columns + 1) * ROW_HEIGHT;

			batch.setColor(names.get(i).equals(current) ? Color.BLUE : Color.WHITE);
			batch.draw(textures.get(i), x, y, ICON_SIZE, ICON_SIZE);
			// The label starts 4 pixels in from the cell's left edge and 4 pixels below the icon.
			font.draw(batch, names.get(i), x - (COLUMN_WIDTH - ICON_SIZE) / 2 + 4, y - 4);

			iconAreas.add(new Rectangle(x, y, ICON_SIZE, ICON_SIZE));
			iconNames.add(names.get(i));
		}
		// Resets the tint so that later draws with the same batch are not blue.
		batch.setColor(Color.WHITE);
	}

	/**
	 * The name of the texture whose icon is at the touch (screen pixels, y down), or null.
	 */
	public String selectTexture(float x, float y) {
		// First match wins. The stored rectangles were truncated to whole pixels, so the icon at x
		// 328 accepts touches from 328 to 392.
		float screenY = Gdx.graphics.getHeight() - y;
		for (int i = 0; i < iconAreas.size(); i++) {
			if (iconAreas.get(i).Intersects(x, screenY))
				return iconNames.get(i);
		}
		return null;
	}
}
