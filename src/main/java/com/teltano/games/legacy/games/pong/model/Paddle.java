package com.teltano.games.legacy.games.pong.model;

import android.graphics.RectF;

/**
 * This class represents a pong paddle.
 * It keeps track of its representative shape,
 * handles its own updates, and knows its current state.
 */
public class Paddle {

    //the shape we will use to represent this paddle.
    private RectF representingRect;

    //the instance variables that keep track of this paddle's width and height.
    private float width;
    private float height;

    //keep track of this paddle's X and Y position
    private float xPos, yPos;

    //keep track of this paddle's movement state
    private Movement movementState;
    //set the paddle's initial movement state to stopped.
    {
        movementState = Movement.STOPPED;
    }

    //keep track of this paddle's speed in pixels per second.
    private float pixelsPerSecondsSpeed;

    //record whether this is a left or a right paddle.
    private boolean isLeftPaddle;


    /**
     * Pass in the screen resolution and the desired width and height
     * that we would like to use for this paddle object.
     */
    public Paddle(boolean isLeftPaddle, int screenWidth, int screenHeight, int width, int height, int speed) {

        //set the width and height
        this.width = width;
        this.height = height;

        //record whether this is a left or right paddle.
        this.isLeftPaddle = isLeftPaddle;

        //figure out where we will start this paddle
        //20 pixels away from the edge of the screen and in the center of the screen height.
        if (isLeftPaddle) {
            //place the left paddle on the left border
            this.xPos = 20;
        }
        else{
            //place the right paddle on the right border
            this.xPos = screenWidth - width - 20;
        }
        // Integer division in the centring: height 101 on a 1080 screen gives 540 - 50 = 490.
        this.yPos = (screenHeight / 2) - (height / 2);

        representingRect = new RectF(xPos, yPos, xPos + width, yPos + height);

        //record the paddle's speed
        pixelsPerSecondsSpeed = speed;
    }


    /**
     * Moves this paddle according to its movement state and the
     * current frames per second, keeping it inside the screen.
     */
    public void update(long fps, int screenHeight) {
        //find where we are based on the movement state and the fps.

        if(movementState == Movement.UP){
            yPos -= pixelsPerSecondsSpeed / fps;
        }

        if(movementState == Movement.DOWN){
            yPos += pixelsPerSecondsSpeed / fps;
        }

        //make sure that the paddle is never off screen

        if(yPos < 0)
            yPos = 0;
        if(yPos + height > screenHeight)
            yPos = screenHeight - height;


        //update our other Rect object
        representingRect.top = yPos;
        representingRect.bottom = yPos + height;
    }

    public float getHeight(){
        return height;
    }

    public RectF getRepresentingRect() {
        return representingRect;
    }

    /**
     * Strict bounds, so a y exactly on the paddle's edge does not count.
     */
    public boolean isInPaddle(float y) {
        return (this.yPos < y && y < this.yPos + this.height);
    }

    /**
     * Tells whether this paddle is a left or right paddle.
     */
    public boolean isLeftPaddle() {
        return isLeftPaddle;
    }

    /**
     * The rectangle is not resized here; it picks up the new height on the next update.
     */
    public void setHeight(float height) {
        this.height = height;
    }

    public void setMovementState(Movement state){
        movementState = state;
    }

    /**
     * Centres the paddle on y; the rectangle follows only on the next update, which also clamps
     * it.
     */
    public void setyPos(float y) {
        this.yPos = y - this.height/2;
    }
}
