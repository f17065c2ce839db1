/*
 * Robolectric tests of the layout page (page 2 of the main pager), where the clock's elements are
 * selected, dragged and pinched on the preview, or moved and scaled with the pan and zoom
 * joysticks. Touches are built in the preview bitmap's coordinates and mapped through the
 * preview's image matrix onto the view that takes them. Results are read from VarMap, compared
 * with what OK stores, or compared with the values Cancel restores. Each test starts on the layout
 * page of a widget that already has saved settings.
 */
package pro.evroto.ledclockwidget;

import static org.junit.Assert.*;

import android.app.Activity;
import android.os.Bundle;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Placing and scaling the clock's elements by touch and by joystick. */
@RunWith(RobolectricTestRunner.class)
public class LayoutPageTest {
    ActivityController<LEDClockActivityConfig> controller;
    Activity config;
    int id;

    @Before
    public void openLayoutPage() {
        id = Widgets.place();
        Widgets.save(id);
        controller = ConfigTest.open(id);
        config = controller.get();
        // The main pager's item 2 is the layout page, and it is opened before every test.
        LEDClockActivityConfig.mViewPager.setCurrentItem(2);
        ConfigTest.idle();
    }

    /** A point of the preview's bitmap in the coordinates of the touched preview view. */
    static float[] onScreen(float x, float y) {
        float[] point = {x, y};
        // The image matrix scales and offsets the bitmap inside ivPreview. A point at the bitmap's
        // date centre lands where that centre appears on screen.
        LEDClockActivityConfig.ivPreview.getImageMatrix().mapPoints(point);
        return point;
    }

    static void touch(int action, float[]... pointers) {
        int n = pointers.length;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer ids run 0..n-1 in the order the points are given.
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = pointers[i][0];
            coords[i].y = pointers[i][1];
        }
        // For POINTER_DOWN or POINTER_UP the last pointer is the one changing. With two pointers,
        // POINTER_DOWN becomes 5 | (1 << 8), which marks pointer index 1.
        if (n > 1 && action != MotionEvent.ACTION_MOVE) action |= (n - 1) << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        MotionEvent event = MotionEvent.obtain(0, 0, action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        // Events go to LEDClockView, the view that handles layout touches.
        LEDClockActivityConfig.LEDClockView.dispatchTouchEvent(event);
        event.recycle();
    }

    static float value(String key) {
        return (Float) ConfigTest.value(key);
    }

    @Test
    public void touchSelectsDragMovesAndPinchScales() {
        // The page opens with the time element selected.
        assertEquals(LEDClockActivityConfig.EDITMODE_TIME, LEDClockActivityConfig.editMode);
        RectF date = new RectF(LEDClock.rectEditDate);
        float padX = value("date_padx"), padY = value("date_pady"), scale = value("date_scale");
        float[] start = onScreen(date.centerX(), date.centerY());
        touch(MotionEvent.ACTION_DOWN, start);
        assertEquals(LEDClockActivityConfig.EDITMODE_DATE, LEDClockActivityConfig.editMode);
        touch(MotionEvent.ACTION_MOVE, onScreen(date.centerX() + 40, date.centerY() - 10));
        touch(MotionEvent.ACTION_UP, onScreen(date.centerX() + 40, date.centerY() - 10));
        // A drag of (40, -10) bitmap pixels moves the date's padding by the same amount, within 1.
        assertEquals(padX + 40, value("date_padx"), 1);
        assertEquals(padY - 10, value("date_pady"), 1);
        assertEquals(scale, value("date_scale"), 0.001);

        float[] a = onScreen(date.centerX() + 40, date.centerY() - 10);
        touch(MotionEvent.ACTION_DOWN, a);
        touch(MotionEvent.ACTION_POINTER_DOWN, a, new float[] {a[0] + 50, a[1]});
        touch(MotionEvent.ACTION_MOVE, a, new float[] {a[0] + 75, a[1]});
        // The second finger goes from 50 to 75 px from the first. The ratio 75 / 50 = 1.5
        // multiplies the scale.
        assertEquals(scale * 1.5f, value("date_scale"), 0.01);
        touch(MotionEvent.ACTION_POINTER_UP, a, new float[] {a[0] + 75, a[1]});
        touch(MotionEvent.ACTION_UP, a);

        config.findViewById(R.id.buttonOK).performClick();
        assertEquals(value("date_padx"), Preferences.loadPrefsFloat(config, id, "date_padx", "settings", ""), 0);
        assertEquals(scale * 1.5f, Preferences.loadPrefsFloat(config, id, "date_scale", "settings", ""), 0.01);
    }

    static void press(View joystick, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        joystick.dispatchTouchEvent(event);
        event.recycle();
    }

    static boolean swipeable() throws Exception {
        // Reads ViewPagerCustom's private swipeable flag, which the pan joystick turns off while
        // held.
        java.lang.reflect.Field swipeable = ViewPagerCustom.class.getDeclaredField("swipeable");
        swipeable.setAccessible(true);
        return swipeable.getBoolean(LEDClockActivityConfig.mViewPager);
    }

