/*
 * Extends LineInEnrollment into a row of a winners list, which can be a roll winner, a section
 * winner or a header. Header rows carry only a title, while other rows are parsed from JSON
 * together with the leader fields. The string fields default to empty strings, so unparsed rows
 * never hold null there.
 */
package com.dravitro.ilank.goldfish.models;

import org.json.JSONObject;

public class Winner extends LineInEnrollment {

    public int winnerRow;
    public String headerTitle = "";
    public String leaderTime = "";
    public int leaderStep = 0;
    public String leaderStepName = "";
    private String leaderScore = "";

    public WinnerType type;

    public enum WinnerType {
        rollWinners,
        sectionWinners,
        header
    }

    public Winner(WinnerType type, String headerTitle) {
        super();
        this.type = type;
        this.headerTitle = headerTitle;
    }

    public Winner(JSONObject jsonObject, WinnerType type) {
        super(jsonObject);
        // Fields are read in order, so any missing key keeps the ones read before it and marks the
        // row through the inherited parsingSuccess flag.
        try {
            leaderTime = jsonObject.getString("leaderTime");
            leaderStep = jsonObject.getInt("leaderStep");
            leaderStepName = jsonObject.getString("leaderStepName");
            leaderScore = jsonObject.getString("leaderScore");
        }
        catch (Exception e) {
            parsingSuccess = false;
        }

        this.type = type;
    }

    public String getLeaderScore() {
        // Prefers the inherited score and falls back to leaderScore only when score is the empty
        // string.
        return this.score.equals("") ? leaderScore : this.score;
    }
}
