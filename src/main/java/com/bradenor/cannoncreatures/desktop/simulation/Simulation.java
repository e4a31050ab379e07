/*
 * Runs one level of a Box2D platformer: it owns the physics World, the player Animal, the goal and
 * the loaded Level, and registers itself as the world's contact listener. Input methods fire the
 * player from the active cannon, jump or restart, while update() feeds frame time into a
 * fixed-step loop that calls step(). Each step advances physics, during which beginContact records
 * what the player touched, then processBallContacts turns those touches into cannon captures,
 * deaths, pickups, gravity changes or level completion. LoadLevel rebuilds the world through
 * newGame, parses the level XML into a Level and then calls restartLevel to place the player.
 */
package com.bradenor.cannoncreatures.desktop.simulation;

import com.bradenor.cannoncreatures.desktop.DBJava;
import com.bradenor.cannoncreatures.desktop.EarClippingTriangulator;
import com.bradenor.cannoncreatures.desktop.editor.EditorSelectTerrain;
import com.bradenor.cannoncreatures.menus.LevelInfo;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.EdgeShape;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJoint;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class Simulation implements ContactListener {

	/**
	 * Static counter appended by printMessage and shared by every instance.
	 */
	static int msgNo = 0;

	/**
	 * Frame time not yet consumed by fixed steps; update adds each delta and subtracts one step's
	 * worth per step() call.
	 */
	public float accumulator;
	/**
	 * Maps a contacted body to its game element; processBallContacts treats any entry it finds as
	 * a Cannon, and newGame replaces it with an empty map.
	 */
	Map<Body, GameElement> bodyToFieldElement;
	public OrthographicCamera camera;
	public Goal goal;
	public Body groundBody;
	public Level level;

    private LevelInfo levelInfo;
	/**
	 * Each listener call in this class is guarded by a null check, so the simulation also runs
	 * with no listener set.
	 */
	public transient SimulationListener listener;
	public Animal player;
	public Body randomBody;
	/**
	 * Last delta passed to update, kept even when it is not consumed by a step.
	 */
	public float saveddelta;
	World world;
	public float cameraScale = 0.7f;
	public Random random;
	int GAME_MODE = 1;
	int screenOffset = 0;
	public boolean followPlayer = true;

    /**
     * Run time of the level, increased by stepTime only on steps taken outside the start ship
     * while the player is alive; compared with best time and medal limits.
     */
    public float deltaTimer = 0.0f;

	/**
	 * Collectables made permanent when a continue cannon or the goal is reached; only a full
	 * restart clears them.
	 */
	private List<Collectable> comittedCollectables = new ArrayList<Collectable>();
	/**
	 * Collectables picked up since the last checkpoint; a death un-collects them and empties this
	 * list.
	 */
	private List<Collectable> tempCollectables = new ArrayList<Collectable>();

    private String loadedLevel = "";
	/**
	 * Cleared at the start of LoadLevel and set by setIsLoaded; screenTouchUp keeps the player in
	 * the start ship until it is set.
	 */
	private boolean _isLoaded = false;

	/**
	 * Calls newGame so that a world, player and goal exist before any level is loaded.
	 */
	public Simulation() {
		random = new Random();

		newGame();
	}
	
	/**
	 * Replaces the level and physics world with empty ones, using gravity (0, -20), and places a
	 * goal and player at the new level's default positions.
	 */
	public void newGame()
	{
		level = new Level();

		camera = new OrthographicCamera(48, 32);

		// The checkpoint refers to a cannon of the old level, so it is dropped.
		lastContinueCannon = null;
		if(player != null)
			world.destroyBody(player.getBody());
		// The old world and the bodies left in it are freed.
		if(world != null)
			world.dispose();
		world = new World(new Vector2(0, -20), true);
		world.setContactListener(this);
		bodyToFieldElement = new HashMap<Body, GameElement>();

		goal = new Goal(level.goalPos.x, level.goalPos.y, world);
		player = new Animal(level.playerStartPos.x, level.playerStartPos.y, world);

		activeCannon = null;

		_GameOver = false;


		// Centres the camera on the new player so the first frame does not pan in from the origin.
		camera.position.set(player.getBody().getPosition().x, player.getBody().getPosition().y, 0);

	}

	/**
	 * Respawns the player at the last continue cannon if one is still valid, otherwise at the
	 * level start, and puts cannons, enemies, the goal and all blocks back into their initial
	 * state.
	 */
	public void restartLevel()
    {

        if(listener != null)
		    listener.stopDeath();

		player.setDead(false);
		player.setHasFallenOut(false);
		player.cannonTimer = 1000.0f;

		levelComplete = false;
		
		player.detachFromCannon();
		// The player body is rebuilt rather than moved, which also discards its velocity and any
		// contact state.
		world.destroyBody(player.getBody());

		// Dying in a continue cannon before firing out of it drops that checkpoint, so the restart
		// goes back to the level start instead of respawning inside the same cannon.
		if(activeCannon != null) {
			if(activeCannon.isContinue && !player.firedSinceContinue) {
				lastContinueCannon = null;
			}
		}
		
		// Full restart: the timer, start-ship state and both collectable lists are reset, and
		// every collectable returns to its default state.
		if(lastContinueCannon == null) {
            deltaTimer = 0.0f;

			isInStartShip = true;
			player = new Animal(level.playerStartPos.x, level.playerStartPos.y, world);
			for(Collectable cbs : level.collectables)
			{
				cbs.resetToDefault();
			}
			getComittedCollectables().clear();
			getTempCollectables().clear();
		}
		else {
			// Checkpoint restart: the new player spawns at the continue cannon's body position and
			// must fire again before the checkpoint counts as used.
			player = new Animal(lastContinueCannon.getBody().getPosition().x, lastContinueCannon.getBody().getPosition().y, world);
			player.firedSinceContinue = false;
		}

		setGoalPostion(level.goalPos);

		for (Cannon cnn : level.cannons) {
			cnn.resetToDefault();
		}

		for (Enemy enn : level.enemies) {
			enn.resetToDefault();
		}

        // Blocks
        for (Block blk : level.blocks) 
		{
            // Block bodies are destroyed and recreated from their stored initial values so any
            // movement or rotation from the last run is undone; destroying a Box2D body also
            // destroys joints attached to it, which is why the pivot is rebuilt too.
            world.destroyBody(blk.getBody());

            if(blk.getPivotBody() != null)
                world.destroyBody(blk.getPivotBody());

			Body bdy = createBlockBody(blk.initialPosition, blk.getWidth(), blk.getHeight(), blk.getInitialDensity(), blk.getInitialFriction(), blk.getInitialRestitution(), false, blk.getInitialRotation());
			blk.setBody(bdy);

			if(blk.getInitialPivotPosition() != null)
			{
				createBlockPivot(bdy, blk, blk.getInitialDensity(), blk.getInitialFriction(), blk.getInitialRestitution(), blk.getInitialPivotPosition());
			}

        }

    }

	/**
	 * Teleports the player with zero velocity and zero angle, and releases it from any cannon so
	 * the cannon no longer holds it.
	 */
	public void setPlayerPostion(Vector3 pos)
	{

		player.getBody().setLinearVelocity(new Vector2());
		player.getBody().setTransform(new Vector2(pos.x, pos.y), 0);
		player.detachFromCannon();

	}

	public void setGoalPostion(Vector3 pos)
	{

		goal.getBody().setTransform(new Vector2(pos.x, pos.y), 0);
		// Also stored in the level, so restartLevel puts the goal back at this position.
		level.goalPos = pos;

	}

	public void setDeathLinePosition(Vector3 pos)
	{
		// Only the y coordinate matters; update kills the player once its body falls below this
		// height.
		level.levelFloor = pos.y;
	}

	/**
	 * Stores the spawn point used by full restarts and moves the current player there straight
	 * away.
	 */
	public void setPlayerStartPosition(Vector3 pos)
    {
        level.playerStartPos = pos;
		setPlayerPostion(pos);
    }

	public float ScrollX = 0.0f;
	public float ScrollY = 0.0f;
	
	public Vector2 previousTerrainPoint = null;

	public boolean isPaused = false;
	
	int letterdist = 15;
	
	public boolean _GameOver = false;
	public int HighScore = 0;

	boolean levelComplete = false;
	private boolean isInStartShip = true;
	boolean setGravity = false;
	public Cannon activeCannon = null;
	public Cannon lastContinueCannon = null;

	/**
	 * Holds a boxed Float so that null can mean no value.
	 */
	private Float fallenX = null;
	
	/**
	 * Sensor geometry the player entered; step() restores default gravity once the player is
	 * outside all of its triangles.
	 */
	Geometry activeGravityWell = null;
	
	public List<Vector2> playerPrevPositions = new ArrayList<Vector2>();
	
	public List<Vector2> tempTerrainVerts = null;
	public int selectedTempTerrainVerts = -1;

    public int terrainAtPos = 0;
	
	/**
	 * Fixed physics step in seconds; each step() call advances the world by exactly this amount.
	 */
	public float stepTime = 0.03f;

	/**
	 * Advances the simulation by whole fixed steps, keeping the remainder in accumulator for the
	 * next frame.
	 */
	public void update(float delta) {

		if (!isPaused) {
			// Falling below the level floor kills the player on every frame it stays there;
			// setting deathTime to 100 makes the slow-motion code below compute a factor of 1, so
			// a fall runs at normal speed.
			if (player.getBody().getPosition().y < level.levelFloor) {
				resetCollectables();

				player.setDead(true);
                player.setHasFallenOut(true);
                player.setFallOutPos(player.getBody().getPosition().x, player.getBody().getPosition().y);

				deadTimer = 0.0f;
                deathTime = 100.0f;
			}

			saveddelta = delta;
			accumulator += delta;
			int extraStep = 1;

			// while dead, steps are consumed more slowly for a slow-motion death
			if(player.isDead() && Statics.SFDeath)
			{
				// The slow-motion factor shrinks as deathTime grows: at 0 s each step uses 8 ×
				// 0.03 = 0.24 s of frame time, at 0.35 s the factor is 8 − 3 = 5, and from 0.8 s
				// on it falls to 0 or below and is clamped to 1.
				extraStep = 8;
				extraStep -= (int) (deathTime / 0.1);

				if(extraStep <= 0)
					extraStep = 1;
			}

			while (accumulator >= stepTime * extraStep) {
				step(stepTime);
				accumulator -= stepTime * extraStep;
			}
		}
	}

	/**
	 * One fixed step; contacts are cleared before the world step and read after it, so only
	 * contacts that began during this step are handled.
	 */
	void step(float stepTime) {

		if(!(isInStartShip()) && !player.isDead())
		{
            deltaTimer += stepTime;
		}

		clearBallContacts();

		if(!(isInStartShip()))
		{
			// While the player sits in the start ship, physics is frozen but the player and timers
			// below still update.
			world.step(stepTime, 3, 3);
		}

		processBallContacts();

		// Gravity stays changed while the player's circle of radius 0.7 touches, or its centre
		// lies inside, any triangle of the well; otherwise gravity goes back to the same (0, -20)
		// that newGame sets.
		if(activeGravityWell != null)
		{
			Gdx.app.log(Statics.TAG, "Gravity well active");

			boolean isGravityStillModified = false;

			for(int i = 0; i < activeGravityWell.get_tripoints().size(); i++)
			{
				TriPoint tp = activeGravityWell.get_tripoints().get(i);

				float [] xx = {tp.get_x().x, tp.get_y().x, tp.get_z().x};
				float [] yy = {tp.get_x().y, tp.get_y().y, tp.get_z().y};
				double [] xxx = {tp.get_x().x, tp.get_y().x, tp.get_z().x};
				double [] yyy = {tp.get_x().y, tp.get_y().y, tp.get_z().y};

				if(Statics.isCircleInsidePolygon(xx, yy, player.getBody().getPosition().x, player.getBody().getPosition().y, 0.7f))
				{
					isGravityStillModified = true;
					Gdx.app.log(Statics.TAG, "EDGE: Gravity is still active");
				}
				else if(EditorSelectTerrain.isPointInsidePolygon(xxx, yyy, player.getBody().getPosition().x, player.getBody().getPosition().y)) 
				{
					isGravityStillModified = true;
					Gdx.app.log(Statics.TAG, "INSIDE: Gravity is still active");
				}
			}

			if(!isGravityStillModified)
			{
				Gdx.app.log(Statics.TAG, "Disable gravity");
				world.setGravity(new Vector2(0.0f, -20.0f));
				activeGravityWell = null;
			}
		}

		if(!(isInStartShip()))
		{
			// Cannons and enemies only animate once the player has left the start ship.
			for (int i = 0; i < level.cannons.size(); i++) {
				level.cannons.get(i).step();
			}
	
			for (int i = 0; i < level.enemies.size(); i++) {
				level.enemies.get(i).step();
			}
		}


		player.step();

		if (activeCannon != null) {
			// Keeps the rotation of the last active cannon so it stays available after
			// activeCannon changes.
			formerDirection = activeCannon.getSprite().getRotation();

		}

		// deadTimer falls by 0.07 per step after death, and while alive it is held at 1 and
		// deathTime at 0, so the next death starts from full values.
		if (player.isDead() && deadTimer > 0) {
			deadTimer-= 0.070;

		} else if (!player.isDead()) {
			deadTimer = 1.0f;
            deathTime = 0.0f;
		}

        if(player.isDead())
        {
            deathTime += stepTime;
        }
		
	}

	/**
	 * Player body mapped to the other fixtures it began touching during the current step; filled
	 * by beginContact and emptied at the start of each step.
	 */
	Map<Body, List<Fixture>> ballContacts = new HashMap<Body, List<Fixture>>();

	void clearBallContacts() {
		ballContacts.clear();
	}
	
	void processENDBallContacts()
	{
	}

	/**
	 * Applies the effects of this step's player contacts. It first kills a player whose centre
	 * lies inside any terrain triangle while in a cannon, then resolves each touched fixture by
	 * comparing its body with every cannon, enemy, collectable, geometry, block and the goal.
	 */
	void processBallContacts() {

		if(player.inCannon)
		{
			// player is in a cannon
			for(Geometry geo : level.geometry)
			{
				for(TriPoint tp : geo.get_tripoints())
				{
					double [] xx = {tp.get_x().x, tp.get_y().x, tp.get_z().x};
					double [] yy = {tp.get_x().y, tp.get_y().y, tp.get_z().y};
	
					if(EditorSelectTerrain.isPointInsidePolygon(xx, yy, player.getBody().getPosition().x, player.getBody().getPosition().y))
					{
						// IT FIRED INTO GEOMETRY, SO DEEEEEEEEEEEEEEEAD
						GameOver();
					}
				}
			}
		}
		
		if(ballContacts.size() != 0) {
			for (Body ball : ballContacts.keySet()) { // ball = player body
				List<Fixture> fixtures = ballContacts.get(ball);
				for (int i = 0; i < fixtures.size(); i++) {
					Fixture f = fixtures.get(i);
					GameElement element = bodyToFieldElement.get(f.getBody());

					// Jumping is allowed again only if one of the touched fixtures is geometry, a
					// block or a collectable, which the checks below set back to true.
					player.setCanJump(false);
					
					if (element == null) {
						boolean ignoreThis = false;
						
						// ignoreThis is true only when the fixture belongs to the cannon stored in
						// player.ignoringCannon.
						if(player.ignoringCannon != null) {
							if(f.getBody() == player.ignoringCannon.getBody())
								ignoreThis = true;
							else
								ignoreThis = false;
						}
						
						int k;
						for (k = 0; k < level.cannons.size(); k++) {
							if (f.getBody() == level.cannons.get(k).getBody()) {
								
								if(!player.isDead() || ignoreThis)
									activeCannon = level.cannons.get(k);
								
								if (ball == player.getBody()) {
									// Player
									
									if(player.getIgnoringCannon() == null || (player.getIgnoringCannon() != null 
											&& player.getIgnoringCannon().getBody() != f.getBody()
											&& (!player.isDead() || ignoreThis))
											) {
										// Reaching a continue cannon alive makes it the checkpoint
										// and moves the pickups gathered since the last checkpoint
										// into the permanent list.
										if(level.cannons.get(k).getIsContinue() && !player.isDead()) {
											lastContinueCannon = level.cannons.get(k);
											comittedCollectables.addAll(getTempCollectables());
											getTempCollectables().clear();
										}
	
										level.cannons.get(k).handleCollision(player, f.getBody(), this);
								
										// Auto-fire cannons launch the player at once; spring
										// cannons only trigger their sound here.
										if (level.cannons.get(k).isAutoFire) {
											level.cannons.get(k).fired();

                                            if(listener != null)
										        listener.cannonFire();
		
										} else if (level.cannons.get(k).isSpring) {

                                            if(listener != null)
											    listener.springBoing();

										}
									}
								}
								else if(player.isDead())
								{
									// corpse hit a cannon 
								}
							}
						}
						for (k = 0; k < level.enemies.size(); k++) {
							if (f.getBody() == level.enemies.get(k).getBody()) {
								// Enemy is assigned to a Cannon field here, so the enemy becomes
								// the active cannon before the player dies.
								activeCannon = level.enemies.get(k);
								if (ball == player.getBody()) {
									
									GameOver();
								}
							}
						}

						for (k = 0; k < level.collectables.size(); k++) {
							if (f.getBody() == level.collectables.get(k).getBody()) 
							{
								if(ball == player.getBody() && !player.isDead()) {
									
									// Only collectables not yet collected are added, and they stay
									// temporary until a checkpoint or the goal commits them.
									if(!level.collectables.get(k).collected())
									{
										getTempCollectables().add(level.collectables.get(k));

                                        if(listener != null)
										    listener.treatCollected();
									}
								}
							}
						}
						
						for (k = 0; k < level.geometry.size(); k++) {
							if (level.geometry.get(k).containsBody(
									f.getBody())) {
								
								player.setCanJump(true);
								// Touching hazard geometry kills the player; touching sensor
								// geometry sets gravity to that geometry's value and starts the
								// well check in step().
								if (level.geometry.get(k).isHazard()) {
									GameOver();
								}
								if(level.geometry.get(k).getSensor()) {
									Gdx.app.log(Statics.TAG, "Hit gravity Sensor");
									activeGravityWell = level.geometry.get(k);
									world.setGravity(new Vector2(0.0f, level.geometry.get(k).getGravity()));
								}
							}
							// A player still in a cannon dies if the cannon it is ignoring belongs
							// to this geometry.
							if(player.inCannon && level.geometry.get(k).containsBody(player.ignoringCannon.getBody())) {
								GameOver();
							}
							
						}
						
						for (k = 0; k < level.blocks.size(); k++) {
							if (level.blocks.get(k).getBody() == f.getBody()) {
								player.setCanJump(true);
							}
						}
						
						for (k = 0; k < level.collectables.size(); k++) {
							if (level.collectables.get(k).getBody() == f.getBody()) {
								player.setCanJump(true);
							}
						}
						if (f.getBody() == goal.getBody() && !player.isDead()) {
							lastContinueCannon = null; // level complete, reset lastContinue cannon
							LevelComplete();
						}
					} else {
						boolean ignoreThis = false;
						
						if(player.ignoringCannon != null) {
							// Any element found in the map is cast to Cannon, so the map must hold
							// only cannons.
							if((Cannon)element == player.ignoringCannon)
								ignoreThis = true;
							else
								ignoreThis = false;
						}
						
						if(!player.isDead() || ignoreThis)
							activeCannon = (Cannon) element;
						
						if (ball == player.getBody()) {
							
							if(player.getIgnoringCannon() == null || (player.getIgnoringCannon() != null 
									&& player.getIgnoringCannon().getBody() != f.getBody()
									&& (!player.isDead() || ignoreThis))
									) {
								
								if(((Cannon)element).getIsContinue() && !player.isDead())
									lastContinueCannon = (Cannon) element;
								
								element.handleCollision(player, f.getBody(), this);
							}
						}
						else if(player.isDead())
						{
							// corpse hit a cannon 
						}
					}
					
				}
			}
		}
		
	}

	/**
	 * Runs its commit, report and save only once per run, because the levelComplete flag stays set
	 * while the player keeps touching the goal on later steps.
	 */
	private void LevelComplete()
	{
		if(!levelComplete)
		{
			comittedCollectables.addAll(getTempCollectables());
			getTempCollectables().clear();

            if(listener != null)
			    listener.levelComplete();
			
	        if(levelInfo != null) {
				// Best time is only lowered and best treats only raised, as setLevelData keeps them.
				if(deltaTimer < levelInfo.get_bestTime()) {
					levelInfo.set_bestTime(deltaTimer);
				}
				
				
				if(getComittedCollectables().size() > levelInfo.get_bestTreats())
					levelInfo.set_bestTreats(getComittedCollectables().size());
		       // Saves this run's time and committed count under loadedLevel, which carries the
		       // "_low" suffix when the low-poly file was loaded.
		       Statics.DB.setLevelData(loadedLevel, DBJava.NAME, deltaTimer, comittedCollectables.size());
	        }
		}

		levelComplete = true;
	}

	/**
	 * Prints the message followed by the current counter, then increments the counter.
	 */
	public static void printMessage(String p_msg) {
		System.out.println(p_msg + ": " + msgNo);
		msgNo++;
	}

	/**
	 * Called by Box2D during world.step; for a contact involving the player body, it records the
	 * other fixture under the player body, and contacts between other bodies are ignored.
	 */
	@Override
	public void beginContact(Contact contact) {
		Body ball = null;
		Fixture fixture = null;

		if (player.getBody() == contact.getFixtureA().getBody()) {
			ball = contact.getFixtureA().getBody();
			fixture = contact.getFixtureB();
		}
		if (player.getBody() == contact.getFixtureB().getBody()) {
			ball = contact.getFixtureB().getBody();
			fixture = contact.getFixtureA();
		}

		if (ball != null) {
			List<Fixture> fixtures = ballContacts.get(ball);
			if (fixtures == null) {
				// Each touching fixture adds its own entry, so a terrain body with one edge
				// fixture per segment can add several entries in one step.
				ballContacts.put(ball, fixtures = new ArrayList<Fixture>());
			}
			fixtures.add(fixture);
		}
		
	}

	@Override
	public void endContact(Contact contact) {
	}


	/**
	 * Kills the player; the death callback fires only on the change from alive to dead, but
	 * collectables are reset and a new throw is applied on every call.
	 */
	void GameOver() {

		if(!player.isDead() && listener != null)
			listener.death();

		resetCollectables();
		
		player.setDead(true);
		activeCannon = null;
		
		// Random.Next() divided by 100 gives the value passed to deathThrow for its direction.
		float fr = Random.Next() / 100.0f; // for random direction of throw
		player.deathThrow(fr);
	}

	/**
	 * Un-collects every pickup gathered since the last checkpoint and empties the temporary list;
	 * committed pickups are kept.
	 */
	private void resetCollectables() {
		for(int i = 0; i < tempCollectables.size(); i++) {
			tempCollectables.get(i).collected(false);
		}
		tempCollectables.clear();
	}

	private void hide() {
	}
	
	/**
	 * Touch state shared by screenTouchDown and screenTouchUp; a cannon fires only if a release
	 * has been seen since the last shot.
	 */
	boolean touchedUp = false;
	boolean touchedDown = false;
	
	/**
	 * Handles a press: fires from the active cannon if the previous touch was released, restarts
	 * after death, then tries a jump. After a restart the same press can make the new player jump,
	 * because touchedDown is still true.
	 */
	public void screenTouchDown(float x, float y) {
		touchedDown = true;
		
		if (activeCannon != null) {
			if(touchedUp) {
				touchedUp = false;
				touchedDown = true;
				if (player.fireInDirection(activeCannon.getSprite().getRotation(), (activeCannon.getFireForce()), false)) {
					activeCannon.fired();

                    if(listener != null)
					    listener.cannonFire();
				}
			}
		}
		if(player.isDead()) {
			touchedUp = false;
			restartLevel();
		}
		
		if(touchedDown) {
			if (!player.isInCannon() && !player.isDead()) {
				boolean jumped = player.jump();
                if(listener != null) {
                	if(jumped)
                    	listener.jump();
				}
			}
		}
		
	}

	/**
	 * Leaving the start ship needs a press followed by this release, and only after setIsLoaded
	 * has been called.
	 */
	public void screenTouchUp(int x, int y) {

		touchedUp = true;

		if(isInStartShip() && touchedDown && _isLoaded)
		{
			isInStartShip = false;
		}

		touchedDown = false;
	}
	
	public void DPadPressed() {
		
	}

	public void MenuPressed() {
	}

	/**
	 * Zooms in steps of 0.02 while below 50, so the scale can end slightly past either limit
	 * because of float rounding.
	 */
	public void DPadUpPressed() {
		if(cameraScale < 50)
			cameraScale += 0.02;
	}

	public void DPadDownPressed() {
		if(cameraScale > 0.2)
			cameraScale -= 0.02;
	}

	public World getWorld() {
		return world;
	}

	public void SaveLevel()
	{

	}
	
	/**
	 * Loads the named level, preferring a "_low" variant when low-poly levels are enabled and that
	 * file exists; a runtime error from the existence check is ignored and the normal name is
	 * used.
	 */
	public void LoadLevel(Application app, String levelName) {
        _isLoaded = false;

		try {
			if(Statics.lowPolyLevels)
			{
				FileHandle file = Gdx.files.internal("data/levels/" + levelName + "_low.xml");
				if(file.exists()) 
				{
					levelName += "_low";
				}
			}
		} catch (GdxRuntimeException e){
			
		}
		loadedLevel = levelName;
		
		FileHandle file = Gdx.files.internal("data/levels/" + levelName + ".xml");
        InputStream stream = file.read();

        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        try
        {
            // External entities are switched off before the builder is created, because factory
            // features only apply to builders made afterwards.
            dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        }
        catch (ParserConfigurationException e)
        {
            // parser does not support these features; keep its defaults
        }
        dbFactory.setExpandEntityReferences(false);

		// The world is rebuilt before parsing so XMLLoader creates the level's bodies in the new
		// world; if parsing fails, the empty level from newGame stays and restartLevel is not
		// called.
		newGame();
        try 
        {
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(stream);
            level = XMLLoader.loadLevelXMLFrom(doc, world, this);
            
            restartLevel();

        }
        catch (ParserConfigurationException e) 
        {
            e.printStackTrace();
        } catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
		} catch (VerifyError e) {
			e.printStackTrace();
		}

        if(listener != null)
        	listener.playMusic(app, level.background);

        // Level info is looked up with the possibly suffixed name, the same key that LevelComplete
        // saves under.
        List<LevelInfo> linf = Statics.DB.getLevelInfo(levelName, null, DBJava.NAME);

    	if(linf != null && linf.size() > 0)
    	{
    		levelInfo = linf.get(0);
    	}

        System.gc();
	}

	public void resetZoom() {
		cameraScale = 0.7f;
	}

	public void shiftHeld(boolean b) {

	}

	/**
	 * Uses the material's density, friction and restitution, with no hazard and no sensor.
	 */
	public Geometry createBody(List<Vector2> vectors, MaterialDefaults mtrl, String tex) {

		return createBody(vectors, mtrl.density(), mtrl.friction(), mtrl.restitution(), tex, false);

	}

	public Geometry createBody(List<Vector2> vectors, float density, float friction, float restitution, String texture, boolean isHazard) {
		return createBody(vectors, density, friction, restitution, texture, isHazard, false);
	}

	/**
	 * Builds terrain from a closed outline: triangles are kept on the Geometry for containment
	 * tests, while collision uses one static body with one edge fixture per outline segment.
	 * Returns null and clears previousTerrainPoint when vectors is null.
	 */
	public Geometry createBody(List<Vector2> vectors, float density, float friction, float restitution, String texture, boolean isHazard, boolean sensor) {
		
		if (vectors != null) {
			EarClippingTriangulator cutter = new EarClippingTriangulator();
			final List<Vector2> lotsOfTriangles = cutter.computeTriangles(vectors);
			
			boolean justCreateTheOutlineInBox2D = true; // false would create one body per triangle instead of an edge outline

			List<Vector2> newOutline = new ArrayList<Vector2>();
			// The stored outline holds copies in reverse order, so [a, b, c] becomes [c, b, a].
			for (Vector2 vector2 : vectors) {
				newOutline.add(0, new Vector2(vector2.x, vector2.y));
			}
			
			final Geometry geo = new Geometry(newOutline);

			
		    // computeTriangles returns a flat list in which each three entries form one triangle,
		    // so the loop moves in steps of 3.
		    for(int i = 0; i < lotsOfTriangles.size(); i+=3)
		    {
		    	final List<Vector2> newTri = new ArrayList<Vector2>();
		    	newTri.add(lotsOfTriangles.get(i));
		    	newTri.add(lotsOfTriangles.get(i+1));
		    	newTri.add(lotsOfTriangles.get(i+2));
		    	
		    	TriPoint tp = new TriPoint(newTri.get(0), newTri.get(1), newTri.get(2));
		    	geo.addTriPoint(tp);

		    	if(!justCreateTheOutlineInBox2D)
		    	{
		    		final PolygonShape triangleShape = new PolygonShape();
		    		final BodyDef bodyDef = new BodyDef();
		    		bodyDef.type = BodyDef.BodyType.StaticBody;
		    		bodyDef.position.x = 0.0f;
		    		bodyDef.position.y = 0.0f;
		    		final Body newBody = world.createBody(bodyDef);
		    	    FixtureDef fixtureDef = new FixtureDef();
		    		fixtureDef.shape = triangleShape;
		    		fixtureDef.filter.groupIndex = 0;
		    		fixtureDef.restitution = restitution;
		    		fixtureDef.density = density;
		    		fixtureDef.friction = friction;
		    		fixtureDef.isSensor = sensor;
		    		final Vector2[] vertices = newTri.toArray(new Vector2[0]);
		    	    triangleShape.set(vertices);
		    	    
		    	    newBody.createFixture(fixtureDef);
		    	    triangleShape.dispose();
		    	    
		    	    geo.addBody(newBody);
		    	}

		    }

		    if(justCreateTheOutlineInBox2D)
		    {
		    	
		    	final EdgeShape edgeShape = new EdgeShape();

		    	final BodyDef bodyDef = new BodyDef();
		    	bodyDef.type = BodyDef.BodyType.StaticBody;
		    	bodyDef.position.x = 0.0f;
		    	bodyDef.position.y = 0.0f;
		    	final Body newBody = world.createBody(bodyDef);
		    	FixtureDef fixtureDef = new FixtureDef();
		    	fixtureDef.shape = edgeShape;
		    	fixtureDef.filter.groupIndex = 0;
		    	fixtureDef.isSensor = sensor;
		    	fixtureDef.restitution = restitution;
		    	fixtureDef.density = density;
		    	fixtureDef.friction = friction;
		    	
		        for(int i = 0; i < vectors.size(); i++)
		        {
		        	// The last edge joins the final vertex back to the first: four vertices give
		        	// edges 0-1, 1-2, 2-3 and 3-0.
		        	if(i+1 < vectors.size())
		        		edgeShape.set(vectors.get(i), vectors.get(i+1));
		        	else
		        		edgeShape.set(vectors.get(i), vectors.get(0));
		        	
		    	    // Box2D copies the shape into each fixture, so one EdgeShape can be reset for
		    	    // every edge and disposed afterwards.
		    	    newBody.createFixture(fixtureDef);
		
		        }
		        edgeShape.dispose();

	    	    geo.addBody(newBody);

		    }

		    geo.setRestitution(restitution);
		    geo.setDensity(density);
		    geo.setFriction(friction);
		    geo.setTexture(texture);
		    geo.setHazard(isHazard);
		    geo.setSensor(sensor);
		    // Empties the caller's list after use.
		    vectors.clear();
		    return geo;
		}
		
		
		previousTerrainPoint = null;
		
		return null;
	}

	/**
	 * Adds a rectangular dynamic block whose angle is given in degrees, optionally hinged at
	 * pivotPos; the initial values are stored so restartLevel can rebuild it. Nothing happens when
	 * position is null.
	 */
	public void createBlock(Vector3 position, float width, float height, float density, float friction, float restitution, String texture, boolean isHazard, float angle, Vector2 pivotPos) {
		if (position != null) {

			Block blk = new Block();
			Float rads = Statics.degToRadians(angle);

			blk.setInitialPosition(position);
			blk.setWidth(width);
			blk.setHeight(height);
			blk.setInitialRotation(rads);
			blk.setInitialDensity(density);
			blk.setInitialFriction(friction);
			blk.setInitialRestitution(restitution);
			blk.setInitialPivotPosition(pivotPos);

			Body wall = createBlockBody(position, width, height, density, friction, restitution, isHazard, rads);

			blk.setBody(wall);

			if(pivotPos != null)
			{
				createBlockPivot(wall, blk, density, friction, restitution, pivotPos);
			}

			level.blocks.add(blk);
		}

	} 

	/**
	 * The box is centred on the body origin and rotated inside the fixture, so the body itself
	 * starts at angle 0.
	 */
	private Body createBlockBody(Vector3 position, float width, float height, float density, float friction, float restitution, boolean isHazard, float rads) {

		PolygonShape wallshape = new PolygonShape();
		wallshape.setAsBox(width / 2, height / 2, new Vector2(0, 0), rads);

		FixtureDef fdef = new FixtureDef();
		fdef.shape = wallshape;
		fdef.density = density;

		// Restitution is only copied when positive; otherwise the FixtureDef default is kept.
		if(restitution > 0.0f)
			fdef.restitution = restitution; // bounce

		fdef.friction = friction;

		BodyDef bd = new BodyDef();

		bd.position.set(position.x, position.y);

		Body wall = world.createBody(bd);

		wall.createFixture(fdef);
		// The body is made dynamic only after its fixture exists, since a default BodyDef creates
		// a static body.
		wall.setType(BodyDef.BodyType.DynamicBody);

		return wall;
	}

	/**
	 * Creates a static 0.2 by 0.2 box at pivotPos and a revolute joint anchored there, so the
	 * block can only rotate around that point. The pivot body and joint are stored on the block
	 * for restartLevel.
	 */
	private void createBlockPivot(Body block, Block blk, float density, float friction, float restitution, Vector2 pivotPos)
	{
		

				// BACKGROUND
				PolygonShape pivotBG = new PolygonShape();
				pivotBG.setAsBox(0.1f, 0.1f, new Vector2(0, 0), 0);

				FixtureDef pivFix = new FixtureDef();
				pivFix.shape = pivotBG;
				pivFix.density = density;

				if(restitution > 0.0f)
					pivFix.restitution = restitution; // bounce

				pivFix.friction = friction;

				BodyDef pbd = new BodyDef();

				pbd.position.set(pivotPos.x, pivotPos.y);

				Body pivBody = world.createBody(pbd);

				pivBody.createFixture(pivFix);
				pivBody.setType(BodyDef.BodyType.StaticBody);


				// MOVING BITS

				RevoluteJointDef jointDef = new RevoluteJointDef();

				jointDef.initialize(pivBody, block, pivotPos);

				RevoluteJoint joint = (RevoluteJoint) world.createJoint(jointDef);

				blk.setPivotBody(pivBody);
				blk.setJoint(joint);
	}

	public void Gpressed() {

	}

	public void keyPressed(int keycode) {

	}


	public boolean isLevelComplete() {
		return levelComplete;
	}

	/**
	 * Medals use strict limits: with goldBelow 30 and silverBelow 45, a time of 32 gives silver.
	 * Platinum needs a gold time and at least as many committed pickups as the level holds.
	 */
	public String getMedal() {
		
		if(deltaTimer < level.goldBelow && getComittedCollectables().size() >= level.collectables.size()) {
			return "platinum";
		}
		if(deltaTimer < level.goldBelow) {
			return "gold";
		}
		if(deltaTimer < level.silverBelow) {
			return "silver";
		}
		return "bronze";
	}

	public void dispose() {

		// The level is disposed before the world.
		level.dispose();
		world.dispose();
	}

	/**
	 * Unlike the touch handlers, fires without waiting for a release, leaves the start ship
	 * without checking the loaded flag, and makes no listener calls.
	 */
	public void trackballPressed() {
		if (activeCannon != null) {
			if (player.fireInDirection(activeCannon.getSprite().getRotation(), (activeCannon.getFireForce()), false)) {
				activeCannon.fired();

			}
		}
		if(player.isDead())
		{
			restartLevel();
		}
		if(isInStartShip()) {
			isInStartShip = false;
		}
		if (!player.isInCannon() && !player.isDead()) {
			player.jump();
		}
	}

	public float getDeathTime() {
		return deathTime;
	}

	@Override
	public void postSolve(Contact contact, ContactImpulse impulse) {
	}

	@Override
	public void preSolve(Contact contact, Manifold oldManifold) {
	}
	float formerDirection = 0;
    /**
     * Seconds since the current death, increased in step() only while the player is dead; it sets
     * the slow-motion factor in update.
     */
    float deathTime = 0;
	public float deadTimer = 1.0f;

	public boolean isInStartShip() {
		return isInStartShip;
	}

    public LevelInfo getLevelInfo() {
    	return levelInfo;
    }

	public List<Collectable> getComittedCollectables() {
		return comittedCollectables;
	}

	public List<Collectable> getTempCollectables() {
		return tempCollectables;
	}


	/**
	 * Lets the player leave the start ship on the next press and release.
	 */
	public void setIsLoaded() {
		_isLoaded = true;
	}
	
}
