/*
 * Keeps one participant's result data and selfie photos, and reports changes to a delegate that
 * also supplies the competition line. Callers fill the public split, estimation, comp-roll and
 * union-roll arrays. setSplitsTimes turns each split's clock time into race, leg and time-of-day
 * strings. requestEstimationLines loads estimation lines once, then runs setSplitsMeters before
 * culcEstimatedFinishTime, because the estimate reads the meters of the last split. Selfies come
 * from a web API and are served from a bitmap cache when present, while ownedSelfieImgs, read from
 * SQLite, holds the ones posted from this device.
 */
package com.dravitro.ilank.goldfish.viewmodels;

import android.graphics.Bitmap;

import com.android.volley.Request;
import com.dravitro.ilank.goldfish.interfaces.PersonalViewModelInterface;
import com.dravitro.ilank.goldfish.models.BaseLine;
import com.dravitro.ilank.goldfish.models.LineInChipAllTimes;
import com.dravitro.ilank.goldfish.models.LineInComproll;
import com.dravitro.ilank.goldfish.models.LineInEnrollment;
import com.dravitro.ilank.goldfish.models.LineInEstimation;
import com.dravitro.ilank.goldfish.models.SelfieImg;
import com.dravitro.ilank.goldfish.models.SimpleSliderableItem;
import com.dravitro.ilank.goldfish.models.UnionRoll;
import com.dravitro.ilank.goldfish.repositories.ApiManager;
import com.dravitro.ilank.goldfish.repositories.CacheManager;
import com.dravitro.ilank.goldfish.repositories.SqliteDB;
import com.dravitro.ilank.goldfish.utils.Culculator;
import com.dravitro.ilank.goldfish.utils.Utils;

import java.io.FileNotFoundException;
import java.util.LinkedList;
import java.util.function.Function;

public class PersonalViewModel {

    /**
     * Selfies in display order; trashClicked and getSelfieSliderableItems both index rows by
     * position in this list.
     */
    public LinkedList<SelfieImg> selfieImgs = new LinkedList<>();
    public LineInEnrollment Participant;
    public LineInChipAllTimes[] lineInChipAllTimes;
    public LineInEstimation[] lineInEstimation;
    public LineInComproll[] lineInComproll;
    public UnionRoll[] unionRolls;
    /**
     * Loaded from SQLite for this participant's comp and number; imgPosted appends to it and
     * issOwned searches it by name.
     */
    public LinkedList<SelfieImg> ownedSelfieImgs;

    private PersonalViewModelInterface delegate;

    /**
     * Participant must be non-null, since its comp and number are read right away for the SQLite
     * lookup.
     */
    public PersonalViewModel(PersonalViewModelInterface delegate, LineInEnrollment participant) {
        this.delegate = delegate;
        Participant = participant;
        ownedSelfieImgs = SqliteDB.getInstance().getSelfiesBy(participant.comp, participant.number);
    }


    /**
     * Uses BstartTime only when the competition's SplitsPersonal flag is 1 and BstartTime is
     * non-empty; otherwise it uses startTime. BstartTime must not be null, as equals is called on
     * it.
     */
    private String startingTime() {
        return delegate.getCompline().SplitsPersonal == 1 && !Participant.BstartTime.equals("") ? Participant.BstartTime : Participant.startTime;
    }

    public void setSplitsTimes() {

        String staringTime = startingTime();

        // lineInChipAllTimes must already be set, as there is no null check here; split order
        // matters because each leg starts from the previous split's race time.
        for (int i = 0; i < lineInChipAllTimes.length; i++) {
            LineInChipAllTimes chipLine = lineInChipAllTimes[i];
            chipLine.raceTime = Culculator.sandwich(staringTime, chipLine.Time);
            // The first leg starts at zero; later race times get ".00" appended so they share the
            // hh:mm:ss.hh form of that zero start.
            String legStartTime = i > 0 ? lineInChipAllTimes[i - 1].raceTime + ".00" : "00:00:00.00";
            chipLine.legTime = Culculator.sandwich(legStartTime, chipLine.raceTime + ".00");
            // Time of day of the split, measured from midnight.
            chipLine.israelTime = Culculator.sandwich24("00:00:00.00", chipLine.Time);
        }
    }

