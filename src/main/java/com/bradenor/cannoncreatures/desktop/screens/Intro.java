/*
 * Shows a static logo image as a splash screen. The constructor loads the texture with mipmaps and
 * builds a menu camera and a sprite batch; render recenters the camera on the image at a fixed
 * zoom and draws it. The screen never finishes by itself, since isDone is always false, and its
 * listener callbacks do nothing, so something outside decides when it ends.
 */
package com.bradenor.cannoncreatures.desktop.screens;

import com.bradenor.cannoncreatures.desktop.simulation.SimulationListener;
import com.bradenor.cannoncreatures.desktop.simulation.Statics;
import com.bradenor.cannoncreatures.menus.MenuCamera;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class Intro implements Screen, SimulationListener {

	private Texture bg;
	
    private Application app;
    
    private SpriteBatch spriteBatch;
    public OrthographicCamera camera;
    
    public Intro(Application app) {
    	this.app = app;
    	// Passing true builds mipmaps, which the MipMapLinearLinear minifying filter below needs.
    	this.bg = new Texture(Gdx.files.internal("data/logoscreen.png"), true);
        bg.setFilter(TextureFilter.MipMapLinearLinear, TextureFilter.Linear);
        
        camera = MenuCamera.createCamera(true, Statics.menuWidth, Statics.menuHeight);
        
        spriteBatch = new SpriteBatch();
    }
    
	@Override
	public void update(Application app) {

	}

	@Override
	public void render(Application app) {
		// The camera is reset every frame rather than once. A zoom below 1 narrows the visible
		// area to 0.62 of the viewport in each direction, so the logo appears larger.
		camera.position.set(bg.getWidth()/2, bg.getHeight()/2, 0);
		camera.zoom = 0.62f;
		
        camera.update();
        
		spriteBatch.setProjectionMatrix(camera.combined);
		
		spriteBatch.begin();
    	spriteBatch.enableBlending();
    	// Drawn at the origin at the texture's full size, with the camera centered on its middle.
    	spriteBatch.draw(bg, 0, 0,  0, 0, bg.getWidth(), bg.getHeight());
    	spriteBatch.end();
	}

	@Override
	public boolean isDone() {
		return false;
	}

	@Override
	public void dispose() {
		this.bg.dispose();
		spriteBatch.dispose();
	}

	@Override
	public int getFinalAction() {
		// -99 is the same no-action value GameLoop starts with.
		return -99;
	}

	@Override
	public void setIsDone(boolean b) {
		
	}

	@Override
	public void cannonFire() {
		
	}

	@Override
	public void jump() {
		
	}

	@Override
	public void death() {
		
	}

	@Override
	public void levelComplete() {
		
	}

	@Override
	public void playMusic(Application app, String musicFile) {
		
	}

	@Override
	public void stopMusic() {
		
	}

	@Override
	public void springBoing() {
		
	}

	@Override
	public void stopDeath() {
		
	}

	@Override
	public void stopLevelComplete() {
		
	}

	@Override
	public void treatCollected() {
		
	}

}
