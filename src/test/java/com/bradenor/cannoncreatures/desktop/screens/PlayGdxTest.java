/*
 * Drives full play sessions in the shared window. mainMenu starts CannonCreatures and reads its
 * private menus field, fromMainMenu taps through to Toad Soup's level menu, and play taps a level
 * and waits for its GameLoop screen. Each test then taps, runs frames, or calls GameLoop.update
 * with faked keys. Taps and updates go through GdxTestSupport so they run on the GL thread, and
 * all coordinates assume the 800x480 window with y pointing down.
 */
package com.bradenor.cannoncreatures.desktop.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.bradenor.cannoncreatures.desktop.GdxTestSupport.field;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;

import com.bradenor.cannoncreatures.desktop.CannonCreatures;
import com.bradenor.cannoncreatures.desktop.DBJava;
import com.bradenor.cannoncreatures.desktop.GdxTestSupport;
import com.bradenor.cannoncreatures.desktop.Renderer;
import com.bradenor.cannoncreatures.desktop.simulation.Simulation;
import com.bradenor.cannoncreatures.desktop.simulation.SimulationEditor;
import com.bradenor.cannoncreatures.desktop.simulation.Statics;
import com.bradenor.cannoncreatures.menus.LevelInfo;
import com.bradenor.cannoncreatures.menus.LevelMenu;
import com.bradenor.cannoncreatures.menus.MainMenu;
import com.bradenor.cannoncreatures.menus.MenuButton;
import com.bradenor.cannoncreatures.menus.NagMenu;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

/**
 * Each play job in the game's window: the game's listener opens the level from the level menu,
 * and taps go through the window's input processor (window coordinates, y down).
 */
public class PlayGdxTest {

	/**
	 * Set by mainMenu; each test starts its own game.
	 */
	CannonCreatures game;
	Menus menus;

	static void tap(int x, int y) {
		GdxTestSupport.tap(x, y);
	}

	/**
	 * Fails the test when the condition does not hold in time.
	 */
	static void waitFor(Callable<Boolean> condition, float seconds) {
		assertTrue(GdxTestSupport.waitFor(condition, seconds));
	}

	/**
	 * Starts the game and taps through the worlds and Toad Soup to its level menu.
	 */
	void levelMenu(boolean fresh) {
		mainMenu(fresh);
		fromMainMenu();
	}

