/*
 * Trims a runner's chip reads (LineInChipAllTimes) and derives triathlon leg times from them.
 * filterSplits is the entry point: it cuts reads outside the start/end window and applies removal
 * codes through Dilute. It then either merges transition reads with filterBike for triathlons or
 * drops reads within a minute of the start and end. Dilute, DiluteOne, DiluteZiro and filterBike
 * mark removals as null slots and compact afterward. setTriTimes writes leg times onto the
 * enrollment object. Times are compared as strings, which orders them only while all share one
 * zero-padded format.
 */
package com.dravitro.ilank.goldfish.repositories;

import com.dravitro.ilank.goldfish.models.LineInChipAllTimes;
import com.dravitro.ilank.goldfish.models.LineInEnrollment;
import com.dravitro.ilank.goldfish.models.LineInMain;
import com.dravitro.ilank.goldfish.utils.Culculator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SplitsManager {

    public static LineInChipAllTimes[] filterSplits(LineInChipAllTimes[] lines, LineInMain compLine, LineInEnrollment enrollmentLine, String removedTimes) {
        String startTime;
        // BstartTime replaces the enrollment start only when SplitsPersonal is 1 and BstartTime is
        // non-empty.
        if (compLine.SplitsPersonal == 1 && !enrollmentLine.BstartTime.isEmpty()) {
            startTime = enrollmentLine.BstartTime;
        }
        else
            startTime = enrollmentLine.startTime;

        LineInChipAllTimes[] newArr = Arrays.stream(lines).filter(line -> line.Time.compareTo(startTime) >= 0).toArray(LineInChipAllTimes[]::new);
        // Late reads are cut only when RollPlaceSex is positive and endTime is set.
        if (enrollmentLine.RollPlaceSex > 0 && !enrollmentLine.endTime.isEmpty())
            newArr = Arrays.stream(newArr).filter(line -> (line.Time.compareTo(enrollmentLine.endTime) <= 0)).toArray(LineInChipAllTimes[]::new);
        if (removedTimes != null)
            newArr = Dilute(newArr, removedTimes);
        if (compLine.isTriathlon == 1)
            newArr = filterBike(newArr);
        // Triathlons return here, so the one-minute trimming near start and end never applies to
        // them.
        if (compLine.isTriathlon == 1)
            return newArr;
        if (!enrollmentLine.endTime.equals("") && !enrollmentLine.endTime.equals("00:00:00.00") && enrollmentLine.RollPlaceSex != 0)
            newArr = filterSplitsNearEnd(newArr, enrollmentLine);
        // The length check matters because filterSplitsNearStart reads lines[0] unconditionally;
        // it uses the enrollment startTime, not the BstartTime chosen above.
        if (!enrollmentLine.startTime.equals("") && !enrollmentLine.startTime.equals("00:00:00.00") && newArr.length > 0)
            newArr = filterSplitsNearStart(newArr, enrollmentLine);
        return newArr;
    }

    /**
     * Drops each line except the last whose Culculator.sandwich value with endTime is not above
     * "00:01:00.00"; an empty array comes back as is.
     */
    public static LineInChipAllTimes[] filterSplitsNearEnd(LineInChipAllTimes[] lines, LineInEnrollment runner) {
        if (lines.length < 1) {
            return lines;
        }
        List<LineInChipAllTimes> kept = new ArrayList<>();
        String endTime = runner.endTime;
        for (int i = 0; i < lines.length - 1; i++) {
            String time = Culculator.sandwich(lines[i].Time, endTime);
            if (time.compareTo("00:01:00.00") > 0) {
                kept.add(lines[i]);
            }
        }
        // The loop stops one short, so the last line is kept whatever its time and the result is
        // never empty.
        kept.add(lines[lines.length - 1]);
        LineInChipAllTimes[] result = new LineInChipAllTimes[kept.size()];
        int i = 0;
        for (LineInChipAllTimes item : kept) {
            result[i] = item;
            i++;
        }
        return result;
    }

    /**
     * Mirror of filterSplitsNearEnd at the start: the first line always stays and later lines
     * within one minute after the start time are dropped. Callers must pass a non-empty array,
     * since lines[0] is read unconditionally.
     */
    public static LineInChipAllTimes[] filterSplitsNearStart(LineInChipAllTimes[] lines, LineInEnrollment runner) {
        List<LineInChipAllTimes> kept = new ArrayList<>();
        String startTime = runner.startTime;
        kept.add(lines[0]);
        for (int i = 1; i < lines.length; i++) {
            String time = Culculator.sandwich(startTime, lines[i].Time);
            if (time.compareTo("00:01:00.00") > 0) {
                kept.add(lines[i]);
            }
        }
        LineInChipAllTimes[] result = new LineInChipAllTimes[kept.size()];
        int i = 0;
        for (LineInChipAllTimes item : kept) {
            result[i] = item;
            i++;
        }
        return result;
    }

    /**
     * Finds adjacent pairs holding one Step 2 and one Step 3 read whose sandwich value is
     * "00:00:00"; the first pair's index becomes startBike, the last one's endBike. With matches
     * at pairs 3 and 7, input[3] is set to Step 2 and input[4] removed, and input[7] is set to
     * Step 3 and input[8] removed. Each takes its partner's stepName if its Step had to change,
     * and the result is two shorter. A single match leaves endBike at -1 and returns input
     * unchanged. The array and its elements change in place.
     */
    public static LineInChipAllTimes[] filterBike(LineInChipAllTimes[] input) {
        int startBike = -1, endBike = -1;
        // the last pass reads past the end of the array and leaves the loop through the catch
        try {
            for (int i = 0; i < input.length; i++) {
                LineInChipAllTimes linea = input[i];
                LineInChipAllTimes lineb = input[i + 1];
                if ((linea.Step == 2 || lineb.Step == 2) && (linea.Step == 3 || lineb.Step == 3)) {
                    String timeDiff = Culculator.sandwich(linea.Time, lineb.Time);
                    if (timeDiff.equals("00:00:00")) {
                        if (startBike == -1) {
                            startBike = i;
                        } else
                            endBike = i;
                    }
                }
            }
        } catch (Exception ex) {
        }

        if (startBike > -1 && endBike > -1) {
            if (startBike > -1) {
                if (input[startBike].Step != 2) {
                    input[startBike].Step = 2;
                    input[startBike].stepName = input[startBike + 1].stepName;
                }
                input[++startBike] = null;
            }
            if (endBike > -1) {
                if (input[endBike].Step != 3) {
                    input[endBike].Step = 3;
                    input[endBike].stepName = input[endBike + 1].stepName;
                }
                input[++endBike] = null;
            }

            int ans = 0;
            for (int i = 0; i < input.length; i++) {
                if (input[i] != null)
                    ans++;
            }

            LineInChipAllTimes[] newInput = new LineInChipAllTimes[ans];

            ans = 0;
            for (int i = 0; i < input.length; i++) {
                if (input[i] != null) {
                    newInput[ans++] = input[i];
                }
            }
            return newInput;
        } else
            return input;
    }

    /**
     * timeCodes is a bracketed list of step/flag pairs: "[2,1,3,0]" thins step 2 with DiluteOne
     * (flag 1) and step 3 with DiluteZiro (any other flag). Entries must be bare integers in
     * pairs, since Integer.parseInt rejects spaces and an odd count overruns codes; "[]" returns
     * the input untouched.
     */
    public static LineInChipAllTimes[] Dilute(LineInChipAllTimes[] linesIn, String timeCodes) {
        if (timeCodes.equals("[]"))
            return linesIn;

        timeCodes = timeCodes.substring(1, timeCodes.length() - 1);

        String[] codes = timeCodes.split(",");

        for (int i = 0; i < codes.length; i += 2) {
            int code = Integer.parseInt(codes[i]);
            if (Integer.parseInt(codes[i + 1]) == 1)
                linesIn = DiluteOne(linesIn, code);
            else
                linesIn = DiluteZiro(linesIn, code);
        }

        // Nulls are squeezed out only after every code has run, so each pass sees the full-length
        // array with earlier removals as null slots, which it skips.
        int ans = 0;
        for (int i = 0; i < linesIn.length; i++) {
            if (linesIn[i] != null)
                ans++;
        }

        LineInChipAllTimes[] newInput = new LineInChipAllTimes[ans];

        ans = 0;
        for (int i = 0; i < linesIn.length; i++) {
            if (linesIn[i] != null) {
                newInput[ans++] = linesIn[i];
            }
        }

        return newInput;
    }

    /**
     * Scanning forward, nulls each targetStep line whose sandwich value from the last kept line is
     * at most "00:01:00", so the earliest read of a cluster survives. The anchor is the last kept
     * line, not the last seen: with matches at 0, 2 and 5 where 2 falls in the window of 0, 2 is
     * nulled and 5 is measured from 0.
     */
    public static LineInChipAllTimes[] DiluteOne(LineInChipAllTimes[] linesIn, int targetStep) {
        int lastKept = -1, currKept = -1;

        for (int i = 0; i < linesIn.length; i++) {
            if (linesIn[i] == null || linesIn[i].Step != targetStep)
                continue;
            if (lastKept != -1) {
                currKept = i;
                LineInChipAllTimes lastLine = linesIn[lastKept];
                LineInChipAllTimes currLine = linesIn[currKept];
                String timeDiff = Culculator.sandwich(lastLine.Time, currLine.Time);
                if (timeDiff.compareTo("00:01:00") <= 0) {
                    linesIn[currKept] = null;
                    continue;
                }
            }
            lastKept = i;
        }
        return linesIn;
    }

    /**
     * Mirrors DiluteOne scanning backward, so the latest read of each cluster survives; sandwich
     * still takes the earlier line first.
     */
    public static LineInChipAllTimes[] DiluteZiro(LineInChipAllTimes[] linesIn, int targetStep) {
        int lastKept = -1, currKept = -1;

        for (int i = linesIn.length - 1; i > -1; i--) {
            if (linesIn[i] == null || linesIn[i].Step != targetStep)
                continue;
            if (lastKept != -1) {
                currKept = i;
                LineInChipAllTimes lastLine = linesIn[lastKept];
                LineInChipAllTimes currLine = linesIn[currKept];
                String timeDiff = Culculator.sandwich(currLine.Time, lastLine.Time);
                if (timeDiff.compareTo("00:01:00") <= 0) {
                    linesIn[currKept] = null;
                    continue;
                }
            }
            lastKept = i;
        }
        return linesIn;
    }

    /**
     * Takes the first Step 2 read as bikeStart and the first Step 4 read as runStart, while
     * swimEnd and bikeEnd come from Step 1 and Step 3 reads. Results go onto runner; T1 and T2 are
     * assigned only when their reads exist, otherwise keeping earlier values.
     */
    public static void setTriTimes(LineInChipAllTimes[] lines, LineInMain compLine, LineInEnrollment runner) {
        if (lines == null)
            return;
        boolean firstSwimEnd = true, firstBikeEnd = true;
        String swimEnd = "", bikeStart = "", bikeEnd = "", runStart = "";
        String startTime = runner.startTime;
        if (compLine.SplitsPersonal == 1 && !runner.BstartTime.isEmpty())
            startTime = runner.BstartTime;
        for (int i = 0; i < lines.length; i++) {
            // With EswimFirst at 1 the first Step 1 read is used; otherwise firstSwimEnd admits
            // the first read and the now non-empty swimEnd admits later ones, so the last wins.
            // Step 1 reads at 07:20 and 07:22 give 07:22, or 07:20 with EswimFirst.
            if (compLine.EswimFirst == 1) {
                if (lines[i].Step == 1 && swimEnd.equals(""))
                    swimEnd = lines[i].Time;
            } else if (lines[i].Step == 1 && (!swimEnd.equals("") || firstSwimEnd)) {
                firstSwimEnd = false;
                swimEnd = lines[i].Time;
            }
            if (lines[i].Step == 2 && bikeStart.equals(""))
                bikeStart = lines[i].Time;
            // EbikeFirst makes the same first-or-last choice for Step 3 reads.
            if (compLine.EbikeFirst == 1) {
                if (lines[i].Step == 3 && bikeEnd.equals(""))
                    bikeEnd = lines[i].Time;
            } else if (lines[i].Step == 3 && (!bikeEnd.equals("") || firstBikeEnd)) {
                firstBikeEnd = false;
                bikeEnd = lines[i].Time;
            }
            if (lines[i].Step == 4 && runStart.equals(""))
                runStart = lines[i].Time;
        }

        // Without a Step 1 read the swim runs from the start straight to bikeStart.
        if (swimEnd.equals(""))
            runner.swim = Culculator.sandwich(startTime, bikeStart);
        else {
            runner.swim = Culculator.sandwich(startTime, swimEnd);
            runner.T1 = Culculator.sandwich(swimEnd, bikeStart);
        }
        runner.bike = Culculator.sandwich(bikeStart, bikeEnd);
        // Without a Step 4 read the run is measured from bikeEnd.
        if (runStart.equals(""))
            runner.run = Culculator.sandwich(bikeEnd, runner.endTime);
        else {
            runner.run = Culculator.sandwich(runStart, runner.endTime);
            runner.T2 = Culculator.sandwich(bikeEnd, runStart);
        }
    }
}
