package pro.evroto.ledclockwidget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ViewPagerCustom extends ViewPager
{
    private boolean swipeable = true;

    public ViewPagerCustom(Context context, AttributeSet args)
    {
        super(context, args);
    }

    /**
     * With swiping disabled, a touch no child takes is left unhandled. An IllegalArgumentException
     * from ViewPager is logged and the event is reported as unhandled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
    	boolean value = false;
        try {
        	if (this.swipeable) value = super.onTouchEvent(ev);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        return value;
    }

    // Call this method when you want to disable or enable swiping
    public void setSwipeable(boolean swipeable)
    {
        this.swipeable = swipeable;
    }

    /**
     * When swiping is disabled, this never intercepts, so touches go on to child views.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
    	boolean value = false;
        try {
        	if (this.swipeable) {
        		value = super.onInterceptTouchEvent(ev);
        	} else {
        		value = false;
        	}
        	
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        return value;
    }
}
