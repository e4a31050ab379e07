/*
 * Draws every frame of the game and of the level editor with libGDX, and owns the textures, fonts,
 * sprite batches and immediate-mode renderer it draws with. The constructor loads the fixed
 * textures once. The first render call after construction or after dispose loads the level's
 * terrain textures and backdrop. Every call then draws, in order, a parallax backdrop, world
 * sprites under the simulation camera, terrain meshes with black outlines, foreground decals,
 * editor overlays and finally a HUD under a menu-sized camera. geometryNames and geometryTextures
 * are parallel lists matched by index, and a null geometryTextures marks the level textures as not
 * yet loaded. Outside the editor, most sprites and terrain lying outside a box around the player
 * are skipped.
 */
package com.bradenor.cannoncreatures.desktop;

import com.bradenor.cannoncreatures.desktop.simulation.Block;
import com.bradenor.cannoncreatures.desktop.simulation.Cannon;
import com.bradenor.cannoncreatures.desktop.simulation.Cloud;
import com.bradenor.cannoncreatures.desktop.simulation.Collectable;
import com.bradenor.cannoncreatures.desktop.simulation.Decal;
import com.bradenor.cannoncreatures.desktop.simulation.Enemy;
import com.bradenor.cannoncreatures.desktop.simulation.Geometry;
import com.bradenor.cannoncreatures.desktop.simulation.Goal;
import com.bradenor.cannoncreatures.desktop.simulation.Random;
import com.bradenor.cannoncreatures.desktop.simulation.Rectangle;
import com.bradenor.cannoncreatures.desktop.simulation.Simulation;
import com.bradenor.cannoncreatures.desktop.simulation.SimulationEditor;
import com.bradenor.cannoncreatures.desktop.simulation.Statics;
import com.bradenor.cannoncreatures.desktop.simulation.TriPoint;
import com.bradenor.cannoncreatures.menus.MenuCamera;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Files.FileType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.Texture.TextureWrap;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ImmediateModeRenderer10;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class Renderer {
	/**
	 * Number of points on the precomputed unit circle that fillCircle fills, so every circle it
	 * draws is a ten-sided polygon.
	 */
	static final int CIRCLE_VERTICES = 10;
	/**
	 * Holds x,y pairs filled once by the constructor: entries 2k and 2k+1 are point k at an angle
	 * of 36k degrees.
	 */
	float[] circleVerts = new float[CIRCLE_VERTICES * 2];
	private ImmediateModeRenderer10 renderer;
	private SpriteBatch spriteBatch;
	private SpriteBatch menuBatch;
	/**
	 * Half extents, in world units, of the culling box around the player: 18 each way in x and 12
	 * in y, so the box is 36 by 24.
	 */
	final int Y_VIEW_RANGE = 12;
	final int X_VIEW_RANGE = 18;
	/**
	 * Reused every frame instead of being reallocated; holds the culling box that terrain
	 * visibility rectangles are tested against.
	 */
	Rectangle viewRange;
	/**
	 * Built by LoadComplexMeshes, and only when this is null or empty, so later calls reuse the
	 * meshes already built.
	 */
	List<Mesh> textureMesh;
	/**
	 * Single Color reused by drawCannons, so drawing cannons allocates no new colour per frame.
	 */
	Color col;
	private String status = "what";
	public Texture animal, cannon, rotocannon, cannonContinue, ship, cannonAutoFire,
			goal, enemy, defaultTex,
			collectable, k, o, tapToRestart, cloud,
			dead, pauseButton, spring, gold, silver, bronze, platinum,
			smallbackground, smallbackgroundhills, editorMenu, crate, arrow, grid, defaultDecal;
	/**
	 * Parallel lists: the name at index i identifies the texture at index i. Lookups call indexOf
	 * on the names and then get on the textures, so the two lists must grow together.
	 */
	public List<String> geometryNames, decalNames;
	public List<Texture> geometryTextures, decalTextures;
	/**
	 * When true, render adds a white dot at the player's body and a magenta dot at each cannon.
	 */
	public boolean drawDebug = false;
	private boolean isEditor = false;
	/**
	 * Player position captured when it first drops below levelFloor. While these are set, the
	 * camera x and the hills offset stay frozen; both are cleared once the player is back above
	 * the floor.
	 */
	private Float fallenX = null, fallenY = null;
	/**
	 * Tint applied to every world sprite; it starts as white and is replaced by the level's
	 * textureColour on the first render.
	 */
	private Color globalCol = Color.WHITE;
	/**
	 * Line width used by renderRect for outlines; the constructor lowers it to 2 on screens 480
	 * pixels wide or less.
	 */
	private int LINE_WIDTH = 4;

	private BitmapFont font;
	private BitmapFont floraless;
	
	/**
	 * Shared by two passes in each frame: the backdrop, at zoom 0.62 centred on the backdrop
	 * texture, and the HUD, at zoom 1 centred on the menu size.
	 */
	public OrthographicCamera bgcam;
	/**
	 * Both are reused: the HUD rebuilds its text in sb after setLength(0) each frame, so it
	 * creates no new strings.
	 */
	NumberFormat numberformatter;
	private StringBuilder sb;

	public Renderer(Application app, Simulation simulation) {
		// Any exception during setup is printed and construction carries on, so fields assigned
		// after the failing step keep their default values.
		try {
  		// calculate unit circle for quick drawing of circle
  		float angle=0;
  		// 360 / 10 gives 36 degrees between points, so the loop writes points at 0, 36, ... 324
  		// degrees; fillCircle closes the shape back to point 0.
  		float angleInc = (360.0f / CIRCLE_VERTICES);
  		int i = 0, j = 0;
  		while (i < CIRCLE_VERTICES) {
  			float x = (float) Math.cos(Math.toRadians(angle));
  			float y = (float) Math.sin(Math.toRadians(angle));
  			circleVerts[j++] = x;
  			circleVerts[j++] = y;
  			angle += angleInc;
  			++i;
  		}
  
  		// renderer draws terrain meshes, outlines and dots. spriteBatch draws the world and the
  		// HUD. menuBatch keeps its default projection, so the editor menu and grid it draws use
  		// screen pixels.
  		renderer = new ImmediateModeRenderer10();
  		spriteBatch = new SpriteBatch();
  		menuBatch = new SpriteBatch();
  		
  		// Decided once for the object's lifetime. It turns off culling, changes which textures
  		// load and shifts the collectable counter in the HUD.
  		if (simulation instanceof SimulationEditor)
  		{
  			isEditor = true;
  		}
  
  		// The true argument builds mipmaps, which the MipMapLinearLinear minifying filter needs.
  		smallbackground = new Texture(Gdx.files.internal("data/smallbackground.png"), true);
  		smallbackground.setFilter(TextureFilter.MipMapLinearLinear, TextureFilter.Linear);
  		smallbackgroundhills = new Texture(Gdx.files.internal("data/smallbackgroundforeground.png"), true);
  		smallbackgroundhills.setFilter(TextureFilter.MipMapLinearLinear, TextureFilter.Linear);
  		// Horizontal repeat lets render draw the hills ten texture widths wide as one tiled strip;
  		// clamping in y keeps the single row from wrapping vertically.
  		smallbackgroundhills.setWrap(TextureWrap.Repeat, TextureWrap.ClampToEdge);
  
  		// Picks the player texture now; render calls this again on the first frame of a level,
  		// which disposes this one.
  		loadACritter(app);
  		loadGlobalTextures(app);
  
  		// The arrow is drawn by drawCannons and drawEnemies for selected objects, and the grid
  		// covers the whole screen while the paused editor menu is open.
  		if (isEditor) {
  			editorMenu = new Texture(Gdx.files.internal("data/editorscreen.png"));
  			arrow = new Texture(Gdx.files.internal("data/arrow.png"));
  			grid = new Texture(Gdx.files.internal("data/grid.png"));
  			grid.setWrap(TextureWrap.Repeat, TextureWrap.Repeat);
  		}
  		// Terrain with no texture name draws with this one, in play as in the editor.
  		defaultTex = new Texture(Gdx.files.internal("data/default.png"));
  
  		// In the editor every file in data/textures is loaded up front so the menu can offer all
  		// of them. That leaves geometryTextures non-null, so render's first-frame branch, which
  		// tests it for null, does not run for the editor.
  		if (isEditor) {
  			populateTextures(app);
  		}		
  		populateDecals(app);

  		// The black font is passed to the editor menu; floraless, in white, draws all the HUD
  		// text.
  		font = new BitmapFont(Gdx.files.internal("data/font10.fnt"), Gdx.files.internal("data/font10.png"), false);
  		font.setColor(Color.BLACK);
  		floraless = new BitmapFont(Gdx.files.internal("data/floraless.fnt"), Gdx.files.internal("data/floraless.png"), false);
  		floraless.setColor(Color.WHITE);
  		// Sized to the menu dimensions; render moves and rezooms it twice per frame, for the
  		// backdrop and then for the HUD.
  		bgcam = MenuCamera.createCamera(true, Statics.menuWidth, Statics.menuHeight);
  
  		// Two fixed decimals and at least one integer digit: 0.5 shows as "0.50" and 12.3456 as
  		// "12.35".
  		numberformatter = new DecimalFormat("#0.00");
  		sb = new StringBuilder();
  		
  		// The screen width is checked only here, so a later resize does not change the line width.
  		if (Gdx.app.getGraphics().getWidth() <= 480)
  			LINE_WIDTH = 2;
		}
		catch (Exception e) {e.printStackTrace();}
	}

	/**
	 * Loads the fixed sprite textures; most get mipmaps and trilinear minification, while
	 * defaultDecal and crate are loaded plain.
	 */
	private void loadGlobalTextures(Application app)
	{
		cannon = new Texture(Gdx.files.internal("data/cannon.png"), true);
		cannon.setFilter(TextureFilter.MipMapLinearLinear, TextureFilter.Linear);
		
		enemy = new Texture(Gdx.files.internal("data/enemy.png"), true);
		enemy.setFilter(TextureFilter.MipMapLinearLinear, TextureFilter.Linear);
		
		goal = new Texture(Gdx.files.internal("data/goal.png"), true);
		goal.setFilter(TextureFilter.MipMapLinearLinear, TextureFilter.Linear);
		
		cannonContinue = new Texture(Gdx.files.internal("data/continuecannon.png"), true);
		cannonContinue.setFilter(TextureFilter.MipMapLinearLinear, TextureFilter.Linear);
		
		cannonAutoFire = new Texture(Gdx.files.internal("data/autoCannon.png"), true);
		cannonAutoFire.setFilter(TextureFilter.MipMapLinearLinear, TextureFilter.Linear);
		
		collectable = new Texture(Gdx.files.internal("data/gingerbreadman.png"), true);
		collectable.setFilter(TextureFilter.MipMapLinearLinear, TextureFilter.Linear);
		
		spring = new Texture(Gdx.files.internal("data/spring.png"), true);
		spring.setFilter(TextureFilter.MipMapLinearLinear, TextureFilter.Linear);
		
		cloud = new Texture(Gdx.files.internal("data/cloud.png"), true);
		cloud.setFilter(TextureFilter.MipMapLinearLinear, TextureFilter.Linear);
		
		ship = new Texture(Gdx.files.internal("data/ship.png"), true);
		ship.setFilter(TextureFilter.MipMapLinearLinear, TextureFilter.Linear);
		
		defaultDecal = new Texture(Gdx.files.internal("data/decal.png"));
		
		dead = new Texture(Gdx.files.internal("data/dead.png"), true);
		dead.setFilter(TextureFilter.MipMapLinearLinear, TextureFilter.Linear);
		
		rotocannon = new Texture(Gdx.files.internal("data/rotocannon.png"), true);
		rotocannon.setFilter(TextureFilter.MipMapLinearLinear, TextureFilter.Linear);
		
		crate = new Texture(Gdx.files.internal("data/crate.png"));
		
		k = new Texture(Gdx.files.internal("data/k.png"), true);
		k.setFilter(TextureFilter.MipMapLinearLinear, TextureFilter.Linear);
		
		o = new Texture(Gdx.files.internal("data/o.png"), true);
		o.setFilter(TextureFilter.MipMapLinearLinear, TextureFilter.Linear);
		
		tapToRestart = new Texture(Gdx.files.internal("data/taptorestart.png"), true);
		tapToRestart.setFilter(TextureFilter.MipMapLinearLinear, TextureFilter.Linear);
		
		pauseButton = new Texture(Gdx.files.internal("data/pauseButton.png"), true);
		pauseButton.setFilter(TextureFilter.MipMapLinearLinear, TextureFilter.Linear);
		
		gold = new Texture(Gdx.files.internal("data/gold_small.png"), true);
		gold.setFilter(TextureFilter.MipMapLinearLinear, TextureFilter.Linear);
		silver = new Texture(Gdx.files.internal("data/silver_small.png"), true);
		silver.setFilter(TextureFilter.MipMapLinearLinear, TextureFilter.Linear);
		bronze = new Texture(Gdx.files.internal("data/bronze_small.png"), true);
		bronze.setFilter(TextureFilter.MipMapLinearLinear, TextureFilter.Linear);
		platinum = new Texture(Gdx.files.internal("data/platinum_small.png"), true);
		platinum.setFilter(TextureFilter.MipMapLinearLinear, TextureFilter.Linear);
	}
	/**
	 * Loads the player texture from data/<name>.png, with the name taken from getRandomCritter,
	 * and disposes the previous one first, so repeated level loads keep only one player texture
	 * alive.
	 */
	private void loadACritter(Application app) {
		// Loading a valid critter
		String critterName;
		Random.Next(1, Statics.NoOfCritters + 1);

		// animal is still null on the constructor's call, so only later calls have a texture to
		// dispose.
		if (animal != null) {
			animal.dispose();
		}

		critterName = Statics.DB.getRandomCritter();
		this.animal = new Texture(Gdx.files.internal("data/" + critterName + ".png"), true);
		this.animal.setFilter(TextureFilter.MipMapLinearLinear, TextureFilter.Linear);
	}

	/**
	 * Generates Meshes for the textured complex convex shapes.
	 * 
	 * @param simulation
	 */
	private void LoadComplexMeshes(Simulation simulation) {
		// Packs every geometry that shares a texture name into one static mesh, giving one mesh
		// per entry of geometryNames in the same order. The first pass counts vertices and the
		// second writes them, so both passes must cover the same geometries.
		if (textureMesh == null || textureMesh.size() <= 0) {
			textureMesh = new ArrayList<Mesh>();
			for (int k = 0; k < geometryNames.size(); k++) {
				Mesh mesh;
				// The sum of getNoOfPoints over matching geometries sizes the buffers; the second
				// pass writes one vertex per point of every TriPoint, so these two counts have to
				// agree.
				int points = 0;
				String tex = geometryNames.get(k);
				int i = 0;
				for (i = 0; i < simulation.level.geometry.size(); i++)
				{
					if (tex.equals(simulation.level.geometry.get(i).getTexture())) {
						points += simulation.level.geometry.get(i).getNoOfPoints();
					}
				}

				// A vertex is 3 position floats, 1 float of packed colour and 2 UV floats, which
				// makes 6; without textures the UVs are dropped, leaving 4.
				int fFloatCount = 6;
				if (Statics.showTexture) {
					mesh = new Mesh(true, points, points, new VertexAttribute(VertexAttributes.Usage.Position, 3, "a_position"), new VertexAttribute(Usage.ColorPacked, 4,
							"a_color"), new VertexAttribute(Usage.TextureCoordinates, 2, "a_texCoords"));
				}
				else {
					mesh = new Mesh(true, points, points, new VertexAttribute(VertexAttributes.Usage.Position, 3, "a_position"), new VertexAttribute(Usage.ColorPacked, 4,
							"a_color"));
					fFloatCount = 4;
				}
				float[] fFloats = new float[points * fFloatCount];
				// Index k is simply k, so the mesh draws its vertices in the order they were
				// written, taking each three as one triangle.
				short[] indicies = new short[points];

				// Scales the texture UV's
				int cnt = 0;
				int indc = 0;
				// UVs are (coordinate - 1000) * 0.3. A point at x = 1010 gets u = 3.0, so with
				// getTex's repeat wrap the texture tiles every 1 / 0.3, about 3.33 world units.
				int xx = 1000, yy = 1000;
				float scale = 0.3f;
				for (i = 0; i < simulation.level.geometry.size(); i++)
				{
					if (tex.equals(simulation.level.geometry.get(i).getTexture())) {
						List<TriPoint> tps = simulation.level.geometry.get(i).get_tripoints();

						for (int m = 0; m < tps.size(); m++) {
							List<Vector2> lst = tps.get(m).get_xyz_list();

							for (int j = 0; j < lst.size(); j++) {
								fFloats[cnt + 0] = lst.get(j).x;
								fFloats[cnt + 1] = lst.get(j).y;
								fFloats[cnt + 2] = 0;
								// Every vertex gets the same opaque white packed colour.
								fFloats[cnt + 3] = Color.toFloatBits(255, 255, 255, 255);
								if (Statics.showTexture) {
									fFloats[cnt + 4] = (lst.get(j).x - xx) * scale;
									fFloats[cnt + 5] = (lst.get(j).y - yy) * scale;
								}
								cnt += fFloatCount;

								indicies[indc] = (short) indc;
								indc++;
							}
						}
					}
				}
				mesh.setVertices(fFloats);
				mesh.setIndices(indicies);
				textureMesh.add(mesh);
			}
		}
	}

	/**
	 * Scans data/textures and loads each file through getTex. A file that throws
	 * GdxRuntimeException is skipped, and its name is added only after its texture has loaded,
	 * which keeps the two lists aligned.
	 */
	private void populateTextures(Application app) {
		geometryTextures = new ArrayList<Texture>();
		geometryNames = new ArrayList<String>();

		FileHandle handle = Gdx.files.getFileHandle("data/textures", FileType.Internal);

		FileHandle[] files = handle.list();

		for (FileHandle fileHandle : files) {
			try {
				geometryTextures.add(getTex(app, "textures", fileHandle.name()));
				geometryNames.add(fileHandle.name());
			}
			catch (GdxRuntimeException e) {
				continue;
			}
		}
	}
	/**
	 * Same scan for data/decals. The name is again added only after its texture, so decalNames and
	 * decalTextures stay index-aligned.
	 */
	private void populateDecals(Application app) {
		decalTextures = new ArrayList<Texture>();
		decalNames = new ArrayList<String>();

		FileHandle dhandle = Gdx.files.getFileHandle("data/decals", FileType.Internal);

		FileHandle[] dfiles = dhandle.list();

		for (FileHandle fileHandle : dfiles) {
			try {
				Texture tex = getTex(app, "decals", fileHandle.name());
				decalTextures.add(tex);
				decalNames.add(fileHandle.name());
			}
			catch (GdxRuntimeException e) {
			}
			// Reading glGetError clears OpenGL's error flag, so an error raised by a failed load
			// is not left pending for later GL calls.
			Gdx.gl10.glGetError();
		}
	}

	/**
	 * Loads data/<folder>/<name> without mipmaps and repeats it on both axes, so UVs outside 0..1
	 * tile the image.
	 */
	private Texture getTex(Application app, String folderName, String texName) {
		Texture newTex = new Texture(Gdx.files.internal("data/" + folderName + "/" + texName));
		newTex.setWrap(TextureWrap.Repeat, TextureWrap.Repeat);
		return newTex;
	}
	public void render(Application app, Simulation simulation) {
		// first frame of a level: load the level's textures
		if (geometryTextures == null) {
			// Each level gets a fresh player texture before its terrain textures are loaded.
			loadACritter(app);

			// Rebuilt from this level's geometry alone, so only the textures the level uses are
			// loaded.
			geometryTextures = new ArrayList<Texture>();
			geometryNames = new ArrayList<String>();
			for (int i = 0; i < simulation.level.geometry.size(); i++) {
				renderer.begin(GL10.GL_TEXTURE_2D);
				String tex = simulation.level.geometry.get(i).getTexture();
				// The contains check keeps one entry per name: five geometries sharing a texture
				// name load that texture once.
				if (!geometryNames.contains(tex) && !"".equals(tex)) {
					geometryTextures.add(getTex(app, "textures", tex));
					geometryNames.add(tex);
				}
			}
			// A background name such as "forest" loads data/forest.png and
			// data/forestforeground.png. Without one, the hills texture from the constructor is
			// kept. The textures replaced here are freed.
			smallbackground.dispose();
			if (simulation.level.background != null && !simulation.level.background.equals("")) {
				smallbackground = new Texture(Gdx.files.internal("data/" + simulation.level.background + ".png"));
				smallbackgroundhills.dispose();
				smallbackgroundhills = new Texture(Gdx.files.internal("data/" + simulation.level.background + "foreground.png"), true);
				smallbackgroundhills.setFilter(TextureFilter.MipMapLinearLinear, TextureFilter.Linear);
				smallbackgroundhills.setWrap(TextureWrap.Repeat, TextureWrap.ClampToEdge);
				Gdx.gl10.glGetError();
			}
			else {
				smallbackground = new Texture(Gdx.files.internal("data/industrialbg.png"));
			}
			Gdx.gl10.glGetError();
			// From here on, every world sprite is tinted by the level's colour.
			globalCol = simulation.level.textureColour;

			// The constructor normally loads decals already; this reloads them when the list is
			// empty, such as after dispose has cleared it.
			if (decalTextures == null || decalTextures.size() == 0) {
				populateDecals(app);
			}

			// geometryTextures is now non-null, so this branch stays skipped until dispose sets it
			// back to null.
			simulation.setIsLoaded();
		}

		// rendering background
		bgcam.position.set(smallbackground.getWidth() / 2, smallbackground.getHeight() / 2, 0);
		// Zoom below 1 shows only 62% of the menu-sized view, which enlarges the backdrop centred
		// on its middle.
		bgcam.zoom = 0.62f;
		bgcam.update();
		spriteBatch.setProjectionMatrix(bgcam.combined);
		spriteBatch.begin();
		spriteBatch.enableBlending();

		spriteBatch.draw(smallbackground, 0, 0, 0, 0, smallbackground.getWidth(), smallbackground.getHeight());

		// The hills strip is ten widths wide and starts five widths to the left. It shifts left by
		// twice the player x and down by half the player y: at x = 100 and y = 40 it moves 200
		// left and 20 down. Once fallen, the frozen values hold it still.
		if (fallenX != null)
			spriteBatch.draw(smallbackgroundhills, -(smallbackgroundhills.getWidth() * 5) - fallenX * 2, -fallenY / 2, smallbackgroundhills.getWidth() * 10,
					smallbackgroundhills.getHeight(), 0, 0, (smallbackgroundhills.getWidth() * 10), smallbackgroundhills.getHeight(), false, false);
		else
			spriteBatch.draw(smallbackgroundhills, -(smallbackgroundhills.getWidth() * 5) - simulation.player.getBody().getPosition().x * 2, -simulation.player.getBody()
					.getPosition().y / 2, smallbackgroundhills.getWidth() * 10, smallbackgroundhills.getHeight(), 0, 0, smallbackgroundhills.getWidth() * 10,
					smallbackgroundhills.getHeight(), false, false);

		spriteBatch.end();

		// rendering background ended

		if (simulation.followPlayer) {
			// Below levelFloor the first fall position is captured once, and the camera holds that
			// x at floor height. Back above the floor, both values are cleared and the camera
			// tracks the body again. When followPlayer is off, the camera uses the simulation's
			// scroll position.
			if (simulation.player.getBody().getPosition().y < simulation.level.levelFloor) {
				if (fallenX == null)
					fallenX = simulation.player.getBody().getPosition().x;
				if (fallenY == null)
					fallenY = simulation.player.getBody().getPosition().y;
				simulation.camera.position.set(fallenX, simulation.level.levelFloor, 0);
			}
			else {
				// The chained assignment clears both values; the check on fallenX alone is enough
				// because the two are always set and cleared together.
				if (fallenX != null)
					fallenX = fallenY = null;
				simulation.camera.position.set(simulation.player.getBody().getPosition().x, simulation.player.getBody().getPosition().y, 0);
			}
		}
		else
			simulation.camera.position.set(simulation.ScrollX, simulation.ScrollY, 0);

		// Camera zoom
		simulation.camera.zoom = simulation.cameraScale;

		// zoom is set first so that update folds it into the combined matrix used just below.
		simulation.camera.update();

		// Draw middle decals
		spriteBatch.setProjectionMatrix(simulation.camera.combined);
		// Inside one batch, later draws cover earlier ones, so decals are at the back and the ship
		// is on top.
		spriteBatch.begin();
		spriteBatch.enableBlending();
		drawDecals(simulation, simulation.level.decals);
		drawCollectables(simulation, simulation.isPaused);
		drawBlocks(simulation);
		drawAnimal(simulation);

		drawCannons(simulation);
		drawEnemies(simulation);
		drawGoal(simulation);
		drawShip(simulation);

		spriteBatch.end();

		// Translating by zero and rotating by zero degrees leave the matrix unchanged; the push is
		// paired with the pop after the editor overlays.
		GL10 gl = Gdx.graphics.getGL10();
		gl.glPushMatrix();
		gl.glTranslatef(0, 0, 0);
		gl.glRotatef((float) Math.toDegrees(0), 0, 0, 1);

		// After the player is dead and has fallen out, the culling box centres on the fall-out
		// point, otherwise on the body. The int cast truncates: a body at (50.7, 10) gives x = 32,
		// y = -2, and the box is 36 by 24.
		if (simulation.player.isDead() && simulation.player.hasFallenOut()) {
			if (viewRange == null)
				viewRange = new Rectangle();

			viewRange.x = (int) (simulation.player.fallOutPos().x - X_VIEW_RANGE);
			viewRange.y = (int) (simulation.player.fallOutPos().y - Y_VIEW_RANGE);
			viewRange.width = X_VIEW_RANGE * 2;
			viewRange.height = Y_VIEW_RANGE * 2;
		}
		else {
			if (viewRange == null)
				viewRange = new Rectangle();

			viewRange.x = (int) (simulation.player.getBody().getPosition().x - X_VIEW_RANGE);
			viewRange.y = (int) (simulation.player.getBody().getPosition().y - Y_VIEW_RANGE);
			viewRange.width = X_VIEW_RANGE * 2;
			viewRange.height = Y_VIEW_RANGE * 2;
		}

		// Draw terrain
		for (int i = 0; i < simulation.level.geometry.size(); i++) {
			// Geometry with no visibility rectangle is always drawn, and the editor draws every
			// geometry.
			Rectangle visibilityRect = simulation.level.geometry.get(i).get_visibilityRect();
			if (visibilityRect == null || visibilityRect.Intersects(viewRange) || isEditor) {
				renderer.begin(GL10.GL_TEXTURE_2D);

				String tex = simulation.level.geometry.get(i).getTexture();

				// When the name has no loaded texture, 256 is used as the texture size passed to
				// generateMeshes.
				int loc = geometryNames.indexOf(tex);
				int texSize = 256;
				if (loc >= 0) {
					texSize = geometryTextures.get(loc).getWidth();
				}

				simulation.level.geometry.get(i).generateMeshes(texSize);

				drawBodyMesh(simulation.level.geometry.get(i).get_meshes(), simulation.level.geometry.get(i));
				renderer.end();

				// Texturing is switched off before the outline so the lines are drawn in plain
				// colour.
				Gdx.gl10.glDisable(GL10.GL_TEXTURE_2D);

				renderer.begin(GL10.GL_LINES);
				// Passing true repeats the first point, which closes the outline.
				renderRect(gl, simulation.level.geometry.get(i).get_drawPoints(), true, GL10.GL_LINE_STRIP);
				renderer.end();
			}
		}

		// Begun here because fillCircle ends whatever batch is open and then begins a GL_LINES
		// one; the matching end follows the pop below.
		renderer.begin(GL10.GL_LINE_STRIP);
		// Draw the temporary terrain vertices and the entire arena
		if (simulation.tempTerrainVerts != null && simulation.tempTerrainVerts.size() > 0) {
			// A quarter of the camera scale keeps the editing dots about the same size on screen
			// as the zoom changes.
			float pointSize = (((SimulationEditor) simulation).cameraScale) / 4f;
			renderRect(gl, simulation.tempTerrainVerts, false);
			for (int i = 0; i < simulation.tempTerrainVerts.size(); i++) {
				float r = 1f, g = 0f, b = 0.5f;
				// The selected vertex is drawn red at twice the size and then halved back, so the
				// vertices after it use the base size again.
				if (i == simulation.selectedTempTerrainVerts) {
					pointSize *= 2;
					r = 1f;
					g = 0f;
					b = 0f;
				}
				Vector2 vertex = simulation.tempTerrainVerts.get(i);
				fillCircle(gl, vertex.x, vertex.y, pointSize, r, g, b);
				if (i == simulation.selectedTempTerrainVerts) {
					pointSize /= 2;
				}
			}
		}

		// Draw the foreground decals
		simulation.camera.zoom = simulation.cameraScale;
		simulation.camera.update();
		spriteBatch.setProjectionMatrix(simulation.camera.combined);
		spriteBatch.begin();
		spriteBatch.enableBlending();
		// Drawn after the terrain, so these decals cover it.
		drawDecals(simulation, simulation.level.decalForeground);
		// The batch colour persists after end, so it is reset to white before the HUD batch
		// begins.
		spriteBatch.setColor(1f, 1f, 1f, 1f);
		spriteBatch.end();

		if (simulation instanceof SimulationEditor) {
			if (((SimulationEditor) simulation).showTrail) {
				// Every recorded past position is drawn as a magenta dot of radius 0.6.
				for (Vector2 vc : simulation.playerPrevPositions) {
					fillCircle(gl, vc.x, vc.y, 0.6f, 1f, 0f, 1f);
				}
			}
		}

		if (drawDebug) {
			Body bdy = simulation.player.getBody();
			fillCircle(gl, bdy.getPosition().x, bdy.getPosition().y, 0.5f, 1f, 1f, 1f);
			for (Cannon cns : simulation.level.cannons) {
				fillCircle(gl, cns.getBody().getPosition().x, cns.getBody().getPosition().y, 0.2f, 1f, 0f, 1f);
			}
		}

		if (simulation instanceof SimulationEditor) {
			// Outlines a 33.4 by 22 world-unit rectangle centred on the player, built from the
			// half extents 16.7 and 11.
			Vector2 pos = simulation.player.getBody().getPosition();
			float width = 16.7f;
			float height = 11f;
			List<Vector2> areaOfEffect = new ArrayList<Vector2>();
			areaOfEffect.add(new Vector2(pos.x - width, pos.y - height));
			areaOfEffect.add(new Vector2(pos.x - width, pos.y + height));
			areaOfEffect.add(new Vector2(pos.x + width, pos.y + height));
			areaOfEffect.add(new Vector2(pos.x + width, pos.y - height));

			renderRect(gl, areaOfEffect, true);
		}

		gl.glPointSize(130000);
		gl.glPopMatrix();

		renderer.end();
		
		
		if (simulation instanceof SimulationEditor && simulation.isPaused) {
			menuBatch.begin();
			menuBatch.enableBlending();
			if (((SimulationEditor) simulation).showGrid) {
				// The source region matches the screen size, so with repeat wrap the grid tiles at
				// its native pixel size across the whole screen.
				menuBatch.draw(grid, 0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), 0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), false, false);
			}
			((SimulationEditor) simulation).menu.setTextureIcons(geometryTextures);
			((SimulationEditor) simulation).menu.setEditorMenu(editorMenu);
			
			// In decal texture mode the menu lists decals; in every other mode it lists geometry
			// textures.
			if (((SimulationEditor) simulation).editorScreen == SimulationEditor.Mode.DECAL_TEXTURE)
				((SimulationEditor) simulation).menu.render(simulation, menuBatch, font, decalTextures, decalNames);
			else
				((SimulationEditor) simulation).menu.render(simulation, menuBatch, font, geometryTextures, geometryNames);
			menuBatch.end();
		}

		// Draw HUD and Time
		bgcam.position.set(Statics.menuWidth / 2, Statics.menuHeight / 2, 0);
		// The HUD camera centred on the menu size at zoom 1 makes HUD positions menu units, with
		// (0, 0) at the bottom left.
		bgcam.zoom = 1f;
		bgcam.update();
		spriteBatch.setProjectionMatrix(bgcam.combined);
		spriteBatch.begin();
		spriteBatch.enableBlending();

		sb.setLength(0);
		sb.append("Time: ");
		sb.append(numberformatter.format(simulation.deltaTimer));
		floraless.setScale(.78f);
		floraless.draw(spriteBatch, sb, 20, 40);
		
		sb.setLength(0);
		// The count adds committed and temporary collectables: 3 committed and 1 temporary out of
		// 10 reads "4\10".
		StringUtils.append(sb, simulation.getComittedCollectables().size() + simulation.getTempCollectables().size());
		sb.append("\\");
		StringUtils.append(sb, simulation.level.collectables.size());
		// The editor draws the counter 80 units further left than in play.
		if (isEditor)
			floraless.draw(spriteBatch, sb, 640, 460);
		else
			floraless.draw(spriteBatch, sb, 720, 460);
		
		// Placed 16 units in from the left and from the top of a 480-high HUD; for a 64-wide
		// texture, y is 480 - 64 - 16 = 400.
		spriteBatch.draw(pauseButton, 16, 480 - pauseButton.getWidth() - 16, 0, 0, pauseButton.getWidth(), pauseButton.getHeight());

		// Draw death background
		if (simulation.player.isDead() && simulation.deadTimer > 0) {
			// deadTimer is used directly as alpha, so the overlay fades with it. It is drawn at
			// twice the screen size, and the colour is reset to white afterwards so later HUD
			// draws are not faded.
			Color col = new Color(1, 1, 1, simulation.deadTimer);
			spriteBatch.setColor(col);
			spriteBatch.draw(dead, 0, 0, Gdx.graphics.getWidth() * 2, Gdx.graphics.getHeight() * 2, 0, 0, dead.getWidth(), dead.getHeight(), false, false);
			spriteBatch.setColor(Color.WHITE);
		}
		// Draw K
		if (simulation.player.isDead() && simulation.getDeathTime() > 0.2) {
			// Two textures appear in turn after death: this one once getDeathTime exceeds 0.2, the
			// next once it exceeds 0.3.
			spriteBatch.draw(k, 250, 208, k.getWidth(), k.getHeight(), 0, 0, k.getWidth(), k.getHeight(), false, false);
		}
		// Draw O
		if (simulation.player.isDead() && simulation.getDeathTime() > 0.3) {
			spriteBatch.draw(o, 430, 208, o.getWidth(), o.getHeight(), 0, 0, o.getWidth(), o.getHeight(), false, false);
		}

		//Draw the level finish score hud
		if (simulation.isInStartShip() && !isEditor) {
			String mdl = simulation.getLevelInfo().get_medal(); // "none" before a first finish
			float xx = 640, yy = 350; 
			// Each medal name is compared exactly, so a name other than the four listed draws no
			// medal.
			if (mdl.equals("platinum"))
				spriteBatch.draw(platinum, xx, yy);
			if (mdl.equals("gold"))
				spriteBatch.draw(gold, xx, yy);
			if (mdl.equals("silver"))
				spriteBatch.draw(silver, xx, yy);
			if (mdl.equals("bronze"))
				spriteBatch.draw(bronze, xx, yy);
			
			floraless.draw(spriteBatch, "BEST: ", 530, 400);
			// Draws a 32 by 32 region from the top left of the collectable sheet as the icon next
			// to the best count.
			spriteBatch.draw(collectable, 545, 310, 0, 0, 32, 32, 1, 1, 0, 0, 0, 32, 32, false, false);
			sb.setLength(0);
			StringUtils.append(sb, simulation.getLevelInfo().get_bestTreats());
			sb.append("/");
			StringUtils.append(sb, simulation.getLevelInfo().get_totaltreats());
			floraless.draw(spriteBatch, sb, 600, 340);
			
			spriteBatch.draw(gold, 530, 150);
			sb.setLength(0);
			// Float.toString prints the threshold in full, for example 25.0 rather than 25.
			sb.append(Float.toString(simulation.level.goldBelow));
			floraless.draw(spriteBatch, sb, 600, 200);
			
			spriteBatch.draw(silver, 530, 56);
			sb.setLength(0);
			sb.append(Float.toString(simulation.level.silverBelow));
			floraless.draw(spriteBatch, sb, 600, 120);			
		}
		
		// taptorestart
		if (simulation.player.isDead() && simulation.getDeathTime() > 2) {
			// Appears once the death time exceeds 2, after both earlier death images.
			spriteBatch.draw(tapToRestart, 260, -80, tapToRestart.getWidth(), tapToRestart.getHeight(), 0, 0, tapToRestart.getWidth(), tapToRestart.getHeight(), false, false);
		}

		spriteBatch.end();
	}

	/**
	 * Binds the geometry texture at textureNo. It falls back to defaultTex when the index is
	 * negative or the lookup throws a NullPointerException, then draws every vertex of the mesh as
	 * triangles.
	 */
	private void drawBodyMesh(Mesh mesh, int textureNo) {
		Gdx.graphics.getGL10().glEnable(GL10.GL_TEXTURE_2D);

		boolean loadDefault = false;
		int loc = textureNo;
		if (loc > -1)
		{
			try {
				geometryTextures.get(loc).bind();
			}
			catch (NullPointerException e) {
				loadDefault = true;
			}
		}
		else
			loadDefault = true;

		if (loadDefault) {
			defaultTex.bind();
		}

		mesh.render(GL10.GL_TRIANGLES, 0, mesh.getNumVertices());
	}

	private void drawBodyMeshBROKEN(List<TriPoint> get_tripoints) {
		int points = get_tripoints.size() * 3;
		Mesh mesh = new Mesh(true, points, points, new VertexAttribute(VertexAttributes.Usage.Position, points, "a_position"));

		int cnt = 0, iCnt = 0;
		float[] fFloats = new float[points * 3];
		short[] indicies = new short[points];
		for (int i = 0; i < get_tripoints.size(); i++) {
			List<Vector2> lst = get_tripoints.get(i).get_xyz_list();

			for (int j = 0; j < lst.size(); j++) {
				fFloats[cnt + 0] = lst.get(j).x;
				fFloats[cnt + 1] = lst.get(j).y;
				fFloats[cnt + 2] = 0;
				cnt += 3;

				indicies[iCnt] = (short) iCnt;
				iCnt++;
			}
		}

		mesh.setVertices(fFloats);
		mesh.setIndices(indicies);

		mesh.render(GL10.GL_TRIANGLES, 0, points);
	}

	/**
	 * Draws each prebuilt mesh of one geometry, looking up its texture by name. An unknown name,
	 * or a NullPointerException during the lookup, binds defaultTex instead.
	 */
	private void drawBodyMesh(List<Mesh> meshes, Geometry geometry) {
		for (int i = 0; i < meshes.size(); i++) {
			Mesh mesh = meshes.get(i);

			// Texturing is re-enabled for every mesh because render switches it off after each
			// geometry to draw the outline.
			Gdx.graphics.getGL10().glEnable(GL10.GL_TEXTURE_2D);

			boolean loadDefault = false;
			try {
				int loc = geometryNames.indexOf(geometry.getTexture());
				if (loc > -1)
					geometryTextures.get(loc).bind();
				else
					loadDefault = true;
			}
			catch (NullPointerException e) {
				loadDefault = true;
			}

			if (loadDefault) {
				defaultTex.bind();
			}

			mesh.render(GL10.GL_TRIANGLES, 0, mesh.getNumVertices());
		}
	}

	private void drawBodyMesh(GL10 gl, List<Vector2> get_drawPoints) {
		int points = get_drawPoints.size();
		Mesh mesh = new Mesh(true, points, points, new VertexAttribute(VertexAttributes.Usage.Position, points, "a_position"));

		float[] fFloats = new float[get_drawPoints.size() * 3];
		short[] indicies = new short[get_drawPoints.size()];
		int cnt = 0;
		for (int i = 0; i < get_drawPoints.size(); i++) {

			fFloats[cnt + 0] = get_drawPoints.get(i).x;
			fFloats[cnt + 1] = get_drawPoints.get(i).y;
			fFloats[cnt + 2] = 0;
			cnt += 3;

			indicies[i] = (short) i;
		}
		mesh.setVertices(fFloats);
		mesh.setIndices(indicies);

		mesh.render(GL10.GL_TRIANGLES, 0, points);
	}

	private void drawAnimal(Simulation simulation) {
		// draw animal; the texture is a sheet of 64x64 frames
		int frameWidth = 64, frameHeight = 64;
		// The player texture is assigned lazily, on the first frame the player has none.
		if (simulation.player.getSprite().getTexture() == null)
			simulation.player.setTexture(animal);
		Sprite ps = simulation.player.getSprite();
		Body bdy = simulation.player.getBody();
		// 40 pixels per world unit: a 64-pixel sprite is 1.6 units across.
		float scale = 40.0f;
		float width = ps.getWidth() / scale;
		float height = ps.getHeight() / scale;

		// The sheet holds 64 by 64 frames. Dead uses row 1, blinking uses column 1, and any other
		// state uses frame (0, 0); the source offset is frame index times 64.
		int framex = 0;
		int framey = 0;
		if (simulation.player.isDead())
			framey = 1;
		else if (simulation.player.blink)
			framex = 1;

		spriteBatch.setColor(globalCol);
		// The body angle in radians becomes degrees and is then halved before truncation: pi/2
		// gives 90 degrees, drawn as 45.
		spriteBatch.draw(ps.getTexture(), bdy.getPosition().x - width / 2, bdy.getPosition().y - height / 2, width / 2, height / 2, width, height, ps.getScaleX(),
				ps.getScaleY(), (int) (bdy.getAngle() * 57.29577951308232 / 2.0), framex * frameWidth, framey * frameHeight, frameWidth, frameHeight, false, false);
	}

	/**
	 * Draws each cannon inside the culling box, or every cannon in the editor, together with its
	 * editor arrows and smoke clouds.
	 */
	private void drawCannons(Simulation simulation) {
		for (int j = 0; j < simulation.level.cannons.size(); j++) {
			Cannon cns = simulation.level.cannons.get(j);
			Body bdy = cns.getBody();

			// && binds tighter than ||, so isEditor alone is enough to draw a cannon wherever it
			// is.
			if (bdy.getPosition().x > simulation.player.getBody().getPosition().x - X_VIEW_RANGE && bdy.getPosition().x < simulation.player.getBody().getPosition().x + X_VIEW_RANGE
					&& bdy.getPosition().y > simulation.player.getBody().getPosition().y - Y_VIEW_RANGE
					&& bdy.getPosition().y < simulation.player.getBody().getPosition().y + Y_VIEW_RANGE || isEditor) {
				if (cns.getSprite().getTexture() == null)
					cns.setTexture(cannon);

				// These checks run in order and a later match overwrites an earlier one: a
				// rotating spring cannon ends up with the spring texture. Comparing with the
				// current texture first avoids resetting it every frame.
				if (cns.getRotationDirection() != 0 && cns.getSprite().getTexture() != this.rotocannon)
					cns.setTexture(rotocannon);
				if (cns.getIsContinue() && cns.getSprite().getTexture() != this.cannonContinue)
					cns.setTexture(cannonContinue);
				if (cns.getIsAutoFire() && cns.getSprite().getTexture() != this.cannonAutoFire)
					cns.setTexture(cannonAutoFire);
				if (cns.getIsSpring() && cns.getSprite().getTexture() != this.spring)
					cns.setTexture(spring);

				Sprite ps = cns.getSprite();
				// 30 pixels per world unit: a 64-pixel sprite spans about 2.13 units.
				float scale = 30.0f;
				float width = ps.getWidth() / scale;
				float height = ps.getHeight() / scale;

				// a single reused color instance
				if (col == null)
					col = new Color(globalCol.r, globalCol.g, globalCol.b, globalCol.a);
				// Reset to the level tint before each cannon, because selection and clouds change
				// it.
				col.set(globalCol.r, globalCol.g, globalCol.b, globalCol.a);

				int i;
				// A selected cannon is tinted blue and shows one arrow per rotation step up to its
				// reverse point; when that count is 0, five red arrows are drawn instead.
				if (cns.selected) {
					col.set(Color.BLUE);

					// A 128 by 8 pixel arrow is about 4.27 by 0.27 units, with its origin at the
					// middle of the left edge so it pivots on the cannon centre.
					float awidth = 128.0f / scale;
					float aheight = 8.0f / scale;
					float currentRotation = cns.getInitialRotation();
					int arrowCount = cns.getReverseInXSteps();
					Color arrCol = Color.BLUE;
					if (arrowCount == 0) {
						arrowCount = 5;
						arrCol = Color.RED;
					}
					spriteBatch.setColor(arrCol);
					for (i = 0; i < arrowCount; i++) {
						spriteBatch.draw(arrow, bdy.getPosition().x, bdy.getPosition().y - aheight / 2, 0, aheight / 2, awidth, aheight, ps.getScaleX(), ps.getScaleY(),
								currentRotation, 0, 0, 128, 8, false, false);
						// Each arrow turns a further step times direction: start 0, step 15,
						// direction 1 gives arrows at 0, 15, 30, and so on.
						currentRotation += cns.getRotationStep() * cns.getInitialRotationDirection();
					}

					// A movable cannon shows its travel as two arrows of length moveDistance from
					// its start: a pale one pointing backwards at direction + 180 and a green one
					// pointing forwards.
					if (cns.getCanMove()) {
						spriteBatch.setColor(new Color(0.8f, 1f, 0.8f, 1f));
						spriteBatch.draw(arrow, cns.getInitialPosition().x, cns.getInitialPosition().y - aheight / 2, 0, aheight / 2, cns.getMoveDistance(), aheight,
								ps.getScaleX(), ps.getScaleY(), cns.getMoveDirection() + 180, 0, 0, 128, 8, false, false);
						spriteBatch.setColor(Color.GREEN);
						spriteBatch.draw(arrow, cns.getInitialPosition().x, cns.getInitialPosition().y - aheight / 2, 0, aheight / 2, cns.getMoveDistance(), aheight,
								ps.getScaleX(), ps.getScaleY(), cns.getMoveDirection(), 0, 0, 128, 8, false, false);
					}
				}
				spriteBatch.setColor(col);
				spriteBatch.draw(ps.getTexture(), bdy.getPosition().x - width / 2, bdy.getPosition().y - height / 2, width / 2, height / 2, width, height,
						ps.getScaleX(), ps.getScaleY(), ps.getRotation(), 0, 0, (int) ps.getWidth(), (int) ps.getHeight(), false, false);

				// Smoke clouds are drawn only on screens wider than 480 pixels, each white with
				// its own alpha from a 64 by 64 source region.
				if (Gdx.graphics.getWidth() > 480) {
					// Draw smoke clouds
					for (i = 0; i < cns.clouds.size(); i++) {
						Cloud cld = cns.clouds.get(i);

						float width1 = cloud.getWidth() / scale;
						float height1 = cloud.getHeight() / scale;
						col.set(1f, 1f, 1f, cld.getAlpha());
						spriteBatch.setColor(col);
						spriteBatch.draw(cloud, cld.getX() - width1 / 2, cld.getY() - height1 / 2, width1 / 2, height1 / 2, width1, height1, cld.getScaleX(),
								cld.getScaleY(), cld.getRotation(), 0, 0, 64, 64, false, false);
					}
				}

				// Resetting color no matter what
				col.set(globalCol.r, globalCol.g, globalCol.b, globalCol.a);
			}
		}
	}

	/**
	 * draws decals
	 * @param simulation - contains level information of the decals
	 * @param decals - either foreground or middle decals.
	 */
	private void drawDecals(Simulation simulation, List<Decal> decals) {
		// Resolves each decal's texture once, then draws it when its extent reaches into the
		// culling box, or always in the editor.
		for (int i = 0; i < decals.size(); i++) {
			Decal dcl = decals.get(i);
			// The lookup runs only while the sprite has no texture; a name missing from decalNames
			// falls back to defaultDecal.
			if (dcl.getSprite().getTexture() == null) { // Get the decal
				int loc = decalNames.indexOf(dcl.getTextureName());
				Texture tex = defaultDecal;
				if (loc > -1)// if not default
					tex = decalTextures.get(loc);

				dcl.setTexture(tex);
			}
			Body bdy = dcl.getBody();

			// Dividing 30 by the decal's scale enlarges it: a decal of scale 2 uses 15 pixels per
			// unit, so it is drawn twice as big.
			float scale = 30.0f / dcl.getScale();
			// The test widens the culling box by the decal's full width and height, so a large
			// decal partly in view is still drawn.
			if (bdy.getPosition().x + dcl.getSprite().getWidth() / scale > simulation.player.getBody().getPosition().x - X_VIEW_RANGE
					&& bdy.getPosition().x - dcl.getSprite().getWidth() / scale < simulation.player.getBody().getPosition().x + X_VIEW_RANGE
					&& bdy.getPosition().y + dcl.getSprite().getHeight() / scale > simulation.player.getBody().getPosition().y - Y_VIEW_RANGE
					&& bdy.getPosition().y - dcl.getSprite().getHeight() / scale < simulation.player.getBody().getPosition().y + Y_VIEW_RANGE || isEditor) {
				
				Sprite ps = dcl.getSprite();

				float width = ps.getWidth() / scale;
				float height = ps.getHeight() / scale;

				Color col = globalCol;
				// Selected decals are tinted blue; the others use the level tint.
				if (dcl.selected) {
					col = Color.BLUE;
				}
				spriteBatch.setColor(col);

				spriteBatch.draw(ps.getTexture(), bdy.getPosition().x - width / 2, bdy.getPosition().y - height / 2, width / 2, height / 2, width, height, ps.getScaleX(),
						ps.getScaleY(), ps.getRotation(), 0, 0, (int) ps.getWidth(), (int) ps.getHeight(), false, false);
			}
		}
	}
	/**
	 * Draws each collectable inside the culling box, taking its frame from a sheet of 32 by 32
	 * treats.
	 */
	private void drawCollectables(Simulation simulation, boolean isPaused) {

		for (int j = 0; j < simulation.level.collectables.size(); j++) {
			Collectable cbl = simulation.level.collectables.get(j);
			Body bdy = cbl.getBody();

			if (bdy.getPosition().x > simulation.player.getBody().getPosition().x - X_VIEW_RANGE && bdy.getPosition().x < simulation.player.getBody().getPosition().x + X_VIEW_RANGE
					&& bdy.getPosition().y > simulation.player.getBody().getPosition().y - Y_VIEW_RANGE
					&& bdy.getPosition().y < simulation.player.getBody().getPosition().y + Y_VIEW_RANGE || isEditor) {
				Sprite ps = cbl.getSprite();

				// A fixed 32 pixels at 30 per unit gives about 1.07 units, whatever the sprite's
				// own size is.
				int treatSize = 32;
				float scale = 30f;
				float width = treatSize / scale;
				float height = treatSize / scale;

				Color col = globalCol;
				if (cbl.selected) {
					col = Color.BLUE;
				}

				// Collected items are hidden, except in a paused editor, where every item is shown
				// so it can be edited.
				if (!cbl.isCollected() || ((simulation instanceof SimulationEditor) && isPaused)) {
					// frame index in a sheet of 4 treats per row
					int i = cbl.getTexture();

					spriteBatch.setColor(col);
					// The frame index picks column i % 4 and row i / 4: index 6 reads from pixel
					// offset (64, 32).
					spriteBatch.draw(collectable, bdy.getPosition().x - width / 2, bdy.getPosition().y - height / 2, width / 2, height / 2, width, height, ps.getScaleX(),
							ps.getScaleY(), ps.getRotation(), treatSize * (i % 4), treatSize * (i / 4), treatSize, treatSize, false, false);
				}
			}
		}
	}

	/**
	 * Draws each crate at its body position, then in the editor overlays the selected block in
	 * blue.
	 */
	private void drawBlocks(Simulation simulation) {
		for (int i = 0; i < simulation.level.blocks.size(); i++) {
			Block blk = simulation.level.blocks.get(i);
			Body bdy = blk.getBody();
			// The final clause groups as isEditor && bdy != null, so the editor draws every block
			// with a body regardless of distance.
			if (bdy.getPosition().x > simulation.player.getBody().getPosition().x - X_VIEW_RANGE && bdy.getPosition().x < simulation.player.getBody().getPosition().x + X_VIEW_RANGE
					&& bdy.getPosition().y > simulation.player.getBody().getPosition().y - Y_VIEW_RANGE
					&& bdy.getPosition().y < simulation.player.getBody().getPosition().y + Y_VIEW_RANGE || isEditor && bdy != null) {
				
				Color col = globalCol;
				float width = blk.getWidth(), height = blk.getHeight();
				
				spriteBatch.setColor(col);
				// Block width and height are used directly as world units. The rotation adds the
				// body angle and the initial rotation, each converted to degrees and truncated
				// separately.
				spriteBatch.draw(crate, bdy.getPosition().x - width / 2, bdy.getPosition().y - height / 2, width / 2, height / 2, width, height, 1, 1, (int) ((bdy
						.getAngle() * 57.29577951308232)) + (int) (blk.getInitialRotation() * 57.29577951308232), 0, 0, crate.getWidth(), crate.getHeight(), false, false);
			}
		}
		
		//Editor only, render block editor
		if (isEditor && ((SimulationEditor) simulation).selectedBlock != null) {
			// The selected block is drawn blue at its initial position, on top of the crates drawn
			// above.
			float width = ((SimulationEditor) simulation).selectedBlock.getWidth(), height = ((SimulationEditor) simulation).selectedBlock.getHeight();
			Vector3 pos = ((SimulationEditor) simulation).selectedBlock.getInitialPosition();
			int rot = (int) ((SimulationEditor) simulation).selectedBlock.getInitialRotation();
			
			spriteBatch.setColor(Color.BLUE);
			spriteBatch.draw(crate, pos.x - width / 2, pos.y - height / 2, width / 2, height / 2, width, height, 1, 1, rot, 0, 0, crate.getWidth(), crate.getHeight(), false, false);
		}
	}

	/**
	 * Draws enemies the same way as cannons: culled outside the box except in the editor, and
	 * drawn with rotation and travel arrows when selected.
	 */
	private void drawEnemies(Simulation simulation) {
		for (int j = 0; j < simulation.level.enemies.size(); j++) {
			Enemy ens = simulation.level.enemies.get(j);
			Body bdy = ens.getBody();
			// As in drawCannons, isEditor on its own makes every enemy visible.
			if (bdy.getPosition().x > simulation.player.getBody().getPosition().x - X_VIEW_RANGE && bdy.getPosition().x < simulation.player.getBody().getPosition().x + X_VIEW_RANGE
					&& bdy.getPosition().y > simulation.player.getBody().getPosition().y - Y_VIEW_RANGE
					&& bdy.getPosition().y < simulation.player.getBody().getPosition().y + Y_VIEW_RANGE || isEditor) {
				if (ens.getSprite().getTexture() == null)
					ens.setTexture(enemy);

				// draw enemy
				Sprite ps = ens.getSprite();
				float scale = 30.0f;
				float width = ps.getWidth() / scale;
				float height = ps.getHeight() / scale;

				Color col = globalCol;
				if (ens.selected) {
					col = Color.BLUE;

					// As with cannons, the arrow count is the reverse step count, and 0 is drawn
					// as five red arrows.
					float awidth = 128.0f / scale;
					float aheight = 8.0f / scale;
					float currentRotation = ens.getInitialRotation();
					int arrowCount = ens.getReverseInXSteps();
					Color arrCol = Color.BLUE;
					if (arrowCount == 0) {
						arrowCount = 5;
						arrCol = Color.RED;
					}
					for (int i = 0; i < arrowCount; i++) {
						spriteBatch.setColor(arrCol);
						spriteBatch.draw(arrow, bdy.getPosition().x, bdy.getPosition().y - aheight / 2, 0, aheight / 2, awidth, aheight, ps.getScaleX(), ps.getScaleY(),
								currentRotation, 0, 0, 128, 8, false, false);
						currentRotation += ens.getRotationStep() * ens.getInitialRotationDirection();

					}

					if (ens.getCanMove()) {
						spriteBatch.setColor(new Color(0.8f, 1f, 0.8f, 1f));
						spriteBatch.draw(arrow, ens.getInitialPosition().x, ens.getInitialPosition().y - aheight / 2, 0, aheight / 2, ens.getMoveDistance(), aheight,
								ps.getScaleX(), ps.getScaleY(), ens.getMoveDirection() + 180, 0, 0, 128, 8, false, false);
						spriteBatch.setColor(Color.GREEN);
						spriteBatch.draw(arrow, ens.getInitialPosition().x, ens.getInitialPosition().y - aheight / 2, 0, aheight / 2, ens.getMoveDistance(), aheight,
								ps.getScaleX(), ps.getScaleY(), ens.getMoveDirection(), 0, 0, 128, 8, false, false);
					}
				}
				spriteBatch.setColor(col);
				spriteBatch.draw(ps.getTexture(), bdy.getPosition().x - width / 2, bdy.getPosition().y - height / 2, width / 2, height / 2, width, height, ps.getScaleX(),
						ps.getScaleY(), ps.getRotation(), 0, 0, (int) ps.getWidth(), (int) ps.getHeight(), false, false);

			}
		}
	}

	/**
	 * The goal is drawn every frame without culling, and its texture is assigned lazily on the
	 * first frame.
	 */
	private void drawGoal(Simulation simulation) {
		Goal cns = simulation.goal;
		if (cns.getSprite().getTexture() == null)
			cns.setTexture(goal);

		// draw goal
		Sprite ps = cns.getSprite();
		Body bdy = cns.getBody();
		float scale = 30.0f;
		float width = ps.getWidth() / scale;
		float height = ps.getHeight() / scale;

		Color col = globalCol;
		spriteBatch.setColor(col);
		spriteBatch.draw(ps.getTexture(), bdy.getPosition().x - width / 2, bdy.getPosition().y - height / 2, width / 2, height / 2, width, height, ps.getScaleX(),
				ps.getScaleY(), ps.getRotation(), 0, 0, (int) ps.getWidth(), (int) ps.getHeight(), false, false);
	}

	/**
	 * Draws the ship texture, unrotated, at the level's player start position at 30 pixels per
	 * unit, with no culling.
	 */
	private void drawShip(Simulation simulation) {
		float scale = 30.0f;
		float width = ship.getWidth() / scale;
		float height = ship.getHeight() / scale;

		Color col = globalCol;
		spriteBatch.setColor(col);
		spriteBatch.draw(ship, simulation.level.playerStartPos.x - width / 2, simulation.level.playerStartPos.y - height / 2, width / 2, height / 2, width,
				height, 1, 1, 0, 0, 0, ship.getWidth(), ship.getHeight(), false, false);
	}

	// draws a circle given a center point, radius, and color
	public void fillCircle(GL10 gl, float cx, float cy, float radius, float r, float g, float b) {
		// Ends whatever batch the caller had begun, draws the circle as a triangle fan, then
		// begins a GL_LINES batch, so the caller continues in GL_LINES whatever mode it began
		// with.
		renderer.end();
		gl.glPushMatrix();
		renderer.begin(GL10.GL_TRIANGLE_FAN);
		// The colour components are given from 0 to 1.
		float fr = r, fg = g, fb = b;

		int j = 0;
		// The loop emits points 0,1, 1,2, ... 8,9, and the tail adds 9 and 0. The fan pivots on
		// point 0, and the repeated points add only zero-area triangles, so the filled result is
		// exactly the decagon.
		for (int i = 0; i < CIRCLE_VERTICES - 1; i++) {
			renderer.color(fr, fg, fb, 1);
			renderer.vertex((circleVerts[j] * radius) + cx, (circleVerts[j + 1] * radius) + cy, 0);
			renderer.color(fr, fg, fb, 1);
			renderer.vertex((circleVerts[j + 2] * radius) + cx, (circleVerts[j + 3] * radius) + cy, 0);
			j += 2;
		}
		renderer.color(fr, fg, fb, 1);
		renderer.vertex((circleVerts[j] * radius) + cx, (circleVerts[j + 1] * radius) + cy, 0);
		renderer.color(fr, fg, fb, 1);
		renderer.vertex((circleVerts[0] * radius) + cx, (circleVerts[1] * radius) + cy, 0);
		renderer.end();
		renderer.begin(GL10.GL_LINES);
		gl.glPopMatrix();
	}

	/**
	 * Moves to the body's world centre and angle, then draws a closed white rectangle from the
	 * given half extents in the body's local coordinates.
	 */
	private void renderBox(GL10 gl, Body body, float halfWidth, float halfHeight) {
		gl.glPushMatrix();
		Vector2 pos = body.getWorldCenter();
		float angle = body.getAngle();
		gl.glTranslatef(pos.x, pos.y, 0);
		gl.glRotatef((float) Math.toDegrees(angle), 0, 0, 1);

		renderer.begin(GL10.GL_LINE_STRIP);
		renderer.color(1, 1, 1, 1);
		renderer.vertex(-halfWidth, -halfHeight, 0);
		renderer.color(1, 1, 1, 1);
		renderer.vertex(-halfWidth, halfHeight, 0);
		renderer.color(1, 1, 1, 1);
		renderer.vertex(halfWidth, halfHeight, 0);
		renderer.color(1, 1, 1, 1);
		renderer.vertex(halfWidth, -halfHeight, 0);
		renderer.color(1, 1, 1, 1);
		renderer.vertex(-halfWidth, -halfHeight, 0);
		renderer.end();

		gl.glPopMatrix();
	}

	/**
	 * Outlines the first fixture's polygon in body-local coordinates after moving to the body's
	 * centre and angle, closing it back to vertex 0.
	 */
	private void renderRect(GL10 gl, Body body) {
		gl.glPushMatrix();
		Vector2 pos = body.getWorldCenter();
		float angle = body.getAngle();
		gl.glTranslatef(pos.x, pos.y, 0);
		gl.glRotatef((float) Math.toDegrees(angle), 0, 0, 1);

		renderer.begin(GL10.GL_LINE_STRIP);

		// The cast assumes the body's first fixture holds a PolygonShape.
		PolygonShape shape = (PolygonShape) body.getFixtureList().get(0).getShape();
		int vertexCount = shape.getVertexCount();

		if (vertexCount > 2) {
			for (int i = 0; i < vertexCount; i++) {
				Vector2 vertex = new Vector2();
				shape.getVertex(i, vertex);
				renderer.color(1, 1, 1, 1);
				renderer.vertex(vertex.x, vertex.y, 0);
			}
			Vector2 vertex = new Vector2();
			shape.getVertex(0, vertex);
			renderer.color(1, 1, 1, 1);
			renderer.vertex(vertex.x, vertex.y, 0);
			gl.glPopMatrix();
		}
	}
	/**
	 * Uses line-strip mode by default.
	 */
	private void renderRect(GL10 gl, List<Vector2> theTerrainVerts, boolean finishedShape) {
		renderRect(gl, theTerrainVerts, finishedShape, GL10.GL_LINE_STRIP);
	}
	/**
	 * Draws the points in black at LINE_WIDTH in the given GL mode. When finishedShape is true the
	 * first point is repeated to close the shape, which requires a non-empty list.
	 */
	private void renderRect(GL10 gl, List<Vector2> theTerrainVerts, boolean finishedShape, int glMode) {
		gl.glPushMatrix();
		gl.glTranslatef(0, 0, 0);
		gl.glRotatef((float) Math.toDegrees(0), 0, 0, 1);

		gl.glLineWidth(LINE_WIDTH);

		float r=0f, g=0f, b=0f, a = 1f;

		// Render the new vertices from the Geometry
		renderer.begin(glMode);
		for (int i = 0; i < theTerrainVerts.size(); i++) {
			Vector2 vertex = theTerrainVerts.get(i);
			renderer.color(r, g, b, a);
			renderer.vertex(vertex.x, vertex.y, 0);
		}

		if (finishedShape) {
			Vector2 vertex = theTerrainVerts.get(0);
			renderer.color(r, g, b, a);
			renderer.vertex(vertex.x, vertex.y, 0);
		}
		renderer.end();
		gl.glPopMatrix();
	}

	/**
	 * Frees every geometry and decal texture and empties both name lists. Setting the geometry
	 * lists to null makes the next render rerun its first-frame loading.
	 */
	public void dispose() {
		// drop all the textures
		for (Texture tex : this.geometryTextures) {
			tex.dispose();
		}
		geometryTextures.clear();
		geometryNames.clear();
		
		for (Texture tex : this.decalTextures) {
			tex.dispose();
		}
		decalTextures.clear();
		decalNames.clear();

		// Decal lists are left empty rather than null, and render reloads them through its size()
		// == 0 check.
		geometryTextures = null;
		geometryNames = null;
	}

}
