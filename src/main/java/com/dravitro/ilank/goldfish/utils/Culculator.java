/*
 * Converts clock times between milliseconds and strings in three layouts: HH:MM:SS, HH:MM:SS.CC
 * with hundredths, and an internal HH:MM:SS:CC string. The sandwich methods parse two
 * fixed-position times and take the gap from arrival to leaving, wrapping past midnight. They pass
 * the gap to split or split24, which build the internal string and hand it to Leagel, which rounds
 * up to whole seconds. The remaining helpers parse or format single values and keep no state.
 */
package com.dravitro.ilank.goldfish.utils;

public class Culculator {

    /**
     * Drops whole days and keeps the time of day: 90,000,000 ms is 1 day, and subtracting
     * 86,400,000 leaves 3,600,000 (01:00:00). Negative input keeps its sign because division
     * truncates toward zero.
     */
    public static long reduce24(long timeInMills) {
        long days = timeInMills / (1000 * 60 * 60 * 24);
        long millsToReduce = days * 1000 * 60 * 60 * 24;
        timeInMills -= millsToReduce;
        return timeInMills;
    }
    /**
     * Parses HH:MM:SS.CC by its separators, and the part after the dot counts as hundredths, so
     * 01:02:03.45 gives 3,600,000 + 120,000 + 3,000 + 450 = 3,723,450. A missing field or a
     * non-number throws, since nothing is caught here.
     */
    public static long StringToMills8 (String millsString){
        long mills = 0;
        String [] colonSplit = millsString.split(":");
        String [] dotSplit = colonSplit[2].split("\\.");
        mills = 3600000*Integer.parseInt(colonSplit[0]) +
                60000*Integer.parseInt(colonSplit[1]) +
                1000*Integer.parseInt(dotSplit[0]) +
                10*Integer.parseInt(dotSplit[1]);
        return mills;
    }

    /**
     * Splits a count of seconds into zero-padded fields: 3725 gives 1 hour, (3725 - 3600) / 60 = 2
     * minutes and 5 seconds, so 01:02:05. Hours are not wrapped at 24.
     */
    public static String secondsToString(int seconds) {
        int hours = seconds / 3600;
        int minutes = (seconds - hours*3600) / 60;
        seconds = (seconds - hours*3600 - minutes*60);
        return (hours < 10 ? "0" : "") + hours + ":" +
                (minutes < 10 ? "0" : "") + minutes + ":" +
                (seconds < 10 ? "0" : "") + seconds;
    }

    /**
     * Returns the time from arrival to leaving as HH:MM:SS, rounded up to the next whole second,
     * or an empty string when either side is empty or cannot be parsed.
     */
    public static String sandwich(String arrived, String left) {
        String result = "";
        String tempArrived = arrived;
        String tempLeft = left;

        // An 8-character HH:MM:SS gets .00 appended, so both inputs share the 11-character layout
        // read below; a null argument throws here, before the try.
        if (arrived.length() == 8) {
            tempArrived += ".00";
        }

        if (left.length() == 8) {
            tempLeft += ".00";
        }

        if (tempArrived.equals("") || tempLeft.equals("")) {
            return "";
        }
        // Fields are read by character position 0-1, 3-4, 6-7 and 9-10, so the separators
        // themselves are never checked; a short string or a non-digit lands in the catch and
        // returns empty.
        try {
            String leftHH = "" + tempLeft.charAt(0) + tempLeft.charAt(1);
            String leftMM = "" + tempLeft.charAt(3) + tempLeft.charAt(4);
            String leftSS = "" + tempLeft.charAt(6) + tempLeft.charAt(7);
            String leftCS = "" + tempLeft.charAt(9) + tempLeft.charAt(10);
            long leftHours = Long.parseLong(leftHH)*60*60*1000;
            long leftMinutes = Long.parseLong(leftMM)*60*1000;
            long leftSeconds = Long.parseLong(leftSS)*1000;
            long leftCentiseconds = Long.parseLong(leftCS)*10;
            long leftMille = leftHours + leftMinutes + leftSeconds + leftCentiseconds;

            String arrivedHH = "" + tempArrived.charAt(0) + tempArrived.charAt(1);
            String arrivedMM = "" + tempArrived.charAt(3) + tempArrived.charAt(4);
            String arrivedSS = "" + tempArrived.charAt(6) + tempArrived.charAt(7);
            String arrivedCS = "" + tempArrived.charAt(9) + tempArrived.charAt(10);

            long arrivedHours = Long.parseLong(arrivedHH)*60*60*1000;
            long arrivedMinutes = Long.parseLong(arrivedMM)*60*1000;
            long arrivedSeconds = Long.parseLong(arrivedSS)*1000;
            long arrivedCentiseconds = Long.parseLong(arrivedCS)*10;
            long arrivedMille = arrivedHours + arrivedMinutes + arrivedSeconds + arrivedCentiseconds;

            long sandwichMille = leftMille - arrivedMille;

            // A leaving time earlier on the clock than the arrival is taken as crossing midnight.
            // For example, arrived 23:50:00 and left 00:10:00.50 give 600,500 - 85,800,000 =
            // -85,199,500, and adding 86,400,000 makes 1,200,500 ms, which split24 turns into
            // 00:20:01.
            if (sandwichMille < 0) {
                sandwichMille += 24*60*60*1000;
            }
            result = split24(sandwichMille);
        } catch (Exception e) {
            return "";
        }
        return result;
    }

