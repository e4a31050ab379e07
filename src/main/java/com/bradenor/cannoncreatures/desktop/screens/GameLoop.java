/*
 * Runs one level, either in play or in the level editor. It owns a Simulation (a SimulationEditor
 * in editor mode), draws it through Renderer and can lay a pause menu or a level-complete menu
 * over it. Touches arrive through the InputProcessor ip, which routes them to the simulation or to
 * the open menu; update polls keys each frame. The flags isPaused and isLevelComplete decide who
 * gets input, whether the simulation advances and which overlay render draws. The screen is done
 * once simulation._GameOver is true, and finalAction then holds the menu choice that ended it; as
 * the simulation's listener it also plays sounds and music only while Statics.sounds is set.
 */
package com.bradenor.cannoncreatures.desktop.screens;

import com.bradenor.cannoncreatures.desktop.Renderer;
import com.bradenor.cannoncreatures.desktop.simulation.Random;
import com.bradenor.cannoncreatures.desktop.simulation.Simulation;
import com.bradenor.cannoncreatures.desktop.simulation.SimulationEditor;
import com.bradenor.cannoncreatures.desktop.simulation.SimulationListener;
import com.bradenor.cannoncreatures.desktop.simulation.Statics;
import com.bradenor.cannoncreatures.menus.CompleteMenu;
import com.bradenor.cannoncreatures.menus.Menu;
import com.bradenor.cannoncreatures.menus.MenuButton;
import com.bradenor.cannoncreatures.menus.MenuRenderer;
import com.bradenor.cannoncreatures.menus.PauseMenuRenderer;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

public class GameLoop implements Screen, SimulationListener {
	/**
	 * Action codes returned by the pause and complete menus and exposed through getFinalAction;
	 * the pause menu's play button returns Menu.BACK.
	 */
	public final static int RESTART = 51;
	public final static int MENU = 52;
	public final static int NEXT = 53;
	public final static int MUSIC = 54;
	public final static int VIP = 55;

	/**
	 * Stays -99 until a MENU, NEXT or VIP choice ends the screen and stores that code here.
	 */
	public int finalAction = -99;

	private final Renderer renderer;
	final Simulation simulation;
	
	private Sound explosion;
	private Sound jump1;
	private Sound jump2;
	private Sound death;
	private Sound spring;
	private Sound treatCollected;
	private Music levelComplete;
	/**
	 * Name of the last requested music track, kept so that turning sounds back on can resume it
	 * through playMusic without loading anything.
	 */
	private String currentMusic;
	private Music bgMusic;
	
	boolean isPaused = false;
	boolean isLevelComplete = false;
	boolean isEditor = false;
	Menu pauseMenu;
	PauseMenuRenderer pauseMenuRenderer;
	Menu completeMenu;
	MenuRenderer completeMenuRenderer;
	TextureAtlas pauseAtlas;
	
	/**
	 * The sound toggle button now in pauseMenu, kept so setupSoundButton can remove it before
	 * adding its replacement.
	 */
	MenuButton music;
	
	Sprite music_ON_button;
	Sprite music_OFF_button;
	
