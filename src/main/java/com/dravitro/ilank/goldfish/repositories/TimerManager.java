/*
 * Runs one endless 10 ms ticker and sends each tick to a single delegate, replacing a regular tick
 * with syncTick about once a minute. The timer starts as soon as the first factory() call builds
 * the instance.
 */
package com.dravitro.ilank.goldfish.repositories;

import android.os.CountDownTimer;

import com.dravitro.ilank.goldfish.interfaces.TimerManagerDelegate;

public class TimerManager {

    private static final long timerInterval = 10; // 10 ms
    private static final long timerSyncInterval = 60000;


    private TimerManagerDelegate delegate;
    private CountDownTimer countDownTimer;
    private long lastSyncTick = 0;

    private static TimerManager instance = null;
    public static TimerManager factory() {
        if (instance == null) {
            instance = new TimerManager();
        }
        return instance;
    }



    private TimerManager() {
        // 1,000,000,000 ms is about 11.6 days; onFinish restarts the timer, so ticks never stop.
        countDownTimer = new CountDownTimer(1000000000, timerInterval) {

            @Override
            public void onTick(long millisUntilFinished) {
                long curTime = System.currentTimeMillis();
                // With lastSyncTick at 0 s, a tick at 60.005 s calls syncTick instead of tick and
                // resets the sync clock.
                if (curTime - lastSyncTick > timerSyncInterval) {
                    lastSyncTick = curTime;
                    delegate.syncTick();
                } else {
                    delegate.tick();
                }
            }

            @Override
            public void onFinish() {
                countDownTimer.start();
            }
        };

        countDownTimer.start();
    }

    public void setDelegate(TimerManagerDelegate delegate) {
        this.delegate = delegate;
        // Resetting the sync clock makes the new delegate's first syncTick come about 60 s after
        // it is set.
        lastSyncTick = System.currentTimeMillis();
    }
}