	void mainMenu(boolean fresh) {
		game = new CannonCreatures();
		GdxTestSupport.start(game, fresh);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The game makes its Menus after the intro, so the field is polled until it is
				// set.
				return field(game, "menus") != null;
			}
		}, 10);
		menus = (Menus) field(game, "menus");
	}

	void fromMainMenu() {
		// This tap leaves the main menu; when the update screen shows instead, the test waits for
		// its continue button and taps it.
		tap(400, 420);
		if(menus.updating) {
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return menus.updatingMenu.getButtonByTextureName("update_continue") != null;
				}
			}, 10);
			tap(400, 350);
		}
		// Four taps lead through the world and zone screens to Toad Soup's level menu.
		tap(214, 166);
		tap(214, 290);
		tap(300, 166);
		tap(300, 290);
		assertTrue(menus.menu instanceof LevelMenu);
	}

	/**
	 * Taps level n (1 to 9) of the level menu and waits for its play screen.
	 */
	GameLoop play(int n) {
		// Levels sit in a 3x3 grid 150 pixels apart: for level 5, (5-1)%3 = 1 and (5-1)/3 = 1, so
		// the tap lands at (303, 250).
		tap(153 + 150 * ((n - 1) % 3), 100 + 150 * ((n - 1) / 3));
		// A level tap makes Menus start loading at once.
		assertTrue(menus.loading);
		return playScreen();
	}

	GameLoop playScreen() {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return field(game, "screen") instanceof GameLoop;
			}
		}, 10);
		// Three frames let the play screen draw before the test reads it.
		GdxTestSupport.frames(3);
		return (GameLoop) field(game, "screen");
	}

	/**
	 * Leaves the ship, then moves the critter onto the goal.
	 */
	static void reachGoal(final GameLoop gl) {
		// The first tap in the middle leaves the start ship.
		tap(400, 240);
		GdxTestSupport.run(new Runnable() {
			public void run() {
				// Moving the player onto goalPos on the GL thread skips the actual run.
				gl.simulation.setPlayerPostion(gl.simulation.level.goalPos);
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return gl.isLevelComplete;
			}
		}, 5);
	}

	/**
	 * The game as the play screen sees it, with only the given keys held.
	 */
	static Application keys(final int... held) {
		// isKeyPressed answers true only for the held keys; every other Input call goes to the
		// real Gdx.input.
		final Input input = (Input) Proxy.newProxyInstance(Input.class.getClassLoader(), new Class<?>[] { Input.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
						if(m.getName().equals("isKeyPressed")) {
							for(int k : held)
								if(k == (Integer) args[0])
									return true;
							return false;
						}
						return m.invoke(Gdx.input, args);
					}
				});
		// Only getInput is replaced; every other call forwards to Gdx.app as it is when the call
		// is made.
		return (Application) Proxy.newProxyInstance(Application.class.getClassLoader(), new Class<?>[] { Application.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
						return m.getName().equals("getInput") ? input : m.invoke(Gdx.app, args);
					}
				});
	}

	/**
	 * Runs the updates on the GL thread, and each one sees only the held keys.
	 */
	static void update(final GameLoop gl, final int times, final int... held) {
		GdxTestSupport.run(new Runnable() {
			public void run() {
				for(int i = 0; i < times; i++)
					gl.update(keys(held));
			}
		});
	}

	@Test
	public void levelOpensWithTerrainHudAndMusicAndWaitsInTheShipForATap() {
		levelMenu(true);
		final GameLoop gl = play(1);
		final Simulation sim = gl.simulation;
		assertEquals("World1Zone1Level1", menus.selectedFileName());
		assertEquals("castle", sim.level.background);
		assertEquals("castle", field(gl, "currentMusic"));
		assertTrue(((Renderer) field(gl, "renderer")).geometryNames.contains("stone.png"));
		assertEquals(3, sim.level.collectables.size());
		// Ten frames spent in the ship do not start the timer.
		GdxTestSupport.frames(10);
		assertTrue(sim.isInStartShip());
		assertEquals(0f, sim.deltaTimer, 0f);

		// A tap leaves the ship, after which the critter moves right and the timer runs; a second
		// tap makes it jump, with upward speed above 4.
		tap(400, 240);
		assertFalse(sim.isInStartShip());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return sim.player.getBody().getPosition().x > 3;
			}
		}, 5);
		assertTrue(sim.deltaTimer > 0);
		tap(400, 240);
		assertTrue(sim.player.getBody().getLinearVelocity().y > 4);
	}

	@Test
	public void enemyKillsWithKnockOutThenATapRestarts() {
		levelMenu(true);
		// On level 8 an enemy stops the critter near x 18, within 1.5.
		final Simulation sim = play(8).simulation;
		tap(400, 240);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return sim.player.isDead();
			}
		}, 10);
		assertEquals(18, sim.player.getBody().getPosition().x, 1.5f);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return sim.getDeathTime() > 2;
			}
		}, 20);
		// The critter has not fallen out, so its death came from the enemy and not the level's
		// edge.
		assertFalse(sim.player.hasFallenOut());
		float diedAt = sim.deltaTimer;
		// The timer stays frozen after death.
		GdxTestSupport.frames(10);
		assertEquals(diedAt, sim.deltaTimer, 0f);

		// A tap after death restarts the level: the timer is near zero and the critter is back
		// near x 0.
		tap(400, 240);
		assertFalse(sim.player.isDead());
		assertTrue(sim.deltaTimer < .1f);
		assertEquals(0, sim.player.getBody().getPosition().x, .5f);
	}

	@Test
	public void goalShowsMedalAndStoresBestThenRestartMenuAndNext() {
		levelMenu(true);
		GameLoop gl = play(1);
		reachGoal(gl);
		// The complete menu's medal shows gold, and the database keeps the same medal with a best
		// time no larger than the simulation's timer.
		assertEquals("gold", gl.completeMenu.getButtonByFileLocation("medal").get_textureName());
		LevelInfo best = Statics.DB.getLevelInfo("World1Zone1Level1", null, DBJava.NAME).get(0);
		assertTrue(best.get_bestTime() > 0 && best.get_bestTime() <= gl.simulation.deltaTimer);
		assertEquals("gold", best.get_medal());

		// This tap restarts from the complete menu and puts the critter back in the start ship.
		tap(400, 365);
		assertFalse(gl.isLevelComplete);
		assertTrue(gl.simulation.isInStartShip());
		reachGoal(gl);
		// This tap returns to the menu, where the level menu then shows the small gold medal.
		tap(200, 365);
		assertEquals(GameLoop.MENU, gl.getFinalAction());
		GdxTestSupport.frames(3);
		assertTrue(menus.menu instanceof LevelMenu);
		assertNotNull(menus.menu.getButtonByTextureName("gold_small"));

		gl = play(1);
		reachGoal(gl);
		// The Next tap loads level 2, which opens with the castle background.
		tap(600, 365);
		assertEquals("World1Zone1Level2", menus.selectedFileName());
		assertEquals("castle", playScreen().simulation.level.background);

		// levelMenu(false) restarts the game on the kept file, so the medal is read back from the
		// database.
		levelMenu(false);
		assertNotNull(menus.menu.getButtonByTextureName("gold_small"));
	}

	@Test
	public void thirdNextInARowNagsAndItsContinueOpensTheNextLevel() {
		levelMenu(true);
		GameLoop gl = play(1);
		// Three goals with Next in a row; the third Next shows the nag instead of opening level 4.
		for(int i = 0; i < 3; i++) {
			reachGoal(gl);
			tap(600, 365);
			if(i < 2)
				gl = playScreen();
		}
		assertTrue(menus.nagging);
		final NagMenu nag = (NagMenu) menus.nagMenu;
		assertEquals("World1Zone1Level4", nag.getLevelToLoad());
		// The continue button is added later, so the test waits for contAdded and two more frames
		// before tapping it.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return nag.contAdded;
			}
		}, 8);
		GdxTestSupport.frames(2);
		MenuButton cont = nag.getButtonByTextureName("contineugame_button");
		Vector3 at = new Vector3(cont.get_sprite().getX() + 20, cont.get_sprite().getY() + 20, 0);
		nag.camera.project(at);
		// y is flipped as in the other taps, because the window is 480 high with y pointing down.
		tap((int) at.x, 480 - (int) at.y);
		assertFalse(menus.nagging);
		playScreen();
		assertEquals("World1Zone1Level4", menus.selectedFileName());
	}

	@Test
	public void pauseFreezesPlayAndItsButtonsResumeResetToggleSoundAndQuit() {
		levelMenu(true);
		final GameLoop gl = play(1);
		// The test leaves the ship and runs five frames so the timer is moving before the top-left
		// tap pauses.
		tap(400, 240);
		GdxTestSupport.frames(5);
		tap(30, 30);
		assertTrue(gl.isPaused);
		float frozen = gl.simulation.deltaTimer;
		GdxTestSupport.frames(10);
		assertEquals(frozen, gl.simulation.deltaTimer, 0f);

		boolean sounds = Statics.sounds;
		// The sound tap flips Statics.sounds and stores the value under "sounds" in the
		// "CritterRollers" preferences; a second tap flips it back.
		tap(730, 417);
		assertEquals(!sounds, Statics.sounds);
		assertEquals(!sounds, Gdx.app.getPreferences("CritterRollers").getBoolean("sounds"));
		tap(730, 417);
		assertEquals(sounds, Statics.sounds);

		// The resume tap lets play go on, and the timer grows again.
		tap(130, 413);
		assertFalse(gl.isPaused);
		GdxTestSupport.frames(5);
		assertTrue(gl.simulation.deltaTimer > frozen);

		tap(30, 30);
		// The reset tap unpauses and puts the critter back in the start ship.
		tap(130, 285);
		assertFalse(gl.isPaused);
		assertTrue(gl.simulation.isInStartShip());

		tap(30, 30);
		// The quit tap ends with MENU and returns the game to Menus at the level menu.
		tap(130, 157);
		GdxTestSupport.frames(3);
		assertEquals(GameLoop.MENU, gl.getFinalAction());
		assertTrue(field(game, "screen") == menus);
		assertTrue(menus.menu instanceof LevelMenu);
	}

	@Test
	public void keysZoomPauseAndTap() {
		levelMenu(true);
		final GameLoop gl = play(2);
		// Each update with a key held changes cameraScale; the asserts pin the result after 5
		// updates with A, 10 with Z and 1 with S.
		update(gl, 5, Keys.A);
		assertEquals(.8f, gl.simulation.cameraScale, .001f);
		update(gl, 10, Keys.Z);
		assertEquals(.6f, gl.simulation.cameraScale, .001f);
		update(gl, 1, Keys.S);
		assertEquals(.7f, gl.simulation.cameraScale, .001f);

		GdxTestSupport.run(new Runnable() {
			public void run() {
				// SPACE sent through the input processor leaves the ship, as a tap does.
				gl.ip.keyDown(Keys.SPACE);
			}
		});
		assertFalse(gl.simulation.isInStartShip());

		// BACK, MENU and DEL each pause, and the resume tap unpauses each time.
		for(int key : new int[] { Keys.BACK, Keys.MENU, Keys.DEL }) {
			update(gl, 1, key);
			assertTrue(gl.isPaused);
			tap(130, 413);
			assertFalse(gl.isPaused);
		}
	}

	/**
	 * No button leads to the editor: the menus are told so here, as action 2 would. QUIT shows
	 * the main menu, and the level picked next loads into the same editor.
	 */
	@Test
	public void editorTouchesMakeTerrainOfTheTexturePickedInItsMenu() {
		mainMenu(true);
		// Setting isEditor and isDone makes Menus open the next level in the editor.
		menus.isEditor = true;
		menus.isDone = true;
		final GameLoop gl = playScreen();
		final SimulationEditor editor = (SimulationEditor) gl.simulation;
		// Three taps add three loose terrain vertices.
		tap(300, 100);
		tap(500, 100);
		tap(400, 300);
		assertEquals(3, editor.tempTerrainVerts.size());

		GdxTestSupport.run(new Runnable() {
			public void run() {
				// keyDown on ENTER, followed by one update with ENTER held and one without, pauses
				// the editor at the start with its texture menu shown.
				gl.ip.keyDown(Keys.ENTER);
			}
		});
		update(gl, 1, Keys.ENTER);
		update(gl, 1);
		assertTrue(editor.isPaused);
		assertTrue(editor.isInStartShip());
		assertEquals(0f, editor.deltaTimer, 0f);
		GdxTestSupport.frames(2);
		// The first geometry name the renderer knows is a texture file, and the tap at (104,104)
		// picks it.
		String first = ((Renderer) field(gl, "renderer")).geometryNames.get(0);
		assertTrue(Gdx.files.internal("data/textures/" + first).exists());
		tap(104, 104);
		assertEquals(first, editor.terrainTexture);
		// ENTER again, held and then released, resumes editing.
		update(gl, 1, Keys.ENTER);
		update(gl, 1);
		assertFalse(editor.isPaused);

		// G held and then released turns the loose vertices into one body with the picked texture
		// and empties the vertex list.
		update(gl, 1, Keys.G);
		update(gl, 1);
		assertEquals(1, editor.level.geometry.size());
		assertEquals(first, editor.level.geometry.get(0).getTexture());
		assertEquals(0, editor.tempTerrainVerts.size());
		GdxTestSupport.frames(3);

		// DEL pauses, and the quit tap then returns to the main menu.
		update(gl, 1, Keys.DEL);
		// Sound off and on again before the editor has played any music.
		tap(730, 417);
		tap(730, 417);
		assertTrue(gl.isPaused);
		tap(130, 157);
		assertTrue(field(game, "screen") == menus);
		final MainMenu main = (MainMenu) menus.menu;
		// The test waits until the main menu has its critters before tapping through it.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !((List<?>) field(main, "animals")).isEmpty();
			}
		}, 5);
		GdxTestSupport.frames(5);
		fromMainMenu();
		// The level picked next reuses the same GameLoop and editor, now loaded with level 1.
		assertTrue(play(1) == gl);
		assertTrue(gl.simulation == editor);
		assertEquals("castle", editor.level.background);
		assertEquals(3, editor.level.collectables.size());
		GdxTestSupport.frames(3);
	}

	/**
	 * A level's screen as the game makes it: terrain with no texture name (the loader's default)
	 * draws, its first frame frees the backgrounds it replaces, and disposing it frees the pause
	 * menu's own textures and its atlas.
	 */
	@Test
	public void levelScreenDrawsUntexturedTerrainAndFreesWhatItReplacesAndOwns() {
		mainMenu(true);
		GdxTestSupport.run(new Runnable() {
			public void run() {
				// The screen is made directly on the GL thread, where its textures can be created.
				GameLoop gl = new GameLoop(Gdx.app, false, "World1Zone1Level1");
				Renderer renderer = (Renderer) field(gl, "renderer");
				Texture background = renderer.smallbackground, hills = renderer.smallbackgroundhills;
				List<Vector2> outline = new ArrayList<Vector2>(Arrays.asList(new Vector2(0, -4), new Vector2(6, -4), new Vector2(3, -1)));
				// A body with an empty texture name stands for terrain that uses the loader's
				// default.
				gl.simulation.level.geometry.add(gl.simulation.createBody(outline, 1, .2f, .2f, "", false));
				// The first render frees the small backgrounds; these asserts take a handle of 0
				// to mean freed.
				gl.render(Gdx.app);
				assertEquals(0, background.getTextureObjectHandle());
				assertEquals(0, hills.getTextureObjectHandle());

				// The atlas texture is taken before dispose, since it is checked afterwards.
				Texture atlas = gl.pauseAtlas.getTextures().iterator().next();
				// Disposing frees the pause menu's gold and collectable textures and the atlas.
				gl.dispose();
				assertEquals(0, gl.pauseMenuRenderer.gold.getTextureObjectHandle());
				assertEquals(0, gl.pauseMenuRenderer.collectable.getTextureObjectHandle());
				assertEquals(0, atlas.getTextureObjectHandle());
			}
		});
	}
}
