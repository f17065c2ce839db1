/*
 * An ImageView that reports each size change to one public listener. The owner can then redraw
 * content that depends on the view's width and height.
 */
package pro.evroto.ledclockwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that tells its listener when its size changes; ConfigPageColor draws the hue bar
 * into it.
 */
public class CustomImageView extends ImageView {

    public interface OnSizeChangedListener {
        void OnSizeChanged(int w, int h);
    }

    public OnSizeChangedListener customImageViewOnSizeChangedListener;

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The listener is optional and is read at the time of each call. It also fires on the
        // first layout, when the old size is 0.
        if (customImageViewOnSizeChangedListener != null) {
            customImageViewOnSizeChangedListener.OnSizeChanged(w, h);
        }
    }
}
