/*
 * Models a cannon or spring that catches an Animal and can rotate in steps and slide along a line.
 * Each step rotates the sprite on a counter, moves the sensor body back and forth, and fades out
 * exhaust clouds. Clouds come from fired and are removed once transparent. Movement changes the
 * position field in place, and Animal.step reads it to carry a parked Animal. resetToDefault
 * restores rotation, direction, speed and position, then pre-advances the cannon by a percentage
 * of its travel, and setInitialOffsetPC calls it straight away.
 */
package com.bradenor.cannoncreatures.desktop.simulation;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.World;

import java.util.ArrayList;
import java.util.List;

public class Cannon extends GameElement {

    float accumulator;
       
    boolean active = true;
    boolean isContinue = false;
    boolean isAutoFire = false;
    boolean isSpring = false;
    
    /**
     * Exhaust clouds added by fired and stepped in step until their alpha reaches zero.
     */
    public List<Cloud> clouds = new ArrayList<Cloud>();
    
    Vector2 initialPosition = new Vector2();
    
    boolean canMove = false;
    /**
     * Angle in degrees of the line the cannon slides along.
     */
    float moveDirection = 45;
    float moveSpeed = .1f;
    float moveDistance = 5;
    
    float fireForce = 13f;
    
    float initialMoveSpeed = .1f;
    /**
     * Start offset along the path as a percentage of moveDistance; its sign picks the direction.
     */
    int initialOffsetPC = 0;
    int defaultInitialOffset = 0;
    
    double distance = 0;
    
    Vector2 position = new Vector2();
    
    public boolean selected = false;
    
    Sprite sprite = new Sprite();
    
    int initialRotation = 0;
    int rotationStep = 30;
    int rotationFrequency = 32;
    /**
     * Sign of each rotation step: 1, -1, or 0 for no rotation.
     */
    int rotationDirection = 0;
    int initialRotationDirection = 0;
    /**
     * Number of rotation ticks in one sweep before reversing; 0 or less never reverses.
     */
    int reverseInXSteps = 0;
    
    private int reverseStepCounter = 0;
    private int stepCounter = 0;
        
    /**
     * Fixed length of one simulation step, in seconds.
     */
    float stepTime = .03f;

    private Body cannon;

    /**
     * Holds clouds that have faded out during a step so they are removed after the loop rather
     * than during it.
     */
    List<Cloud> delCld;
    
    public Cannon(){
        
    }
    
    public Cannon(float startX, float startY, World world){
        this(startX, startY, world, .4f, true);
    }
    
    public Cannon(float startX, float startY, World world, float collisionRadius){
        this(startX, startY, world, collisionRadius, true);
    }
    
    public Cannon(float startX, float startY, World world, boolean isSensor){
        this(startX, startY, world, .4f, isSensor);
    }
    public Cannon(float startX, float startY, World world, float collisionRadius, boolean isSensor) {
        
        sprite.setPosition(startX, startY);
        
        cannon = Box2DFactory.createCircle(world, startX, startY, collisionRadius, true, isSensor);
        
        initialPosition = new Vector2(startX, startY);
        position = new Vector2(startX, startY);
        
        sprite.setColor(Color.WHITE);
        
        delCld = new ArrayList<Cloud>();
    }
    
    @Override
    public void setTexture(Texture objTex){
        sprite.setTexture(objTex);
        
        if(objTex != null){
            sprite.setSize(objTex.getWidth(), objTex.getHeight());
            sprite.setOrigin(objTex.getWidth()/2, objTex.getHeight()/2);
            
            sprite.setRegion(0, 0, objTex.getWidth(), objTex.getHeight());
        }
    }

    public void step() {
        if (isActive()) {
            // Keeps rotation within plus or minus 360 so it does not grow without bound.
            sprite.setRotation(sprite.getRotation() % 360);
            
            // With frequency 32 the counter reaches 33 after 33 calls and the 34th call rotates,
            // so one tick per 34 steps.
            if (stepCounter > rotationFrequency) {
                sprite.setRotation(sprite.getRotation() + (rotationStep * rotationDirection));

                stepCounter = 0;
                
                
                if(reverseInXSteps > 0){
                    reverseStepCounter += 1*rotationDirection;

                    // Example: reverseInXSteps 4 and direction 1 gives counter 1, 2, 3, then flips
                    // at 3. It counts back down and flips again at 0, a three-tick sweep each way.
                    if (reverseStepCounter >= reverseInXSteps-1 || reverseStepCounter <= 0) {
                        
                        rotationDirection *= -1;
                    }
                }
            } else {
                stepCounter++;
            }
            
            if (canMove) {
                moveCannon();
            }
            for (int i = 0; i < clouds.size(); i++) {
                Cloud cld = clouds.get(i);

                cld.step();
                if (cld.getAlpha() <= 0) {
                    delCld.add(cld);
                }
            }

            //clean out clouds
            for (int i = 0; i < delCld.size(); i++) {
                clouds.remove(delCld.get(i));
            }

            delCld.clear();
        }
    }