    /**
     * Uses the same gap calculation as sandwich, but the inputs are not padded, so both must
     * already carry hundredths at positions 9-10. A plain HH:MM:SS fails at charAt(9) and yields
     * an empty string. The result goes through split instead of split24.
     */
    public static String sandwich24(String arrived, String left) {
        String result = "";
        String tempArrived = arrived;
        String tempLeft = left;

        if (tempArrived.equals("") || tempLeft.equals("")) {
            return "";
        }
        try {
            String leftHH = "" + tempLeft.charAt(0) + tempLeft.charAt(1);
            String leftMM = "" + tempLeft.charAt(3) + tempLeft.charAt(4);
            String leftSS = "" + tempLeft.charAt(6) + tempLeft.charAt(7);
            String leftCS = "" + tempLeft.charAt(9) + tempLeft.charAt(10);
            long leftHours = Long.parseLong(leftHH)*60*60*1000;
            long leftMinutes = Long.parseLong(leftMM)*60*1000;
            long leftSeconds = Long.parseLong(leftSS)*1000;
            long leftCentiseconds = Long.parseLong(leftCS)*10;
            long leftMille = leftHours + leftMinutes + leftSeconds + leftCentiseconds;

            String arrivedHH = "" + tempArrived.charAt(0) + tempArrived.charAt(1);
            String arrivedMM = "" + tempArrived.charAt(3) + tempArrived.charAt(4);
            String arrivedSS = "" + tempArrived.charAt(6) + tempArrived.charAt(7);
            String arrivedCS = "" + tempArrived.charAt(9) + tempArrived.charAt(10);

            long arrivedHours = Long.parseLong(arrivedHH)*60*60*1000;
            long arrivedMinutes = Long.parseLong(arrivedMM)*60*1000;
            long arrivedSeconds = Long.parseLong(arrivedSS)*1000;
            long arrivedCentiseconds = Long.parseLong(arrivedCS)*10;
            long arrivedMille = arrivedHours + arrivedMinutes + arrivedSeconds + arrivedCentiseconds;

            long sandwichMille = leftMille - arrivedMille;

            if (sandwichMille < 0) {
                sandwichMille += 24*60*60*1000;
            }
            result = split(sandwichMille);
        } catch (Exception e) {
            return "";
        }
        return result;
    }

    /**
     *
     * @param mills
     * @return formated time format of String
     */
    public static String split (long mills) {
        // Whole days are removed first, so only the time of day is formatted.
        int days = (int) (mills / (1000 * 60 * 60)) / 24;
        long millesToReduce = days * 1000 * 60 * 60 * 24;
        mills -= millesToReduce;

        int hours = (int)mills / 3600000;
        mills -= hours * 3600000;
        int minutes = (int)mills / 60000;
        mills -= minutes * 60000;
        int seconds = (int)mills / 1000;
        mills -= seconds * 1000;
        // Leftover milliseconds below 10 are truncated.
        int centiseconds = (int)(mills / 10);

        int hh10 = 0;
        int mm10 = 0;
        int ss10 = 0;
        int cs10 = 0;

        int hh1 = 0;
        int mm1 = 0;
        int ss1 = 0;
        int cs1 = 0;

        // Each field is split into tens and units digits, so all four fields print as two
        // characters; 3,725,450 ms gives 01:02:05:45.
        if (hours > 9) {
            hh10 = hours / 10;
            hh1 = hours - hh10 * 10;
        } else {
            hh1 = hours;
        }

        if (minutes > 9) {
            mm10 = minutes / 10;
            mm1 = minutes - mm10 * 10;
        } else {
            mm1 = minutes;
        }

        if (seconds > 9) {
            ss10 = seconds / 10;
            ss1 = seconds - ss10 * 10;
        } else {
            ss1 = seconds;
        }

        if (centiseconds > 9) {
            cs10 = centiseconds / 10;
            cs1 = centiseconds - cs10 * 10;
        } else {
            cs1 = centiseconds;
        }

        String time = "" + hh10 + hh1 + ":" + mm10 + mm1 + ":" + ss10 + ss1 + ":" + cs10 + cs1;
        // Leagel rounds 01:02:05:45 up to 01:02:06.
        return Leagel(time);
    }

