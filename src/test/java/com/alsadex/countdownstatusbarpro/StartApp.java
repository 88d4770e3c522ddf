package com.alsadex.countdownstatusbarpro;

import static com.alsadex.countdownstatusbarpro.CountdownFixtures.text;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: takes the app's launch intent from the package manager, as a tap on the launcher
 * does, starts that activity under Robolectric and prints the rows it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();

        ListView list = (ListView) activity.findViewById(R.id.countdownList);
        System.out.println("== " + activity.getTitle() + " ==");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            System.out.println("ROW " + (i + 1) + ": " + text(row, R.id.title) + " | " + text(row, R.id.eventDate));
        }
    }
}
