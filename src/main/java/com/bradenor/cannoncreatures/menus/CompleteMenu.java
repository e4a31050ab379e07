/*
 * Builds the level-complete screen from a background panel and restart, main-menu and next-level
 * buttons, then drops the first menu button to y 270 so that step can slide it back down. Once
 * that slide ends, step grows a "medal" button, if the menu has one, back to its original size;
 * call resetCompletedScreen again to replay the slide.
 */
package com.bradenor.cannoncreatures.menus;

import com.bradenor.cannoncreatures.desktop.screens.GameLoop;

public class CompleteMenu extends Menu {

	public CompleteMenu() {
		resetMenuButtons();
		// success Background
		addButton(new MenuButton(150, -15, "levelcompletebg",
				-99, ""));

		// Restart button
		addButton(new MenuButton(336, 50, "pauserestart",
				GameLoop.RESTART, ""));
		// MainMenu button
		addButton(new MenuButton(136, 50, "pausemenu",
				GameLoop.MENU, ""));
		// Next Level button
		addButton(new MenuButton(536, 50, "nextlevel",
				GameLoop.NEXT, ""));

		resetCompletedScreen();
	}

	public void resetCompletedScreen() {
		if (menuButtons != null) {
			MenuButton mb = menuButtons.get(0);
			if (mb != null) {
				mb.set_y(270);
			}
		}
	}

	@Override
	public void step(float stepTime) {

		// If the original y is -15, starting from 270 this takes 20 steps of 15 and ends at -30,
		// because the test still passes at exactly -15.
		MenuButton mb = menuButtons.get(0);
		if (mb.get_y() >= mb.get_originalPosition().y) {
			mb.set_y(mb.get_y() - 15);
		} else {
			// expand the medal
			MenuButton mdl = getButtonByFileLocation("medal");
			if (mdl != null) {
				// Width and height each grow by 20 while below the original size, so they can
				// overshoot it by up to 19.
				if (mdl.get_width() < mdl.get_originalSize().x) {
					mdl.set_width(mdl.get_width() + 20);
				}
				if (mdl.get_height() < mdl.get_originalSize().y) {
					mdl.set_height(mdl.get_height() + 20);
				}
			}

		}

		super.step(stepTime);
	}

}
