/*
 * A button-free menu that only shows the loadingbg background.
 */
package com.bradenor.cannoncreatures.menus;

/**
 * The loading screen shown while a level is being opened. Menus counts its timer.
 */
public class Loading extends Menu {

	public Loading() {
		super();
		resetMenuButtons();
		backgrounName = "loadingbg";
	}
}
