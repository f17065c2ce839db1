/*
 * Redraws every placed LED clock widget whenever a broadcast arrives. If any one-second widget
 * exists and the screen is off, it returns before doing anything else, so boot handling is skipped
 * in that case too. On boot completion it calls Utility.checkRefreshRate, but only when at least
 * one widget is recorded in Preferences. It then asks AppWidgetManager for all instance ids of
 * LEDClockWidgetProvider and redraws each one through updateAppWidget.
 */
package pro.evroto.ledclockwidget;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

public class AlarmManagerBroadcastReceiver extends BroadcastReceiver {

    private static final String MODULE_ID = "AlarmManager";

    @Override
    public void onReceive(Context context, Intent intent)
    {

        // The screen check runs only while one-second widgets exist; slower widgets still redraw
        // with the screen off.
        if(Preferences.getNumberOf1SecWidgets(context)>0) {
            Utility.printLog(MODULE_ID,"1 sec>0");
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            boolean isScreenOn = pm.isScreenOn();
            if(!isScreenOn){
                Utility.printLog(MODULE_ID,"skipping widget update");
                return; //don't update widget when screen is off
            }
        }

        //this need to be run if one or more widgets are defined
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            if(Preferences.getNumberOfWidgets(context)>0) Utility.checkRefreshRate(context);
        }

        Utility.printLog(MODULE_ID,"OnRecieve called");
        Utility.printLog(MODULE_ID,intent.getAction());

        Utility.printLog(MODULE_ID,"Number of widgets:"+Preferences.getNumberOfWidgets(context));


        ComponentName thiswidget = new ComponentName(context, LEDClockWidgetProvider.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // This list comes from the system, not from Preferences, so it can be empty even when the
        // stored count is nonzero; the loop then does nothing.
        int[] appWidgetIds = manager.getAppWidgetIds(thiswidget);
        final int N = appWidgetIds.length;
        for (int i = 0; i < N; i++) {
            int appWidgetId = appWidgetIds[i];
            LEDClockWidgetProvider.updateAppWidget(context, manager, appWidgetId,0,0);

        }


    }
}
