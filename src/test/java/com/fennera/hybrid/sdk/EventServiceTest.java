/*
 * Tests EventService's life cycle under Robolectric: the foreground start with a single screen
 * on/off receiver that is dropped on destroy, and the restart alarm set when its task is removed.
 * It also checks that Key.MCOVER_CLICKED stops the alarm and makes the service stop itself. The
 * Config line instruments the service class so that its clock reads Robolectric's clock, which the
 * first test advances to a known value.
 */
package com.fennera.hybrid.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.fennera.hybrid.core.PrefUtil;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.fennera.hybrid.sdk.EventService")   // its clock is then Robolectric's
public class EventServiceTest {
    private final Application context = RuntimeEnvironment.getApplication();

    /**
     * Reads the receivers that Robolectric has recorded as registered on the application.
     */
    private List<ShadowApplication.Wrapper> receivers() {
        return shadowOf(context).getRegisteredReceivers();
    }

    @Test
    public void holdsOneScreenReceiverInTheForegroundUntilDestroyed() {
        ServiceController<EventService> controller = Robolectric.buildService(EventService.class).create();
        EventService service = controller.get();
        // Advancing uptime to exactly 10000 ms puts the clock on a multiple of 10000, the case
        // that must still give a non-zero foreground notification id.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000 - SystemClock.uptimeMillis()));   // id from clock % 10000
        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 1));
        assertNotEquals(0, shadowOf(service).getLastForegroundNotificationId());
        // A second start must not register another receiver, so the count stays at one.
        service.onStartCommand(null, 0, 2);
        assertEquals(1, receivers().size());
        ShadowApplication.Wrapper wrapper = receivers().get(0);
        assertTrue(wrapper.broadcastReceiver instanceof ServiceReceiver);
        assertTrue(wrapper.intentFilter.hasAction(Intent.ACTION_SCREEN_ON));
        assertTrue(wrapper.intentFilter.hasAction(Intent.ACTION_SCREEN_OFF));
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertFalse(shadowOf(service).isStoppedBySelf());

        // Destroying the service unregisters its receiver.
        controller.destroy();
        assertTrue(receivers().isEmpty());
    }

    @Test
    public void restartAlarmOnTaskRemovalUnlessClicked() {
        AlarmManager alarms = context.getSystemService(AlarmManager.class);
        EventService service = Robolectric.buildService(EventService.class).create().get();
        service.onTaskRemoved(null);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // The alarm fires 5000 ms after the current elapsed-realtime clock and starts EventService
        // again.
        assertEquals(SystemClock.elapsedRealtime() + 5000, alarm.triggerAtTime);
        assertEquals(EventService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // This works because each call removes the alarm it returns, so looping until null empties
        // the queue.
        while (shadowOf(alarms).getNextScheduledAlarm() != null) { }   // drains the alarms set above
        PrefUtil.putBoolean(context, Key.MCOVER_CLICKED, true);
        service.onTaskRemoved(null);
        // With MCOVER_CLICKED set, task removal schedules nothing.
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    @Test
    public void stopsItselfWhenClicked() {
        PrefUtil.putBoolean(context, Key.MCOVER_CLICKED, true);
        EventService service = Robolectric.buildService(EventService.class).create().get();
        // The clicked flag is checked on start, and the service then stops itself.
        service.onStartCommand(null, 0, 1);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
