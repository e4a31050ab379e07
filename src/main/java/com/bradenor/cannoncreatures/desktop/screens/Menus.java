/*
 * Drives the menu screens shown before and between games, sending input and per-frame updates to
 * one active menu at a time. The updating and nagging flags pick the active menu: updating shows
 * the updating/help menu, nagging shows a purchase prompt, and otherwise the current navigation
 * menu is used. The loading flag shows a loading menu whose timer ends the screen once it passes
 * 2. Touch and back-key handlers swap menu and renderer together as the player moves through the
 * main, world, zone and level menus. Callers read isDone, isEditor and selectedFileName, and after
 * a game call setLastGameAction and setIsDone.
 */
package com.bradenor.cannoncreatures.desktop.screens;

import com.bradenor.cannoncreatures.desktop.simulation.SimulationListener;
import com.bradenor.cannoncreatures.desktop.simulation.Statics;
import com.bradenor.cannoncreatures.menus.LevelMenu;
import com.bradenor.cannoncreatures.menus.LevelRenderer;
import com.bradenor.cannoncreatures.menus.Loading;
import com.bradenor.cannoncreatures.menus.MainMenu;
import com.bradenor.cannoncreatures.menus.MainMenuRenderer;
import com.bradenor.cannoncreatures.menus.Menu;
import com.bradenor.cannoncreatures.menus.MenuButton;
import com.bradenor.cannoncreatures.menus.MenuRenderer;
import com.bradenor.cannoncreatures.menus.NagMenu;
import com.bradenor.cannoncreatures.menus.StoreMenu;
import com.bradenor.cannoncreatures.menus.Updating;
import com.bradenor.cannoncreatures.menus.WorldMenu;
import com.bradenor.cannoncreatures.menus.ZoneMenu;
import com.bradenor.cannoncreatures.menus.ZoneRenderer;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.GL10;

public class Menus implements Screen, SimulationListener{

	/**
	 * isDone tells callers the screen is finished; loading, updating and nagging pick the active
	 * menu, and the touch handlers check updating before nagging.
	 */
	public boolean isDone = false;
	public boolean loading = false;
	public boolean updating = false;
	public boolean nagging = false;
	
	/**
	 * Set when the main menu returns MainMenu.S and read back through isEditor().
	 */
	boolean isEditor = false;
	/**
	 * File location of the level to start, read through selectedFileName once isDone is set.
	 */
	String levelFileName = "";
	
	boolean loadedAssets = false;
	
	/**
	 * Set by the background WorldMenu build; update() then creates its renderer and tells the
	 * updating menu that loading has finished.
	 */
	boolean menuPopulated = false;
	
	Music menuMusic = null;
	
	/**
	 * Counts levels started through NEXT. For example, from 0, two NEXTs load levels and raise it
	 * to 2, so without a purchase the third shows the nag screen and resets it to 0.
	 */
	int noOfTimesLoaded = 0;
	
