/*
 * Starts the real game listener in the shared window on a new database. It checks the first-run
 * state, that the intro is the first screen, that the main menu replaces it within ten seconds,
 * and that the level table was filled.
 */
package com.bradenor.cannoncreatures.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;

import com.bradenor.cannoncreatures.desktop.simulation.Statics;
import com.bradenor.cannoncreatures.menus.MainMenu;
import com.badlogic.gdx.Gdx;

/**
 * The start through the game's own listener, in a window.
 */
public class CannonCreaturesGdxTest {

	@Test
	public void startShowsIntroThenMainMenuOnFilledDatabase() {
		final CannonCreatures game = new CannonCreatures();
		GdxTestSupport.start(game, true);
		// start resets recheckFiles to false, so true here was set by the game's own create.
		assertTrue(Statics.recheckFiles);
		assertTrue(Gdx.app.getPreferences("prefs").getBoolean("db_initialized"));
		assertTrue(game.screen == game.intro);

		assertTrue(GdxTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return game.screen == game.menus && game.menus != null;
			}
		}, 10));
		assertTrue(GdxTestSupport.field(game.menus, "menu") instanceof MainMenu);
		// Ten levels for world2zone1 show that the update script ran during start.
		assertEquals(10, Statics.DB.getLevelInfo(null, "world2zone1", DBJava.NAME).size());
		// Ten frames of the main menu; a render error in them would be thrown by checkFailure.
		GdxTestSupport.frames(10);
	}
}
