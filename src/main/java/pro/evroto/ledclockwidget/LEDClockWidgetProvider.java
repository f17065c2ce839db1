/*
 * Renders a clock widget: onUpdate creates one shared LEDClock renderer and calls updateAppWidget
 * for every widget id the manager lists for this provider, not only the ids it was passed.
 * updateAppWidget reads that widget's saved settings, formats the current time and date, copies
 * the settings into the renderer's map, loads the chosen font from assets and pushes the drawn
 * bitmap into the widget's RemoteViews. The renderer, VarMap, tf and the config_ fields are static
 * and are overwritten for each widget in turn, so updates must run one after another. VarMapDot
 * keeps each widget's dot state between updates. The lifecycle callbacks delete per-widget
 * settings and set or remove alarms based on counts returned by Preferences.
 */
package pro.evroto.ledclockwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.widget.RemoteViews;

public class LEDClockWidgetProvider extends AppWidgetProvider {

    static String dotSign = ":";
    static boolean dotShown = false;
    static Typeface tf;

    // Clock renderer shared by all widgets
    static LEDClock LEDClockWidgetClock;
    private static final String MODULE_ID = "LEDClockWIdget";

    // Holds table for variables to pass to LEDClock
    public static VarMapClass VarMap = new VarMapClass();
    // Holds information whether dots are shown
    public static VarMapClass VarMapDot = new VarMapClass();

    // A font to use
    static String config_FontName;
    static int config_FlashDot;
    static int config_ShowSeconds;
    static int config_TimeFormat;
    static int config_DateFormat;
    static int config_WeekdaysFormat;
    static int config_DateDelimiter;

    // Global variables
    static long timeMillis;
    public LEDClockWidgetProvider() {
    }