    /**
     * Returns silently, without notifying the delegate, until both the splits and the estimation
     * lines exist; each split's meters are looked up by the participant's roll and the split's
     * Step.
     */
    public void setSplitsMeters() {
        if (lineInChipAllTimes == null) return;
        if (lineInEstimation == null) return;
        if (lineInChipAllTimes.length < 1) return;

        for (LineInChipAllTimes splitLine : lineInChipAllTimes) {
            splitLine.meters = LineInEstimation.getMetersFor(Participant.Rolls, splitLine.Step, lineInEstimation);
        }
        delegate.showSplitsGraphBtn();
        delegate.splitsTableDataChanged();
    }

    /**
     * Extrapolates the pace of the last split to the step-5 distance. Example: the last split has
     * raceTime 00:30:00 (1,800,000 ms) at 5,000 m and the target is 10,000 m, so 1,800,000 / 5,000
     * × 10,000 = 3,600,000 ms is added to the start time. Tri competitions go to their own method
     * instead.
     */
    public void culcEstimatedFinishTime() {
        if (delegate.getCompline().Type.equals("tri")) {
            culcEstimatedFinishTimeTri();
            return;
        }

        if (delegate.getCompline().estimateFinishTime != 1) {
            return;
        }

        // A positive RollPlaceSex, or an unfit value of "True", means no estimate is shown.
        if (Participant.RollPlaceSex > 0) return;

        if (Participant.unfit.equals("True")) return;

        if (lineInChipAllTimes == null) return;
        if (lineInChipAllTimes.length < 1) return;
        if (lineInEstimation == null) return;

        int targetMeters = LineInEstimation.getMetersFor(Participant.Rolls, 5, lineInEstimation);
        if (targetMeters == 0) return;

        // Takes the last array element whatever its Step; its raceTime comes from setSplitsTimes.
        LineInChipAllTimes timesLegitLine = lineInChipAllTimes[lineInChipAllTimes.length -1];

        long raceMills = Culculator.StringToMills6(timesLegitLine.raceTime);

        if (raceMills == 0) return;

        int racemeters = timesLegitLine.meters;

        if (racemeters == 0) return;

        long estimateMeterMills = Math.round((float) raceMills / racemeters * targetMeters);

        // The race time above counts from the same start as setSplitsTimes.
        long startingMills = Culculator.StringToMills6(Culculator.string8To6(startingTime()));

        long raceDayMills = delegate.getCompline().dateToMills();


        if (raceDayMills == 0) return;

        // An absolute epoch time: race day, plus the start offset, plus the estimated duration.
        long finishMills = raceDayMills + startingMills + estimateMeterMills;

        //race is over, do not show.
        if (System.currentTimeMillis() > finishMills + (60 * 1000 * 30)) return;

        // The displayed value is a time of day, start plus duration, not the epoch finish.
        String etstimationString = Culculator.millsToString6(startingMills + estimateMeterMills);
        delegate.setEstimateFinishTime(Culculator.reduce24HorsFromTimeString6(etstimationString));
    }

