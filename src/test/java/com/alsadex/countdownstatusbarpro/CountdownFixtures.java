package com.alsadex.countdownstatusbarpro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;
import android.view.View;

import com.alsadex.countdownstatusbarpro.model.CountdownModel;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/**
 * Test helpers: the app launched, countdowns saved through CountdownHelper as the editor saves
 * them, and the service run as Android runs it.
 */
final class CountdownFixtures {

    static SharedPreferences settings() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(CountdownList.PREFS_NAME,
                Context.MODE_MULTI_PROCESS);
    }

    /** Saves a countdown whose target is midnight, daysFromToday days from today. */
    static CountdownModel save(int id, String title, int daysFromToday, boolean running) {
        CountdownModel model = new CountdownModel(id);
        model.setTitle(title);
        model.getCalCountdown().add(Calendar.DATE, daysFromToday);
        model.setServiceSavedToRun(running);
        CountdownHelper.saveState(model, settings());
        return model;
    }

    /** Starts the activity of the app's launch intent, as a tap on the launcher does. */
    static Activity launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
    }

    /** Creates the service that the app last started, then hands it that intent. */
    static CountdownStatusBarService runStartedService() {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(CountdownStatusBarService.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildService(CountdownStatusBarService.class, started).create()
                .startCommand(0, 1).get();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
