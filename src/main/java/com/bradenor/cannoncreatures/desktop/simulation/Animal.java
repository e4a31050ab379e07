/*
 * Drives a player creature that rides a Box2D circle body between cannons. Update turns frame time
 * into fixed steps, and each step counts down the jump, fire and cannon-ignore timers and runs the
 * blink cycle. A cannon collision calls collideedWithCannon, which parks and deactivates the body
 * at the cannon and fires at once for auto-fire or spring cannons. The private fireInDirection
 * then reactivates the body and launches it. The velocity field is only bookkeeping for the fire
 * gate; the body's own velocity does the moving.
 */
package com.bradenor.cannoncreatures.desktop.simulation;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.World;

import com.badlogic.gdx.utils.Array;

public class Animal {

    /**
     * Unspent frame time carried between Update calls, always less than stepTime after Update
     * returns.
     */
    float accumulator;
    public boolean firedSinceContinue;

    
    Body  animal;
    
    /**
     * whether or not the Animal is currently sitting inside a cannon
     */
    boolean inCannon = false;
    float gravity = .3f;
    /**
     * Cleared on entering a cannon and reduced by each launch, so its y is zero only until the
     * next fire; the fire gate reads it.
     */
    Vector2 velocity = new Vector2(0, 0);
    Vector2 force = new Vector2(0, 0);
    Cannon ignoringCannon = null;
    /**
     * Counted in steps, not seconds: timeToIgnore of 5 clears ignoringCannon after five steps
     * outside a cannon.
     */
    public float ignoringTime = 0;
    float timeToIgnore = 5f;
    private boolean canJump = false;
    float jumpTimer = 0;
    float cannonTimer = 0;
    boolean dead = false;
    public boolean blink = false;
    int blinkCounter = 0;
    
    
    boolean hasFallenOut = false;
    Vector2 fallOutPos = new Vector2();
    
    float scale = 1f;
    
    boolean floorCollision = false;
    
    
    
    /**
     * Fixed length of one simulation step; Update advances the Animal in steps of this size.
     */
    float stepTime = .03f;
    
    
    Sprite player = new Sprite();

    public Animal(float startX, float startY, World world) {
        player.setPosition(startX, startY);
        player.setColor(Color.WHITE);
        animal = Box2DFactory.createCircle(world, startX, startY, .6f, false, 1, .2f, .2f, false);
    }

    public void setTexture(Texture playerTex) {
        player.setSize(64, 64);
        player.setTexture(playerTex);

        player.setRegion(0, 0, 64, 64);
    }

    public void Update(float delta) {
        accumulator += delta;
        // Example: stepTime 0.03 and delta 0.07 run two steps and keep 0.01 for the next frame.
        while(accumulator >= stepTime){
            step();
            accumulator -= stepTime;
        }
    }
    public void step() {
        
        
        // Keeps the parked body on a moving cannon; Cannon.moveCannon updates the cannon's
        // position field each step.
        if (inCannon && ignoringCannon != null && ignoringCannon.canMove) {

            Vector2 pos = ignoringCannon.position;
            animal.setTransform(pos, animal.getAngle());

        }

        jumpTimer++;
        cannonTimer ++;
        if (!inCannon) {
            ignoringTime--;
        }

        if (ignoringTime <= 0) {
            ignoringCannon = null;
        }
        
        // blink is true while the counter is 101 to 105. At 106 the counter is reset from
        // Random.Next(0, 20), so the gap between blinks varies.
        if(blinkCounter > 100){
            blink = true;
        }
        
        if(blinkCounter > 105){
            blinkCounter = Random.Next(0, 20);
            blink = false;
        }else{
            blinkCounter++;
        }
    }