    //estimate finish time for tri distences
    public void culcEstimatedFinishTimeTri() {

        // Tri version: the pace is measured only over the splits after the last step-4 split (or
        // the last step-3 split if there is no step 4), and the remaining distance is projected
        // from that split. Example: partial split at 40,000 m with raceTime 01:30:00, last split
        // at 50,000 m with raceTime 02:00:00, target 51,000 m; then 1,800,000 ms / 10,000 m ×
        // 11,000 m = 1,980,000 ms, which is added to the partial split's clock time.
        if (delegate.getCompline().estimateFinishTime != 1) {
            return;
        }

        if (Participant.RollPlaceSex > 0) return;

        if (Participant.unfit.equals("True")) return;

        if (lineInChipAllTimes == null) return;
        if (lineInChipAllTimes.length < 1) return;
        if (lineInEstimation == null) return;

        String partialTime = null;
        String partialRaceTime = null;
        int partialMeters = 0;

        // prefer the last split of step 4, fall back to step 3
        for (LineInChipAllTimes timesLegitLine : lineInChipAllTimes) {

            // No break, so a later step-4 split overwrites an earlier one and the last one wins.
            if (timesLegitLine.Step == 4) {
                partialTime = timesLegitLine.Time;
                partialRaceTime = timesLegitLine.raceTime;
                partialMeters = timesLegitLine.meters;
            }
        }

        if (partialTime == null) {

            for (LineInChipAllTimes timesLegitLine : lineInChipAllTimes) {

                if (timesLegitLine.Step == 3) {
                    partialTime = timesLegitLine.Time;
                    partialRaceTime = timesLegitLine.raceTime;
                    partialMeters = timesLegitLine.meters;
                }
            }
        }

        if (partialTime == null) {
            return;
        }

        LineInChipAllTimes timesLegitLine = lineInChipAllTimes[lineInChipAllTimes.length -1];
        // Race time elapsed between the partial split and the last split.
        String accumulateTime = Culculator.sandwich(partialRaceTime, timesLegitLine.raceTime);
        long totalRaceMills = Culculator.StringToMills6(accumulateTime);

        int totalRaceMeters = lineInChipAllTimes[lineInChipAllTimes.length -1].meters;
        int TargetMeters = LineInEstimation.getMetersFor(Participant.Rolls, 5, lineInEstimation);
        if (TargetMeters == 0) return;

        // If the last split is the partial split itself, nothing after it gives a pace yet.
        if (totalRaceMeters == partialMeters) return;
        // The cast truncates toward zero, where the non-tri method rounds.
        long estimateMeterMills = (long) (((float)totalRaceMills / (totalRaceMeters - partialMeters)) * (TargetMeters - partialMeters));


        // The partial split's clock time is the base of this estimate, not the participant's start
        // time.
        long startingMills = Culculator.StringToMills6(Culculator.string8To6(partialTime));

        long raceDayMills = delegate.getCompline().dateToMills();

        if (raceDayMills == 0) return;


        // Same offset as startingMills, so finishMills is race day, plus the partial clock time,
        // plus the estimated remainder.
        raceDayMills = raceDayMills + Culculator.StringToMills6(Culculator.string8To6(partialTime));
        long finishMills = raceDayMills + estimateMeterMills;

        //race is over, do not show.
        if (System.currentTimeMillis() > finishMills + (60 * 1000 * 30)) return;

        String etstimationString = Culculator.millsToString6(startingMills + estimateMeterMills);
        delegate.setEstimateFinishTime(Culculator.reduce24HorsFromTimeString6(etstimationString));
    }


    /**
     * Fetches only once per instance. A null response leaves lineInEstimation null, so a later
     * call tries again. The cast relies on the estimation request type producing LineInEstimation
     * elements.
     */
    public void requestEstimationLines() {
        if (lineInEstimation != null) return;

        String url = "https://www.timing-feed.example/apis/getEstimationByComp?comp=" + delegate.getCompline().comp;
        ApiManager.performRequest(url, Request.Method.GET, ApiManager.RequestType.estimation, new Function<BaseLine[], Void>() {
            @Override
            public Void apply(BaseLine[] input) {
                if (input == null) return null;

                lineInEstimation = (LineInEstimation[]) input;
                setSplitsMeters();
                culcEstimatedFinishTime();
                return null;
            }
        });
    }

