/*
 * Holds one countdown's settings: its title, text color, target date, id, and flags for starting
 * on boot, a saved running state and max priority. Both constructors pass the Calendar through
 * CountdownHelper.initializeDate before they set an empty title and a color of 0.
 */
package com.alsadex.countdownstatusbarpro.model;

import com.alsadex.countdownstatusbarpro.CountdownHelper;

import java.util.Calendar;
import java.util.TimeZone;

public class CountdownModel {

    /*Properties & Attributes*/
    String title;
    int intTextColor;
    boolean startOnBoot;
    boolean serviceSavedToRun;
    boolean useMaxPriorityFlag;
    boolean isActive = false;
    /**
     * The no-argument constructor keeps this default of 1, while the int constructor overwrites
     * it.
     */
    int id = 1;
    /**
     * This starts at the current instant in the default time zone and is then replaced in each
     * constructor.
     */
    Calendar calCountdown = Calendar.getInstance(TimeZone.getDefault());



    /*Constructors*/
    public CountdownModel() {

        super();
        // The field takes the helper's return value.
        calCountdown = CountdownHelper.initializeDate(calCountdown);
        this.title = "";
        this.intTextColor = 0;
    }

    public CountdownModel(int id) {
        super();
        calCountdown = CountdownHelper.initializeDate(calCountdown);
        this.id = id;
        this.title = "";
        this.intTextColor = 0;
    }




    /*Getters & Setters*/
    public int getId() {
        return this.id;
    }
    public String getIdAsString() {
        return String.valueOf(this.id);
    }
    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    /**
     * This returns the field itself, so changes the caller makes to it change this model's date.
     */
    public Calendar getCalCountdown() { return calCountdown; }
    public void setCalCountdown(Calendar calCountdown) { this.calCountdown = calCountdown; }
    /**
     * Month uses Calendar's zero-based numbering, so 11 means December; the time-of-day fields
     * keep their current values.
     */
    public void setCalCountdown(int year , int month , int day){// 1 -> Year   2 -> Month    5 -> Day
        this.calCountdown.set(Calendar.YEAR, year);
        this.calCountdown.set(Calendar.MONTH, month);
        this.calCountdown.set(Calendar.DATE, day);
    }
    public void setCalCountdown(long timeInMillis) {
        // Zero or negative values are ignored, so passing 0 leaves the date as it is rather than
        // moving it to the epoch.
        if(timeInMillis>0) {
            this.calCountdown.setTimeInMillis(timeInMillis);
        }
    }

    public int getIntTextColor() { return intTextColor; }
    public void setIntTextColor(int intTextColor) { this.intTextColor = intTextColor; }

    public boolean isStartOnBoot() { return startOnBoot; }
    public void setStartOnBoot(boolean startOnBoot) { this.startOnBoot = startOnBoot; }

    public boolean isServiceSavedToRun() { return serviceSavedToRun; }
    public void setServiceSavedToRun(boolean serviceSavedToRun) { this.serviceSavedToRun = serviceSavedToRun; }

    public boolean isUseMaxPriorityFlag() { return useMaxPriorityFlag; }
    public void setUseMaxPriorityFlag(boolean useMaxPriorityFlag) { this.useMaxPriorityFlag = useMaxPriorityFlag; }
}