    @Test
    public void joysticksMoveAndScaleTheSelectedElementAndCancelRestoresAll() throws Exception {
        float padX = value("time_padx"), padY = value("time_pady"), scale = value("time_scale");
        float datePadX = value("date_padx");
        View pan = config.findViewById(R.id.analogJoystickPan);
        // A press on the right edge is a full pan of 10, and the element moves 5 at once.
        press(pan, MotionEvent.ACTION_DOWN, pan.getWidth(), pan.getHeight() / 2f); // right edge: pan 10
        assertFalse(swipeable());
        assertEquals(padX + 5, value("time_padx"), 0);
        ViewPagerCustom pager = LEDClockActivityConfig.mViewPager;
        // A leftward swipe over the pager, from 0.9 to 0.1 of its width, while the joystick is
        // held. The pager must stay on page 2.
        for (int step = 0; step <= 4; step++) { // a drag to the left that no page view takes
            MotionEvent event = MotionEvent.obtain(0, step * 20, step == 0 ? MotionEvent.ACTION_DOWN
                    : step == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, pager.getWidth() * (0.9f - step * 0.2f), 5, 0);
            pager.onTouchEvent(event);
            event.recycle();
        }
        ConfigTest.idle();
        assertEquals(2, pager.getCurrentItem());
        Thread.sleep(350);
        ConfigTest.idle(); // the 100 ms ticks keep moving it while held
        // After 350 ms more of holding, the offset has grown by at least 15 in total.
        assertTrue(value("time_padx") >= padX + 15);
        press(pan, MotionEvent.ACTION_UP, pan.getWidth(), pan.getHeight() / 2f);
        assertTrue(swipeable());
        float released = value("time_padx");
        Thread.sleep(250);
        ConfigTest.idle();
        // After release, further waiting must not move the element; the ticks have stopped.
        assertEquals(released, value("time_padx"), 0);
        assertEquals(padY, value("time_pady"), 0);

        View zoom = config.findViewById(R.id.analogJoystickZoom);
        // The zoom stick moves only vertically. A press at its bottom edge is tilt 10, and one
        // press and release adds at least 2/120 to the scale.
        press(zoom, MotionEvent.ACTION_DOWN, 0, zoom.getHeight()); // bottom left: only tilt counts, 10
        press(zoom, MotionEvent.ACTION_UP, 0, zoom.getHeight());
        ConfigTest.idle();
        assertTrue(value("time_scale") >= scale + 2 / 120f - 0.0001f);
        assertEquals(value("time_padx"), released, 0);

        // Cancel on the layout page restores every element's position and scale from before the
        // page's edits, including the date that was not selected.
        config.findViewById(R.id.buttonEditCancel).performClick();
        assertEquals(padX, value("time_padx"), 0);
        assertEquals(scale, value("time_scale"), 0);
        assertEquals(datePadX, value("date_padx"), 0);
    }

    @Test
    public void withNothingShownTheControlsHide() {
        LEDClockActivityConfig.mViewPager.setCurrentItem(1);
        // With both time and date formats 0 nothing is drawn, so the layout page has nothing to
        // select.
        LEDClockActivityConfig.VarMap.setKey("time_format", 0);
        LEDClockActivityConfig.VarMap.setKey("date_format", 0);
        LEDClockActivityConfig.mViewPager.setCurrentItem(2);
        assertEquals(View.GONE, config.findViewById(R.id.layoutEditModeField).getVisibility());
        assertEquals(config.getString(R.string.edit_mode_label_disabled),
                ((TextView) config.findViewById(R.id.tvEditmodeLabel)).getText().toString());
    }

    @Test
    public void aNewProcessRestoresTheLayoutPageWithItsSelection() {
        RectF date = new RectF(LEDClock.rectEditDate);
        touch(MotionEvent.ACTION_DOWN, onScreen(date.centerX(), date.centerY()));
        touch(MotionEvent.ACTION_UP, onScreen(date.centerX(), date.centerY()));
        Bundle state = new Bundle();
        // The saved Bundle is all that carries over to the new activity.
        controller.saveInstanceState(state).pause().stop().destroy();
        // a new process holds no views of the old screen
        ConfigPage3.layoutEditModeField = null;
        LEDClockActivityConfig.ivPreview = null;
        LEDClockActivityConfig.LEDClockView = null;
        // Built with the old intent and the saved state, as the system does after the process is
        // restarted.
        config = Robolectric.buildActivity(LEDClockActivityConfig.class, config.getIntent()).setup(state).get();
        ConfigTest.idle();
        assertEquals(2, LEDClockActivityConfig.mViewPager.getCurrentItem());
        // The static preview reference must point at the new screen's view and hold a drawn image.
        assertSame(config.findViewById(R.id.ivRowPreview1), LEDClockActivityConfig.ivPreview);
        assertNotNull(LEDClockActivityConfig.ivPreview.getDrawable());
        float padX = value("date_padx");
        touch(MotionEvent.ACTION_DOWN, onScreen(date.centerX(), date.centerY()));
        touch(MotionEvent.ACTION_MOVE, onScreen(date.centerX() + 20, date.centerY()));
        // A drag on the restored screen must still move the date by the dragged 20 pixels.
        assertEquals(padX + 20, value("date_padx"), 1);
    }
}