	/**
	 * Receives all touch and key input; the constructor and setIsDone both install it, so
	 * returning from a game restores menu input.
	 */
	public InputProcessor ip = new InputProcessor(){

		// The active menu's screenTouchUp returns a code, and that code together with the menu's
		// type decides flag changes and which menu and renderer pair replaces the current one.
		public boolean touchUp(int x, int y, int pointer, int button) {
			int rtn;
			if(updating == true){
				rtn = updatingMenu.screenTouchUp(x, y);
				// CONTINUE leaves updating mode, which shows the current menu again.
				if(rtn == Updating.CONTINUE){
					updating = false;
				}
				// Each page change must repopulate the updating menu's button graphics so the
				// renderer matches the new page.
				if(rtn == Updating.NEXT){
					((Updating)updatingMenu).nextScreen();
					updatingMenuRenderer.populateButtonGraphics(updatingMenu);
				}
				if(rtn == Updating.PREVIOUS){
					((Updating)updatingMenu).prevScreen();
					updatingMenuRenderer.populateButtonGraphics(updatingMenu);
				}
				// CLOSE on the PAGES screen clears db_initialized, so purchases are checked again
				// on the next launch.
				if(rtn == Updating.CLOSE){
					if(((Updating)updatingMenu).getCurrentScreen() == Updating.PAGES){
						Preferences pref = Gdx.app.getPreferences("prefs");
						pref.putBoolean("db_initialized", false);
						pref.flush();
						Gdx.app.log(Statics.TAG, "will check for purchases on next launch");
					}
					updating = false;
				}
			}
			else if(nagging == true){
				// Continue starts loading the level stored in the nag menu, and both buy buttons
				// open the store; either way the nag pair is disposed and nulled, because
				// displayNagScreen builds a new pair each time.
				rtn = nagMenu.screenTouchUp(x, y);
				if(nagMenu instanceof NagMenu){
					if(rtn == NagMenu.BUTTON_CONTINUE){
						levelFileName = ((NagMenu)nagMenu).getLevelToLoad();
						// Reset so the loading menu runs its full time before update() sets
						// isDone.
						loadingMenu.timer = 0;
						loading = true;
						nagging = false;
						nagMenu.dispose();
						nagRenderer.dispose();
						nagMenu = null;
						nagRenderer = null;
					}
					else if(rtn == NagMenu.BUTTON_ID_BUY_LEVEL_1 || rtn == NagMenu.BUTTON_ID_BUY_VIP){
						nagging = false;
						nagMenu.dispose();
						nagRenderer.dispose();
						nagMenu = null;
						nagRenderer = null;
						
						menu = new StoreMenu();
						renderer = new MenuRenderer(app, menu);
						
					}
				}
			}
			else {
				rtn = menu.screenTouchUp(x, y);
				if(menu instanceof MainMenu){
					if(rtn == MainMenu.START){
						// Stop the intro sound before leaving the main menu.
						if(((MainMenu)menu).introSound != null){
							((MainMenu)menu).introSound.stop();
						}
						// When files must be rechecked, the updating menu is shown while a thread
						// builds the WorldMenu; renderer is left unchanged here because update()
						// builds it once menuPopulated is set.
						if(Statics.recheckFiles == true){
							updating = true;
							((Updating)updatingMenu).showUpdatingMessage();
							updatingMenuRenderer.populateButtonGraphics(updatingMenu);
							
							Gdx.app.log("CR", "Starting the runnable");
							
							new Thread(new Runnable(){
								public void run(){
									menu = new WorldMenu("worlds");
									menuPopulated = true;
								}
							}).start();
						}
						else{
							// Otherwise build the world menu at once and start the looping menu
							// music if sounds are on.
							menu = new WorldMenu("worlds");
							renderer = new MenuRenderer(app, menu);
							if(menuMusic != null && Statics.sounds){
								menuMusic.play();
							}
						}
					}
					else if(rtn == MainMenu.S){
						// Ends the screen so callers see isEditor() return true.
						isDone = true;
						isEditor = true;
					}
					else if(rtn == MainMenu.FACEBOOK){
						if(((MainMenu)menu).introSound != null){
							((MainMenu)menu).introSound.stop();
						}
						Statics.PURCHASE_HANDLER.goToFacebook();
					}
					else if(rtn == MainMenu.HELP){
						// Help reuses the updating menu, reset to its first state and given a back
						// button.
						updating = true;
						((Updating)updatingMenu).reset();
						((Updating)updatingMenu).displayBackButton();
						updatingMenuRenderer.populateButtonGraphics(updatingMenu);
					}
					else if(rtn == MainMenu.MUSIC){
						// The sound setting is saved in its own preferences store, so it persists
						// across launches.
						Statics.sounds = !Statics.sounds;
						Preferences pref = Gdx.app.getPreferences("CritterRollers");
						pref.putBoolean("sounds", Statics.sounds);
						pref.flush();
						((MainMenu)menu).setupSoundButton(Statics.sounds);
					}
					else if(rtn == MainMenu.CRVIP){
						if(menu instanceof MainMenu){
							if(((MainMenu)menu).introSound != null){
								((MainMenu)menu).introSound.stop();
							}
						}
						menu = new StoreMenu();
						renderer = new MenuRenderer(app, menu);
					}
				}
				else if(menu instanceof StoreMenu){
					// BACK moves one level up in every menu below, matching the back key in
					// keyUp. Any other code from the store starts a purchase.
					if(rtn == Menu.BACK){
						// The store always returns to the top world list, whatever menu opened it.
						menu.dispose();
						menu = new WorldMenu("worlds");
						renderer = new MenuRenderer(app, menu);
					}
					else{
						((StoreMenu)menu).StartPurchaseProcess(rtn);
					}
				}
				else if(menu instanceof WorldMenu){
					// A return of 1 opens the store for the store panel, asks for confirmation on
					// other worlds, and does nothing for the freecritter panel.
					if(rtn == 1){
						if(menu.getSelectedButton().get_textureName().equals("storeworld")){
							menu = new StoreMenu();
							renderer = new MenuRenderer(app, menu);
						}
						else if(!menu.getSelectedButton().get_textureName().equals("freecritter_panel")){
							menu.displayConfirmation();
						}
					}
					// CONFIRM opens the selected button's file as the next menu down, world to
					// zone and zone to level.
					if(rtn == Menu.CONFIRM){
						String zone = menu.getSelectedButton().get_FileLocation();
						menu = new ZoneMenu(zone);
						renderer = new ZoneRenderer(app, menu);
					}
					// Stops the menu music when returning to the main menu.
					if(rtn == Menu.BACK){
						if(menuMusic != null && Statics.sounds){
							menuMusic.stop();
						}
						menu = new MainMenu();
						renderer = new MainMenuRenderer(app, menu);
					}
				}
				else if(menu instanceof ZoneMenu){
					if(rtn == 1){
						menu.displayConfirmation();
					}
					if(rtn == Menu.CONFIRM){
						String level = menu.getSelectedButton().get_FileLocation();
						menu = new LevelMenu(level);
						renderer = new LevelRenderer(app, menu);
					}
					else if(rtn == Menu.BACK){
						// getPreviousFile lets the back step reopen the parent list rather than
						// the top one.
						String prevFile = menu.getPreviousFile();
						menu = new WorldMenu(prevFile);
						renderer = new MenuRenderer(app, menu);
					}
					if(rtn == Menu.BUY){
						menu = new StoreMenu();
						renderer = new MenuRenderer(app, menu);
					}
				}
				else if(menu instanceof LevelMenu){
					// No timer reset is needed here, because update() holds loadingMenu.timer at 0
					// whenever loading is false.
					if(rtn == 1){
						if(menuMusic != null && Statics.sounds){
							menuMusic.stop();
						}
						levelFileName = menu.getSelectedButton().get_FileLocation();
						loading = true;
						
					}
					else if(rtn == Menu.BACK){
						String prevFile = menu.getPreviousFile();
						menu = new ZoneMenu(prevFile);
						renderer = new ZoneRenderer(app, menu);
					}
				}
			}
			
			return false;
		}

		// Drags reuse screenTouchDown so the menus follow the finger; this handler checks only the
		// updating flag.
		public boolean touchDragged(int x, int y, int pointer) {
			if(updating == true){
				updatingMenu.screenTouchDown(x, y);
			}
			else{
				menu.screenTouchDown(x, y);
			}
			return false;
		}

		public boolean touchDown(int x, int y, int pointer, int button) {
			if(updating == true){
				updatingMenu.screenTouchDown(x, y);
			}
			else if(nagging == true){
				nagMenu.screenTouchDown(x, y);
			}
			else{
				menu.screenTouchDown(x, y);
			}
			
			return false;
		}
		
		// The back key is ignored while updating. Otherwise it moves one level up, like the BACK
		// buttons, and on the main menu it disposes the pair and exits the application.
		public boolean keyUp(int keycode){
			if(updating == false){
				if(keycode == Keys.BACK){
					if(menu instanceof WorldMenu){
						if(menuMusic != null && Statics.sounds){
							menuMusic.stop();
						}
						menu = new MainMenu();
						renderer = new MainMenuRenderer(app, menu);
					}
					else if(menu instanceof ZoneMenu){
						String prevFile = menu.getPreviousFile();
						menu = new WorldMenu(prevFile);
						renderer = new MenuRenderer(app, menu);
					}
					else if(menu instanceof LevelMenu){
						String prevFile = menu.getPreviousFile();
						menu = new ZoneMenu(prevFile);
						renderer = new ZoneRenderer(app, menu);
					}
					else if(menu instanceof MainMenu){
						Statics.hasLoadedMenuItems = false;
						menu.dispose();
						renderer.dispose();
						menu = null;
						renderer = null;
						Gdx.app.exit();
					}
				}
			}
			return false;
		}
		
		public boolean keyTyped(char character) { return false; }
		public boolean keyDown(int keycode) { return false; }
		public boolean mouseMoved(int x, int y) { return false; }
		public boolean scrolled(int amount) { return false; }
	};
	
