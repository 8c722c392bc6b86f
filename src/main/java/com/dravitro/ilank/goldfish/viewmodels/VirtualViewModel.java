/*
 * Runs a self-timed virtual race on the device: a start/stop toggle, a seconds clock driven by
 * TimerManager ticks, and GPS samples whose summed distances give the route length. The
 * constructor restores the saved result and track from SQLite, so a result with no end time
 * resumes as running. setDelegate must be called before onResume or any button handler, since
 * these all call the delegate and setDelegate also registers for timer ticks. Stopping stores the
 * end time, shows the score and asks about uploading, which sends the result and the stored
 * locations.
 */
package com.dravitro.ilank.goldfish.viewmodels;

import com.dravitro.ilank.goldfish.enums.RaceState;
import com.dravitro.ilank.goldfish.interfaces.TimerManagerDelegate;
import com.dravitro.ilank.goldfish.interfaces.VirtualViewModelDelegate;
import com.dravitro.ilank.goldfish.models.GpsLocation;
import com.dravitro.ilank.goldfish.models.LineInEnrollment;
import com.dravitro.ilank.goldfish.models.LineInMain;
import com.dravitro.ilank.goldfish.models.VirtualResult;
import com.dravitro.ilank.goldfish.repositories.ApiManager;
import com.dravitro.ilank.goldfish.repositories.SqliteDB;
import com.dravitro.ilank.goldfish.repositories.TimerManager;
import com.dravitro.ilank.goldfish.utils.Culculator;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.function.Function;

public class VirtualViewModel implements TimerManagerDelegate {

    public LineInEnrollment participant;
    public LineInMain compline;
    public VirtualViewModelDelegate delegate;

    /**
     * False after construction, so onResume starts the location service again for a race that is
     * still running.
     */
    private boolean locationServiceRuning = false;
    private long lastGpsSampleTime = 0;
    /**
     * 10,000 ms: at most one GPS sample is stored every 10 seconds.
     */
    private final long gpsSampleThresh = 10 * 1000;

    private VirtualResult virtualResult;
    /**
     * While true during a race, the start button only shakes the lock instead of stopping the
     * race.
     */
    private boolean lock = false;
    private RaceState state;

    private LinkedList<GpsLocation> gpsLocations = new LinkedList<>();

    /**
     * counter is the elapsed whole seconds on the clock; lastUpdate is when it last advanced.
     */
    private int counter = 0;
    private long lastUpdate = 0;

    public VirtualViewModel(LineInEnrollment participant, LineInMain compline) {
        this.participant = participant;
        this.compline = compline;

        GpsLocation[] locations = SqliteDB.getInstance().getLocations(compline.comp, participant.number);
        gpsLocations.clear();
        gpsLocations.addAll( Arrays.asList(locations) );

        virtualResult = SqliteDB.getInstance().getVirtualResult(compline.comp, participant.number);
        if (virtualResult == null) {
            // No saved result means stopped, with a fresh result that has neither a start nor an
            // end time.
            state = RaceState.stoping;
            virtualResult = new VirtualResult(compline.comp, participant.number, null, null);
        }
        else {
            state = virtualResult.endTime == null ? RaceState.runing : RaceState.stoping;
        }
    }

    public void onResume() {
        delegate.updateStartBtnUI(state);
        if (state == RaceState.runing) {

            delegate.updateDistanceLabel(getRouteDistance());

            delegate.lock();
            lock = true;
            delegate.upateResultLabel("");
            syncClock();
            if (!locationServiceRuning) {
                delegate.startLocationService();
            }
        }
        else {
            // A null score counts as empty; the clock and map button are set only when there is a
            // score.
            String result = virtualResult.score();
            if (result == null) result = "";
            delegate.upateResultLabel(result);
            delegate.setUploadBtnUI(result.isEmpty());

            if (!result.isEmpty()) {
                delegate.setClockLabel(result);
                delegate.showMapBtn();
            }
        }
    }


    public void lockBtnClicked() {
        lock = !lock;

        if (lock) {
            delegate.lock();
        }
        else {
            delegate.unlock();
        }
    }

    /**
     * Sums the distances between consecutive samples; it is 0 with fewer than two samples.
     */
    private double getRouteDistance() {
        double distance = 0;
        for (int i = 1; i < gpsLocations.size(); i++) {
            distance += gpsLocations.get(i-1).distance(gpsLocations.get(i));
        }

        return distance;
    }

