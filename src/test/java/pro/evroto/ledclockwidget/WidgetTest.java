/*
 * Checks the widget provider, its refresh alarm and its broadcast receiver, with native graphics
 * so that drawn bitmaps have real pixels to count. draw() calls updateAppWidget for one id and
 * copies the result. Colour checks count pixels that exactly match GREEN, after settings are saved
 * with the glass, glow, shadow and unlit colours at 0. Alarm tests read the next alarm scheduled
 * with the shadow AlarmManager and check its interval. It is 60000 ms for minute updates, and 1000
 * ms when any widget shows seconds or flashes its dots. The flashing-dot state in VarMapDot is
 * static, so it is cleared before each test.
 */
package pro.evroto.ledclockwidget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.PowerManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

/** The widget draws the clock, keeps its refresh alarm and follows its life cycle. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetTest {
    /**
     * Opaque pure green in the ARGB form getPixel returns, so pixel values compare with it
     * exactly.
     */
    static final int GREEN = 0xFF00FF00;
    Context context = Widgets.app();
    /**
     * Shadow of the app's alarm service, used to inspect and clear scheduled alarms.
     */
    ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

    @Before
    public void clearDotState() {
        // Cleared so a dot phase left by an earlier test cannot shift which of three updates shows
        // the dots.
        LEDClockWidgetProvider.VarMapDot.Var.clear();
    }

    Bitmap draw(int id) {
        LEDClockWidgetProvider.updateAppWidget(context, Widgets.manager(), id, 0, 0);
        // The bitmap is copied so that counts taken from one update stay apart from later updates.
        return Widgets.clock(id).copy(Bitmap.Config.ARGB_8888, false);
    }

    long refreshInterval() {
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // Also checks that the alarm's PendingIntent targets AlarmManagerBroadcastReceiver, so the
        // interval returned belongs to the refresh alarm.
        assertEquals(AlarmManagerBroadcastReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        return alarm.interval;
    }

    @Test
    public void eachWidgetIsDrawnFromItsOwnSettingsAndOpensTheTapScreen() {
        int blue = Widgets.place();
        int green = Widgets.place();
        // The clock bitmap is 500 by 200, so (250, 195) below is at the horizontal middle, 5
        // pixels above the bottom edge.
        assertEquals(500, Widgets.clock(blue).getWidth());
        assertEquals(200, Widgets.clock(blue).getHeight());
        Widgets.save(blue, "back_color", 0xFF0000FF, "glass_color", 0);
        Widgets.save(green, "back_color", GREEN, "glass_color", 0, "font_name", "matrix.ttf");

        // below the date, inside the stroke: the background
        assertEquals(0xFF0000FF, draw(blue).getPixel(250, 195));
        assertEquals(GREEN, draw(green).getPixel(250, 195));

        // Tapping layoutLEDClock starts LEDClockLauncher with the tapped widget's id, here the
        // green one.
        shadowOf(Widgets.manager()).getViewFor(green).findViewById(R.id.layoutLEDClock).performClick();
        Intent started = shadowOf(Widgets.app()).getNextStartedActivity();
        assertEquals(LEDClockLauncher.class.getName(), started.getComponent().getClassName());
        assertEquals(green, started.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
    }

    @Test
    public void timeFormatAndDateChangeTheDrawing() {
        int id = Widgets.place();
        // Every colour but the clock's is black or 0, so only lit digits are GREEN and the count
        // measures how much is drawn.
        Object[] plain = {"back_color", Color.BLACK, "glass_color", 0, "glow_color", 0, "shadow_color", 0,
                "unlit_color", 0, "clock_color", GREEN};
        Widgets.save(id, plain);
        int withDate = Widgets.count(draw(id), GREEN);
        // date_format 0 drops the date, giving fewer green pixels; adding time_format 0 leaves
        // none at all.
        Widgets.save(id, concat(plain, "date_format", 0));
        int timeOnly = Widgets.count(draw(id), GREEN);
        Widgets.save(id, concat(plain, "date_format", 0, "time_format", 0));
        int nothing = Widgets.count(draw(id), GREEN);
        assertTrue(withDate > timeOnly);
        assertTrue(timeOnly > 0);
        assertEquals(0, nothing);
    }

    static Object[] concat(Object[] a, Object... b) {
        // Returns a new array holding a followed by b; a itself is not changed, so plain can be
        // reused.
        Object[] all = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    /** Green pixels of three successive updates within one minute. */
    int[] threeUpdates(int id) {
        // Retries until all three draws fall within one clock minute, since a minute change
        // between draws would change the digits and so the counts.
        while (true) {
            String minute = Utility.getCurrentTime("HH:mm");
            int[] counts = {Widgets.count(draw(id), GREEN), Widgets.count(draw(id), GREEN), Widgets.count(draw(id), GREEN)};
            if (minute.equals(Utility.getCurrentTime("HH:mm"))) return counts;
        }
    }

    @Test
    public void flashingDotsAlternateTheSeparator() {
        int id = Widgets.place();
        Object[] plain = {"back_color", Color.BLACK, "glass_color", 0, "glow_color", 0, "shadow_color", 0,
                "unlit_color", 0, "clock_color", GREEN, "date_format", 0};
        Widgets.save(id, concat(plain, "flash_dots", 1));
        int[] flashing = threeUpdates(id);
        // With flashing on, successive updates alternate: draw 1 differs from draw 0, and draw 2
        // equals draw 0.
        assertNotEquals(flashing[0], flashing[1]);
        assertEquals(flashing[0], flashing[2]);

        Widgets.save(id, concat(plain, "flash_dots", 0));
        int[] steady = threeUpdates(id);
        assertEquals(steady[0], steady[1]);
        assertEquals(steady[1], steady[2]);
        // Steady dots are always lit, so their count is at least that of either flashing phase.
        assertTrue(steady[0] >= Math.max(flashing[0], flashing[1]));
    }

    @Test
    public void firstWidgetSetsTheMinuteAlarmAndSecondsNeedOneSecond() {
        LEDClockWidgetProvider provider = new LEDClockWidgetProvider();
        // Enabling the first widget schedules the minute alarm before any widget has settings.
        provider.onEnabled(context);
        assertEquals(60000, refreshInterval());

        int id = Widgets.place();
        Widgets.save(id, "show_seconds", 1);
        // The rate is recomputed from the saved settings; one widget with seconds switches the
        // single alarm to 1000 ms instead of adding another.
        Utility.checkRefreshRate(context);
        assertEquals(1000, refreshInterval());
        assertEquals(1, alarms.getScheduledAlarms().size());

        // Flashing dots alone also need the one-second interval.
        Widgets.save(id, "show_seconds", 0, "flash_dots", 1);
        Utility.checkRefreshRate(context);
        assertEquals(1000, refreshInterval());

        Widgets.save(id, "flash_dots", 0);
        Utility.checkRefreshRate(context);
        assertEquals(60000, refreshInterval());
        // the minute alarm starts on a whole minute
        assertEquals(0, alarms.peekNextScheduledAlarm().triggerAtTime % 60000);
    }

    @Test
    public void updateAfterABootSetsTheAlarmAgain() {
        int id = Widgets.place();
        Widgets.save(id, "show_seconds", 1);
        // a reboot drops the alarm and its PendingIntent
        Intent refresh = new Intent(context, AlarmManagerBroadcastReceiver.class);
        // Cancels the receiver's existing PendingIntent and empties the shadow's list, so any
        // alarm seen next was set by the update.
        PendingIntent.getBroadcast(context, 0, refresh, PendingIntent.FLAG_NO_CREATE).cancel();
        alarms.getScheduledAlarms().clear();
        Widgets.update(id);
        assertEquals(1000, refreshInterval());
    }

    @Test
    public void receiverRedrawsEveryWidgetUnlessTheScreenIsOffWithASecondsWidget() {
        int first = Widgets.place();
        int second = Widgets.place();
        Widgets.save(first);
        Widgets.save(second);
        // Images are emptied so that a non-null drawable afterwards shows the receiver redrew that
        // widget.
        Widgets.clockView(first).setImageDrawable(null);
        Widgets.clockView(second).setImageDrawable(null);
        new AlarmManagerBroadcastReceiver().onReceive(context, new Intent());
        assertNotNull(Widgets.clockView(first).getDrawable());
        assertNotNull(Widgets.clockView(second).getDrawable());

        Widgets.save(second, "show_seconds", 1);
        // With the screen off and one widget showing seconds, the receiver skips drawing, so the
        // first widget stays empty.
        shadowOf((PowerManager) context.getSystemService(Context.POWER_SERVICE)).turnScreenOn(false);
        Widgets.clockView(first).setImageDrawable(null);
        new AlarmManagerBroadcastReceiver().onReceive(context, new Intent());
        assertNull(Widgets.clockView(first).getDrawable());

        shadowOf((PowerManager) context.getSystemService(Context.POWER_SERVICE)).turnScreenOn(true);
        alarms.getScheduledAlarms().clear();
        // BOOT_COMPLETED sets the alarm again from the current settings, still 1000 ms for the
        // seconds widget, and redraws.
        new AlarmManagerBroadcastReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(1000, refreshInterval());
        assertNotNull(Widgets.clockView(first).getDrawable());
    }

    @Test
    public void deletingWidgetsForgetsTheirSettingsAndTheLastOneCancelsTheAlarm() {
        int kept = Widgets.place();
        int deleted = Widgets.place();
        Widgets.save(kept, "back_color", GREEN);
        Widgets.save(deleted, "show_seconds", 1);
        Utility.checkRefreshRate(context);
        assertEquals(1000, refreshInterval());

        LEDClockWidgetProvider provider = new LEDClockWidgetProvider();
        // Deleting one of two widgets removes only its settings; the rate is recomputed from the
        // kept widget and drops back to 60000.
        provider.onDeleted(context, new int[] {deleted});
        assertFalse(Preferences.confExists(context, deleted));
        assertEquals(GREEN, Preferences.loadPrefsInt(context, kept, "back_color", "settings", ""));
        assertEquals(60000, refreshInterval());
    }

    @Test
    public void disablingWithNoWidgetLeftCancelsTheAlarm() {
        LEDClockWidgetProvider provider = new LEDClockWidgetProvider();
        provider.onEnabled(context);
        assertEquals(1, alarms.getScheduledAlarms().size());
        // With no widget left, onDisabled cancels the alarm, leaving none scheduled.
        provider.onDisabled(context);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
