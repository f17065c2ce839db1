/*
 * Shows every app that has a launcher activity, once per package and in display-name order, in a
 * plain text list. Tapping a row returns that app's package to the caller. The packages list and
 * the adapter's names are filled in the same loop, so a row's list position is also its index into
 * packages.
 */
package pro.evroto.ledclockwidget;

import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the installed apps that can be launched, by name. A picked app is returned with
 * RESULT_OK and its package under the Preferences.ALARM_APP extra; going back returns nothing.
 */
public class AllAppsActivity extends ListActivity {
    /**
     * Package of each shown row, in row order. It also de-duplicates, because an app with several
     * launcher activities resolves once per activity.
     */
    private final List<String> packages = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PackageManager pm = getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> apps = pm.queryIntentActivities(launcher, 0);
        // Sorting comes before de-duplication, so a package with several launcher activities keeps
        // the label that sorts first.
        Collections.sort(apps, new ResolveInfo.DisplayNameComparator(pm));
        List<String> names = new ArrayList<String>();
        for (ResolveInfo app : apps) {
            // For example, two launcher activities of one package sorted to rows 4 and 9 give a
            // single row: the one that was at 4.
            if (packages.contains(app.activityInfo.packageName)) continue;
            packages.add(app.activityInfo.packageName);
            names.add(app.loadLabel(pm).toString());
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Position indexes packages directly, because names and packages grew together and neither
        // list is reordered afterwards.
        setResult(RESULT_OK, new Intent().putExtra(Preferences.ALARM_APP, packages.get(position)));
        finish();
    }
}
