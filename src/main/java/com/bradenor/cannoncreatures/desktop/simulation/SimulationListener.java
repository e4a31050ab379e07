/*
 * Callbacks the simulation fires for play events: one-shot sound cues, stop calls for the death
 * and level-complete cues, and music started and stopped by file name.
 */
package com.bradenor.cannoncreatures.desktop.simulation;

import com.badlogic.gdx.Application;

/**
 * Told by the simulation of what happens in play, so sounds and music can follow.
 */
public interface SimulationListener {
	public void cannonFire();
	public void jump();
	public void death();
	public void levelComplete();
	public void playMusic(Application app, String musicFile);
	public void stopMusic();
	public void springBoing();
	public void stopDeath();
	public void stopLevelComplete();
	public void treatCollected();
}