	/**
	 * Touch routing for the screen; every handler returns false.
	 */
	public InputProcessor ip = new InputProcessor() {

		@Override
		public boolean touchUp(int x, int y, int pointer, int button) {
			
			if(!isPaused && !isLevelComplete) {
				// The top-left 80x80 corner, where touchDown holds presses back, opens the pause
				// menu. The same release then falls through to the pause menu below with the same
				// coordinates.
				if(x <= 80 && y <= 80) {
					isPaused = true;
				}
				else {
					// In the editor the simulation gets its touch-up from the polling in update
					// instead.
					if(isEditor == false) {
						simulation.screenTouchUp(x, y);
					}
				}
			}

			if(isPaused) {
				int action = pauseMenu.screenTouchUp(x, y);
				if(action == Menu.BACK) //Play button
					isPaused = false;
				if(action == RESTART) {
					isPaused = false;
					simulation.restartLevel();
				}
				if(action == MENU) {
					simulation._GameOver = true;
					finalAction = action;
					stopMusic();
				}
				// Flips the sound setting, saves it under "sounds" so it persists, and swaps the
				// toggle sprite. Turning sounds off stops every sound that may still be playing;
				// turning them on resumes the current track.
				if(action == MUSIC) {
					Statics.sounds = !Statics.sounds;
					Preferences pre = Gdx.app.getPreferences("CritterRollers");
					pre.putBoolean("sounds", Statics.sounds);
					pre.flush();
					setupSoundButton(Statics.sounds);
					
					if(!Statics.sounds) {
						stopDeath();
						stopLevelComplete();
						stopMusic();
					} else {
						// A null Application stops playMusic from loading a file, so this only
						// resumes the existing bgMusic if it is not playing.
						playMusic(null, currentMusic);
					}
					
				}
			}

			if(isLevelComplete) {
				int action = completeMenu.screenTouchUp(x, y);
				if(action != -1) {//If we clicked on one of the buttons stop the animation
					((CompleteMenu)completeMenu).resetCompletedScreen();
					stopLevelComplete();
				}
				if(action == RESTART) {
					isLevelComplete = false;
					simulation.restartLevel();
				}
				
                // NEXT leaves the background music running, unlike MENU and VIP.
                if(action == NEXT) {
                    isLevelComplete = false;
                    simulation._GameOver = true;
                    finalAction = action;
                }
                
                if(action == MENU) {
                	isLevelComplete = false;
                    simulation._GameOver = true;
                    finalAction = action;
                    stopMusic();
                }
                if(action == VIP) {
                	isLevelComplete = false;
                    simulation._GameOver = true;
                    finalAction = action;
                    stopMusic();
                }
			}

			return false;
		}

		@Override
		public boolean touchDragged(int x, int y, int pointer) {

			// In the editor, dragging keeps applying the touch-down action so the user can paint
			// continuously, outside the left column that touchDown holds back.
			if(isEditor && x > 80) 
				simulation.screenTouchDown(x, y);

			return false;
		}

		@Override
		public boolean touchDown(int x, int y, int pointer, int button) {

			if(!isPaused && !isLevelComplete) {
				// The empty branch swallows presses in the top-left 80x80 pause corner and, in the
				// editor, anywhere in the column x <= 80.
				if(x <= 80 && (y <= 80 || isEditor)) {

				}
				else
					simulation.screenTouchDown(x, y);
			}
			
			if(isPaused) 
				pauseMenu.screenTouchDown(x, y);
			if(isLevelComplete)
				completeMenu.screenTouchDown(x, y);

			return false;
		}

		@Override
		public boolean keyUp(int keycode) {
			return false;
		}

		@Override
		public boolean keyTyped(char character) {
			return false;
		}

		@Override
		public boolean keyDown(int keycode) {
			// Either CENTER or SPACE counts as the trackball press.
			if(keycode == Keys.CENTER || keycode == Keys.SPACE) {
				simulation.trackballPressed();
			}
			return false;
		}

		@Override
		public boolean scrolled(int amount) {
			return false;
		}

		@Override
		public boolean mouseMoved(int x, int y) {
			return false;
		}

	};

	/**
	 * Only play mode loads a level by name here. The editor starts its SimulationEditor without
	 * one.
	 */
	public GameLoop(Application app, boolean editor, String name) {
		isEditor = editor;
		if(editor == true)
			simulation = new SimulationEditor(); //Editor mode
		else
			simulation = new Simulation(); //Play mode

		simulation.listener = this;//for sounds

		if(editor == false) {
			simulation.LoadLevel(app, name);
		}

		pauseAtlas = new TextureAtlas(Gdx.files.internal("data/pauseMenuPacked/pack"));

		Sprite pausepanel		= pauseAtlas.createSprite("pausepanel");
		Sprite quit_button		= pauseAtlas.createSprite("quit");
		this.music_ON_button	= pauseAtlas.createSprite("musicON");
		this.music_OFF_button	= pauseAtlas.createSprite("musicOFF");
		Sprite reset_button		= pauseAtlas.createSprite("reset");
		Sprite play_button		= pauseAtlas.createSprite("play");

		pauseMenu = new Menu();
		pauseMenu.resetMenuButtons();
		pauseMenu.setBackgroundName("pauseBG");
		pauseMenu.setBackgroundMassiveZoom();
		// The panel's action is -99, so it matches none of the codes handled in touchUp.
		pauseMenu.addButton(new MenuButton(0, -20, "pausepanel", -99, "", pausepanel));
		pauseMenu.addButton(new MenuButton(35, 266, "quit_button", MENU, "", quit_button));
		
		setupSoundButton(Statics.sounds);
		
		pauseMenu.addButton(new MenuButton(35, 138, "reset_button", RESTART, "", reset_button));
		pauseMenu.addButton(new MenuButton(35, 10, "play_button", Menu.BACK, "", play_button));

		
		pauseMenuRenderer = new PauseMenuRenderer(app, pauseMenu);

		completeMenu = new CompleteMenu();
		completeMenuRenderer = new MenuRenderer(app, completeMenu);
		
		simulation.listener = this;
		renderer = new Renderer(app, simulation);
		
		//Load sounds
		try {
			explosion = app.getAudio().newSound(app.getFiles().getFileHandle("data/sounds/cannon_fire.mp3", Files.FileType.Internal));
			jump1 = app.getAudio().newSound(app.getFiles().getFileHandle("data/sounds/jumpnew4.mp3", Files.FileType.Internal));
			jump2 = app.getAudio().newSound(app.getFiles().getFileHandle("data/sounds/jumpnew7.mp3", Files.FileType.Internal));
			death = app.getAudio().newSound(app.getFiles().getFileHandle("data/sounds/DEATH1.mp3", Files.FileType.Internal));
			spring = app.getAudio().newSound(app.getFiles().getFileHandle("data/sounds/SPINGBOINGA.mp3", Files.FileType.Internal));
			treatCollected = app.getAudio().newSound(app.getFiles().getFileHandle("data/sounds/treat_new1.mp3", Files.FileType.Internal));
			levelComplete = app.getAudio().newMusic(app.getFiles().getFileHandle("data/sounds/levelcompleted.mp3", Files.FileType.Internal));
		} catch(Exception ex) {
		}
		
		//Switch the input processor to the gameloop
		Gdx.input.setInputProcessor(ip);
	}
	