    private static String split24 (long mills) {
        int days = (int) (mills / (1000 * 60 * 60)) / 24;
        long millesToReduce = days * 1000 * 60 * 60 * 24;
        mills -= millesToReduce;

        int hours = (int)mills / 3600000;
        mills -= hours * 3600000;
        int minutes = (int)mills / 60000;
        mills -= minutes * 60000;
        int seconds = (int)mills / 1000;
        mills -= seconds * 1000;
        int centiseconds = (int)(mills / 10);

        // full days are counted back into the hours
        if (days > 0) {
            // Adding the days back means hours can pass 23: 90,000,000 ms formats as 25:00:00
            // rather than 01:00:00.
            hours += days * 24;
        }

        int hh10 = 0;
        int mm10 = 0;
        int ss10 = 0;
        int cs10 = 0;

        int hh1 = 0;
        int mm1 = 0;
        int ss1 = 0;
        int cs1 = 0;

        if (hours > 9) {
            hh10 = hours / 10;
            hh1 = hours - hh10 * 10;
        } else {
            hh1 = hours;
        }

        if (minutes > 9) {
            mm10 = minutes / 10;
            mm1 = minutes - mm10 * 10;
        } else {
            mm1 = minutes;
        }

        if (seconds > 9) {
            ss10 = seconds / 10;
            ss1 = seconds - ss10 * 10;
        } else {
            ss1 = seconds;
        }

        if (centiseconds > 9) {
            cs10 = centiseconds / 10;
            cs1 = centiseconds - cs10 * 10;
        } else {
            cs1 = centiseconds;
        }

        String time = "" + hh10 + hh1 + ":" + mm10 + mm1 + ":" + ss10 + ss1 + ":" + cs10 + cs1;
        return Leagel(time);
    }

    /**
     * Expects the internal HH:MM:SS:CC layout from split or split24 and drops the hundredths,
     * rounding up to the next second whenever they are non-zero. The carry moves into minutes and
     * hours, so 00:59:59:10 becomes 01:00:00.
     */
    private static String Leagel (String time) {
        String hhText = time.substring(0,2);
        String mmText = time.substring(3,5);
        String ssText = time.substring(6,8);
        String csText = time.substring(9,11);

        int hh = Integer.parseInt(hhText);
        int mm = Integer.parseInt(mmText);
        int ss = Integer.parseInt(ssText);
        int cs = Integer.parseInt(csText);

        if (cs != 0) {
            if (ss == 59) {
                if (mm == 59) {
                    hh++;
                    mm = 0;
                    ss = 0;
                }
                else {
                    ss = 0;
                    mm++;
                }
            }
            else {
                ss++;
            }
        }

        String hhOutput = hh < 10 ? ("0" + hh) : ("" + hh);
        String mmOutput = mm < 10 ? ("0" + mm) : ("" + mm);
        String ssOutput = ss < 10 ? ("0" + ss) : ("" + ss);
        return hhOutput + ":" + mmOutput + ":" + ssOutput;
    }

    /**
     * Parses HH:MM:SS and returns 0 for any missing field or non-numeric part, including a seconds
     * field with hundredths such as 03.45.
     */
    public static long StringToMills6(String millsString) {
        long mills = 0;
        String[] colonSplit = millsString.split(":");
        try {
            mills = 3600000 * Integer.parseInt(colonSplit[0]) +
             60000 * Integer.parseInt(colonSplit[1]) +
             1000 * Integer.parseInt(colonSplit[2]);
        } catch (Exception e) {
            return 0;
        }
        return mills;
    }

    /**
     * Truncates anything below a second and does not wrap hours, so 3,723,456 ms gives 01:02:03.
     */
    public static String millsToString6(long mills){
        long hours = mills / 3_600_000;
        mills -= hours*3_600_000;
        long minutes = mills / 60_000;
        mills -= minutes * 60_000;
        long seconds = mills / 1_000;
        return (hours < 10 ? "0" + hours : String.valueOf(hours)) + ":" +
                (minutes < 10 ? "0" + minutes : String.valueOf(minutes)) + ":" +
                (seconds < 10 ? "0" + seconds : String.valueOf(seconds));
    }

    /**
     * Works like millsToString6 but adds truncated hundredths after a dot: 3,723,456 ms gives
     * 01:02:03.45.
     */
    public static String millsToString8(long mills){
        long hours = mills / 3_600_000;
        mills -= hours*3_600_000;
        long minutes = mills / 60_000;
        mills -= minutes * 60_000;
        long seconds = mills / 1_000;
        mills -= seconds*1_000;
        long hundredths = (mills/10);
        return (hours < 10 ? "0" + hours : String.valueOf(hours)) + ":" +
                (minutes < 10 ? "0" + minutes : String.valueOf(minutes)) + ":" +
                (seconds < 10 ? "0" + seconds : String.valueOf(seconds)) + "." +
                (hundredths < 10 ? "0" + hundredths : String.valueOf(hundredths));
    }

    /**
     * Subtracts 24 from the hour until it is 23 or less, so 26:15:00 becomes 02:15:00; minutes and
     * seconds are copied as text without checks.
     */
    public static String reduce24HorsFromTimeString6(String timeString){
        String result = "";
        String [] timeSplit = timeString.split(":");
        int hours = Integer.parseInt(timeSplit[0]);
        while (hours > 23)
            hours -= 24;
        result = (hours < 10 ? "0" + hours : String.valueOf(hours)) + ":" +
                timeSplit[1] + ":" + timeSplit[2];
        return result;
    }

    /**
     * Keeps the text before the first dot, turning 01:02:03.45 into 01:02:03; a string with no dot
     * comes back whole.
     */
    public static String string8To6(String string8) {
        return string8.split("\\.")[0];
    }




}
