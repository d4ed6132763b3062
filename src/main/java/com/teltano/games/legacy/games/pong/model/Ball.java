package com.teltano.games.legacy.games.pong.model;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.Log;

import java.util.Random;

/**
 * Holds the ball's rectangle and velocity; positions are in pixels and velocities in pixels per
 * second, divided by fps on each update.
 */
public class Ball {

    protected static final String TAG = "Ball";

    private RectF representingRect; //the rectangle that represents the ball
    private Bitmap bitmap;

    //the starting speed of the ball in pixels per second
    private float xVelocityStart = 0;
    private float yVelocityStart = 0;

    /**
     * Stays zero until setSpeed runs, so reset before setSpeed starts a ball that never moves.
     */
    private float xVelocity;
    private float yVelocity;


    private float ballWidth ;
    private float ballHeight;

    private int ballOffset ;

    int screenWidth;
    int screenHeight;


    public Ball(int width, int height, Bitmap bitmap, int ballOffset, int screenWidth, int screenHeight) {
        this.ballWidth = width;
        this.ballHeight = height;
        this.bitmap = bitmap;

        this.ballOffset = ballOffset;

        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;

        //the starting velocity is set later through setSpeed
        xVelocity = 0;
        yVelocity = 0;


        //initialize the ball's dimensions
        representingRect = new RectF();
    }


    //a method that updates the coordinates or the "representingRect"
    public void update(long fps){
        //update where it is via the velocity
        representingRect.left = representingRect.left + (xVelocity /fps);
        representingRect.top = representingRect.top + (yVelocity /fps);

        //update the right and bottom coordinates
        representingRect.right = representingRect.left + ballWidth;
        representingRect.bottom = representingRect.top + ballHeight;

        Log.e("ALEX", "xVelocity" + "  : " + xVelocity + "\n" + "yVelocity" + " : " + yVelocity);
        Log.d("ALEX","representingRect.left" + " : " + representingRect.left + "\n" +
                "representingRect.top" + " : " + representingRect.top + "\n" +
                "representingRect.right" + " : " + representingRect.right + "\n" +
                "representingRect.bottom" + " : " + representingRect.bottom );

    }

    public void randomizeVelocity() {
        //nudge the direction of the ball by a random amount so it doesn't get too horizontal or too vertical

        Random random = new Random();

        // max depends on xVelocityStart, so it is zero until setSpeed has run; then nextInt gets 1
        // and eps gets no random part.
        int max = Math.round(xVelocityStart / 8);
        int min = (int) max / 2;
        // screenWidth / screenHeight is integer division, e.g. 1920 / 1080 gives 1. With
        // xVelocityStart 1152, max is 144, min 72 and eps ranges from 73 to 145.
        int eps = (screenWidth / screenHeight) + random.nextInt(max + 1 - min) + min;

        Log.d(TAG, "randomizeVelocity : max = " + max + " | min = " + min + " | eps = " + eps);

        // The move counts as too horizontal when |x| is more than |y| by over max; eps then moves
        // speed from the x axis to the y axis and keeps each sign.
        if (Math.abs(xVelocity) > max + Math.abs(yVelocity)) {
            // Movement is too horizontal
            Log.d(TAG, "randomizeVelocity : movement is too horizontal");
            if(xVelocity > 0 && yVelocity > 0) {
                xVelocity -= eps;
                yVelocity += eps;
            }
            else if (xVelocity > 0 && yVelocity < 0) {
                xVelocity -= eps;
                yVelocity -= eps;
            }
            else if(xVelocity < 0 && yVelocity > 0) {
                xVelocity += eps;
                yVelocity += eps;
            }
            else {
                xVelocity += eps;
                yVelocity -= eps;
            }
        }
        else if (Math.abs(yVelocity) > max + Math.abs(xVelocity)) {
            // Movement is too vertical
            Log.d(TAG, "randomizeVelocity : movement is too vertical");
            if(xVelocity > 0 && yVelocity > 0) {
                xVelocity += eps;
                yVelocity -= eps;
            }
            else if (xVelocity > 0 && yVelocity < 0) {
                xVelocity += eps;
                yVelocity += eps;
            }
            else if(xVelocity < 0 && yVelocity > 0) {
                xVelocity -= eps;
                yVelocity -= eps;
            }
            else {
                xVelocity -= eps;
                yVelocity += eps;
            }
        }
        else {
            Log.d(TAG, "randomizeVelocity : movement is correct");
            // A fixed nudge that does not depend on direction, so the speed can change over
            // repeated bounces.
            xVelocity -= 10;
            yVelocity += 10;
        }
        Log.d(TAG, "randomizeVelocity v = " + Math.sqrt( Math.pow(xVelocity, 2) + Math.pow(yVelocity, 2)));
    }