    public void startBtnClicked() {
        if (state == RaceState.runing && lock) {
            delegate.shakeLock();
            return;
        }

        toggleState();
        delegate.updateStartBtnUI(state);

        if (state == RaceState.runing) {
            delegate.lock();
            lock = true;
            delegate.startLocationService();
            locationServiceRuning = true;

            // Resets lastUpdate so the first tick advances the clock one second after the start.
            lastUpdate = System.currentTimeMillis();
            delegate.setClockLabel("00:00:00");

            delegate.updateDistanceLabel(0.0);
            gpsLocations.clear();
            // Stored as a time of day with whole days removed; syncClock relies on this.
            String startTime = Culculator.millsToString8(Culculator.reduce24(lastUpdate));
            virtualResult.startTime = startTime;
            virtualResult.endTime = null;

            // Replacing the result and deleting old locations means a new run discards the
            // previous track, both here and in memory.
            SqliteDB.getInstance().replaceVirtualResult(compline.comp, participant.number, startTime);
            SqliteDB.getInstance().deleteLocations(compline.comp, participant.number);
            delegate.upateResultLabel("");
            delegate.setUploadBtnUI(true);
            delegate.hideMapBtn();
        }
        else if (state == RaceState.stoping){
            delegate.stopLocationService();
            locationServiceRuning = false;

            String endTime = Culculator.millsToString8(Culculator.reduce24(System.currentTimeMillis()));
            virtualResult.endTime = endTime;
            SqliteDB.getInstance().updateVirtualResult(compline.comp, participant.number, endTime);

            String result = virtualResult.score();
            // With no score, the stop is still saved, but no result, map or upload prompt is
            // shown.
            if (result == null) return;
            delegate.upateResultLabel(result);
            delegate.setClockLabel(result);
            delegate.setUploadBtnUI(false);
            delegate.showMapBtn();
            counter = 0;
            delegate.askUserForUploadResult();
        }
    }

    /**
     * The location upload is sent whatever the outcome of the result upload; only an exact "ok"
     * reply counts as success.
     */
    public void uploadResult() {
        String result = virtualResult.score();
        if (result == null) return;

        delegate.startAnimate();
        ApiManager.uploadVirtualResult(compline.comp, participant.number, result, new Function<String, Void>() {
            @Override
            public Void apply(String input) {
                delegate.stopAnimate();
                if (input != null && input.equals("ok")) {
                    delegate.displayAlert("result ulploaded successfully!", "");
                }
                else {
                    delegate.displayAlert("upload failed", "try again later using the upload result button");
                }
                return null;
            }
        });

        ApiManager.sendLocations(SqliteDB.getInstance().getLocations(compline.comp, participant.number), this.compline.comp, this.participant.number);
    }

    public void setDelegate(VirtualViewModelDelegate delegate) {
        this.delegate = delegate;
        // Registers this model with TimerManager so that tick and syncTick reach it.
        TimerManager.factory().setDelegate(this);
    }

    /**
     * On error only the animation stops, and no screen is pushed.
     */
    public void goToPeresonal() {
        delegate.startAnimate();
        ApiManager.getParticipant(compline.comp, participant.number,
                enrollmentLine -> {
                    delegate.stopAnimate();
                    delegate.pushPersonal(enrollmentLine);
                    return null;
                }
                , error -> {
                    delegate.stopAnimate();
                    return null;
                }
        );
    }

    private void toggleState() {
        switch (state) {
            case runing:
                state = RaceState.stoping;
                break;

            case stoping:
                state = RaceState.runing;
                break;
        }
    }

    /**
     * Rebuilds the clock from the stored start time and resets counter, so ticks continue from the
     * corrected value.
     */
    private void syncClock() {

        if (state != RaceState.runing) {
            return;
        }

        if (virtualResult.startTime == null) {
            return;
        }

        long startMills = Culculator.StringToMills8(virtualResult.startTime);
        // Both values are times of day, so a race that crosses midnight gets a day added back.
        long delay = Culculator.reduce24(System.currentTimeMillis()) - startMills;
        // Example: start 23:59:00 and now 00:01:00 gives 60,000 − 86,340,000 < 0; adding
        // 86,400,000 yields 120,000 ms, two minutes.
        if (delay < 0) {
            delay += 24*60*60*1000;
        }
        String timeString = Culculator.millsToString6(delay);
        counter = (int) (delay / 1000);
        delegate.setClockLabel(timeString);
    }

    /**
     * Advances at most one second per call once a full second of wall time has passed; seconds
     * missed between calls are not added, and syncTick corrects the drift.
     */
    @Override
    public void tick() {
        if (state != RaceState.runing) return;

        long now = System.currentTimeMillis();
        if (now - lastUpdate < 1000) return;

        lastUpdate = now;
        counter++;
        delegate.setClockLabel(Culculator.secondsToString(counter));
    }

    @Override
    public void syncTick() {
        if (state != RaceState.runing) return;

        syncClock();
    }

    /**
     * Samples are ignored unless running and throttled by gpsSampleThresh; the SQLite insert runs
     * first so the in-memory location carries its row id.
     */
    public void locationRecieved(double latitude, double longitude) {
        if (state != RaceState.runing) return;

        long now = System.currentTimeMillis();
        if (now - lastGpsSampleTime < gpsSampleThresh) return;
        lastGpsSampleTime = now;

        int id = SqliteDB.getInstance().insertLocation(compline.comp, participant.number, latitude, longitude, System.currentTimeMillis());
        GpsLocation gpsLocation = new GpsLocation(id, compline.comp, participant.number, latitude, longitude, now);
        gpsLocations.add(gpsLocation);
        delegate.updateDistanceLabel(getRouteDistance());
    }
}
