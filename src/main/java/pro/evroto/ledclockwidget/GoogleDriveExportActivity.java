/*
 * Writes every entry of the "presets" SharedPreferences store as XML into a document the user
 * creates through the system picker. onCreate opens the picker only on a fresh start.
 * onActivityResult writes the document on RESULT_OK and finishes the activity in every case.
 */
package pro.evroto.ledclockwidget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.OutputStream;
import java.util.Map;

/**
 * Exports the user presets ("presets" store) to a document the user picks in the system document
 * picker, where Google Drive is offered, as the SharedPreferences XML that
 * Preferences.getHashMapFromString reads back. Closes when done or cancelled.
 */
public class GoogleDriveExportActivity extends Activity {
    /**
     * Request code that matches the picker's reply in onActivityResult.
     */
    static final int REQUEST_CREATE = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the picker request is already outstanding, so asking again would open
        // a second picker.
        if (savedInstanceState != null) return;
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("text/xml");
        intent.putExtra(Intent.EXTRA_TITLE, "ledclock_presets.xml");
        startActivityForResult(intent, REQUEST_CREATE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker or one that returns no URI writes nothing, but the activity still
        // finishes below.
        if (requestCode == REQUEST_CREATE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                OutputStream out = getContentResolver().openOutputStream(data.getData());
                writePresets(out);
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        finish();
    }

    // One element per entry, in the settings XML that getHashMapFromString reads.
    private void writePresets(OutputStream out) throws Exception {
        XmlSerializer xml = Xml.newSerializer();
        xml.setOutput(out, "UTF-8");
        xml.startDocument("UTF-8", true);
        xml.startTag(null, "map");
        // Mode 0 is Context.MODE_PRIVATE.
        Map<String, ?> presets = getSharedPreferences(Preferences.PREFS_NAME_PRESETS, 0).getAll();
        for (Map.Entry<String, ?> entry : presets.entrySet()) {
            Object v = entry.getValue();
            if (v instanceof String) {
                xml.startTag(null, "string").attribute(null, "name", entry.getKey());
                xml.text((String) v).endTag(null, "string");
            } else {
                // Every value that is not a String is written as float or int. For example,
                // glow_size 6.5f becomes <float name="glow_size" value="6.5" />, and a colour
                // becomes <int name=... value="-16711936" />.
                String tag = v instanceof Float ? "float" : "int";
                xml.startTag(null, tag).attribute(null, "name", entry.getKey());
                xml.attribute(null, "value", String.valueOf(v)).endTag(null, tag);
            }
        }
        xml.endTag(null, "map");
        xml.endDocument();
    }
}
