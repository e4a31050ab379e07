/*
 * Puts the desktop storage and purchase handler into Statics, then opens an 800x480 LWJGL
 * application running the game. The order matters, because CannonCreatures.create uses both
 * Statics values.
 */
package com.bradenor.cannoncreatures.desktop;

import com.bradenor.cannoncreatures.desktop.simulation.Statics;
import com.badlogic.gdx.backends.lwjgl.LwjglApplication;

/**
 * The desktop start. Run it with the assets folder as the working directory.
 */
public class DesktopStarter {
	public static void main(String[] args) {
		Statics.DB = new DBJava();
		Statics.PURCHASE_HANDLER = new DesktopPurchaseHandler();
		new LwjglApplication(new CannonCreatures(), Statics.TAG, 800, 480, false);
	}
}
