/*
 * Pairs a competition row with one enrollment record so that both travel together as a single
 * item.
 */
package com.dravitro.ilank.goldfish.models;

public class ParticipantWithCompLine extends BaseLine {

    public LineInMain compline;
    public LineInEnrollment participant;

    public ParticipantWithCompLine(LineInMain compline, LineInEnrollment participant) {
        this.compline = compline;
        this.participant = participant;
    }

}
