/*
 * Robolectric tests that open the widget configuration screen for a placed widget. They read its
 * static VarMap, preview bitmap and swatch pixels, and check what the OK and Cancel buttons store.
 * The helpers build the activity with a widget id and drain the main looper after each step, so
 * posted work has run before any assertion. They also tap swatches to reach colour pages of the
 * colour ViewPager. Widget setup goes through the Widgets helper, and stored values are read back
 * through Preferences.
 */
package pro.evroto.ledclockwidget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.ViewFlipper;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** The configuration screen, its appearance and colour pages, built-in presets. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConfigTest {

    /**
     * setup() takes the activity through create, start, resume and the first layout. The idle
     * afterwards runs work posted while it opened.
     */
    static ActivityController<LEDClockActivityConfig> open(int id) {
        Intent intent = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        ActivityController<LEDClockActivityConfig> controller =
                Robolectric.buildActivity(LEDClockActivityConfig.class, intent).setup();
        // Without this idle, later assertions could see the screen before posted updates have run.
        idle();
        return controller;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void touch(View view, int action, float x, float y) {
        // A single-pointer event with equal down and event times and no meta state. The looper is
        // drained after dispatch so reactions to the touch have run.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        idle();
    }

    static Object value(String key) {
        // Reads the configuration screen's working values, which OK writes and Cancel drops.
        return LEDClockActivityConfig.VarMap.getKey(key);
    }

    static Bitmap preview() {
        // Assumes the preview holds a BitmapDrawable, so the tests can compare pixels.
        return ((BitmapDrawable) LEDClockActivityConfig.ivPreview.getDrawable()).getBitmap();
    }

    static int swatch(Activity config, int id) {
        ImageView image = ((LabeledImageView) config.findViewById(id)).image;
        // Pixel (24, 24) is taken as the swatch's fill colour.
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(24, 24);
    }

    @Test
    public void freshWidgetStartsFromTheDefaultPresetAndDrawsThePreview() {
        int id = Widgets.place();
        open(id);
        assertEquals(3, Preferences.getPresetsFileVersion());
        // A fresh widget must start from the "Default" built-in preset's clock colour in
        // presets_default.
        assertEquals(Preferences.loadPrefsInt(Widgets.app(), 0, "clock_color", "presets_default", "Default"), value("clock_color"));
        assertEquals("led16.ttf", value("font_name"));
        // The preview must actually contain pixels of that colour, not just hold the value.
        assertTrue(Widgets.count(preview(), (Integer) value("clock_color")) > 0);
    }

    @Test
    public void configuredWidgetShowsItsSavedValues() {
        int id = Widgets.place();
        // The arguments are alternating key/value pairs stored for this widget before the screen
        // opens.
        Widgets.save(id, "clock_color", Color.GREEN, "date_format", 3, "font_name", "matrix.ttf");
        LEDClockActivityConfig config = open(id).get();
        assertEquals(Color.GREEN, value("clock_color"));
        assertEquals(3, value("date_format"));
        assertEquals(Color.GREEN, swatch(config, R.id.lblImageClock));
        // Spinner position 3 is checked against the stored date_format of 3.
        assertEquals(3, ((Spinner) config.findViewById(R.id.spFonts)).getSelectedItemPosition());
        assertTrue(Widgets.count(preview(), Color.GREEN) > 0);
    }

    @Test
    public void withoutAWidgetIdTheScreenCloses() {
        LEDClockActivityConfig config = Robolectric.buildActivity(LEDClockActivityConfig.class).setup().get();
        assertTrue(config.isFinishing());
    }

    @Test
    public void okSavesRedrawsAndReturnsTheIdWhileCancelSavesNothing() {
        int id = Widgets.place();
        Widgets.save(id);
        LEDClockActivityConfig config = open(id).get();
        config.findViewById(R.id.cbBackGradient).performClick();
        // Cancel after an edit must leave the stored back_gradient at 0.
        config.findViewById(R.id.buttonCancel).performClick();
        assertTrue(config.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(config).getResultCode());
        assertEquals(0, Preferences.loadPrefsInt(Widgets.app(), id, "back_gradient", "settings", ""));

        config = open(id).get();
        config.findViewById(R.id.cbBackGradient).performClick();
        // Clearing the widget's image first lets the test show that OK draws it again.
        Widgets.clockView(id).setImageDrawable(null);
        config.findViewById(R.id.buttonOK).performClick();
        assertTrue(config.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        assertEquals(id, shadowOf(config).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertEquals(1, Preferences.loadPrefsInt(Widgets.app(), id, "back_gradient", "settings", ""));
        assertNotNull(Widgets.clockView(id).getDrawable());
        // OK must schedule a repeating alarm with a 60 000 ms interval.
        assertEquals(60000, shadowOf((android.app.AlarmManager) config.getSystemService(android.content.Context.ALARM_SERVICE))
                .peekNextScheduledAlarm().interval);
    }

    @Test
    public void editsSurviveARecreation() {
        int id = Widgets.place();
        ActivityController<LEDClockActivityConfig> controller = open(id);
        controller.get().findViewById(R.id.cbBackGradient).performClick();
        // The colour is changed only in VarMap, so this checks that unsaved working values survive
        // a recreation and reach the swatch.
        LEDClockActivityConfig.VarMap.setKey("clock_color", Color.BLUE);
        controller.recreate();
        idle();
        LEDClockActivityConfig config = controller.get();
        assertTrue(((CheckBox) config.findViewById(R.id.cbBackGradient)).isChecked());
        assertEquals(Color.BLUE, swatch(config, R.id.lblImageClock));
        config.findViewById(R.id.buttonOK).performClick();
        assertEquals(Color.BLUE, Preferences.loadPrefsInt(Widgets.app(), id, "clock_color", "settings", ""));
    }

    @Test
    public void fontSpinnerSetsTheFontAndRedraws() {
        LEDClockActivityConfig config = open(Widgets.place()).get();
        // A copy is taken because preview() returns the live bitmap that the redraw may replace or
        // change.
        Bitmap before = preview().copy(Bitmap.Config.ARGB_8888, false);
        ((Spinner) config.findViewById(R.id.spFonts)).setSelection(3);
        idle();
        assertEquals("matrix.ttf", value("font_name"));
        assertEquals("&", value("empty_symbol"));
        assertEquals(3, LEDClock.config_FontIndex);
        assertFalse(before.sameAs(preview()));
    }

    @Test
    public void swatchesShowTheirColoursAndOpenTheirColourPage() {
        int id = Widgets.place();
        Widgets.save(id, "back_color", Color.RED, "glow_color", Color.YELLOW, "shadow_color", Color.GRAY);
        LEDClockActivityConfig config = open(id).get();
        assertEquals(Color.RED, swatch(config, R.id.lblImageBack));
        assertEquals(Color.YELLOW, swatch(config, R.id.lblImageGlow));
        assertEquals(Color.GRAY, swatch(config, R.id.lblImageShadowColor));

        ViewFlipper flipper = config.findViewById(R.id.viewFlipper);
        View main = flipper.getCurrentView();
        View glow = config.findViewById(R.id.lblImageGlow);
        // A swatch opens its page on a down-up pair, as a tap would.
        touch(glow, MotionEvent.ACTION_DOWN, 5, 5);
        touch(glow, MotionEvent.ACTION_UP, 5, 5);
        assertNotSame(main, flipper.getCurrentView());
        // The glow swatch maps to colour page 2.
        assertEquals(2, LEDClockActivityConfig.mViewPagerColor.getCurrentItem());
    }

    /**
     * Taps a swatch and checks that the colour pager shows the expected page. It returns the child
     * laid out at index × pager width, the offset where ViewPager places that page, because child
     * order need not match page order.
     */
    static View colourPage(Activity config, int swatchId, int index) {
        View swatch = config.findViewById(swatchId);
        touch(swatch, MotionEvent.ACTION_DOWN, 5, 5);
        touch(swatch, MotionEvent.ACTION_UP, 5, 5);
        ViewPager pager = LEDClockActivityConfig.mViewPagerColor;
        assertEquals(index, pager.getCurrentItem());
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == index * pager.getWidth()) return pager.getChildAt(i);
        }
        throw new AssertionError("no page shown");
    }

    static Object drawn(String key) {
        // Values the preview is drawn with. The colour page edits them live before OK or Cancel.
        return LEDClock.VarMapClock.getKey(key);
    }

    @Test
    public void squareAndHueBarPickTheColourAndColourPageOkCommitsIt() {
        int id = Widgets.place();
        Widgets.save(id, "clock_color", Color.RED);
        LEDClockActivityConfig config = open(id).get();
        View page = colourPage(config, R.id.lblImageClock, 1);
        Bitmap before = preview().copy(Bitmap.Config.ARGB_8888, false);
        View hue = page.findViewById(R.id.ivHUE);
        // A touch two-thirds of the way down the hue bar selects hue 240.
        touch(hue, MotionEvent.ACTION_DOWN, 5, hue.getHeight() * 2 / 3f); // hue 240: blue
        View square = page.findViewById(R.id.ivSV);
        // The top-right corner of the square is full saturation and full value, so with hue 240
        // the colour is pure blue.
        touch(square, MotionEvent.ACTION_DOWN, square.getWidth(), 0); // full saturation and value
        int picked = (Integer) drawn("clock_color");
        assertEquals(Color.BLUE, picked);
        assertEquals(picked, LEDClockActivityConfig.VarMapTemp.getKey("clock_color"));
        // Until the colour page's OK, the picked colour is only in the preview and VarMapTemp;
        // VarMap still holds red.
        assertEquals(Color.RED, value("clock_color"));
        assertFalse(before.sameAs(preview()));

        config.findViewById(R.id.btnColorPageOK).performClick();
        idle();
        assertEquals(picked, value("clock_color"));
        assertEquals(picked, swatch(config, R.id.lblImageClock));
        // After OK the flipper must be back on the view that holds the main pager.
        assertSame(config.findViewById(R.id.layoutPager).getParent(), ((ViewFlipper) config.findViewById(R.id.viewFlipper)).getCurrentView());
    }

    @Test
    public void alphaAndSizeBarsChangeThePreviewAndColourPageCancelDropsThem() {
        int id = Widgets.place();
        Widgets.save(id, "glow_color", Color.YELLOW, "glow_size", 6f);
        LEDClockActivityConfig config = open(id).get();
        View page = colourPage(config, R.id.lblImageGlow, 2);
        SeekBar alpha = page.findViewById(R.id.alpha_bar);
        // Progress is applied straight as the alpha, so 100 gives alpha 100.
        shadowOf(alpha).getOnSeekBarChangeListener().onProgressChanged(alpha, 100, true);
        assertEquals(100, Color.alpha((Integer) drawn("glow_color")));
        SeekBar size = page.findViewById(R.id.sbCDParam);
        assertEquals(300, size.getMax());
        // The size bar runs 0 to 300 in tenths, so progress 155 gives 15.5f.
        shadowOf(size).getOnSeekBarChangeListener().onProgressChanged(size, 155, true);
        assertEquals(15.5f, drawn("glow_size"));
        assertEquals(15.5f, LEDClockActivityConfig.VarMapTemp.getKey("glow_size"));

        config.findViewById(R.id.btnColorPageCancel).performClick();
        idle();
        // Cancel must restore both the working values and the values the preview is drawn with.
        assertEquals(Color.YELLOW, value("glow_color"));
        assertEquals(6f, value("glow_size"));
        assertEquals(Color.YELLOW, drawn("glow_color"));
        assertEquals(6f, drawn("glow_size"));

        page = colourPage(config, R.id.lblImageGlow, 2);
        View hue = page.findViewById(R.id.ivHUE);
        touch(hue, MotionEvent.ACTION_DOWN, 5, hue.getHeight() / 3f);
        // Picking a hue after a cancelled alpha change gives an opaque colour, so the dropped
        // alpha does not linger.
        assertEquals(255, Color.alpha((Integer) drawn("glow_color")));
    }

    @Test
    public void glassTypeSpinnerChangesTheGlass() {
        LEDClockActivityConfig config = open(Widgets.place()).get();
        // The glass colour swatch opens page 5, whose auxiliary spinner selects glass_type.
        View page = colourPage(config, R.id.lblImageGlassColor, 5);
        Bitmap before = preview().copy(Bitmap.Config.ARGB_8888, false);
        ((Spinner) page.findViewById(R.id.spParamAux)).setSelection(2);
        idle();
        assertEquals(2, drawn("glass_type"));
        assertFalse(before.sameAs(preview()));
        config.findViewById(R.id.btnColorPageOK).performClick();
        assertEquals(2, value("glass_type"));
    }

    @Test
    public void builtInPresetsAreImportedWhenTheStoredVersionDiffers() {
        android.content.SharedPreferences store = Widgets.app().getSharedPreferences("presets_default", 0);
        // Version 3 matches the current built-in presets, so the stored entry, green for Default,
        // must be kept.
        store.edit().putInt("version", 3).putInt("clock_color_preset_Default", Color.GREEN).commit();
        open(Widgets.place());
        assertEquals(Color.GREEN, value("clock_color"));

        // A different stored version must make the next open re-import the built-in presets. That
        // resets the version to 3, replaces the green Default, and adds presets such as "Blue".
        store.edit().putInt("version", 4).commit();
        open(Widgets.place());
        assertEquals(3, store.getInt("version", 0));
        assertNotEquals(Color.GREEN, value("clock_color"));
        assertTrue(Preferences.loadPresetNames(Widgets.app(), "presets_default").contains("Blue"));
    }
}