	Application app;
	Menu menu;
	MenuRenderer renderer;
	Menu loadingMenu;
	MenuRenderer loadingMenuRenderer;
	Menu updatingMenu;
	MenuRenderer updatingMenuRenderer;
	Menu nagMenu;
	MenuRenderer nagRenderer;
	
	/**
	 * If creating the music throws, menuMusic stays null, and every play, stop and dispose call in
	 * this class checks for that.
	 */
	public Menus(Application app) {
		this.app = app;
		Gdx.input.setInputProcessor(ip);
		menu = new MainMenu();
		renderer = new MainMenuRenderer(app, menu);
		loadingMenu = new Loading();
		loadingMenuRenderer = new MenuRenderer(app, loadingMenu);
		updatingMenu = new Updating();
		updatingMenuRenderer = new MenuRenderer(app, updatingMenu);
		loadedAssets = true;
		
		try{
			menuMusic = app.getAudio().newMusic(app.getFiles().getFileHandle("data/sounds/menu_music.ogg", Files.FileType.Internal));
			menuMusic.setLooping(true);
		}
		catch(Exception e){
			
		}
	}
	
	public boolean hasLoadedAssets(){
		return loadedAssets;
	}

	/**
	 * Advances only the active menus by the frame delta. Loading runs alongside the others, and
	 * its timer passing 2 sets isDone. The timers of the inactive loading and updating menus are
	 * held at 0, so each starts from zero when shown.
	 */
	public void update(Application app) {
		
		if(loadingMenu != null && loading){
			loadingMenu.update(app.getGraphics().getDeltaTime());
			loadingMenuRenderer.update(app.getGraphics().getDeltaTime(), loadingMenu);
			if(loadingMenu.timer > 2){
				isDone = true;
			}
		}
		else{
			loadingMenu.timer = 0;
		}
		
		if(nagging == true){
			nagMenu.update(app.getGraphics().getDeltaTime());
			nagRenderer.update(app.getGraphics().getDeltaTime(), nagMenu);
		}
		else if(updating == false && menu != null){
			menu.update(app.getGraphics().getDeltaTime());
			renderer.update(app.getGraphics().getDeltaTime(), menu);
		}
		
		if(updatingMenu != null && updating){
			updatingMenu.update(app.getGraphics().getDeltaTime());
			// Picks up the WorldMenu built on the background thread: it marks loading finished,
			// refreshes the updating buttons and creates the new menu's renderer on this thread.
			if(menuPopulated){
				((Updating)updatingMenu).finishedLoading();
				updatingMenuRenderer.populateButtonGraphics(updatingMenu);
				renderer = new MenuRenderer(app, menu);
				menuPopulated = false;
			}
			updatingMenuRenderer.update(app.getGraphics().getDeltaTime(), updatingMenu);
			
			
			
		}
		else{
			updatingMenu.timer = 0;
		}
		
		app.getInput();
				
	}

