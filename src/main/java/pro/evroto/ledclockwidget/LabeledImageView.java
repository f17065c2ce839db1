/*
 * Inflates a labelled image with a shadow layer behind it and, on the first global layout,
 * allocates a bitmap the size of the measured image, sets measured and then notifies the listener
 * with the id given by setID. setImageColor paints that bitmap as a filled swatch with a white
 * outline, and only works once measured is true. animatePush plays separate animations on the
 * content and the shadow layers.
 */
package pro.evroto.ledclockwidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LabeledImageView extends LinearLayout {
    public ImageView image;
    public TextView textView;
    LinearLayout layoutLabeledImage;
    View layoutShadow;
    Bitmap btmColorPreview = null;
    Canvas cnvColorPreview = null;
    Paint rectPaintColorPreview = new Paint();

    private ViewRenderedListener viewRenderedListener;

    final String MODULE_ID = "LabeledImageView";
    public boolean measured = false;
    int MyID;
    private Context MyContext;

    public LabeledImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.labeled_imageview, this);

        layoutLabeledImage = (LinearLayout) findViewById(R.id.layoutLabeledImage);
        layoutShadow =  findViewById(R.id.layoutShadow);
        // Raising the content layer keeps it drawn above the shadow view; it is skipped in the
        // layout editor.
        if (!this.isInEditMode()) {
            layoutLabeledImage.bringToFront();
        }
        image = (ImageView) findViewById(R.id.imageViewBack1);
        textView = (TextView)  findViewById(R.id.tvFontsLabel);

        ViewTreeObserver vto = layoutLabeledImage.getViewTreeObserver();
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    // The listener removes itself on its first call, so init runs once and later
                    // layouts do not rebuild the bitmap.
                    layoutLabeledImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    // In edit mode init is skipped and measured stays false, so setImageColor
                    // always returns false there.
                    if (!isInEditMode()) {
                        init();
                        measured = true;
                    }
                    // The listener is read when layout happens, so one set after construction but
                    // before the first layout is still notified.
                    if (viewRenderedListener != null) {
                        viewRenderedListener.OnViewRendered(MyID);
                    }
                }
            });
        }
        if (!this.isInEditMode()) {
            MyContext = context;
        }

    }

    /**
     * Size comes from the image's measured dimensions, so this is valid only after layout;
     * Bitmap.createBitmap throws if either dimension is zero.
     */
    public void init() {
        if (!this.isInEditMode()) {

            btmColorPreview = null;
            cnvColorPreview = null;

            int w = image.getMeasuredWidth();
            int h = image.getMeasuredHeight();
            btmColorPreview = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            cnvColorPreview = new Canvas(btmColorPreview);
        }
    }

    public void setOnViewRenderedListener(ViewRenderedListener listener) {
        viewRenderedListener = listener;
    }
    /**
     * This id is the value handed back through OnViewRendered.
     */
    public void setID(int ID){
        MyID = ID;
    }
    public interface ViewRenderedListener {
        void OnViewRendered(int id);
    }

    /**
     * Returns false without drawing until the first layout has finished; callers can retry from
     * the rendered listener. Otherwise clears the bitmap, fills it with the color and outlines it
     * with a two-pixel white stroke.
     */
    public boolean setImageColor(int color){
        boolean result = false;
        if (measured == true)
        {
            clearCanvas(cnvColorPreview);
            rectPaintColorPreview.setStyle(Paint.Style.FILL);
            rectPaintColorPreview.setColor(color);
            cnvColorPreview.drawRect(0, 0, image.getMeasuredWidth(), image.getMeasuredHeight(), rectPaintColorPreview);
            rectPaintColorPreview.setStyle(Paint.Style.STROKE);
            rectPaintColorPreview.setColor(Color.WHITE);
            rectPaintColorPreview.setStrokeWidth(2);
            cnvColorPreview.drawRect(0, 0, image.getMeasuredWidth(), image.getMeasuredHeight(), rectPaintColorPreview);
            image.setImageBitmap(btmColorPreview);
            result = true;
        }
        return result;
    }
    /**
     * Clears the canvas to full transparency
     * */
    private void clearCanvas(Canvas cnv) {
        cnv.drawColor(0, PorterDuff.Mode.CLEAR);
    }
    /**
     * Both animations start together so the content and its shadow move as a pair.
     */
    public void animatePush()
    {
        Animation push = AnimationUtils.loadAnimation(getContext(), R.anim.push);
        Animation push_shadow = AnimationUtils.loadAnimation(getContext(), R.anim.push_shadow);
        layoutLabeledImage.startAnimation(push);
        layoutShadow.startAnimation(push_shadow);

    }
}