	boolean gPressed = false;
	int keyPressed = -1;
	
	boolean centerPressed = false;
	
	/**
	 * Both toggle variants sit at (700, 30) with action MUSIC; b only picks the ON or OFF sprite.
	 */
	public void setupSoundButton(boolean b) {
		pauseMenu.removeButton(music);
		MenuButton newButton;
		if(b)
			newButton = new MenuButton(700, 30, "music_ON_button", MUSIC, "", this.music_ON_button);
		else
			newButton = new MenuButton(700, 30, "music_OFF_button", MUSIC, "", this.music_OFF_button);
		pauseMenu.addButton(newButton);
		this.music = newButton;
	}

	/**
	 * Clears both overlays so the new level starts unpaused, and reinstalls ip as the input
	 * processor.
	 */
	public void LoadLevel(Application app, String name) {
		isPaused = false;
		isLevelComplete = false;
		simulation.LoadLevel(app, name);

		//Switch the input processor to the gameloop
		Gdx.input.setInputProcessor(ip);
	}

	@Override
	public void dispose() {
		renderer.dispose();
		simulation.dispose();
		pauseMenu.dispose();
		pauseMenuRenderer.dispose();
		completeMenu.dispose();
		completeMenuRenderer.dispose();
		pauseAtlas.dispose();
		Sound[] sounds = { explosion, jump1, jump2, death, spring, treatCollected };
		for(Sound sound : sounds)
			if(sound != null)
				sound.dispose();
		if(levelComplete != null)
			levelComplete.dispose();
		if(bgMusic != null)
			bgMusic.dispose();
	}

	@Override
	public boolean isDone() {
		// The simulation and the menu handlers in touchUp share this flag. Either side can end the
		// screen.
		return simulation._GameOver;
	}

	@Override
	public void render(Application app) {
		// The world is drawn first, then any overlay. The pause menu is drawn before the complete
		// menu.
		app.getGraphics().getGL10().glClearColor(0.5f, 0.5f, 1, 1);
		app.getGraphics().getGL10().glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		renderer.render(app, simulation);

		if(isPaused) {
			pauseMenuRenderer.render(app, pauseMenu, simulation);
		}

		if(isLevelComplete) {
			completeMenuRenderer.render(app, completeMenu);
		}
	}