	/**
	 * Clears the screen and draws one menu, in priority order: loading, updating, nagging, then
	 * the current menu.
	 */
	public void render(Application app) {
		app.getGraphics().getGL10().glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		
		if(loading){
			loadingMenuRenderer.render(app, loadingMenu);
		}
		else if(updating == true){
			updatingMenuRenderer.render(app, updatingMenu);
		}
		else if(nagging == true){
			// While contAdded is set, the nag button graphics are rebuilt every frame.
			if(nagMenu instanceof NagMenu && ((NagMenu)nagMenu).contAdded){
				nagRenderer.populateButtonGraphics(nagMenu);
			}
			nagRenderer.render(app, nagMenu);
		}
		else{
			// Store images flagged for recheck are rebuilt once, then the shared flag is cleared.
			if(Statics.recheckStoreImages && (menu instanceof StoreMenu)){
				((StoreMenu)menu).setUpButtons();
				renderer.populateButtonGraphics(menu);
				Statics.recheckStoreImages = false;
			}
			// renderer is null after the back key on the main menu has disposed it.
			if(renderer != null){
				renderer.render(app, menu);
			}
		}
		
	}

	public boolean isDone() {
		return isDone;
	}

	/**
	 * Disposes the current menu and the reusable loading and updating pairs, plus the music if it
	 * loaded.
	 */
	public void dispose() {
		menu.dispose();
		renderer.dispose();
		loadingMenu.dispose();
		loadingMenuRenderer.dispose();
		updatingMenu.dispose();
		updatingMenuRenderer.dispose();
		if(menuMusic != null)
			menuMusic.dispose();
	}
	