    private void moveCannon() {
        position = cannon.getTransform().getPosition();
        
        // Moves moveSpeed along moveDirection each step. distanceBetween is unsigned, so after
        // reversing the cannon passes through its start and turns again moveDistance away on the
        // other side.
        position.x += moveSpeed*1*Math.cos(moveDirection*(Math.PI/180));
        position.y += moveSpeed*1*Math.sin(moveDirection*(Math.PI/180));
        
        cannon.setTransform(position, 0);
        
          distance = distanceBetween(initialPosition, position);
          // Example: speed 0.1 and distance 5 reverses after about 50 steps.
          if(distance >= moveDistance || distance < 0){
              moveSpeed *=-1;
          }
    }
    
    private void moveCannonBackwards() {
        position = cannon.getTransform().getPosition();
        
        position.x += moveSpeed *(-1) * Math.cos(moveDirection * (Math.PI / 180));
        position.y += moveSpeed *(-1) * Math.sin(moveDirection * (Math.PI / 180));
        
        cannon.setTransform(position, 0);
        
          distance = distanceBetween(initialPosition, position);
          if(distance >= moveDistance || distance < 0){
            moveSpeed *=-1;
            // Also clears the offset once the backward pre-advance reaches the path's end.
            initialOffsetPC = 0;
          }
    }

    private float distanceBetween(Vector2 start, Vector2 end){
        float val = ((start.x - end.x)*(start.x - end.x)+(start.y - end.y)*(start.y - end.y));
        return (float)(Math.sqrt(Math.abs(val)));
    }

    public Sprite getSprite() {
        return sprite;
    }
    
    public void setInitialPosition(float x, float y){
        initialPosition = new Vector2(x, y);
    }

    public void setPosition(float x, float y) {
            // Moves the path origin too, not only the current spot.
            initialPosition = new Vector2(x, y);
        position = new Vector2(x, y);
        
        cannon.setTransform(position, 0);
    }
    
