/*
 * Two modes share one button list. In the update flow, showUpdatingMessage shows the message and
 * finishedLoading adds continue. In help paging, every page change rebuilds the buttons from
 * currentScreen and showBack.
 */
package com.bradenor.cannoncreatures.menus;

/**
 * The overlay for the first-run update and for help. While updating it shows a message, then a
 * continue button (121). Help has four pages with next (120) and previous (122), and a close
 * button (123) when opened from the main menu. It has no back button.
 */
public class Updating extends Menu {

	public static final int NEXT = 120;
	public static final int CONTINUE = 121;
	public static final int PREVIOUS = 122;
	public static final int CLOSE = 123;
	public static final int PAGES = 4;
	
	int currentScreen = 1;
	boolean showBack = false;

	public Updating() {
		super();
		resetMenuButtons();
		backgrounName = "helpbg";
	}
	
	/**
	 * Shows the update message alone, until finishedLoading.
	 */
	public void showUpdatingMessage() {
		resetMenuButtons();
		showBack = false;
		// Action -99 matches none of the codes above.
		menuButtons.add(new MenuButton(144, 240, "updating", -99, ""));
	}
	
	public void finishedLoading() {
		// Adds to the list without resetting it, so the message stays shown beside the continue
		// button.
		menuButtons.add(new MenuButton(336, 96, "update_continue", CONTINUE, ""));
	}
	
	/**
	 * Back to the first help page, without the close button.
	 */
	public void reset() {
		currentScreen = 1;
		showBack = false;
		setUpHelpScreen();
	}
	
	public void displayBackButton() {
		showBack = true;
		setUpHelpScreen();
	}
	
	public void nextScreen() {
		// The page is clamped to 1..PAGES, so extra presses stay on the last page and only rebuild
		// it.
		if (currentScreen < PAGES)
			currentScreen++;
		setUpHelpScreen();
	}
	
	public void prevScreen() {
		if (currentScreen > 1)
			currentScreen--;
		setUpHelpScreen();
	}
	
	public int getCurrentScreen() {
		return currentScreen;
	}
	
	/**
	 * The page, previous unless on the first, next unless on the last, and close if shown.
	 */
	private void setUpHelpScreen() {
		resetMenuButtons();
		// The page texture is chosen by number; the third page draws help3.
		menuButtons.add(new MenuButton(144, 112, "help" + currentScreen, -99, ""));
		// Page 1 gets only next, page 4 gets only previous, and pages 2 and 3 get both.
		if (currentScreen > 1)
			menuButtons.add(new MenuButton(16, 208, "help_prev", PREVIOUS, ""));
		if (currentScreen < PAGES)
			menuButtons.add(new MenuButton(656, 208, "help_next", NEXT, ""));
		if (showBack)
			menuButtons.add(new MenuButton(336, 16, "help_close", CLOSE, ""));
	}
}
