/*
 * Persists countdown slots in SharedPreferences and answers date questions about them. Each
 * per-model setting is stored under the model's id string followed by a suffix constant from
 * CountdownList, so LoadModel and saveState must use the same key builders to read back what was
 * written. Date checks compare the target instant against midnight at the start of today in the
 * default time zone. Three other writers store app-wide values under unprefixed keys.
 */
package com.alsadex.countdownstatusbarpro;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.alsadex.countdownstatusbarpro.model.CountdownModel;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class CountdownHelper {

    /**
     * Returns true when the target instant is at or after midnight today, so a countdown set for
     * any time today still counts as valid.
     */
    public static boolean isDateValid(CountdownModel model) {
        Calendar calCountdownDate = model.getCalCountdown(); // DateTime of
                                                             // Countdown

        long targetMiliseconds = calCountdownDate.getTimeInMillis();

        // A fresh instance is needed because initializeDate changes the calendar it is given.
        Calendar currentDate = Calendar.getInstance(TimeZone.getDefault());// DateTime
                                                                           // right
                                                                           // now
        long currentTimeMilliseconds = initializeDate(currentDate)
                .getTimeInMillis();
        long DIFF = (targetMiliseconds - currentTimeMilliseconds);
        return DIFF >= 0;
    }

    /**
     * Gives the whole days from midnight today to the target, rounded to nearest. It returns 0
     * both for a target earlier than today's midnight and for one less than half a day ahead.
     */
    public static long getDiffinDays(CountdownModel model) {
        long result = 0;
        Calendar calCountdownDate = model.getCalCountdown(); // DateTime of
                                                             // Countdown

        long targetMiliseconds = calCountdownDate.getTimeInMillis();

        Calendar currentDate = Calendar.getInstance(TimeZone.getDefault());// DateTime
                                                                           // right
                                                                           // now
        long currentTimeMilliseconds = initializeDate(currentDate)
                .getTimeInMillis();
        final long DIFF = (targetMiliseconds - currentTimeMilliseconds);
        System.out.println("DIFF IN SECONDS : " + DIFF);
        if (DIFF >= 0) {
            // Float division keeps the fraction for rounding: a difference of 216,000,000 ms gives
            // 2.5 days, and Math.round turns that into 3.
            float days = (DIFF / (1000f * 60 * 60 * 24));
            result = Math.round(days);
        }
        return result;
    }

    /**
     * Mutates and returns the same calendar, truncated to 00:00:00.000 of its current day.
     */
    public static Calendar initializeDate(Calendar cal) {
        int dayOfYear = cal.get(Calendar.DAY_OF_YEAR);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // If zeroing the time fields moved the calendar onto another day of the year, the original
        // day is set back.
        if (dayOfYear != cal.get(Calendar.DAY_OF_YEAR)) {
            cal.set(Calendar.DAY_OF_YEAR, dayOfYear);
        }
        return cal;
    }

    /**
     * Requires a non-empty title and a date that isValid accepts. A null title would throw here,
     * but LoadModel defaults the title to "".
     */
    public static boolean canStartCountDown(CountdownModel model) {
        String title = model.getTitle();
        boolean titleValid = title.length() > 0;
        return isDateValid(model) && titleValid;
    }

    /**
     * Builds a per-model key: the model's id string followed by the suffix. This and the five
     * builders below are shared by LoadModel, saveState and stopCountDown.
     */
    public static String getServiceRunningId(CountdownModel model) {
        return model.getIdAsString() + CountdownList.SERVICE_RUNNING;
    }

    public static String getStartOnBootId(CountdownModel model) {
        return model.getIdAsString() + CountdownList.START_BOOT;
    }

    public static String getTextColorId(CountdownModel model) {
        return model.getIdAsString() + CountdownList.TEXT_COLOUR;
    }

    public static String getTitleId(CountdownModel model) {
        return model.getIdAsString() + CountdownList.TITLE;
    }

    public static String getTargetDateId(CountdownModel model) {
        return model.getIdAsString() + CountdownList.CAL_TARGET_DATE;
    }

    public static String getMaxPriorityId(CountdownModel model) {
        return model.getIdAsString() + CountdownList.MAX_PRIOITY;
    }

    /**
     * Fills the given model from storage and returns the same instance. Defaults apply when a key
     * is absent: not running, no boot start, colour 0, empty title, stored time 0, max priority
     * on.
     */
    public static CountdownModel LoadModel(CountdownModel model, 
            SharedPreferences settings) {

        model.setServiceSavedToRun(settings.getBoolean(
                getServiceRunningId(model), false));
        model.setStartOnBoot(settings.getBoolean(getStartOnBootId(model), false));
        model.setIntTextColor(settings.getInt(getTextColorId(model), 0));
        model.setTitle(settings.getString(getTitleId(model), ""));
        model.setCalCountdown(settings.getLong(getTargetDateId( model), 0));
        model.setUseMaxPriorityFlag(settings.getBoolean(
                getMaxPriorityId(model), true));

        System.out.println("SERVICE_RUNNING : " + model.getIdAsString() 
                + " : "+ model.isServiceSavedToRun());

        // A countdown whose date has passed is marked not running in memory only; storage keeps
        // the old flag until the next save.
        if (!isDateValid(model)) {
            model.setServiceSavedToRun(false);
        }
        return model;
    }

    /**
     * Writes all six per-model fields, which are the same keys LoadModel reads. commit() writes
     * synchronously before returning.
     */
    public static void saveState(CountdownModel model, 
            SharedPreferences settings) {

        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(getServiceRunningId(model), model.isServiceSavedToRun());
        editor.putBoolean(getStartOnBootId(model), model.isStartOnBoot());
        editor.putInt(getTextColorId(model), model.getIntTextColor());
        editor.putString(getTitleId(model), model.getTitle());
        editor.putBoolean(getMaxPriorityId(model), model.isUseMaxPriorityFlag());
        printDate(model.getCalCountdown(),
                "Saveing this date for Model id : " + model.getIdAsString() + "----");
        editor.putLong(getTargetDateId(model), model.getCalCountdown().getTimeInMillis());
        editor.commit();
        System.out.println("saveState saving--------------------");
    }

    /**
     * Stored under a global key rather than a per-model one.
     */
    public static void saveForgroundCountdown(SharedPreferences settings,
            int currentCountdown) {

        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(CountdownList.FORGROUND_COUNTDOWN, currentCountdown);
        editor.commit();
        System.out.println("foregroundCountdown--------------------");
    }

    /**
     * Records a pending start/stop request and the model it targets under two global keys, in one
     * commit.
     */
    public static void saveModelStartStop(SharedPreferences settings, 
            String startOrStop, int modelCountdownId) {

        SharedPreferences.Editor editor = settings.edit();
        editor.putString(CountdownList.STARTSTOP_COUNTDOWN, startOrStop);
        editor.putInt(CountdownList.MODEL_STARTSTOP_COUNTDOWN, modelCountdownId);
        editor.commit();
        System.out.println("modelCountdownId--------------------");
    }

    /**
     * Writes only the running flag, using the model's current value, so the caller must have set
     * it to the wanted state first.
     */
    public static void stopCountDown(CountdownModel model, 
            SharedPreferences settings) {

        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(getServiceRunningId(model), model.isServiceSavedToRun());
        editor.commit();
        System.out.println("savING STOP stopCountDown--------------------");
    }

    /**
     * Takes a calendar instance and puts it in a readable long date/time
     * format. Parameters: c full date and time, labelOptional possible label,
     * e.g. 'DateToSave ' Returns: String formatted date/time
     * */
    public static String printDate(Calendar c, String labelOptional) {
        // Uses the LONG style for both date and time in the default time zone, and also prints the
        // result to standard output.
        DateFormat simpleFormat = DateFormat.getDateTimeInstance(
                DateFormat.LONG, DateFormat.LONG);
        simpleFormat.setTimeZone(TimeZone.getDefault());

        String result = "PRINT DATE " + labelOptional + " : "
                + simpleFormat.format(c.getTime());
        System.out.println(result);
        return result;
    }

    public static void toastIT(Context mainContext, String stringToToast) {
        Toast.makeText(mainContext, stringToToast, Toast.LENGTH_LONG).show();
    }

    /**
     * The valid range is between 0 and 5, both inclusive.
     */
    public static boolean isModelIdValid(int passedModelId) {
        // The upper bound follows CountdownList.NUMBER_OF_COUNTDOWNS, so changing that constant
        // changes this range.
        return (passedModelId > -1) && (passedModelId <= CountdownList.NUMBER_OF_COUNTDOWNS);
    }

    public static boolean isModelRunning(CountdownModel model) {
        return model.isServiceSavedToRun();
    }
}
