/*
 * Robolectric tests of the countdown list screen, each starting from fresh preferences filled
 * through CountdownFixtures.save. They check that the launcher intent opens this list, that
 * running countdowns come first with the nearest date on top, that pausing and resuming reloads
 * what was saved meanwhile, and that tapping a row sends the row's model id, not its position, to
 * the editor.
 */
package com.alsadex.countdownstatusbarpro;

import static com.alsadex.countdownstatusbarpro.CountdownFixtures.launch;
import static com.alsadex.countdownstatusbarpro.CountdownFixtures.save;
import static com.alsadex.countdownstatusbarpro.CountdownFixtures.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alsadex.countdownstatusbarpro.model.CountdownModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CountdownListTest {

    /**
     * Each row is built through the adapter's getView with no recycled view, so the titles come
     * back in adapter order, which is the order the list shows.
     */
    private static List<String> rowTitles(ListView list) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(text(list.getAdapter().getView(i, null, list), R.id.title));
        }
        return titles;
    }

    @Test
    public void launchIntentOpensCountdownList() throws Exception {
        Activity started = launch();

        assertEquals(CountdownList.class, started.getClass());
        // No countdown is saved in this test, yet five rows are expected, so the list shows a
        // fixed set of ids whether saved or not.
        assertEquals(5, ((ListView) started.findViewById(R.id.countdownList)).getAdapter().getCount());
    }

    @Test
    public void listsRunningCountdownsFirstAndReloadsOnResume() {
        // Ids 1, 2, 3 and 5 are saved and id 4 is not, so ids 1 and 4 show the empty-title text.
        save(1, "", 0, false);
        save(2, "Stopped", 30, false);
        save(3, "Ten", 10, true);
        CountdownModel two = save(5, "Two", 2, true);
        ActivityController<CountdownList> controller = Robolectric.buildActivity(CountdownList.class).setup();
        ListView list = controller.get().findViewById(R.id.countdownList);

        String empty = controller.get().getString(R.string.empty_title);
        // Running rows sort by days left, not by id: Two (id 5, 2 days) before Ten (id 3, 10
        // days). Stopped rows follow in id order: 1, 2, then the unsaved 4.
        assertEquals(Arrays.asList("Two", "Ten", empty, "Stopped", empty), rowTitles(list));
        assertEquals(DateFormat.getDateInstance(DateFormat.FULL).format(two.getCalCountdown().getTime()),
                text(list.getAdapter().getView(0, null, list), R.id.eventDate));

        // This row is saved after the screen is built, so it can only appear through the reload on
        // resume. At 1 day it goes first and pushes id 4's empty row out.
        save(4, "One", 1, true);
        controller.pause().resume();
        assertEquals(Arrays.asList("One", "Two", "Ten", empty, "Stopped"), rowTitles(list));
    }

    @Test
    public void tapOnRowOpensItsCountdown() {
        save(1, "Ten", 10, true);
        save(4, "Two", 2, true);
        CountdownList countdownList = Robolectric.buildActivity(CountdownList.class).setup().get();
        ListView list = countdownList.findViewById(R.id.countdownList);
        ListAdapter adapter = list.getAdapter();

        // Row 0 is Two, id 4, because its 2 days sort ahead of Ten's 10.
        list.performItemClick(adapter.getView(0, null, list), 0, adapter.getItemId(0));

        Intent opened = shadowOf(countdownList).getNextStartedActivity();
        assertEquals(CountdownStatusBar.class.getName(), opened.getComponent().getClassName());
        assertEquals(4, opened.getIntExtra(CountdownList.EXTRA_COUNTDOWN_MODEL_ID, -1));
        // The editor is built from the captured intent to prove that the id it carries loads the
        // right saved title.
        CountdownStatusBar editor = Robolectric.buildActivity(CountdownStatusBar.class, opened).setup().get();
        assertEquals("Two", ((EditText) editor.findViewById(R.id.txtTitle)).getText().toString());
    }
}
