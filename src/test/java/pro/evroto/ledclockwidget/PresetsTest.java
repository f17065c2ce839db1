/*
 * Exercises the presets page of the configuration screen. Saving writes the working map as a user
 * preset in the "presets" preferences. The load dialog lists user presets before the built-in ones
 * from "presets_default". Further tests cover the hidden delete dialog, the developer buttons, and
 * export then import of the user presets through the document picker. Before each test, a freshly
 * placed widget's config screen is opened and its view pager is moved to page 3. Values are set
 * straight into LEDClockActivityConfig.VarMap, a static map shared with the activity. They are
 * read back from that map or from the preset preferences, whose keys take the form setting name,
 * "_preset_", preset name.
 */
package pro.evroto.ledclockwidget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/** The presets page, and presets import / export behind the deluxe gate. */
@RunWith(RobolectricTestRunner.class)
public class PresetsTest {
    /**
     * Config screen of a new widget, opened fresh before each test.
     */
    Activity config;
    SharedPreferences userPresets = Widgets.app().getSharedPreferences("presets", 0);

    @Before
    public void openPresetsPage() {
        config = ConfigTest.open(Widgets.place()).get();
        // Page index 3 is the presets page; idling lets the page change settle before tests click
        // its buttons.
        LEDClockActivityConfig.mViewPager.setCurrentItem(3);
        ConfigTest.idle();
    }

    /**
     * Clicks a view of the config screen and then drains the looper, so dialogs, toasts and posted
     * redraws caused by the click are visible to the next assertion.
     */
    void click(int id) {
        config.findViewById(id).performClick();
        ConfigTest.idle();
    }

