/*
 * Runs the game as a small screen machine. create prepares the database and does the first-run
 * purchase check, then shows the intro. Each render moves intro → menus → game loop → menus when
 * the current screen reports it is done, then updates and draws whichever screen is current. Menus
 * reports a chosen level through isDone. The game loop reports its end through isDone and
 * getFinalAction, and that action is passed back to the menus.
 */
package com.bradenor.cannoncreatures.desktop;

import com.bradenor.cannoncreatures.desktop.screens.GameLoop;
import com.bradenor.cannoncreatures.desktop.screens.Intro;
import com.bradenor.cannoncreatures.desktop.screens.Menus;
import com.bradenor.cannoncreatures.desktop.screens.Screen;
import com.bradenor.cannoncreatures.desktop.simulation.Statics;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

/**
 * The game: owns the screens and hands over between them. The platform's start sets Statics.DB
 * and Statics.PURCHASE_HANDLER before this runs.
 */
public class CannonCreatures implements ApplicationListener {

	/**
	 * Seconds the intro logo shows before the menus.
	 */
	static float INTRO_TIME = 2;

	Screen screen;
	Intro intro;
	Menus menus;
	GameLoop gameLoop;
	float introTimer = 0;

	@Override
	public void create() {
		// init must come before isRecheckNeeded and every later DB call. A changed app version
		// flags the files for a recheck and stores the new version, so the flag is raised once per
		// version.
		Statics.DB.init();
		if(Statics.DB.isRecheckNeeded(Statics.appversion)) {
			Statics.recheckFiles = true;
			Statics.DB.setAppversion(Statics.appversion);
		}

		Preferences pref = Gdx.app.getPreferences("prefs");
		// The store's purchase check runs only while this flag is missing or false. flush writes
		// the flag to storage at once, not on the next pause.
		if(pref.getBoolean("db_initialized", false) == false) {
			Statics.PURCHASE_HANDLER.checkPurchases();
			pref.putBoolean("db_initialized", true);
			pref.flush();
		}

		intro = new Intro(Gdx.app);
		screen = intro;
	}

	@Override
	public void render() {
		if(screen == intro) {
			introTimer += Gdx.graphics.getDeltaTime();
			// The timer adds frame deltas. At 60 frames per second, roughly 120 frames pass before
			// the intro is disposed and the menus are built.
			if(introTimer > INTRO_TIME) {
				intro.dispose();
				intro = null;
				menus = new Menus(Gdx.app);
				screen = menus;
			}
		}
		else if(screen == menus && menus.isDone()) {
			// The editor's GameLoop is kept after QUIT and loads the level picked next.
			if(gameLoop == null)
				gameLoop = new GameLoop(Gdx.app, menus.isEditor(), menus.selectedFileName());
			else
				gameLoop.LoadLevel(Gdx.app, menus.selectedFileName());
			screen = gameLoop;
		}
		else if(screen == gameLoop && gameLoop.isDone()) {
			// The final action is read before any dispose, because getFinalAction belongs to the
			// game loop. Outside the editor the loop is then dropped, so the next level builds a
			// fresh one.
			int action = gameLoop.getFinalAction();
			if(!menus.isEditor()) {
				gameLoop.dispose();
				gameLoop = null;
			}
			// isDone is cleared before the switch. Otherwise the menus branch would start a game
			// again on the very next frame.
			menus.setIsDone(false);
			menus.setLastGameAction(action, Gdx.app);
			screen = menus;
		}

		// Runs after any switch, so a screen chosen this frame is also updated and drawn this
		// frame.
		screen.update(Gdx.app);
		screen.render(Gdx.app);
	}

	@Override
	public void pause() {
		Gdx.app.getPreferences("CritterRollers").flush();
	}

	@Override
	public void resume() {
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void dispose() {
	}
}
