/*
 * Draws a circular pad with a draggable handle and turns touches into integer pan and tilt steps
 * for its listeners. ACTION_DOWN reports a click and then a move. Each ACTION_MOVE reports a move.
 * Release or cancel reports release on both listeners, recentres the handle, and then sends
 * OnMoved(0, 0) followed by OnReturnedToCenter. The radius comes from the current view size on
 * every call, so values follow layout changes.
 */
package pro.evroto.ledclockwidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * On-screen joystick of the layout page. The finger drags a handle within a circle; pan and tilt
 * are the handle's offset from the centre in steps of a tenth of the radius, so -10..10 (tilt
 * grows downwards unless the Y axis is inverted). With onlyVertical, only tilt moves.
 */
public class JoystickView extends View {

    public interface JoystickMovedListener {
        void OnMoved(int pan, int tilt);
        void OnReleased();
        void OnReturnedToCenter();
    }

    public interface JoystickClickedListener {
        void OnClicked();
        void OnReleased();
    }

    /**
     * Largest step reported in each direction: a handle at the rim gives ±10.
     */
    static final int MOVEMENT_RANGE = 10;

    /**
     * Public so the layout can make a tilt-only stick; while it is true, pan is always 0.
     */
    public boolean onlyVertical = false;
    private boolean yAxisInverted = false;
    private JoystickMovedListener moveListener;
    private JoystickClickedListener clickListener;
    /**
     * Handle offset from the centre in pixels, kept within radius(). onDraw reads it.
     */
    private float handleX = 0, handleY = 0;
    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public JoystickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bgPaint.setColor(Color.DKGRAY);
        handlePaint.setColor(Color.LTGRAY);
    }

    public void setOnJoystickMovedListener(JoystickMovedListener listener) {
        moveListener = listener;
    }

    public void setOnJoystickClickedListener(JoystickClickedListener listener) {
        clickListener = listener;
    }

    public void setYAxisInverted(boolean inverted) {
        yAxisInverted = inverted;
    }

    private float radius() {
        // Half the shorter side, so the pad fits a view that is not square. A 200×100 view gives r
        // = 50.
        return Math.min(getWidth(), getHeight()) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = radius();
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, bgPaint);
        // The handle is a third of the pad's radius and is drawn at the clamped offset.
        canvas.drawCircle(getWidth() / 2f + handleX, getHeight() / 2f + handleY, r / 3f, handlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true on ACTION_DOWN is what makes this view receive the following MOVE
                // and UP events.
                if (clickListener != null) clickListener.OnClicked();
                moveHandle(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                moveHandle(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (clickListener != null) clickListener.OnReleased();
                // Release is reported before the recentring, so listeners see OnReleased first and
                // then the zero move.
                if (moveListener != null) moveListener.OnReleased();
                // back to the centre, which reports no movement
                handleX = 0;
                handleY = 0;
                invalidate();
                if (moveListener != null) {
                    moveListener.OnMoved(0, 0);
                    moveListener.OnReturnedToCenter();
                }
                return true;
        }
        // Other actions, such as a second pointer, are not consumed.
        return false;
    }

    private void moveHandle(float x, float y) {
        float r = radius();
        // With onlyVertical the horizontal offset is dropped before clamping, so only the vertical
        // distance limits the handle.
        float dx = onlyVertical ? 0 : x - getWidth() / 2f;
        float dy = y - getHeight() / 2f;
        float distance = (float) Math.sqrt(dx * dx + dy * dy);
        // A touch outside the pad is pulled back to the rim along the same direction. In a 200×100
        // view (r 50), a touch at (200, 50) gives dx 100 and distance 100, so dx becomes 50.
        if (distance > r) {
            dx = dx * r / distance;
            dy = dy * r / distance;
        }
        handleX = dx;
        handleY = dy;
        invalidate();
        // Continuing the example, pan = round(50 / 50 × 10) = 10 and tilt = 0. A handle 12 px
        // below the centre gives tilt = round(2.4) = 2.
        int pan = Math.round(dx / r * MOVEMENT_RANGE);
        int tilt = Math.round(dy / r * MOVEMENT_RANGE);
        // Inversion applies only to the reported value; the handle is still drawn where the finger
        // is.
        if (yAxisInverted) tilt = -tilt;
        if (moveListener != null) moveListener.OnMoved(pan, tilt);
    }
}
