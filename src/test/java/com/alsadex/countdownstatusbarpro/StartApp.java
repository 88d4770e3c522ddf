package com.alsadex.countdownstatusbarpro;

import static com.alsadex.countdownstatusbarpro.CountdownFixtures.launch;
import static com.alsadex.countdownstatusbarpro.CountdownFixtures.text;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: takes the app's launch intent from the package manager, as a tap on the launcher
 * does, starts that activity under Robolectric and prints the rows it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity activity = launch();

        ListView list = activity.findViewById(R.id.countdownList);
        System.out.println("== " + activity.getTitle() + " ==");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            System.out.println("ROW " + (i + 1) + ": " + text(row, R.id.title) + " | " + text(row, R.id.eventDate));
        }
    }
}
