/*
 * Carries the data for one progress notification: the competition, the participant, and the time,
 * name and race time of the step reached, each stored as given.
 */
package com.dravitro.ilank.goldfish.models;

public class PushMessage {

    public LineInMain compline;
    public LineInEnrollment participant;
    public String stepTime;
    public String stepName;
    public String stepRaceTime;

    public PushMessage(LineInMain compline, LineInEnrollment participant, String stepTime, String stepName, String stepRaceTime) {
        this.compline = compline;
        this.participant = participant;
        this.stepName = stepName;
        this.stepTime = stepTime;
        this.stepRaceTime = stepRaceTime;

    }

}
