/*
 * Tests of the countdown editor that open it for one model id, fill its widgets and press Start or
 * Stop. They then check what was persisted: the countdown's fields and running flag, the saved
 * command and its model id. They also check that the service was started. Start must refuse an
 * empty title or a past date with a toast, leaving the preferences untouched and no service
 * started.
 */
package com.alsadex.countdownstatusbarpro;

import static com.alsadex.countdownstatusbarpro.CountdownFixtures.runStartedService;
import static com.alsadex.countdownstatusbarpro.CountdownFixtures.save;
import static com.alsadex.countdownstatusbarpro.CountdownFixtures.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import com.alsadex.countdownstatusbarpro.model.CountdownModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class CountdownStatusBarTest {

    /**
     * The model id travels as an intent extra, and onCreate loads that countdown from the
     * preferences.
     */
    private static CountdownStatusBar open(int modelId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CountdownStatusBar.class)
                .putExtra(CountdownList.EXTRA_COUNTDOWN_MODEL_ID, modelId);
        return Robolectric.buildActivity(CountdownStatusBar.class, intent).setup().get();
    }

    /**
     * The target is counted from the current day, and Calendar.MONTH is zero-based like the
     * DatePicker month, so passing it straight through is correct.
     */
    private static void fill(CountdownStatusBar editor, String title, int daysFromToday) {
        ((EditText) editor.findViewById(R.id.txtTitle)).setText(title);
        Calendar target = Calendar.getInstance();
        target.add(Calendar.DATE, daysFromToday);
        ((DatePicker) editor.findViewById(R.id.dateTarget)).updateDate(target.get(Calendar.YEAR),
                target.get(Calendar.MONTH), target.get(Calendar.DATE));
    }

    @Test
    public void startSavesTheCountdownRunningAndStartsTheService() {
        CountdownStatusBar editor = open(2);
        fill(editor, "Exam", 14);
        ((Spinner) editor.findViewById(R.id.spnColour)).setSelection(CountdownList.GREEN);
        ((CheckBox) editor.findViewById(R.id.chkMaxPriority)).setChecked(true);

        editor.findViewById(R.id.btnStart).performClick();

        // A fresh model is loaded from the preferences, so the checks see what was persisted, not
        // the editor's in-memory model.
        CountdownModel saved = CountdownHelper.LoadModel(new CountdownModel(2), settings());
        assertTrue(saved.isServiceSavedToRun());
        assertEquals("Exam", saved.getTitle());
        // A date picked 14 days ahead must come back as a 14-day difference.
        assertEquals(14, CountdownHelper.getDiffinDays(saved));
        assertEquals(CountdownList.GREEN, saved.getIntTextColor());
        assertTrue(saved.isUseMaxPriorityFlag());
        assertEquals(CountdownList.START_MODEL, settings().getString(CountdownList.STARTSTOP_COUNTDOWN, null));
        assertEquals(2, settings().getInt(CountdownList.MODEL_STARTSTOP_COUNTDOWN, -1));
        // The service is created with the intent the editor started and handles the saved
        // START_MODEL, so the new countdown is shown as "to Exam".
        Notification shown = shadowOf(runStartedService()).getLastForegroundNotification();
        assertEquals("to Exam", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void startRefusesAnEmptyTitleOrAPastDate() {
        CountdownStatusBar editor = open(2);
        String refused = editor.getString(R.string.cannot_start);

        // The date is in the future, so only the empty title can cause this refusal.
        fill(editor, "", 14);
        editor.findViewById(R.id.btnStart).performClick();
        assertEquals(refused, ShadowToast.getTextOfLatestToast());

        // The toast record is cleared so the next check cannot pass on the first refusal's toast.
        ShadowToast.reset();
        // Here the title is valid and only the date, one day back, is at fault.
        fill(editor, "Exam", -1);
        editor.findViewById(R.id.btnStart).performClick();
        assertEquals(refused, ShadowToast.getTextOfLatestToast());

        // Neither a command key nor model 2's title key ("2" followed by TITLE) may exist, and no
        // service may have been started.
        assertFalse(settings().contains(CountdownList.STARTSTOP_COUNTDOWN));
        assertFalse(settings().contains("2" + CountdownList.TITLE));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void stopSavesTheCountdownStoppedAndStartsTheService() {
        // The countdown is saved as running first, so the test shows that Stop really clears the
        // flag.
        save(3, "Exam", 14, true);
        CountdownStatusBar editor = open(3);

        editor.findViewById(R.id.btnStop).performClick();

        assertFalse(CountdownHelper.LoadModel(new CountdownModel(3), settings()).isServiceSavedToRun());
        assertEquals(CountdownList.STOP_MODEL, settings().getString(CountdownList.STARTSTOP_COUNTDOWN, null));
        assertEquals(3, settings().getInt(CountdownList.MODEL_STARTSTOP_COUNTDOWN, -1));
        // Stop also starts the service, so the service can act on the saved STOP_MODEL.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(CountdownStatusBarService.class.getName(), started.getComponent().getClassName());
    }
}
