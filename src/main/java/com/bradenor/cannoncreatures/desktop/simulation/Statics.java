/*
 * Holds app-wide settings as mutable static fields that the rest of the program shares, plus
 * stateless helpers for angle conversion, screen-edge tests, medal ranking and
 * circle-versus-segment collision. The edge tests read the screen size from Gdx.graphics on each
 * call, so they need the libGDX graphics backend running. isCircleInsidePolygon walks the
 * polygon's edges and passes each one to clIntersect.
 */
package com.bradenor.cannoncreatures.desktop.simulation;

import com.bradenor.cannoncreatures.desktop.DBA;
import com.bradenor.cannoncreatures.desktop.PurchaseHandler;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;

public class Statics {
	/**
	 * Database accessor that XMLLoader.setLevelInfo writes through, so it must be assigned before
	 * that call.
	 */
	public static DBA DB;
	public static String TAG = "Critter Rollers";

	public static int appversion = 7;
	public static boolean recheckFiles = false;

	public static int Detail = 8;

	public static int menuWidth = 800;
	public static int menuHeight = 480;

	/**
	 * Margin in pixels for every isAt* test; with 10 and an 800-wide screen, x counts as at the
	 * right edge above 790.
	 */
	static int border = 10;
	public static boolean SFDeath = true;
	public static boolean unlockAll = false;
	public static boolean showTexture = true;
	public static boolean lowPolyLevels = false;
	public static boolean sounds = true;
	public static boolean hasLoadedMenuItems = false;
	public static int NoOfCritters = 17;
	public static boolean recheckStoreImages = false;
	public static boolean debug = false;
	public static String DBUpdateScript = "";
	public static boolean doFullUpdate = false;
	public static PurchaseHandler PURCHASE_HANDLER;

	public static float degToRadians(float degrees) {
		return (float) (degrees * (Math.PI / 180));
	}

	public static float radiansToDegrees(float rads) {
		return (float) (rads * (180 / Math.PI));
	}

	public static boolean isAtEdge(float x, float y) {
		int width = Gdx.graphics.getWidth();
		int height = Gdx.graphics.getHeight();

		if (x < border || x > (width - border) || y < border
				|| y > (height - border))
			return true;
		return false;
	}

	public static boolean isAtLeft(float x) {
		if (x < border)
			return true;
		return false;
	}

	public static boolean isAtRight(float x) {
		int width = Gdx.graphics.getWidth();
		if (x > (width - border))
			return true;
		return false;
	}

	public static boolean isAtTop(float y) {
		int height = Gdx.graphics.getHeight();
		if (y > (height - border))
			return true;
		return false;
	}

	public static boolean isAtBottom(float y) {
		if (y < border)
			return true;
		return false;
	}

	/**
	 * Lower scores rank higher. A non-null best at or under gold gives gold, or platinum when
	 * besttreats also reaches totaltreats; at or under silver gives silver; anything else gives
	 * bronze; a null best gives none. Example: gold 10, silver 20, best 15 gives silver.
	 */
	public static String getMedal(float gold, float silver, Float best,
			int besttreats, int totaltreats) {
		String rtn = "none";
		if (best != null) {
			if (besttreats >= totaltreats && best <= gold)
				rtn = "platinum";
			else if (best <= gold)
				rtn = "gold";
			else if (best <= silver)
				rtn = "silver";
			else
				rtn = "bronze";
		}

		return rtn;
	}

	public static boolean clIntersect(Vector2 c, Float r, Vector2 line1,
			Vector2 line2) {

		float x0 = c.x, y0 = c.y;
		float x1 = line1.x, y1 = line1.y;
		float x2 = line2.x, y2 = line2.y;
		// n over d is the perpendicular distance from the centre to the infinite line through both
		// endpoints; centre (0,0) with endpoints (-5,0.5) and (5,0.5) gives n 5, d 10, dist 0.5.
		float n = Math.abs(((x2 - x1) * (y1 - y0)) - ((x1 - x0) * (y2 - y1)));
		double d = Math.sqrt(((x2 - x1) * (x2 - x1)) + ((y2 - y1) * (y2 - y1)));

		double dist = n / d;

		if (dist > r)
			return false;
		else {

			double d1 = Math.sqrt(((x0 - x1) * (x0 - x1))
					+ ((y0 - y1) * (y0 - y1)));

			// Rejects centres farther than the segment length plus r from either endpoint, which
			// cuts off near-misses on the line beyond the segment.
			if (d1 - r > d)
				return false;

			else {
				double d2 = Math.sqrt(((x0 - x2) * (x0 - x2))
						+ ((y0 - y2) * (y0 - y2)));

				if (d2 - r > d)
					return false;
				else
					return true; // intersect
			}
		}
	}

	public static boolean isCircleInsidePolygon(float[] x, float[] y,
			float pointX, float pointY, float radius) {

		boolean isInside = false;

		int nPoints = x.length;

		// Vertex i pairs with i+1 and the last wraps to vertex 0; any edge hit gives true, empty
		// arrays give false, and y must be at least as long as x.
		for (int i = 0; i < nPoints; i++) {

			Vector2 point2;
			if (i + 1 == nPoints)
				point2 = new Vector2(x[0], y[0]);
			else
				point2 = new Vector2(x[i + 1], y[i + 1]);

			if (Statics.clIntersect(new Vector2(pointX, pointY), radius,
					new Vector2(x[i], y[i]), point2))
				isInside = true;
		}

		return isInside;

	}
}