    /**
     * Adds each returned selfie: a cached bitmap is used as is, while a missing cache entry (null
     * or FileNotFoundException) leads to a download. Cached images are added inside this loop and
     * downloaded ones when their callback runs, so the list order can differ from the response
     * order.
     */
    public void getSelfieImages() {
        String url = "https://www.photo-api.example/apis/getSelfieImages.php?comp=" + Participant.comp + "&number=" + Participant.number;
        ApiManager.performRequest(url, Request.Method.GET, ApiManager.RequestType.selfieImg, new Function<BaseLine[], Void>() {
            @Override
            public Void apply(BaseLine[] input) {
                if (input == null) return null;

                for (final SelfieImg selfieImg : (SelfieImg[]) input) {

                    try {
                        Bitmap bitmap = CacheManager.readBitmap(selfieImg.name);
                        if (bitmap != null) {
                            selfieImg.bitmap = bitmap;
                            selfieImgs.add(selfieImg);
                            delegate.selfieImageAdded();
                            continue;
                        }
                    }
                    catch (FileNotFoundException e){
                        // not cached yet, download below
                    }

                    String path = "http://www.media-host.example/4sportTR/media/" + selfieImg.name;
                    ApiManager.downloadImage(path, new Function<Bitmap, Void>() {
                        @Override
                        public Void apply(Bitmap bitmap) {
                            // A failed download is skipped, and that selfie is never added.
                            if (bitmap == null) return null;

                            selfieImg.bitmap = Utils.getResizedBitmap(bitmap, Utils.getScreenWidth());
                            selfieImgs.add(selfieImg);
                            delegate.selfieImageAdded();
                            // The resized bitmap is cached, so later cache reads return the
                            // screen-width version.
                            CacheManager.writeBitmap(selfieImg.bitmap, selfieImg.name);
                            return null;
                        }
                    });
                }
                return null;
            }
        });
    }

    /**
     * Removes the row and refreshes the table before the server call; the SQLite row is deleted
     * only when the request callback runs. row must be a valid index of selfieImgs.
     */
    public void trashClicked(int row) {
        final SelfieImg selfieImg = selfieImgs.get(row);
        selfieImgs.remove(row);
        delegate.selfieTableDataChanged();
        // haveSelfie becomes 0 only once the last displayed selfie is gone.
        Participant.haveSelfie = selfieImgs.isEmpty() ? 0 : 1;

        String path = "https://www.photo-api.example/apis/deleteSelfieImages.php?imageName=" + selfieImg.name + "&comp=" + selfieImg.comp + "&number=" + selfieImg.number;
        ApiManager.performRequest(path, Request.Method.GET, ApiManager.RequestType.noResponse, new Function<BaseLine[], Void>() {
            @Override
            public Void apply(BaseLine[] input) {
                SqliteDB.getInstance().deleteSelfie(selfieImg.name);
                return null;
            }
        });
    }

    /**
     * Records a selfie posted from this device in the displayed list, SQLite and the owned list,
     * then broadcasts that selfies changed.
     */
    public void imgPosted(SelfieImg selfieImg) {
        selfieImgs.add(selfieImg);
        delegate.selfieImageAdded();
        SqliteDB.getInstance().addSelfie(selfieImg);
        ownedSelfieImgs.add(selfieImg);
        Participant.haveSelfie = 1;
        delegate.sendSelfiesChangedBroadCast();
    }

    /**
     * Linear match on name against the selfies loaded or posted here; name must be non-null.
     */
    public boolean issOwned(String name) {

        for (SelfieImg selfie: ownedSelfieImgs) {

            if (name.equals(selfie.name)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Items follow selfieImgs order; a null or empty description falls back to the participant's
     * full name.
     */
    public SimpleSliderableItem[] getSelfieSliderableItems() {
        SimpleSliderableItem[] items = new SimpleSliderableItem[selfieImgs.size()];
        for (int i=0; i < selfieImgs.size(); i++) {

            SelfieImg selfie = selfieImgs.get(i);

            String desc = selfie.description;
            if (desc == null) desc = Participant.getFullNAme();
            else if (desc.isEmpty()) desc = Participant.getFullNAme();

            items[i] = new SimpleSliderableItem(null, desc, "http://www.media-host.example/4sportTR/media/" + selfie.name);
        }
        return items;
    }

    public boolean shouldSupporUnionRoll() {
        // Short-circuit order means the comp-roll lookup runs only when union rolls are supported
        // and MainPlaceSex is positive.
        return delegate.getCompline().isSupportUnionRolls() && Participant.MainPlaceSex > 0 && isBelongToUnionRoll() && unionRolls != null;
    }

    /**
     * False when the participant's roll has no comp-roll line.
     */
    private boolean isBelongToUnionRoll() {
        LineInComproll itemToSearch = LineInComproll.getCompRollLine(lineInComproll, Participant.Rolls);
        if (itemToSearch == null) return false;
        return itemToSearch.belongToUnionRoll();
    }

}