	@Override
	public void update(Application app) {
		final Input input = app.getInput();
		// While either menu is open, only that menu animates. The simulation is not updated and
		// keys are not polled.
		if(isPaused) {
			pauseMenu.update(app.getGraphics().getDeltaTime());
			input.isTouched();
		}
		else if(isLevelComplete) {
			completeMenu.update(app.getGraphics().getDeltaTime());
			input.isTouched();
		}
		else {
			//Determine if the level is complete
			if(simulation.isLevelComplete()) {
				isLevelComplete = true;

				String medal = simulation.getMedal();
				MenuButton del = completeMenu.getButtonByFileLocation("medal");
				if(del != null)
					completeMenu.removeButton(del);
				MenuButton mb = new MenuButton(10, 182, medal, -99, "medal");
				completeMenu.addButton(mb);
				completeMenuRenderer.populateButtonGraphics(completeMenu);
				mb.set_width(0);
				mb.set_height(0);
			}
			
			// Check the editor; the left column is held back as in touchDown
			if(isEditor) {
				// Each frame the editor gets touch-down while the pointer is held right of x = 80,
				// and touch-up otherwise, at the current pointer position.
				if(input.isTouched() && input.getX() > 80)
					simulation.screenTouchDown(input.getX(), input.getY());
				else
					simulation.screenTouchUp(input.getX(), input.getY());
			}

			simulation.update(app.getGraphics().getDeltaTime());

			if (input.isKeyPressed(Keys.CENTER)
					|| input.isKeyPressed(Keys.ENTER) ) {
				centerPressed = true;
			}

			// Fires once on release. For example, with ENTER held for 10 frames, DPadPressed is
			// called a single time, on the first frame it is up.
			if (!input.isKeyPressed(Keys.CENTER)
					&& !input.isKeyPressed(Keys.ENTER)  
					&& centerPressed) {
				simulation.DPadPressed();
				centerPressed = false;
			}
			
			// Checked every frame, so holding one of these keys just keeps the pause flag set.
			if (input.isKeyPressed(Keys.MENU)
					|| input.isKeyPressed(Keys.DEL)
					|| input.isKeyPressed(Keys.BACK)
					) {
				isPaused = true;
			}

			// A and Z act on every frame they are held, not once per press.
			if (input.isKeyPressed(Keys.A)) {
				simulation.DPadUpPressed();
			}
			if (input.isKeyPressed(Keys.Z)) {
				simulation.DPadDownPressed();
			}

			if(input.isKeyPressed(Keys.SHIFT_LEFT) || input.isKeyPressed(Keys.SHIFT_RIGHT)) {
				simulation.shiftHeld(true);
			} else {//shift not held
				simulation.shiftHeld(false);
			}
			
			//Reset the zoom
			if(input.isKeyPressed(Keys.S))
				simulation.resetZoom();
			
			//Trigger G once the key is released
			if(input.isKeyPressed(Keys.G))
				gPressed = true;
			else if(gPressed) {
				simulation.Gpressed();
				gPressed = false;
			}
			
			
			//Detect many key presses
			int detectedKeyPress = -1;
			if(input.isKeyPressed(Keys.O))
				detectedKeyPress = Keys.O;
			if(input.isKeyPressed(Keys.P))
				detectedKeyPress = Keys.P;
			if(input.isKeyPressed(Keys.K))
				detectedKeyPress = Keys.K;
			if(input.isKeyPressed(Keys.L))
				detectedKeyPress = Keys.L;
			if(input.isKeyPressed(Keys.B))
				detectedKeyPress = Keys.B;
			if(input.isKeyPressed(Keys.T))
				detectedKeyPress = Keys.T;
			if(input.isKeyPressed(detectedKeyPress))
				keyPressed = detectedKeyPress;
			else {
				if(keyPressed != -1)
					simulation.keyPressed(keyPressed);
				keyPressed = -1;
			}
		}
	}

	@Override
	public void cannonFire() {
		if(Statics.sounds)
		if(explosion != null)
			explosion.play();
	}

	@Override
	public void jump() {
		if(Statics.sounds) {
			// Only the results 0 and 1 play a jump sound. Any other value plays nothing.
			int r = Random.Next(0, 2);
	
			switch(r) {
	
			case 0:
				if(jump1 != null)
					jump1.play();
				break;
	
			case 1:
				if(jump2 != null)
					jump2.play();
				break;
			}
		}
	}

	@Override
	public void setIsDone(boolean b) {
		// Called from outside to end or revive the screen through the same flag isDone reads.
		simulation._GameOver = b;	
	}
	
	@Override
	public int getFinalAction() {
		return finalAction;
		
	}

	@Override
	public void death() {
		if(Statics.sounds)
			if(death != null)
				death.play();
		
	}

	@Override
	public void levelComplete() {
		if(Statics.sounds)
			if(levelComplete != null)
				levelComplete.play();
	}

	@Override
	public void playMusic(Application app, String musicFile) {
		// A new file is loaded only when the name differs from currentMusic and app is non-null.
		// For example, playMusic(app, "level1") loads data/sounds/level1_music.ogg. Given a null
		// app, currentMusic still changes but bgMusic keeps the old track.
		if(musicFile != null && !musicFile.equals("")) {//only kill it if we are setting a new music, or the main menu will flush the music
			if(!musicFile.equals(currentMusic) && app != null) {
				if(bgMusic != null) 
					bgMusic.stop();
				bgMusic = app.getAudio().newMusic(app.getFiles().getFileHandle("data/sounds/"+musicFile+"_music.ogg", Files.FileType.Internal));
			}
			currentMusic = musicFile;
		}
		
			// Runs even for a null or empty name, so such a call just resumes the loaded track,
			// looping, when sounds are on.
			if(Statics.sounds && bgMusic != null && bgMusic.isPlaying() == false) {
				bgMusic.play();
				bgMusic.setLooping(true);
			}
	}

	@Override
	public void stopMusic() {
		if(bgMusic != null)
			bgMusic.stop();
	}

	@Override
	public void springBoing() {
		if(Statics.sounds)
			if(spring != null)
				spring.play();
		
	}

	@Override
	public void stopDeath() {
		// Stopped whatever the sound setting, which may have just been turned off.
		if(death != null)
			death.stop();
	}

	@Override
	public void stopLevelComplete() {
		if(levelComplete != null)
			levelComplete.stop();
	}

	@Override
	public void treatCollected() {
		if(Statics.sounds)
			if(treatCollected != null)
				treatCollected.play();
			
	}
}