    /**
     * Called when the player collides with a cannon
     *
     * @param cn The Cannon we've collided with
     */
    public void collideedWithCannon(Cannon cn, boolean autoFire) {
        // A dead Animal passes through cannons without being caught.
        if(!dead){
            floorCollision = false;
            inCannon = true;
            velocity = new Vector2();
            ignoringCannon = cn;
            // Restarts the ignore countdown; it only runs once the Animal leaves the cannon.
            ignoringTime = timeToIgnore;
            // The body is frozen while parked and reactivated by fireInDirection or
            // detachFromCannon.
            animal.setActive(false);
            animal.setTransform(cn.getBody().getPosition(), animal.getAngle());

            player.setPosition(cn.getSprite().getX(), cn.getSprite().getY());
            canJump = false;
            
            if(!cn.getIsSpring()){
                animal.setAngularDamping(0);
                animal.setAngularVelocity(0);

                animal.setLinearDamping(0);
                animal.getLinearVelocity().set(0, 0);
            }

            
            // The angle comes from the cannon sprite's current rotation, so a rotating cannon
            // fires wherever it points at that moment.
            if (cn.isAutoFire || cn.getIsSpring()) {
                fireInDirection(cn.getSprite().getRotation(), cn.getFireForce(), cn.getIsSpring());
            }
        }
    }

    /**
     * Sets the sensor flag on every fixture of the body.
     */
    public void isSensor(boolean act) {
        Array<Fixture> fxt = animal.getFixtureList();
        for (Fixture fx : fxt) {

            fx.setSensor(act);
        }

    }

    public boolean deathThrow(float direction) {
        // Forces a throw at force 12 even when not in a cannon, skipping the cooldown.
        return fireInDirection(direction, 12f, false, true);
    }

    /**
     * Fires the player in a direction
     *
     * @param direction The direction to be fired
     * @param force The force at which to fire
     * @param isSpring Use the spring paramaters for firing, expect a bounce
     * @return Whether or not we're able to fire
     */
    public boolean fireInDirection(float direction, float force, boolean isSpring) {
        return fireInDirection(direction, force, isSpring, false);

    }
    
    public boolean menuFire(float direction, float force, float rotation){
        boolean rtn = fireInDirection(direction, force, false, true);
        
        // Set after firing because fireInDirection overwrites the angular velocity.
        animal.setAngularVelocity(rotation);
        
        return rtn;
    }

    /**
     * Actually fires the Animal
     * @param direction The direction, in degrees to fire the Animal
     * @param force The amount of force to apply to the Animal
     * @param isSpring True if its cannon is a spring
     * @param ignoreWarnings If true will ignore the last cannon we jumped from 
     *          and allow firing when not in a cannon
     * @return Whether or not we fired
     */
    private boolean fireInDirection(float direction, float force, boolean isSpring, boolean ignoreWarnings) {


        boolean rn = false;
        
        // A normal fire needs the Animal parked, velocity.y reset by the last cannon entry, and
        // more than 5 steps since the last normal fire.
        if ((velocity.y == 0 && inCannon && cannonTimer > 5.0) || ignoreWarnings){
            canJump = false;
            if(!ignoreWarnings){
                cannonTimer = 0;
            }
            
            
            boolean fed = false;

            // fed is set only for a normal fire while touching the floor. It clears damping and
            // spin and selects the stronger 1.9 impulse.
            if (!floorCollision || ignoreWarnings) {
            } else {
                animal.setAngularDamping(0);
                animal.setAngularVelocity(0);

                animal.setLinearDamping(0);
                animal.getLinearVelocity().set(0, 0);
                fed = true;
            }
            animal.setActive(true);

            // Direction is in degrees and is converted before cos/sin. Example: force 13 at 0
            // degrees gives horizontal 13, vertical 0.
            float degDirection = Statics.degToRadians(direction);
            
            float horizontalForce = (float) (force * Math.cos(degDirection));
            float verticalForce = (float) (force * Math.sin(degDirection));

            velocity.x -= horizontalForce;
            velocity.y -= verticalForce;
            animal.resetMassData();


            //animal after fire is always pointing down normally this makes it point up
            float val = ((direction-90)%360);
            val = Statics.degToRadians(val);
            
            // Springs firing between 80 and 100 degrees keep their current spin.
            if(!isSpring || (isSpring && (direction <= 80 || direction >= 100 ))){
            animal.setAngularVelocity(val*2);
            }

            float multiplier = 1.7f;

            if (isSpring) {
                // Near-vertical springs keep horizontal speed and drop only vertical speed before
                // the impulse, so the bounce keeps its sideways motion.
                if (direction > 80 && direction < 100) {
                    animal.setLinearVelocity(new Vector2(animal.getLinearVelocity().x, 0));
                }else{
                 animal.setLinearVelocity(new Vector2(0, 0));   
                }
                animal.applyLinearImpulse(new Vector2(horizontalForce * multiplier, verticalForce*multiplier), animal.getWorldCenter(), true);
            } else {

                if (fed) {
                    float fedMulti = 1.9f;
                    animal.setLinearVelocity(new Vector2(0, 0));

                    animal.applyLinearImpulse(new Vector2(horizontalForce * fedMulti, verticalForce*fedMulti), animal.getWorldCenter(), true);
                } else {

                    animal.setLinearVelocity(new Vector2(0, 0));
                    // Non-floor cannon launch sets velocity directly: force 13 at 0 degrees gives
                    // (22.1, 0).
                    animal.setLinearVelocity(new Vector2(horizontalForce * multiplier, verticalForce * multiplier));
                }
            }

            firedSinceContinue = true;
            inCannon = false;
            rn = true;
        }
        return rn;
    }

