/*
 * Reads an XML presets document that the user picks in the system picker and loads it into the
 * "presets" store. It goes through Preferences.importSavedPresets, which leaves its result in
 * Preferences.VarMapPrefs.Var. The current value of that shared map is kept aside first, so a
 * document that cannot be parsed leaves the map as it was.
 */
package pro.evroto.ledclockwidget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Imports user presets from a document the user picks in the system document picker, where
 * Google Drive is offered: the XML that GoogleDriveExportActivity writes replaces the "presets"
 * store. Closes when done or cancelled.
 */
public class GoogleDriveImportActivity extends Activity {
    /**
     * Request code that matches the picker's reply in onActivityResult.
     */
    static final int REQUEST_OPEN = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity already has a picker pending, so it must not start another one.
        if (savedInstanceState != null) return;
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("text/xml");
        startActivityForResult(intent, REQUEST_OPEN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_OPEN && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                InputStream in = getContentResolver().openInputStream(data.getData());
                ByteArrayOutputStream text = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Copies the whole stream in 4 KB chunks. A 10 000-byte document takes three reads
                // of 4096, 4096 and 1808 bytes.
                for (int n; (n = in.read(buffer)) > 0; ) text.write(buffer, 0, n);
                in.close();
                // The map already staged is held here so it can be put back if the import clears
                // it.
                HashMap<String, Object> staged = Preferences.VarMapPrefs.Var;
                Preferences.importSavedPresets(this, text.toString("UTF-8"));
                // an unreadable document gives no map: the stored presets stay as they are
                if (Preferences.VarMapPrefs.Var != null) Preferences.saveSavedPresets(this);
                else Preferences.VarMapPrefs.Var = staged;
            } catch (Exception e) {
                // Read or parse failures are logged only. The activity finishes below whatever
                // happened.
                e.printStackTrace();
            }
        }
        finish();
    }
}
