/*
 * Drives the widget configuration screen and checks that its spinners, check boxes and
 * seconds-scale seek bar write their codes into the working settings map, which is read through
 * ConfigTest.value. Each change should also redraw the static preview, and the values should reach
 * stored preferences only when OK is pressed. The select and click helpers empty
 * LEDClockActivityConfig.ivPreview first, so a non-null drawable afterwards shows that the change
 * itself caused the redraw. The alarm-app test follows a full round trip: the config screen starts
 * AllAppsActivity for a result, and the chosen row's result is handed back. OK then stores the
 * package, and LEDClockLauncher later starts that package.
 */
package pro.evroto.ledclockwidget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The options page and choosing the alarm app. */
@RunWith(RobolectricTestRunner.class)
public class OptionsTest {

    /** Selects a spinner entry and tells whether the preview was drawn again. */
    static boolean select(Activity config, int spinnerId, int position) {
        // The preview is a static shared with the activity, so it is emptied here; otherwise a
        // drawable left from opening the screen would make every call report a redraw.
        LEDClockActivityConfig.ivPreview.setImageDrawable(null);
        ((Spinner) config.findViewById(spinnerId)).setSelection(position);
        // Lets pending work on the looper run before the preview is checked, since setSelection
        // does not call the spinner's selection listener inline.
        ConfigTest.idle();
        return LEDClockActivityConfig.ivPreview.getDrawable() != null;
    }

    /**
     * Same check as select, for a button or check box; performClick runs the click listener
     * inline, so no idle step is needed.
     */
    static boolean click(Activity config, int id) {
        LEDClockActivityConfig.ivPreview.setImageDrawable(null);
        config.findViewById(id).performClick();
        return LEDClockActivityConfig.ivPreview.getDrawable() != null;
    }

    @Test
    public void spinnersAndBoxesStoreTheirCodesAndRedraw() {
        int id = Widgets.place();
        Widgets.save(id);
        Activity config = ConfigTest.open(id).get();
        // With only the Default preset saved, seconds are off, so the seconds-scale bar starts
        // disabled; ticking cbShowSeconds below enables it.
        assertFalse(config.findViewById(R.id.sbSecScale).isEnabled());
        // The spinner position is stored unchanged as the code: position 2 gives time_format 2,
        // and position 4 gives date_format 4 and date_delimiter 4.
        assertTrue(select(config, R.id.spTimeFormat, 2));
        assertEquals(2, ConfigTest.value("time_format"));
        assertTrue(select(config, R.id.spDateFormat, 4));
        assertEquals(4, ConfigTest.value("date_format"));
        assertTrue(select(config, R.id.spDateDelimiter, 4));
        assertEquals(4, ConfigTest.value("date_delimiter"));
        assertTrue(click(config, R.id.cbShowSeconds));
        assertEquals(1, ConfigTest.value("show_seconds"));
        assertTrue(config.findViewById(R.id.sbSecScale).isEnabled());
        assertTrue(click(config, R.id.cbFlashDots));
        assertEquals(1, ConfigTest.value("flash_dots"));

        // Only OK persists the working map; the two values checked next are read from this
        // widget's "settings" preferences.
        config.findViewById(R.id.buttonOK).performClick();
        assertEquals(4, Preferences.loadPrefsInt(config, id, "date_format", "settings", ""));
        assertEquals(1, Preferences.loadPrefsInt(config, id, "flash_dots", "settings", ""));
    }

    @Test
    public void timeOffTurnsTheSecondsControlsOff() {
        int id = Widgets.place();
        // Seconds and flashing dots both start on, so the test can see time format 0 force both
        // off.
        Widgets.save(id, "show_seconds", 1, "flash_dots", 1);
        Activity config = ConfigTest.open(id).get();
        CheckBox seconds = config.findViewById(R.id.cbShowSeconds);
        CheckBox dots = config.findViewById(R.id.cbFlashDots);
        assertTrue(seconds.isChecked());
        // Time format 0 sets show_seconds and flash_dots to 0 in the map, unticks both boxes and
        // disables them along with the scale bar; the redraw result of select is not needed here.
        select(config, R.id.spTimeFormat, 0);
        assertEquals(0, ConfigTest.value("time_format"));
        assertEquals(0, ConfigTest.value("show_seconds"));
        assertEquals(0, ConfigTest.value("flash_dots"));
        assertFalse(seconds.isChecked() || dots.isChecked());
        assertFalse(seconds.isEnabled() || dots.isEnabled() || config.findViewById(R.id.sbSecScale).isEnabled());
    }

