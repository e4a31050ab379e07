/*
 * Builds the title screen and runs its background animation. The constructor loads sprites from
 * the main-menu atlas, adds the logo, start and help buttons, and reads the saved "sounds"
 * preference to set up the music toggle. It also creates a Box2D world with downward gravity. Each
 * step launches an Animal into that world at random intervals, advances the physics, and discards
 * animals that fall too low; MainMenuRenderer reads the animals list to pick textures and draw
 * them.
 */
package com.bradenor.cannoncreatures.menus;

import com.bradenor.cannoncreatures.desktop.simulation.Animal;
import com.bradenor.cannoncreatures.desktop.simulation.Random;
import com.bradenor.cannoncreatures.desktop.simulation.Statics;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.World;

import java.util.ArrayList;
import java.util.List;

public class MainMenu extends Menu {

	public final static int START = 1;
	public final static int S = 2;
	public final static int CRVIP = 3;
	public final static int MUSIC = 4;
	public final static int HELP = 5;
	public final static int FACEBOOK = 666;
	
	MenuButton music;
	
 	public Music introSound = null;
 	
 	//For Animation
	float stepCount = 0;
	/**
	 * stepCount must exceed this before the next animal launches; it starts at 1 and is redrawn
	 * from 500..2500/1000, roughly 0.5 to 2.5, after each launch.
	 */
	float nextCritter = 1f;
	Sprite music_ON_button;
	Sprite music_OFF_button;
	World world;
	List<Animal> animals;

	public MainMenu() {
		backgrounName = "mainmenubg";
		resetMenuButtons();

		TextureAtlas mainMenuAtlas = new TextureAtlas(
				Gdx.files.internal("data/mainMenuPacked/pack"));

 		Sprite logo = mainMenuAtlas.createSprite("logo");

		Sprite start_button = mainMenuAtlas.createSprite("start");

		music_ON_button = mainMenuAtlas.createSprite("musicON");
		music_OFF_button = mainMenuAtlas.createSprite("musicOFF");

		mainMenuAtlas.createSprite("s");
		mainMenuAtlas.createSprite("CRVIP");

		// help button
		Sprite help_button = mainMenuAtlas.createSprite("help");
		mainMenuAtlas.createSprite("facebooklogo");


		// The logo must be the first button, because MainMenuRenderer bobs whatever button sits at
		// index 0.
		menuButtons.add(new MenuButton(163, 30, "logo", -121268, "",logo));// game
																				// logo
		menuButtons.add(new MenuButton(286, 30, "start", START, "",start_button));// start
																			// button
		
		menuButtons.add(new MenuButton(732,8, "help", HELP, "", help_button));

		//Setup sounds information  
		Statics.sounds = Gdx.app.getPreferences("CritterRollers").getBoolean("sounds");	
		// libGDX getBoolean returns false for a missing key, so on first launch the music starts
		// off.
		setupSoundButton(Statics.sounds);
		
		//Setup the physics for the animation.
		this.world = new World(new Vector2(0,-16), true);
		animals = new ArrayList<Animal>();
	}


	
	/**
	 * Swaps the current toggle for a new one at (10,400) with the matching sprite, rather than
	 * adding a second one. Turning sound off stops the tune if it was ever created; turning it on
	 * creates the title tune once and plays it.
	 */
	public void setupSoundButton(boolean sounds)
	{
		//Replace sound button.
		menuButtons.remove(this.music);
		
		MenuButton newButton = null;
		if(sounds)
		{
			newButton = new MenuButton(10, 400, "music_ON_button", MUSIC, "",music_ON_button);//music ON
		}
		else
		{
			newButton = new MenuButton(10,400, "music_OFF_button", MUSIC, "",music_OFF_button);//music OFF
		}

		menuButtons.add(newButton);
		this.music = newButton;
		
		//Stop if currently playing
		if(!sounds && introSound!=null)
		{
			introSound.stop();
		}
		else
		{
			if(sounds)
			{
				if(this.introSound==null)
				{
 					introSound = Gdx.app
						.getAudio()
						.newMusic(Gdx.app.getFiles().getFileHandle("data/sounds/TITLESCREEN_TUNE.mp3", Files.FileType.Internal));
				}
				
				introSound.play();
			}
		}
	}


	@Override
	public void update(float delta) {
		super.update(delta);
	}

	@Override
	public void step(float stepTime) {

		//Add the flying critters for the menu animation
 		if(stepCount>nextCritter)
		{
 			// An animal spawns at x -250..250 and y -190, with force 30..50 and angle 60..120.
 			// Spin is (0..7000 - 3500)/1000, so a draw of 5000 gives 1.5, and scale is 1.3 to 2.5.
 			int xx = Random.Next(-250, 250);
 			
			int force = Random.Next(30, 50);
			
			int angle = Random.Next(60,120);
			Animal anml = new Animal(xx,-190,world);
			
			float rotation = Random.Next(0,7000);
	
 			anml.menuFire(angle, force, (rotation-3500)/1000);
			anml.setScale(Random.Next(1300, 2500)/1000f);

			animals.add(anml);
			
			stepCount=0;
			nextCritter = Random.Next(500, 2500)/1000f;
		}
		// The counter is reset before this addition, so after a launch it restarts from one step's
		// time rather than from zero.
		stepCount = stepCount + stepTime;
		
		super.step(stepTime);
	
		//Step the physics
		world.step(stepTime, 3, 3);
		
		//Step every animal and remove the ones that fell out of bounds.
		List<Animal> toBeDestroyed = new ArrayList<Animal>();
		for(int i=0;i<animals.size();i++)
		{
			Animal aml = animals.get(i);
			
			aml.step();
			// The cutoff at -200 is 10 below the spawn height, so an animal is dropped once it
			// falls back past its launch point. Each body is destroyed in the world before its
			// animal is collected.
			if(aml.getBody().getPosition().y<-200)//OUT BOUND
			{
				world.destroyBody(aml.getBody());
				toBeDestroyed.add(aml);
			}
		}
		
		// Removal waits until the indexed loop above has finished, so that loop never skips an
		// animal because the list shifted.
		for(int i=0;i<toBeDestroyed.size();i++)
		{
			animals.remove(toBeDestroyed.get(i));
		}
		
	}

	@Override
	public int screenTouchDown(float x, float y) {
		return super.screenTouchDown(x, y);
	}

	@Override
	public int screenTouchUp(int x, int y) {
		return super.screenTouchUp(x, y);
	}
}