    //check for a collision using the ball's "catch-all" square
    public boolean checkAndHandleHitWithPaddle(Paddle intersectingPaddle) {
        RectF paddleShape = intersectingPaddle.getRepresentingRect();
        boolean xIntersection = false;
        boolean yIntersection = false;

        //check if the ball has reached the paddle horizontally
        if (intersectingPaddle.isLeftPaddle()) {
            if (getRepresentingRect().left <= paddleShape.right) {
                xIntersection = true;
            }
        } else {
            //right paddle
            if (getRepresentingRect().right >= paddleShape.left) {
                xIntersection = true;
            }
        }

        //we only need to check for collisions if the ball has intersected horizontally with the paddle.
        if (xIntersection) {
            final boolean middleIntersection = (getRepresentingRect().top >= paddleShape.top && getRepresentingRect().bottom <= paddleShape.bottom);
            final boolean topIntersection = (getRepresentingRect().top <= paddleShape.top && getRepresentingRect().bottom >= paddleShape.top);
            final boolean bottomIntersection = (getRepresentingRect().top <= paddleShape.bottom && getRepresentingRect().bottom >= paddleShape.bottom);
            // These give the same results as topIntersection and bottomIntersection, so this
            // branch is never reached when the first test fails.
            final boolean topTouchIntersection = (getRepresentingRect().bottom >= paddleShape.top &&  getRepresentingRect().top <= paddleShape.top); // the ball touches the top of the paddle but does not splits it in two
            final boolean bottomTouchIntersection = (getRepresentingRect().top <= paddleShape.bottom &&  getRepresentingRect().bottom >= paddleShape.bottom); // the ball touches the bottom of the paddle but does not splits it in two

            if (middleIntersection || topIntersection || bottomIntersection ) {
                yIntersection = true;
                handleFrontPaddleHit(intersectingPaddle);
            }
            else if (topTouchIntersection || bottomTouchIntersection) {
                // counts as a hit, but only the front of the paddle makes the ball bounce
                yIntersection = true;
            }
            else {
                yIntersection = false;
            }
        }
        return xIntersection && yIntersection;
    }

    /**
     * Moves the ball ballOffset pixels clear of the paddle face before it reverses, so the next
     * frame does not count a second hit.
     */
    private void handleFrontPaddleHit(Paddle paddle) {
        if (paddle.isLeftPaddle()) {
            representingRect.left = paddle.getRepresentingRect().right + this.ballOffset;
            representingRect.right = representingRect.left + ballWidth;
        } else {
            //right paddle on the right border
            representingRect.right = paddle.getRepresentingRect().left - this.ballOffset;
            representingRect.left = representingRect.right - ballWidth;
        }

        reverseXVelocity();
        randomizeVelocity();
    }


    /**
     * Reverses y without setting top again, so the rectangle's height changes until the next
     * update.
     */
    private void handleTopPaddleHit(Paddle paddle) {
        representingRect.bottom = paddle.getRepresentingRect().top + this.ballOffset;

        reverseYVelocity();
        randomizeVelocity();
    }


    private void handleBottomPaddleHit(Paddle paddle) {
        representingRect.top = paddle.getRepresentingRect().bottom + this.ballOffset;
        reverseYVelocity();
        randomizeVelocity();
    }


    /**
     * Centres the ball and picks a start direction from the current velocity signs, so setSpeed
     * must run first.
     */
    public void reset(int xScreenResolution, int yScreenResolution, boolean giveToRight) {
        //resetting the ball's dimensions
        representingRect.left = (xScreenResolution / 2) - (ballWidth/2);
        representingRect.top = (yScreenResolution / 2) - (ballHeight/2);
        representingRect.right = (xScreenResolution / 2) + (ballWidth/2);
        representingRect.bottom = (yScreenResolution / 2) + (ballHeight/2);

        //randomize the starting direction of the ball to ensure that the
        //ball doesn't go in the same direction every time
        determineRandomStartVelocities(giveToRight);
    }

