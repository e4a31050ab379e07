/*
 * Android entry point. onCreate sets Statics.DB and the purchase handler before initialize starts
 * CannonCreatures, so the game's create finds both already set; the false argument turns GL20 off.
 */
package com.pririfen.critterrollersrwnifsq;

import android.os.Bundle;

import com.bradenor.cannoncreatures.desktop.CannonCreatures;
import com.bradenor.cannoncreatures.desktop.DesktopPurchaseHandler;
import com.bradenor.cannoncreatures.desktop.simulation.Statics;
import com.badlogic.gdx.backends.android.AndroidApplication;

/**
 * The Android start: the game with DBDroid as its storage. GL20 is off, as the game draws with GL10.
 */
public class AndroidStarter extends AndroidApplication {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// DBDroid is given this activity.
		Statics.DB = new DBDroid(this);
		Statics.PURCHASE_HANDLER = new DesktopPurchaseHandler();
		initialize(new CannonCreatures(), false);
	}
}
