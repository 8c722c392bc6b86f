/*
 * Models one comment tied to a comp and number, built either from server JSON or locally with the
 * current time. A three-step display state is cycled by changeState. getForrmatedTimeName joins
 * the author name with a formatted creation time, ordering both by whether the name is Hebrew.
 */
package com.dravitro.ilank.goldfish.models;

import android.os.Build;

import com.dravitro.ilank.goldfish.utils.Utils;

import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;

import org.json.JSONObject;

public class Comment extends BaseLine {
    public int id = 0;
    public int comp = 0;
    public int number = 0;
    public String title = "";
    public String name = "";
    public String creationTime = "";
    public String content = "";
    public int parentid = 0;
    public int siduri = 0;

    public CommentState state = CommentState.close;

    public enum CommentState {open, halfOpen, close}

    /**
     * A missing or mistyped key stops parsing silently: fields read before it keep their values
     * and the rest keep their defaults. siduri is never read from JSON.
     */
    public Comment(JSONObject jsObj) {
        try {
            this.comp = jsObj.getInt("comp");
            this.number = jsObj.getInt("number");
            this.id = jsObj.getInt("id");
            this.title = jsObj.getString("title");
            this.name = jsObj.getString("name");
            this.creationTime = jsObj.getString("creationTime");
            this.content = jsObj.getString("content");
            this.parentid = jsObj.getInt("parentid");
        } catch (Exception e) {

        }
    }

    public Comment(int comp, int number, String title, String name, String content, int parentid, int siduri) {
        this.comp = comp;
        this.number = number;
        this.title = title;
        this.name = name;
        this.content = content;
        this.parentid = parentid;
        this.siduri = siduri;
        // Stored as epoch milliseconds in text form, which is the form getForrmatedDateTime
        // parses.
        this.creationTime = String.valueOf(System.currentTimeMillis());
    }

    /**
     * close goes to halfOpen. halfOpen goes to open only when forInitilType is true and otherwise
     * back to close. open always returns to close.
     */
    public void changeState(boolean forInitilType) {
        switch (state) {
            case close:
                state = CommentState.halfOpen;
                break;
            case halfOpen:
                state = forInitilType ? CommentState.open : CommentState.close;
                break;
            case open:
                state = CommentState.close;
                break;
        }
    }

    /**
     * Treats creationTime as epoch milliseconds, truncates it to whole seconds and renders it in
     * the device's current UTC offset. Before API 26 it returns an empty string, and a non-numeric
     * creationTime throws NumberFormatException.
     */
    private String getForrmatedDateTime() {
        String tr = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LocalDateTime ldt = LocalDateTime.ofEpochSecond(Long.parseLong(creationTime) / 1000, 0, OffsetDateTime.now().getOffset());
            String ptn = Utils.isHebrew(name) ? "HH:mm' | 'dd/MM/yyyy" : "dd/MM/yyyy' | 'HH:mm";
            tr = ldt.format(DateTimeFormatter.ofPattern(ptn));
        }

        return tr;
    }

    public String getForrmatedTimeName() {
        String tr;

        if (Utils.isHebrew(name)) {
            tr = name + " | " + getForrmatedDateTime();
        } else {
            tr = getForrmatedDateTime() + " | " + name;
        }
        return tr;
    }

}