	public boolean isEditor(){
		return isEditor;
	}
	
	public String selectedFileName(){
		return levelFileName;
	}

	/**
	 * Sets done, loading and updating together; called with false it returns to the plain menu and
	 * reinstalls ip.
	 */
	public void setIsDone(boolean done){
		isDone = done;
		loading = done;
		updating = done;
		Gdx.input.setInputProcessor(ip);
	}
	
	public int getFinalAction(){
		return -99;
	}
	
	/**
	 * NEXT tries the button after the selected one in the level menu, MENU rebuilds the level
	 * menu, and VIP opens the store. Both reload helpers act only when the current menu is a
	 * LevelMenu.
	 */
	public void setLastGameAction(int finalAction, Application app){
		if(finalAction == GameLoop.NEXT){
			
			MenuButton mb = menu.getButtonAt(menu.getSelectedButtonIndex()+1);
			if(mb != null && mb.get_action() < 0) mb = null; // level X's next is a medal, no level
			boolean levelX = false;
			// Worked cases: an unpurchased X level always goes to the store, even when unlocked,
			// while a purchased but locked one sets mb to null and falls through to reloadMenu.
			if(mb != null && mb.get_FileLocation().endsWith("X")){
				if(((LevelMenu)menu).isXunlocked() == false){
					mb = null;
				}
				levelX = true;
			}
			if(levelX == true && Statics.DB.checkPurchase() == false){
				reloadMenuToStore(app);
			}
			else if(noOfTimesLoaded >= 2 && mb != null && Statics.DB.checkPurchase() == false){
				noOfTimesLoaded = 0;
				String loadLevel = mb.get_FileLocation();
				displayNagScreen(app, loadLevel);
			}
			else if(mb != null){
				noOfTimesLoaded++;
				levelFileName = mb.get_FileLocation();
				loadingMenu.timer = 0;
				loading = true;
			}
			else{
				reloadMenu(app);
			}
			
		}
		else if(finalAction == GameLoop.MENU){
			reloadMenu(app);
		}
		else if(finalAction == GameLoop.VIP){
			reloadMenuToStore(app);
		}
	}
	
	/**
	 * Saves the level to load in a new nag menu so that its continue button can start that level.
	 */
	private void displayNagScreen(Application app, String loadLevel){
		nagging = true;
		nagMenu = new NagMenu();
		((NagMenu)nagMenu).setLevelToLoad(loadLevel);
		nagRenderer = new MenuRenderer(app, nagMenu);
	}
	
	/**
	 * Rebuilds the level list from currentWorld and restarts the menu music that was stopped when
	 * the level was picked.
	 */
	public void reloadMenu(Application app){
		if(menu instanceof LevelMenu){
			String level = ((LevelMenu)menu).currentWorld;
			this.menu = new LevelMenu(level);
			renderer = new LevelRenderer(app, menu);
			if(menuMusic != null && Statics.sounds){
				menuMusic.play();
			}
		}
	}
	
	public void reloadMenuToStore(Application app){
		if(menu instanceof LevelMenu){
			this.menu = new StoreMenu();
			renderer = new MenuRenderer(app, menu);
		}
	}

	/**
	 * The SimulationListener callbacks have empty bodies, so game events do nothing on the menu
	 * screen.
	 */
	public void cannonFire() {
	}


	public void jump() {
	}

	public void death() {
	}

	public void levelComplete() {
	}

	public void springBoing() {
	}

	public void stopDeath() {
	}

	public void stopLevelComplete() {
	}

	public void treatCollected() {
	}

	public void stopMusic() {
		
	}

	public void playMusic(Application app, String musicFile) {
		
	}
	
}
