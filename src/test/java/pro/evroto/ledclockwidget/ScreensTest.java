/*
 * Checks two small screens: LEDClockLauncher, which a widget tap starts with the widget id as an
 * extra, and the info screen LEDClockActivityMain. The launcher's buttons start the config screen
 * for that id, start an alarm activity, or simply close. Each of these leaves the launcher
 * finishing, except when the chosen alarm app is not installed. started() reads the application's
 * queue of started activities, which yields null when nothing was started.
 */
package pro.evroto.ledclockwidget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The widget tap screen and the info screen. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Opens the tap screen directly for a widget id, with the same extra a widget tap would carry.
     */
    LEDClockLauncher tapScreen(int id) {
        Intent intent = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        return Robolectric.buildActivity(LEDClockLauncher.class, intent).setup().get();
    }

    /**
     * Takes the next activity started through the application context; each call consumes one
     * entry.
     */
    Intent started() {
        return shadowOf(Widgets.app()).getNextStartedActivity();
    }

    @Test
    public void tapScreenShowsTheTitleAndOpensTheWidgetsConfig() {
        int id = Widgets.place();
        // Clicking the placed widget's view sends the intent the widget set for taps, and that
        // intent is used to build the launcher.
        shadowOf(Widgets.manager()).getViewFor(id).performClick();
        LEDClockLauncher launcher = Robolectric.buildActivity(LEDClockLauncher.class, started()).setup().get();
        assertEquals("LED CLOCK WIDGET 1.20", ((TextView) launcher.findViewById(R.id.textNameLauncher)).getText().toString());

        launcher.findViewById(R.id.butConfigLauncher).performClick();
        Intent config = started();
        assertEquals(LEDClockActivityConfig.class.getName(), config.getComponent().getClassName());
        // The config screen gets the same widget id; -1 is returned only when the extra is absent.
        assertEquals(id, config.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertTrue(launcher.isFinishing());

        LEDClockLauncher other = tapScreen(id);
        other.findViewById(R.id.butCloseLauncher).performClick();
        assertTrue(other.isFinishing());
        // Close starts nothing, so the queue stays empty.
        assertNull(started());
    }

    @Test
    public void setAlarmStartsTheSystemAlarmScreenByDefault() {
        int id = Widgets.place();
        // With the Default preset saved, no alarm app is chosen, so the button falls back to the
        // system SET_ALARM action.
        Widgets.save(id);
        LEDClockLauncher launcher = tapScreen(id);
        launcher.findViewById(R.id.butSetAlarmLauncher).performClick();
        assertEquals("android.intent.action.SET_ALARM", started().getAction());
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void setAlarmStartsTheChosenAppOrSaysItIsMissing() throws Exception {
        Widgets.install("com.example.alarm", "Alarm Plus");
        int id = Widgets.place();
        Widgets.save(id, "alarm_app", "com.example.alarm");
        LEDClockLauncher launcher = tapScreen(id);
        launcher.findViewById(R.id.butSetAlarmLauncher).performClick();
        assertEquals("com.example.alarm", started().getComponent().getPackageName());
        assertTrue(launcher.isFinishing());

        // A package that is not installed leads to a toast naming it; nothing is started and the
        // launcher stays open.
        Widgets.save(id, "alarm_app", "com.example.gone");
        launcher = tapScreen(id);
        launcher.findViewById(R.id.butSetAlarmLauncher).performClick();
        assertEquals("Application com.example.gone not found", ShadowToast.getTextOfLatestToast());
        assertNull(started());
        assertFalse(launcher.isFinishing());
    }

    @Test
    public void infoScreenShowsTitleWhatsNewAndCloses() {
        LEDClockActivityMain info = Robolectric.setupActivity(LEDClockActivityMain.class);
        assertEquals("LED CLOCK WIDGET 1.20", ((TextView) info.findViewById(R.id.textName)).getText().toString());

        info.findViewById(R.id.butWhatsNew).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(info.getString(R.string.dlg_whatsnew_title), shadowOf(dialog).getTitle().toString());
        assertEquals(info.getString(R.string.dlg_whatsnew_prompt), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // The button's dismiss is delivered through the main looper, so it is idled before the
        // dialog is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        info.findViewById(R.id.butClose).performClick();
        assertTrue(info.isFinishing());
    }
}
