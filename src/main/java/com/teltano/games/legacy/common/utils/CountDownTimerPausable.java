package com.teltano.games.legacy.common.utils;

import android.os.CountDownTimer;

/**
 * Wraps CountDownTimer so it can pause and resume: a new timer is created for the remaining time
 * each time it starts.
 */
public abstract class CountDownTimerPausable {
    long millisInFuture;
    long countDownInterval;
    long millisRemaining;

    CountDownTimer countDownTimer = null;

    /**
     * A new instance counts as paused, so the first start() creates the timer.
     */
    boolean isPaused = true;
    boolean isActive = false;

    // Create the CountdownTimer with parameters : (time in ms before the end, interval in ms between tick events)
    public CountDownTimerPausable(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;

        this.millisRemaining = millisInFuture;

        System.out.println("________________________ CountDownTimerPausable NEW " + this);
    }

    // Implemented by the inheriting class
    public abstract void onTick(long millisUntilFinished);
    public abstract void onFinish();

    // To (re)create a new counter after having paused it. Use the parameter of the class.
    private void createCountDownTimer() {
        System.out.println("________________________ createCountDownTimer :" + millisRemaining + this);
        this.countDownTimer = new CountDownTimer(this.millisRemaining, this.countDownInterval) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Records progress so a resume after pause continues from the last tick.
                millisRemaining = millisUntilFinished;
                CountDownTimerPausable.this.onTick(millisUntilFinished);   // Calls the function in the inheriting class
            }

            @Override
            public void onFinish() {
                CountDownTimerPausable.this.onFinish();
                // These flags are set after the subclass onFinish, so during that callback the
                // timer still reports being active and not paused.
                if (countDownTimer == null || countDownTimer == this) {
                    isPaused = true;
                    isActive = false;
                }
            }
        };
    }

    public final void cancel() {
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();   // Cancel the counter
            countDownTimer = null;
        }

        // Unlike pause, this sets the remaining time to zero; reset() must follow before a start
        // can run the full duration again.
        millisRemaining = 0;    // Clears the remaining time

    }

    public final void reset() {
        cancel();       // Cancel (stop) the counter
        millisRemaining = millisInFuture;   // Reset the remaining time to the defined time before the end

    }

    public final synchronized CountDownTimerPausable start()   // Returns a CountDownTimerPausable to be able to chain
    {
        // Calling start while already running does nothing, so no second timer is created.
        if (isPaused || countDownTimer == null)     // Start only if paused or not created yet
        {
            System.out.println("________________________ CountDownTimerPausable START " + this );
            this.createCountDownTimer();
            countDownTimer.start();
            isPaused = false;
            isActive = true;
        }

        return this;
    }

    public void pause() {
        if (!isPaused && countDownTimer != null) {
            countDownTimer.cancel();
        }

        // isActive stays true while paused.
        isPaused = true;    // Mark the counter as stopped
    }

    public boolean isActive() {
        return isActive;
    }

    public boolean isPaused() {
        return isPaused;
    }

    // Define the delay until the end
    public void setMillisInFuture(long millisInFuture) {
        this.millisInFuture = millisInFuture;
    }
}
