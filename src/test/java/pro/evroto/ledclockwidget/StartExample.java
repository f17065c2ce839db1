/*
 * Opens the info screen and prints its title, then places one widget through Robolectric's shadow
 * AppWidgetManager. It prints the size of the clock bitmap drawn into that widget's ivRow1 view.
 * Creating the widget runs the provider's update, so the image view already holds a BitmapDrawable
 * when it is read.
 */
package pro.evroto.ledclockwidget;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The README's start example: opens the info screen and places one widget. */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() {
        LEDClockActivityMain info = Robolectric.setupActivity(LEDClockActivityMain.class);
        System.out.println("Info screen title: " + ((TextView) info.findViewById(R.id.textName)).getText());

        AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        int id = shadowOf(manager).createWidget(LEDClockWidgetProvider.class, R.layout.ledclock_widget_layout);
        ImageView clock = (ImageView) shadowOf(manager).getViewFor(id).findViewById(R.id.ivRow1);
        Bitmap bitmap = ((BitmapDrawable) clock.getDrawable()).getBitmap();
        System.out.println("Widget " + id + " clock bitmap: " + bitmap.getWidth() + " x " + bitmap.getHeight());
    }
}
