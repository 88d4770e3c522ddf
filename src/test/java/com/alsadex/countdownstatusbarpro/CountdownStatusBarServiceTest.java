/*
 * Tests of the notification service that drive it as the editor and the receivers do: first a
 * command is saved in the shared preferences, then the service gets a start. They check that each
 * running countdown gets one ongoing notification, whose id is a fixed base plus the model id.
 * They also check the text, priority and tap target of those notifications, and the midnight alarm
 * aimed at CountdownStatusBarChanged. Other tests cover cleanup of an expired countdown, restarts
 * by boot and by the alarm through START_ALL, and stopping one countdown or all of them.
 */
package com.alsadex.countdownstatusbarpro;

import static com.alsadex.countdownstatusbarpro.CountdownFixtures.runStartedService;
import static com.alsadex.countdownstatusbarpro.CountdownFixtures.save;
import static com.alsadex.countdownstatusbarpro.CountdownFixtures.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.alsadex.countdownstatusbarpro.model.CountdownModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.text.DateFormat;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class CountdownStatusBarServiceTest {

    /**
     * Notification ids are this layout resource id plus the model id, so model 1 posts at
     * NOTIFICATION_ID + 1.
     */
    private static final int NOTIFICATION_ID = R.layout.countdown_icon_selection;

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The shadows record what was posted and scheduled, so tests can read them back after the
     * service runs.
     */
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    private final ShadowAlarmManager alarms =
            shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    /** Saves the command as the editor does, then hands the running service a start. */
    private static void command(ServiceController<CountdownStatusBarService> service, String startOrStop,
            int modelId) {
        // The start carries no command of its own, so the command and id must be in the
        // preferences before the service is handed the start.
        CountdownHelper.saveModelStartStop(settings(), startOrStop, modelId);
        service.startCommand(0, 1);
    }

    private static String title(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    @Test
    public void startModelShowsOneOngoingNotificationPerCountdown() {
        CountdownModel exam = save(1, "Exam", 14, true);
        exam.setIntTextColor(CountdownList.BLUE);
        exam.setUseMaxPriorityFlag(true);
        // save already stored Exam, so it is saved again to keep the blue colour and the
        // max-priority flag.
        CountdownHelper.saveState(exam, settings());
        save(2, "Trip", 0, true);
        ServiceController<CountdownStatusBarService> service =
                Robolectric.buildService(CountdownStatusBarService.class).create();

        command(service, CountdownList.START_MODEL, 1);
        command(service, CountdownList.START_MODEL, 2);

        // After both starts the foreground notification is still Exam's (base + 1). Trip's
        // notification can only be found through the notification manager.
        Notification foreground = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(NOTIFICATION_ID + 1, shadowOf(service.get()).getLastForegroundNotificationId());
        // The prefix depends on days left: 14 days give "to Exam", and a countdown due today gives
        // "is Trip".
        assertEquals("to Exam", title(foreground));
        assertEquals(DateFormat.getDateInstance(DateFormat.FULL).format(exam.getCalCountdown().getTime()),
                foreground.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.c2_14, foreground.icon);
        // The max-priority flag maps to PRIORITY_MAX here, while Trip, without it, stays at
        // PRIORITY_DEFAULT.
        assertEquals(Notification.PRIORITY_MAX, foreground.priority);
        assertTrue((foreground.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(CountdownList.class.getName(),
                shadowOf(foreground.contentIntent).getSavedIntent().getComponent().getClassName());

        Notification trip = notifications.getNotification(NOTIFICATION_ID + 2);
        assertEquals("is Trip", title(trip));
        assertEquals(R.drawable.c0_0, trip.icon);
        assertEquals(Notification.PRIORITY_DEFAULT, trip.priority);
        // Exactly two notifications exist, the foreground one among them, so none is posted twice.
        assertEquals(2, notifications.getAllNotifications().size());

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The expected trigger is today's date as CountdownHelper.initializeDate returns it, moved
        // one day forward.
        Calendar midnight = CountdownHelper.initializeDate(Calendar.getInstance());
        midnight.add(Calendar.DATE, 1);
        assertEquals(midnight.getTimeInMillis(), alarm.triggerAtTime);
        assertEquals(CountdownStatusBarChanged.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void expiredCountdownIsRemovedAndSavedStopped() {
        // The countdown is two days past and still saved as running.
        CountdownModel old = save(3, "Old", -2, true);

        // A restart with no saved command starts every countdown saved to run.
        Robolectric.buildService(CountdownStatusBarService.class).create().startCommand(0, 1);

        assertTrue(notifications.getAllNotifications().isEmpty());
        // The default is true, so a missing key would fail the check: the service must have saved
        // the flag as false.
        assertFalse(settings().getBoolean(CountdownHelper.getServiceRunningId(old), true));
        // With nothing left running, no midnight alarm may remain.
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void midnightAlarmShowsEveryRunningCountdownAgain() throws Exception {
        save(1, "Exam", 14, true);
        ServiceController<CountdownStatusBarService> service =
                Robolectric.buildService(CountdownStatusBarService.class).create();
        command(service, CountdownList.START_MODEL, 1);
        // Trip is saved only after the service has started, so only the restart caused by the
        // alarm can show it.
        save(4, "Trip", 3, true);

        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // Idling the main looper lets the broadcast from the alarm reach its receiver.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // The receiver saves START_ALL and then starts the service, which runStartedService now
        // runs.
        assertEquals(CountdownList.START_ALL, settings().getString(CountdownList.STARTSTOP_COUNTDOWN, null));
        runStartedService();
        // Trip's notification (base + 4) proves that START_ALL reads every running countdown from
        // the preferences, not only the one last commanded.
        assertEquals("to Trip", title(notifications.getNotification(NOTIFICATION_ID + 4)));
    }

    @Test
    public void bootShowsEveryRunningCountdownAgain() {
        save(5, "Exam", 14, true);
        // A countdown saved as stopped must be skipped on boot, so only one notification is
        // expected.
        save(2, "Stopped", 3, false);

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals(CountdownList.START_ALL, settings().getString(CountdownList.STARTSTOP_COUNTDOWN, null));
        CountdownStatusBarService service = runStartedService();
        assertEquals("to Exam", title(shadowOf(service).getLastForegroundNotification()));
        assertEquals(1, notifications.getAllNotifications().size());
    }

    @Test
    public void stopModelRemovesOneNotificationAndStopAllEvery() {
        save(1, "Exam", 14, true);
        save(2, "Trip", 3, true);
        ServiceController<CountdownStatusBarService> service =
                Robolectric.buildService(CountdownStatusBarService.class).create();
        command(service, CountdownList.START_MODEL, 1);
        command(service, CountdownList.START_MODEL, 2);

        // The editor saves the countdown stopped before it sends the command.
        save(2, "Trip", 3, false);
        // Model 2 is stopped, so only Trip's notification goes and Exam's stays.
        command(service, CountdownList.STOP_MODEL, 2);
        assertNull(notifications.getNotification(NOTIFICATION_ID + 2));
        assertNotNull(notifications.getNotification(NOTIFICATION_ID + 1));
        // Exam still runs, so its midnight refresh stays scheduled.
        assertNotNull(alarms.getNextScheduledAlarm());

        // STOP_ALL ignores the id, so -1 is passed, and every notification is expected to go.
        command(service, CountdownList.STOP_ALL, -1);
        assertTrue(notifications.getAllNotifications().isEmpty());
    }
}