    /**
     * Builds the row view from the adapter rather than from the list's children, so it works even
     * when the list has never been laid out.
     */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Returns the first position whose name text equals name exactly, or -1 when none does;
     * callers compare against 0 or positive values to check order.
     */
    static int rowNamed(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((TextView) row(list, i).findViewById(R.id.tvPresetName)).getText().toString().equals(name)) return i;
        }
        return -1;
    }

    @Test
    public void saveStoresTheLookAndAsksBeforeOverwriting() {
        // Settings of several types are set (int colour, floats for padding and scale, int flag),
        // so the save and load are seen to keep each type.
        LEDClockActivityConfig.VarMap.setKey("clock_color", Color.GREEN);
        LEDClockActivityConfig.VarMap.setKey("weekday_padx", 12f);
        LEDClockActivityConfig.VarMap.setKey("batt_scale", 0.7f);
        LEDClockActivityConfig.VarMap.setKey("reflection", 1);
        // With no name typed, the save uses "My preset", as the keys checked below show; font_name
        // keeps the Default preset's value.
        click(R.id.btnSavePreset);
        assertEquals("Preset saved", ShadowToast.getTextOfLatestToast());
        assertEquals(Color.GREEN, userPresets.getInt("clock_color_preset_My preset", 0));
        assertEquals("led16.ttf", userPresets.getString("font_name_preset_My preset", ""));
        // Loading the preset back into the working map shows that floats come back as the same
        // floats, not rounded.
        Preferences.loadPreset(config, "My preset", "presets");
        assertEquals(12f, ConfigTest.value("weekday_padx"));
        assertEquals(0.7f, ConfigTest.value("batt_scale"));
        assertEquals(1, ConfigTest.value("reflection"));

        LEDClockActivityConfig.VarMap.setKey("clock_color", Color.BLUE);
        // Saving again under the same name does not write yet: the old colour stays stored until
        // the warning dialog's positive button is pressed.
        click(R.id.btnSavePreset);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(config.getString(R.string.preset_exists_warning), shadowOf(ask).getMessage().toString());
        assertEquals(Color.GREEN, userPresets.getInt("clock_color_preset_My preset", 0));
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ConfigTest.idle();
        assertEquals(Color.BLUE, userPresets.getInt("clock_color_preset_My preset", 0));
    }

    @Test
    public void loadListsUserThenBuiltInPresetsAndLoadsTheChosenOne() {
        LEDClockActivityConfig.VarMap.setKey("clock_color", Color.GREEN);
        // One user preset plus two built-in ones give the three rows counted below.
        click(R.id.btnSavePreset);
        click(R.id.btnLoadPresetShowDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.lvLoadPresets);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(0, rowNamed(list, "My preset"));
        // User preset rows have no icon while built-in rows do, and "My preset" comes first at
        // position 0.
        assertNull(((ImageView) row(list, 0).findViewById(R.id.ivPresetIcon)).getDrawable());
        int blue = rowNamed(list, "Blue");
        assertTrue(blue > 0 && rowNamed(list, "Default") > 0);
        assertNotNull(((ImageView) row(list, blue).findViewById(R.id.ivPresetIcon)).getDrawable());

        LEDClockActivityConfig.ivPreview.setImageDrawable(null);
        // Selecting a row only marks it; the load happens on the dialog's OK, which closes the
        // dialog, shows a toast with the preset name and redraws the preview.
        shadowOf(list).performItemClick(blue);
        dialog.findViewById(R.id.btnLoadPresetDialogOK).performClick();
        ConfigTest.idle();
        assertFalse(dialog.isShowing());
        assertEquals("Preset loaded: Blue", ShadowToast.getTextOfLatestToast());
        // The expected colour is read from "presets_default" for the Blue preset, and after the
        // load it must match both VarMap and VarMapTemp.
        int blueClock = Preferences.loadPrefsInt(config, 0, "clock_color", "presets_default", "Blue");
        assertEquals(blueClock, ConfigTest.value("clock_color"));
        assertEquals(blueClock, LEDClockActivityConfig.VarMapTemp.getKey("clock_color"));
        assertEquals("digital.ttf", ConfigTest.value("font_name"));
        // Blue's font, digital.ttf, sits at position 1 of the font spinner.
        assertEquals(1, ((Spinner) config.findViewById(R.id.spFonts)).getSelectedItemPosition());
        assertNotNull(LEDClockActivityConfig.ivPreview.getDrawable());

        click(R.id.btnLoadPresetShowDialog);
        dialog = ShadowDialog.getLatestDialog();
        // OK with no row selected still closes the dialog and leaves the loaded values as they
        // were.
        dialog.findViewById(R.id.btnLoadPresetDialogOK).performClick();
        ConfigTest.idle();
        assertFalse(dialog.isShowing());
        assertEquals(blueClock, ConfigTest.value("clock_color"));
    }

    @Test
    public void hiddenDeleteRemovesTheCheckedUserPresets() {
        // The delete button is GONE on the page, yet performClick still runs its listener and
        // opens the delete dialog.
        assertEquals(View.GONE, config.findViewById(R.id.btnDeletePreset).getVisibility());
        // Two user presets exist after these lines: "Night" from savePreset and "My preset" from
        // the save button.
        LEDClockActivityConfig.savePreset(config, "Night");
        click(R.id.btnSavePreset);
        click(R.id.btnDeletePreset);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.lvDeletePresets);
        // Delete rows are preset names; only the row equal to "Night" is ticked, so exactly one
        // preset is removed and "My preset" remains.
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).equals("Night")) shadowOf(list).performItemClick(i);
        }
        dialog.findViewById(R.id.btnDeleteSelected).performClick();
        assertEquals("Presets deleted: 1", ShadowToast.getTextOfLatestToast());
        assertEquals(java.util.Collections.singletonList("My preset"), Preferences.loadPresetNames(config, "presets"));
    }

    @Test
    public void developerButtonsAndTheFullVersionLink() {
        SharedPreferences builtIn = config.getSharedPreferences("presets_default", 0);
        int original = builtIn.getInt("clock_color_preset_Default", 0);
        // The built-in Default colour is changed by hand so that the update button's restore of
        // the built-in presets can be seen.
        builtIn.edit().putInt("clock_color_preset_Default", Color.GREEN).commit();
        click(R.id.btnDevUpdateDefaultPrefs);
        assertEquals(original, builtIn.getInt("clock_color_preset_Default", 0));

        // Copies the built-in Default preset into the user presets under the same name, so the
        // user's Default colour equals the restored built-in one.
        click(R.id.btnDevSaveDefaultPreset);
        assertEquals("Saved Default", ShadowToast.getTextOfLatestToast());
        assertEquals(original, userPresets.getInt("clock_color_preset_Default", 0));

        // The full-version button opens this package's store page through an ACTION_VIEW intent.
        click(R.id.btnCheckFull);
        Intent store = shadowOf(config).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=pro.evroto.ledclockwidget"), store.getData());
    }

    /** Starts the activity that the hidden button starts and plays the document picker. */
    void throughPicker(Class<? extends Activity> type, int button, String pickerAction, Uri document) {
        // The hidden button starts the helper activity, which on setup starts the document picker
        // for a result.
        click(button);
        Intent started = shadowOf(config).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, started).setup().get();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(pickerAction, picker.intent.getAction());
        // The picker's answer is supplied with RESULT_OK and the document uri; handling it writes
        // or reads the file and finishes the activity.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(document));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exportThenImportRestoresTheUserPresets() throws Exception {
        // A font name and a float are saved so that strings and floats both cross the file round
        // trip.
        LEDClockActivityConfig.VarMap.setKey("font_name", "matrix.ttf");
        LEDClockActivityConfig.VarMap.setKey("glow_size", 7.5f);
        click(R.id.btnSavePreset);
        // A name with spaces and an ampersand checks that preset names survive the file's markup.
        LEDClockActivityConfig.savePreset(config, "Night & Day");
        // Snapshot of every user preset key and value, compared with the preferences after each
        // import.
        Map<String, ?> saved = new HashMap<String, Object>(userPresets.getAll());
        // A file uri in the cache directory serves as the document for both picker steps.
        Uri document = Uri.fromFile(new File(config.getCacheDir(), "presets.xml"));

        throughPicker(GoogleDriveExportActivity.class, R.id.btnExportPreset, Intent.ACTION_CREATE_DOCUMENT, document);
        // Clearing between export and import shows that the restored values come from the file.
        userPresets.edit().clear().commit();
        throughPicker(GoogleDriveImportActivity.class, R.id.btnImportPreset, Intent.ACTION_OPEN_DOCUMENT, document);
        assertEquals(saved, userPresets.getAll());

        // the same presets as an indented settings file
        File file = new File(document.getPath());
        String xml = new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8");
        // Puts a line break and indentation before every tag, so the import is shown to accept
        // whitespace between elements.
        java.nio.file.Files.write(file.toPath(), xml.replace("><", ">\n    <").getBytes("UTF-8"));
        userPresets.edit().clear().commit();
        throughPicker(GoogleDriveImportActivity.class, R.id.btnImportPreset, Intent.ACTION_OPEN_DOCUMENT, document);
        assertEquals(saved, userPresets.getAll());
    }
}