    public void setPosition(int x) {
        // Centres the sprite horizontally on x; does nothing without a texture.
        if(sprite.getTexture() != null)
        sprite.setPosition(x-sprite.getTexture().getWidth()/2, sprite.getY());
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
    
    public Rectangle getAWRect(){
        return new Rectangle(sprite);
    }
    
    public com.badlogic.gdx.math.Rectangle getRect(){
        // Centred half of the sprite, as in Animal.getRect.
        return new com.badlogic.gdx.math.Rectangle(sprite.getX() + (sprite.getWidth() / 4), sprite.getY() + (sprite.getHeight() / 4), (sprite.getWidth() / 2), (sprite.getHeight() / 2));
    }
    
    @Override
    public Body getBody() {
        return cannon;
    }

    @Override
    public void handleCollision(Body ball, Body bodyHit, Simulation field) {
    }

    @Override
    public void handleCollision(Animal player, Body body, Simulation field) {
        // Animal reads the auto-fire flag from the cannon itself.
        player.collideedWithCannon(this, isAutoFire);
    }
    
    
    public int getRotationStep() {
        return rotationStep;
    }

    public void setRotationStep(int rotationStep) {
        this.rotationStep = rotationStep;
    }

    public int getRotationFrequency() {
        return rotationFrequency;
    }

    public void setRotationFrequency(int rotationFrequency) {
        this.rotationFrequency = rotationFrequency;
    }

    public int getRotationDirection() {
        return rotationDirection;
    }

    public void setRotationDirection(int rotationDirection) {
        this.rotationDirection = rotationDirection;
        
        // Also stored for resetToDefault.
        initialRotationDirection = rotationDirection;
    }

    public int getReverseInXSteps() {
        return reverseInXSteps;
    }

    public void setReverseInXSteps(int reverseInXSteps) {
        this.reverseInXSteps = reverseInXSteps;
    }

    public void resetToDefault() {
        sprite.setRotation(initialRotation);
        reverseStepCounter = 0;
        stepCounter = 0;
        rotationDirection = initialRotationDirection;
        setPosition(initialPosition.x, initialPosition.y);
        moveSpeed = initialMoveSpeed;
        initialOffsetPC = defaultInitialOffset;
        distance = 0;
        
        boolean isNeg = false;
        
        if(initialOffsetPC < 0){
            isNeg = true;
        }
        
        // Example: moveDistance 5 and offset 40 give 2, about 20 moves at speed 0.1. Offset 0
        // moves nothing.
        float pcOfDistance = (moveDistance/100)*Math.abs(initialOffsetPC);
        
        
        if(isNeg){
            // Runs regardless of canMove, so the offset applies to still cannons too.
            while(distance < pcOfDistance){
                moveCannonBackwards();
            }
        }else{
            while(distance < pcOfDistance){
                moveCannon();
            }
            
        }
    }

    public void setRotation(int rot) {
        // Also becomes the rotation restored by resetToDefault.
        initialRotation = rot;
        this.sprite.setRotation(rot);
    }

    public int getInitialRotation() {
        return initialRotation;
    }

    public int getRotation() {
        return (int)sprite.getRotation();
    }

    public int getCanMoveInt() {
        return canMove ? 1 : 0;
    }

    public void setCanMoveInt(int move) {
        // Only 1 means true; any other value is false.
        canMove = (move == 1) ? true : false;
    }

    public int getContinueInt() {
        return isContinue ? 1 : 0;
    }

    public void setContinueInt(int cont) {
        isContinue = (cont == 1) ? true : false;
    }

    public int getAutoFireInt() {
        return isAutoFire ? 1 : 0;
    }

    public void setAutoFireInt(int auto) {
        isAutoFire = (auto == 1) ? true : false;
    }
    
    public int getIsSpringInt() {
        return isSpring ? 1 : 0;
    }

    public void setIsSpringInt(int auto) {
        isSpring = (auto == 1) ? true : false;
    }
    
    public boolean getCanMove(){
        return canMove;
    }

    public void setCanMove(boolean canMove) {
        this.canMove = canMove;
    }

    public boolean getIsContinue() {
        return isContinue;
    }

    public void setIsContinue(boolean cont) {
        isContinue = cont;
    }

    public boolean getIsAutoFire() {
        return isAutoFire;
    }

    public void setIsAutoFire(boolean auto) {
        isAutoFire = auto;
    }
    
    public boolean getIsSpring() {
        return isSpring;
    }

    public void setIsSpring(boolean spring) {
        isSpring = spring;
    }

    public float getMoveDirection() {
        return moveDirection;
    }

    public void setMoveDirection(float moveDirection) {
        // Returns to the origin first so the new direction starts from there.
        setPosition(initialPosition.x, initialPosition.y);
        this.moveDirection = moveDirection;
    }

    public float getMoveSpeed() {
        // Returns the configured speed, since the live moveSpeed flips sign while moving.
        return initialMoveSpeed;
    }

    public void setMoveSpeed(float moveSpeed) {
        initialMoveSpeed = moveSpeed;
        this.moveSpeed = moveSpeed;
    }

    public float getMoveDistance() {
        return moveDistance;
    }

    public void setMoveDistance(float moveDistance) {
        this.moveDistance = moveDistance;
    }

    public Vector2 getInitialPosition() {
        return initialPosition;
    }

    public int getInitialRotationDirection() {
        return initialRotationDirection;
    }

    public float getFireForce() {
        return fireForce;
    }

    public void setFireForce(float force) {
        this.fireForce = force;
    }

    public void fired() {
        java.util.Random rnd = new java.util.Random();
        
        // Two or three clouds spread 10 degrees apart from the current rotation, spinning by -10
        // to 9. Each fades by 0.04 to 0.13 per step.
        int randClouds = rnd.nextInt(2)+2;
        
        for(int i = 0 ; i < randClouds; i++){
                Cloud cld = new Cloud();

            float currentRot = sprite.getRotation();

            cld.setDirection(i*10+currentRot);
            cld.setSpeed(.3f);
            cld.setPosition(getBody().getPosition().x, getBody().getPosition().y);
            cld.setRotationSpeed(rnd.nextInt(20)-10);
            float alphaSpd = (rnd.nextInt(10) + 4)/100f;
            cld.setAlphaSpeed(alphaSpd);
            clouds.add(cld);
        }
    }

    public int getInitialOffsetPC() {
        return initialOffsetPC;
    }

    public void setInitialOffsetPC(int val) {
        this.initialOffsetPC = val;
        this.defaultInitialOffset = val;
        // Repositions the cannon at once with the new offset.
        resetToDefault();
    }
    
}