    /**
     * Every removed id's settings are deleted first, and only then is getNumberOf1SecWidgets
     * checked.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        Utility.printLog(MODULE_ID,"ON_DELETED Called");
        // When user removes widget from home screen, that widget ID should be forgotten (deleted)
        final int N = appWidgetIds.length;
        for (int i=0; i<N; i++) {
            Preferences.deletePrefs(context, appWidgetIds[i], "settings", "");
        }

        if (Preferences.getNumberOf1SecWidgets(context) == 0) {
            Utility.printLog(MODULE_ID, "Setting refresh to 60 sec");
            Utility.changeRefresh60Sec(context);
        }
        super.onDeleted(context, appWidgetIds);
    }
    /**
     * The alarm is removed only when getNumberOfWidgets reports zero, so it survives if that count
     * is still positive.
     */
    @Override
    public void onDisabled(Context context) {
        Utility.printLog(MODULE_ID, "ON_DISABLED Called");
        // If this is the last instance of this widget (or all instances deleted), kill AlarmManager
        if (Preferences.getNumberOfWidgets(context) == 0){
            Utility.deleteAlarm(context);
        }
        super.onDisabled(context);
    }
    /**
     * The 60-second alarm is set here only when getNumberOf1SecWidgets returns zero.
     */
    @Override
    public void onEnabled(Context context) {
        Utility.printLog(MODULE_ID,"ON_ENABLED Called");
        super.onEnabled(context);
        if (Preferences.getNumberOf1SecWidgets(context) == 0) {
            Utility.setAlarm60sec(context);
        }
    }
    /**
     * Seeds the dot state as false, so the first update with flashing on flips it to true and
     * shows the colon.
     */
    public static void onWidgetCreated(int widgetID)
    {
        VarMapDot.setKey("dot_shown" + String.valueOf(widgetID), false);
    }
    /**
     * The appWidgetIds argument is passed only to super; the loop redraws every id the manager
     * returns for this provider, with width and height 0.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        // Update each of the widgets that belong to this provider
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        ComponentName thisWidget = new ComponentName(context, LEDClockWidgetProvider.class);
        // A new renderer is built on each onUpdate; updateAppWidget dereferences this field, so it
        // must be set by an onUpdate before updateAppWidget is called from anywhere else.
        LEDClockWidgetClock = new LEDClock(context, 0,0);
        // Get all ids
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        for (int widgetID : allWidgetIds) {
            updateAppWidget(context, appWidgetManager, widgetID, 0, 0);
        }
        Utility.fixAlarmAfterReboot(context);
    }
    /**
     * Each call overwrites the shared renderer settings and the static config_ fields with this
     * widget's values, so two widgets must not be drawn at the same time.
     */
    public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, int clockwidth, int clockheight )
    {
        // Construct the RemoteViews object
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.ledclock_widget_layout);
        // PendingIntent matching ignores extras, so the request code, the widget id, keeps intents
        // for different widgets apart. The int cast keeps only the low 32 bits of the millis, so
        // the URI can hold a negative number.
        Intent intent = new Intent(context, LEDClockLauncher.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Adding random uri to make all intents unique
        intent.setData(Uri.parse("ledclock" + (int)System.currentTimeMillis()));
        // Configure click to start config activity
        PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.layoutLEDClock, pendingIntent);
        // This first push sets the click handler even if no time bitmap is drawn below.
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);

        // Reading settings
        config_FlashDot  = Preferences.loadPrefsInt(context, appWidgetId, "flash_dots", "settings", "");
        config_ShowSeconds  = Preferences.loadPrefsInt(context, appWidgetId, "show_seconds", "settings", "");
        config_TimeFormat  = Preferences.loadPrefsInt(context, appWidgetId, "time_format", "settings", "");
        config_DateFormat  = Preferences.loadPrefsInt(context, appWidgetId, "date_format", "settings", "");
        config_WeekdaysFormat  = Preferences.loadPrefsInt(context, appWidgetId, "weekday_format", "settings", "");
        config_DateDelimiter  = Preferences.loadPrefsInt(context, appWidgetId, "date_delimiter", "settings", "");

        String time_request;

        // Value 1 or any unlisted value, including 0, selects the 24-hour pattern HH; only 2
        // selects the 12-hour hh, so 14:05 gives 02:05.
        switch (config_TimeFormat){
            case 1:
                time_request = "HH";
                break;
            case 2:
                time_request = "hh";
                break;
            default:
                time_request = "HH";
                break;
        }
        // The pattern always yields eight characters, HH:mm:ss or hh:mm:ss, which the fixed
        // substring positions below rely on.
        time_request += ":mm:ss";
        String time = Utility.getCurrentTime(time_request);

        // Getting date
        String date = "";
        // Values 1 to 4 pick day-first or month-first order with two- or four-digit years; any
        // other value leaves the date empty.
        switch (config_DateFormat){
            case 1:
                date = Utility.getCurrentTime("dd/MM/yy");
                break;
            case 2:
                date = Utility.getCurrentTime("MM/dd/yy");
                break;
            case 3:
                date = Utility.getCurrentTime("dd/MM/yyyy");
                break;
            case 4:
                date = Utility.getCurrentTime("MM/dd/yyyy");
                break;
    default:
                date = "";
                break;
        }

        // Tags the shared renderer with this widget's id.
        LEDClockWidgetClock.MODULE_ID = "LEDCLockWidget ID:" + String.valueOf(appWidgetId);

        // Loading widget settings
        VarMap.setKey("back_color", Preferences.loadPrefsInt(context, appWidgetId, "back_color", "settings", ""));
        VarMap.setKey("clock_color", Preferences.loadPrefsInt(context, appWidgetId, "clock_color", "settings",""));
        VarMap.setKey("glow_color", Preferences.loadPrefsInt(context, appWidgetId, "glow_color", "settings",""));
        VarMap.setKey("glow_size", Preferences.loadPrefsFloat(context, appWidgetId, "glow_size", "settings",""));
        VarMap.setKey("back_radius", Preferences.loadPrefsFloat(context, appWidgetId, "back_radius", "settings",""));
        VarMap.setKey("stroke_width", Preferences.loadPrefsFloat(context, appWidgetId, "stroke_width", "settings",""));
        VarMap.setKey("stroke_color", Preferences.loadPrefsInt(context, appWidgetId, "stroke_color", "settings",""));
        VarMap.setKey("unlit_color", Preferences.loadPrefsInt(context, appWidgetId, "unlit_color", "settings",""));
        VarMap.setKey("glass_color", Preferences.loadPrefsInt(context, appWidgetId, "glass_color", "settings",""));
        VarMap.setKey("glass_type", Preferences.loadPrefsInt(context, appWidgetId, "glass_type", "settings",""));
        VarMap.setKey("time_format", Preferences.loadPrefsInt(context, appWidgetId, "time_format", "settings",""));
        VarMap.setKey("date_format", Preferences.loadPrefsInt(context, appWidgetId, "date_format", "settings",""));
        VarMap.setKey("weekday_format", Preferences.loadPrefsInt(context, appWidgetId, "weekday_format", "settings",""));
        VarMap.setKey("date_delimiter", Preferences.loadPrefsInt(context, appWidgetId, "date_delimiter", "settings",""));
        VarMap.setKey("batt_format", Preferences.loadPrefsInt(context, appWidgetId, "batt_format", "settings",""));
        VarMap.setKey("shadow_color", Preferences.loadPrefsInt(context, appWidgetId, "shadow_color", "settings",""));
        VarMap.setKey("shadow_size", Preferences.loadPrefsFloat(context, appWidgetId, "shadow_size", "settings",""));

        VarMap.setKey("show_seconds", Preferences.loadPrefsInt(context, appWidgetId, "show_seconds", "settings",""));
        VarMap.setKey("flash_dots", Preferences.loadPrefsInt(context, appWidgetId, "flash_dots", "settings",""));
        VarMap.setKey("back_gradient", Preferences.loadPrefsInt(context, appWidgetId, "back_gradient", "settings",""));
        VarMap.setKey("time_padx", Preferences.loadPrefsFloat(context, appWidgetId, "time_padx", "settings",""));
        VarMap.setKey("time_pady", Preferences.loadPrefsFloat(context, appWidgetId, "time_pady", "settings",""));
        VarMap.setKey("time_scale", Preferences.loadPrefsFloat(context, appWidgetId, "time_scale", "settings",""));
        VarMap.setKey("date_padx", Preferences.loadPrefsFloat(context, appWidgetId, "date_padx", "settings",""));
        VarMap.setKey("date_pady", Preferences.loadPrefsFloat(context, appWidgetId, "date_pady", "settings",""));
        VarMap.setKey("date_scale", Preferences.loadPrefsFloat(context, appWidgetId, "date_scale", "settings",""));
        VarMap.setKey("weekday_padx", Preferences.loadPrefsFloat(context, appWidgetId, "weekday_padx", "settings",""));
        VarMap.setKey("weekday_pady", Preferences.loadPrefsFloat(context, appWidgetId, "weekday_pady", "settings",""));
        VarMap.setKey("weekday_scale", Preferences.loadPrefsFloat(context, appWidgetId, "weekday_scale", "settings",""));
        VarMap.setKey("batt_padx", Preferences.loadPrefsFloat(context, appWidgetId, "batt_padx", "settings",""));
        VarMap.setKey("batt_pady", Preferences.loadPrefsFloat(context, appWidgetId, "batt_pady", "settings",""));
        VarMap.setKey("batt_scale", Preferences.loadPrefsFloat(context, appWidgetId, "batt_scale", "settings",""));
        VarMap.setKey("font_name", Preferences.loadPrefsString(context, appWidgetId, "font_name", "settings",""));
        VarMap.setKey("empty_symbol", Preferences.loadPrefsString(context, appWidgetId, "empty_symbol", "settings", ""));
        VarMap.setKey("skew", Preferences.loadPrefsInt(context, appWidgetId, "skew", "settings", ""));
        VarMap.setKey("sec_scale", Preferences.loadPrefsInt(context, appWidgetId, "sec_scale", "settings", ""));
        VarMap.setKey("reflection", Preferences.loadPrefsInt(context, appWidgetId, "reflection", "settings", ""));

        // Updating local vartable/ Loading font file

        // Loading typeface
        config_FontName = Preferences.loadPrefsString(context, appWidgetId, "font_name", "settings","");
        // The font is loaded from the assets folder fonts/ under the saved name and replaces the
        // one used for the previous widget.
        tf = null;
        tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + config_FontName);

        LEDClockWidgetClock.clockFont = tf;
        // putAll overwrites keys already in the renderer's map but leaves any key not present in
        // VarMap untouched.
        LEDClockWidgetClock.VarMapClock.Var.putAll(VarMap.Var);
        LEDClockWidgetClock.config_FontIndex = Preferences.getFontIndexByName(context, config_FontName);


        boolean dot_shown = false;
        String delimiter = dotSign;

        // The instanceof check treats a missing or non-Boolean entry as false.
        if (VarMapDot.getKey("dot_shown" + String.valueOf(appWidgetId)) instanceof Boolean)
        {
           dot_shown = (boolean) VarMapDot.getKey("dot_shown" + String.valueOf(appWidgetId));
        }
        // With flashing on, the state flips each update: stored true shows a space, stored false
        // shows the colon, then the new state is stored; with flashing off the colon is always
        // shown and the stored state is not changed.
        if (config_FlashDot == 1) {
            if (dot_shown) {
                dot_shown = false;
                delimiter = " ";
            } else {
                dot_shown = true;
                delimiter = dotSign;
            }
            VarMapDot.setKey("dot_shown" + String.valueOf(appWidgetId), dot_shown);
       }
        // Preparing time and date blocks
        if (!time.equals(""))
        {
            // Positions 0, 1, 3, 4, 6 and 7 are the digits, skipping the colons at 2 and 5; for
            // 14:05:09 with a blank delimiter the renderer gets "14 05 09".
            String hour1 = time.substring(0, 1);
            String hour2 = time.substring(1, 2);
            String min1 = time.substring(3, 4);
            String min2 = time.substring(4, 5);
            String sec1 = time.substring(6, 7);
            String sec2 = time.substring(7, 8);
            remoteViews.setImageViewBitmap(R.id.ivRow1, LEDClockWidgetClock.drawClockBitmap(hour1 + hour2 + delimiter + min1 + min2 + delimiter + sec1 + sec2, date, context));
            // Second push replaces the views with ones that also carry the clock bitmap.
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
    }
}