    private void determineRandomStartVelocities(boolean giveToRight) {
        float ballXVelocity = this.xVelocity;
        float ballYVelocity = this.yVelocity;

        Random generator = new Random();

        int directionNumber;
        // With giveToRight only 0 or 1 can come up, so the ball never starts leftward; the abs
        // below also makes x positive.
        if(giveToRight) {
            //first get a random number between 0 and 1
            directionNumber = generator.nextInt(2);
        }
        else {
            //first get a random number between 0 and 3
            directionNumber = generator.nextInt(4);
        }
        // Each case flips signs of the current velocity, so the result depends on the direction
        // left by the last play.
        if(directionNumber == 1) {
            //up slightly to the right
            ballXVelocity = xVelocity;
            ballYVelocity = -yVelocity;
        }
        else if(directionNumber == 2) {
            //towards the left and slightly up
            ballXVelocity = -xVelocity;
            ballYVelocity = yVelocity;
        }
        else if(directionNumber == 3) {
            //towards the left and slightly down
            ballXVelocity = -xVelocity;
            ballYVelocity = -yVelocity;
        }
        else {
            //the ball will start its velocity towards the right
        }

        if(giveToRight) {
            ballXVelocity = Math.abs(ballXVelocity);
        }
        this.xVelocity = ballXVelocity;
        this.yVelocity= ballYVelocity;
    }

    /**
     * The ball is put back ballOffset pixels inside the edge before it reverses, so it does not
     * stay past the edge and flip again.
     */
    public void checkAndHandleHitWithScreenRight(int xScreenResolution) {
        if (getRepresentingRect().right >= xScreenResolution) {
            //if the ball's right border meets the right edge of the screen
            representingRect.right = xScreenResolution - this.ballOffset;
            representingRect.left = representingRect.right - ballWidth;

            reverseXVelocity();
            randomizeVelocity();
        }
    }

    public void checkAndHandleHitWithScreenTop()
    {
        if(getRepresentingRect().top <= 0)
        {
            representingRect.top = this.ballOffset;
            representingRect.bottom = representingRect.top + ballHeight;

            reverseYVelocity();
            randomizeVelocity();
        }
    }

    public void checkAndHandleHitWithScreenBottom(int yScreenResolution)
    {
        // Ball is bouncing on the bottom wall
        if(getRepresentingRect().bottom >= yScreenResolution)
        {
            representingRect.bottom = yScreenResolution - this.ballOffset;
            representingRect.top = representingRect.bottom - ballHeight;

            reverseYVelocity();
            randomizeVelocity();
        }
    }

    /**
     * Counts as gone only once the whole ball is past the right edge.
     */
    public boolean leftScreenAtRight(int screenWidth) {
        return (this.getRepresentingRect().left >= screenWidth);
    }

    public boolean leftScreenAtLeft() {
        return (this.getRepresentingRect().left + (this.ballWidth) <= 0);
    }

    /**
     * Sensitivity 2 scales by 1.25 and 3 by 1.5; other values keep 0.6 of the screen size, e.g.
     * 1000 px wide gives 600 px/s, or 900 at level 3.
     */
    public void setSpeed(int sensitivity) {
        this.xVelocity = screenWidth * 0.6f;
        this.yVelocity = screenHeight * 0.6f;

        if(sensitivity == 2) {
            this.xVelocity *= 1.25;
            this.yVelocity *= 1.25;
        }

        if(sensitivity == 3) {
            this.xVelocity *= 1.5;
            this.yVelocity *= 1.5;
        }

        // Kept as the base that randomizeVelocity uses for its nudge.
        this.xVelocityStart = this.xVelocity;
        this.yVelocityStart = this.yVelocity;


    }


    public Bitmap getBitmap() {
        return bitmap;
    }

    public RectF getRepresentingRect(){
        return representingRect;
    }

    public void reverseXVelocity(){
        xVelocity = -xVelocity;
    }

    public void reverseYVelocity(){
        yVelocity = -yVelocity;
    }

    public void setBitmap(Bitmap b) {
        this.bitmap = b;
    }

}
