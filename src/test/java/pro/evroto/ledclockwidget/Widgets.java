/*
 * Static helpers that the tests share for the app, widget manager and package manager of the
 * Robolectric environment. place() creates a widget, and the provider draws it at once. save()
 * builds a widget's settings the way the config screen's OK would. It resets the static working
 * map, reloads the built-in presets, loads "Default" into the map, applies the given changes and
 * saves them for the id. clockView and clock read a placed widget's ivRow1 image, and count
 * tallies exact-colour pixels for drawing checks.
 */
package pro.evroto.ledclockwidget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** Test helper: places widgets and saves their settings as the config screen's OK does. */
final class Widgets {
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static AppWidgetManager manager() {
        return AppWidgetManager.getInstance(app());
    }

    static int place() {
        return shadowOf(manager()).createWidget(LEDClockWidgetProvider.class, R.layout.ledclock_widget_layout);
    }

    /** The built-in "Default" preset with the given key / value changes, saved for the widget. */
    static void save(int id, Object... keysAndValues) {
        // savePrefs and the preset calls use LEDClockActivityConfig's static context and map, so
        // both are set up here first.
        LEDClockActivityConfig.MyContext = app();
        // Cleared so that values from an earlier save or test do not carry into this widget.
        LEDClockActivityConfig.VarMap.Var.clear();
        Preferences.importDefaultPresets(app());
        Preferences.saveDefaultPresets(app());
        Preferences.loadPreset(app(), "Default", Preferences.PREFS_NAME_PRESETS_BUILTIN);
        // Arguments are read as key, value pairs; keys must be Strings, and an odd count throws
        // ArrayIndexOutOfBoundsException at the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            LEDClockActivityConfig.VarMap.setKey((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        LEDClockActivityConfig.savePrefs(app(), id);
    }

    static void update(int... ids) {
        // All ids go to the provider found for the first id, so they should all belong to that
        // provider.
        shadowOf(manager()).getAppWidgetProviderFor(ids[0]).onUpdate(app(), manager(), ids);
    }

    static ImageView clockView(int id) {
        return (ImageView) shadowOf(manager()).getViewFor(id).findViewById(R.id.ivRow1);
    }

    static Bitmap clock(int id) {
        return ((BitmapDrawable) clockView(id).getDrawable()).getBitmap();
    }

    /** Installs an app with a launcher activity. */
    static void install(String pkg, String label) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        ShadowPackageManager pm = shadowOf(app().getPackageManager());
        pm.installPackage(info);
        // A MAIN/LAUNCHER filter on a ".Main" activity makes the package show up in queries for
        // launchable activities.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
    }

    /** Pixels of exactly this colour. */
    static int count(Bitmap bitmap, int color) {
        int n = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // Exact ARGB match, so edge pixels of a slightly different colour are not counted.
                if (bitmap.getPixel(x, y) == color) n++;
            }
        }
        return n;
    }
}