    /**
     * Allow the animal to be fired again
     */
    public void detachFromCannon() {
        // Frees the Animal without firing; the body becomes dynamic again.
        animal.setActive(true);
        inCannon = false;
    }
    
    

    public Sprite getSprite() {
        return player;
    }

    /**
     * Whether or not the animal is in a cannon
     * @return The animal's state
     */
    public boolean isInCannon() {
        return inCannon;
    }
    
    public void setInCannon( boolean inCannon ){
        this.inCannon = inCannon;
        // Deactivates the body whichever value is passed.
        animal.setActive(false);
        
    }
    public com.badlogic.gdx.math.Rectangle getRect(){
        // Hit box is the centred half of the sprite: a 64x64 sprite at (0,0) gives (16,16,32,32).
        return new com.badlogic.gdx.math.Rectangle(player.getX() + player.getWidth()/4, player.getY()+ player.getHeight()/4, (player.getWidth()/2), (player.getHeight()/2));
    }
    
    public com.bradenor.cannoncreatures.desktop.simulation.Rectangle getAWRect(){
        return new com.bradenor.cannoncreatures.desktop.simulation.Rectangle(player);
    }

    /**
     * Gets the cannon which the animal's currently ignoring
     *
     * @return The ignored cannon, or null
     */
    public Cannon getIgnoringCannon() {
        return ignoringCannon;
    }

    public void setIgnoringCannon(Cannon ignoringCannon) {
        this.ignoringCannon = ignoringCannon;
    }

    /**
     * Discards the Animal
     */
    public void destroy() {
        // Later calls that use the sprite get null.
        player = null;
    }

    public void resetPosition(int x, int y) {

        // Zeroing velocity lets the fire gate pass again; only the sprite is moved, not the body.
        velocity = new Vector2(0, 0);
        force = new Vector2(0, 0);

        player.setPosition(x, y);
    }

    public Body getBody() {
        return animal;
    }

    public boolean jump() {
        Gdx.app.log("", "canJump "+canJump + " | " + Random.Next());
        Gdx.app.log("", "jumpTimer"+jumpTimer);
        // jumpTimer counts steps, so a jump needs more than 30 steps since the last one plus
        // canJump set by setCanJump.
        if( canJump && jumpTimer > 30){
            Gdx.app.log("", "Jump" + Random.Next());
            animal.applyLinearImpulse(new Vector2(0, 13), animal.getWorldCenter(), true);
            jumpTimer = 0;
            canJump = false;
            return true;
        }
        
        return false;
        
    }

    public boolean isDead() {
        return dead;
    }

    public void setDead(boolean val) {
        dead = val;
    }

    public void setFloorCollision(boolean collision) {
        this.floorCollision = collision;
    }

    public boolean hasFallenOut() {
        return hasFallenOut;
    }
    
    public Vector2 fallOutPos(){
        return fallOutPos;
    }

    public void setHasFallenOut(boolean b) {
        hasFallenOut = b;
        
        if(!hasFallenOut){
            // Resetting to (0,0) lets setFallOutPos record a new point.
            fallOutPos = new Vector2();
        }
    }

    public void setFallOutPos(float x, float y) {
        
        // Only the first position is kept while the stored one is (0,0).
        if(fallOutPos.x == 0 && fallOutPos.y == 0)
        fallOutPos = new Vector2(x, y);
    }

    public void setScale(float scle) {
        scale = scle;
    }
    
    public float getScale(){
        return scale;
    }

    public void setCanJump(boolean can) {
        this.canJump = can;
    }
}