    @Test
    public void secondsScaleNeverGoesUnderTen() {
        int id = Widgets.place();
        Widgets.save(id, "show_seconds", 1);
        Activity config = ConfigTest.open(id).get();
        SeekBar scale = config.findViewById(R.id.sbSecScale);
        // The listener is taken from the shadow and called with fromUser true; progress 4 is below
        // the floor, so the handler sets the bar back to 10, stores 10 and shows "10".
        shadowOf(scale).getOnSeekBarChangeListener().onProgressChanged(scale, 4, true);
        assertEquals(10, scale.getProgress());
        assertEquals(10, ConfigTest.value("sec_scale"));
        assertEquals("10", ((TextView) config.findViewById(R.id.tvSecScaleValue)).getText().toString());
        // A value above the floor, 70, is stored unchanged.
        shadowOf(scale).getOnSeekBarChangeListener().onProgressChanged(scale, 70, true);
        assertEquals(70, ConfigTest.value("sec_scale"));
    }

    @Test
    public void chosenAlarmAppLabelsTheButtonAndIsSavedForTheWidget() throws Exception {
        // Two launchable packages are installed so the app list has two rows, asserted below in
        // this order.
        Widgets.install("com.example.alarm", "Alarm Plus");
        Widgets.install("com.example.clock", "Bedside Clock");
        int id = Widgets.place();
        Widgets.save(id);
        Activity config = ConfigTest.open(id).get();
        Button choose = config.findViewById(R.id.btnChooseAlarmApp);
        assertEquals(config.getString(R.string.alarm_app_button_label_default), choose.getText().toString());
        choose.performClick();
        // The choose button does not pick an app itself; it starts AllAppsActivity for a result,
        // and the request is kept so its intent can be reused.
        ShadowActivity.IntentForResult request = shadowOf(config).getNextStartedActivityForResult();
        assertEquals(AllAppsActivity.class.getName(), request.intent.getComponent().getClassName());

        AllAppsActivity apps = Robolectric.buildActivity(AllAppsActivity.class, request.intent).setup().get();
        ListView list = apps.getListView();
        assertEquals("Alarm Plus", list.getAdapter().getItem(0));
        assertEquals("Bedside Clock", list.getAdapter().getItem(1));
        // Tapping row 1 finishes the list with RESULT_OK; its result intent is handed back to the
        // config screen, which puts the app's label on the button.
        shadowOf(list).performItemClick(1);
        assertTrue(apps.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(apps).getResultCode());
        shadowOf(config).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(apps).getResultIntent());
        assertEquals("Bedside Clock", choose.getText().toString());

        // After OK the package name, not the label, is stored under alarm_app, and the tap
        // screen's set-alarm button starts an activity in that package.
        config.findViewById(R.id.buttonOK).performClick();
        assertEquals("com.example.clock", Preferences.loadPrefsString(config, id, "alarm_app", "settings", ""));
        LEDClockLauncher launcher = Robolectric.buildActivity(LEDClockLauncher.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
        launcher.findViewById(R.id.butSetAlarmLauncher).performClick();
        assertEquals("com.example.clock", shadowOf(launcher).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void goingBackFromTheAppListReturnsNothing() {
        // Going back with no row chosen finishes the list with RESULT_CANCELED, so the caller
        // receives no app.
        AllAppsActivity apps = Robolectric.buildActivity(AllAppsActivity.class).setup().get();
        apps.onBackPressed();
        assertTrue(apps.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(apps).getResultCode());
    }
}
