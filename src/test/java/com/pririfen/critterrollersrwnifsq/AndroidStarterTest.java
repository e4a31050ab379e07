package com.pririfen.critterrollersrwnifsq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.bradenor.cannoncreatures.desktop.CannonCreatures;
import com.bradenor.cannoncreatures.desktop.DesktopPurchaseHandler;
import com.bradenor.cannoncreatures.desktop.simulation.Statics;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.GdxNativesLoader;

/**
 * The Android start under Robolectric. It has no GL surface, so the game's create() never runs.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidStarterTest {

	/**
	 * Builds and sets up the launcher activity; AndroidApplication's static initialiser would load
	 * desktop natives on a plain JVM (Android brings its own), so that is switched off first.
	 */
	static AndroidStarter start() {
		// The flag has to be set before the activity is created, because creating it is what runs
		// that static initialiser.
		GdxNativesLoader.disableNativesLoading = true;
		// setup() takes the activity through create, start and resume, so its onCreate has set
		// Gdx.app and the Statics fields before get() returns it.
		return Robolectric.buildActivity(AndroidStarter.class).setup().get();
	}

	@Test
	public void launcherStartsTheGameWithDBDroid() {
		AndroidStarter activity = start();
		// Robolectric's binary resources mode takes only the target SDK from a manifest without an APK.
		assertEquals(34, activity.getApplicationInfo().targetSdkVersion);
		assertSame(activity, Gdx.app);
		assertTrue(activity.getApplicationListener() instanceof CannonCreatures);
		assertTrue(Statics.DB instanceof DBDroid);
		assertTrue(Statics.PURCHASE_HANDLER instanceof DesktopPurchaseHandler);
		// No GL surface: the game's create(), which opens the database first, never ran.
		assertFalse(activity.getDatabasePath("crittercannons.db").exists());
	}
}
