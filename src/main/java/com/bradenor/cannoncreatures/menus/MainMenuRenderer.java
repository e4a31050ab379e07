package com.bradenor.cannoncreatures.menus;

import com.bradenor.cannoncreatures.desktop.simulation.Animal;
import com.bradenor.cannoncreatures.desktop.simulation.Random;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.physics.box2d.Body;

public class MainMenuRenderer extends MenuRenderer {
	public MainMenuRenderer(Application app, Menu menu) {
		super(app, menu);
	}

	/**
	 * -9999 marks that no baseline exists yet, so the first step records the logo's current y.
	 */
	float startingPositionY = -9999;
	int increment = 0;
	
	@Override
	public void step(float stepTime,Menu menu)
	{
		super.step(stepTime, menu);
		
		//slowly move the logo
		MenuButton logo = menu.menuButtons.get(0);
		float positionY = logo.get_y();
		if(startingPositionY<=-9999)
		{
			startingPositionY = positionY;
		}
		
		increment ++; // bob the logo along a sine wave
		
		// Bobs around the baseline with an amplitude of 100/(3π), about 10.6, and a period of
		// 200/3, about 66.7 steps.
		float posY = (float) (startingPositionY-Math.sin((Math.PI*3)*increment/(100.0))*(100/(Math.PI*3)));
		logo.set_y(posY);
	}
	
	@Override
	public void render(Application app, Menu menu) {

		super.render(app, menu);

		MainMenu mnu = (MainMenu) menu;	

		for(int i=0;i<mnu.animals.size();i++)
		{
			Animal aml = mnu.animals.get(i);
	
			//When a new creature is created pick a random one out of the list.
			
			int randy = Random.Next(0, this.critters.size());

			Sprite baby = aml.getSprite();
			if(baby.getTexture()==null)
			{
				aml.setTexture(this.critters.get(randy));
			}

		}
		
		menu.physicsCamera.position.set(0, 0, 0);
		menu.physicsCamera.zoom =.7f;
		// setup to render with the physics camera.
		menu.physicsCamera.update();// keep the camera in middle of screen,
									// because our menu doesn't actually move
									// yet
		spriteBatch.setProjectionMatrix(menu.physicsCamera.combined);

		spriteBatch.begin();
		spriteBatch.enableBlending();

		//render the animals
		for(int i=0;i<mnu.animals.size();i++)
		{
			Animal aml = mnu.animals.get(i);
			
			Sprite ps = aml.getSprite();
			Body bdy = aml.getBody();
			
			float scale = aml.getScale();
			float width = ps.getWidth()/scale;
			float height = ps.getHeight()/scale;
		    
			int framex = 0;
			int framey = 0;
			
			// Blinking switches to the second 64x64 frame, at x 64.
			if(aml.blink)
			{
				framex=1;
			}
			// The origin is half the width and height, so the sprite rotates around the body's
			// centre.
			spriteBatch.draw(ps.getTexture(), bdy.getPosition().x-width/2,
					                          bdy.getPosition().y-height/2,
					                          width/2,
					                          height/2,
					                          width,
					                          height,
					                          ps.getScaleX(),	// Scale Width
									          ps.getScaleY(),	// Scale Height
									          (int)(bdy.getAngle()*(180/Math.PI)/2), //Rotation
									          framex*64, 			// upper left x corner
									          framey*64, 			// upper left y corner of the region,
									          64,	// Width
									          64, // Height
									          false, 	// flip x
									          false	// flip y
					);

		}
		
		spriteBatch.end();
	}

}
