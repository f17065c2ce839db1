/*
 * An ImageView that measures itself as a square using its shorter side, and tells one public
 * listener its new size. Because onMeasure runs first, the listener always receives equal width
 * and height.
 */
package pro.evroto.ledclockwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that keeps itself square (the smaller measured side) and tells its listener when its
 * size changes; ConfigPageColor draws the saturation/value square into it.
 */
public class SquareImageView extends ImageView {

    public interface OnSizeChangedListener {
        void OnSizeChanged(int w, int h);
    }

    /**
     * Optional, and read at the time of each call. It fires on the first layout too.
     */
    public OnSizeChangedListener squareImageViewOnSizeChangedListener;

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Super's measurement is taken and then shrunk. A 300×200 measure becomes 200×200, so the
        // parent may leave space unused along the longer side.
        int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Reports the size after super.onSizeChanged, so drawing the listener does from w and h
        // matches the view.
        if (squareImageViewOnSizeChangedListener != null) {
            squareImageViewOnSizeChangedListener.OnSizeChanged(w, h);
        }
    }
}
