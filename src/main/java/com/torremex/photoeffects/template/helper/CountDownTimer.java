/*
 * One Runnable is posted over and over on a main-thread Handler, and each run measures the time
 * left against an absolute end time. start() resets the time left to the full length and hands
 * over to resume(). pause() stores the remainder and removes the pending run, and resume() sets a
 * new end time from that remainder.
 */
package com.torremex.photoeffects.template.helper;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A countdown on the main thread that can be paused: pause() keeps the time left and resume()
 * carries on from there. A finished countdown stays finished until start() is called again.
 */
public abstract class CountDownTimer {

    private final long millisInFuture;
    private final long countDownInterval;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long stopTime;
    private long millisLeft;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // The time left is worked out from the fixed end time on the elapsed-realtime clock,
            // so late runs add no drift.
            long left = stopTime - SystemClock.elapsedRealtime();
            if (left <= 0) {
                running = false;
                millisLeft = 0;
                onFinish();
            } else {
                onTick(left);
                // The next run waits one interval, or only the rest when less is left. With 2500
                // left and a 1000 interval, onTick gets 2500, 1500 and 500, and the run 500 later
                // finishes.
                handler.postDelayed(this, Math.min(left, countDownInterval));
            }
        }
    };

    public CountDownTimer(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    public void start() {
        // Removing any pending run first stops a restart from leaving two chains of ticks.
        // Clearing running lets resume() go ahead.
        handler.removeCallbacks(tick);
        running = false;
        millisLeft = millisInFuture;
        resume();
    }

    public void pause() {
        if (running) {
            millisLeft = Math.max(0, stopTime - SystemClock.elapsedRealtime());
            handler.removeCallbacks(tick);
            running = false;
        }
    }

    public void resume() {
        // After onFinish millisLeft is 0, so resume() does nothing until start() is called.
        if (!running && millisLeft > 0) {
            stopTime = SystemClock.elapsedRealtime() + millisLeft;
            running = true;
            handler.post(tick);
        }
    }
}
