/*
 * Declares the per-frame update and render calls, the done flag, disposal and final action that a
 * screen provides.
 */
package com.bradenor.cannoncreatures.desktop.screens;

import com.badlogic.gdx.Application;

public interface Screen {
	public void update(Application app);
	public void render(Application app);
	public boolean isDone();
	public void dispose();
	public void setIsDone(boolean done);
	public int getFinalAction();
}
