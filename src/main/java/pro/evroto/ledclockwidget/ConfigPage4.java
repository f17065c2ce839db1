/*
 * Fragment page of the widget configuration screen that manages presets. It keeps two name lists,
 * user presets under "presets" and built-in ones under "presets_default", and reloads them through
 * Preferences after each change. One shared click listener sends every button, by view id, to a
 * direct save, the delete or load dialog, the Drive import/export activities, developer save
 * actions or a store link. Loading a preset writes into LEDClockActivityConfig's static state and
 * then refreshes its swatches, parameters, typeface and clock preview. The context field c must
 * hold the host activity before any of this runs, and onCreateView sets it first.
 */
package pro.evroto.ledclockwidget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Lint flags fragments that declare a constructor with arguments; this suppresses that check for
 * the Context constructor below.
 */
@SuppressLint("ValidFragment")
public class ConfigPage4 extends Fragment {
    /**
     * Context for every Preferences call, dialog and toast; onCreateView overwrites whatever the
     * constructor stored with the host activity.
     */
    public Context c;
    /**
     * User preset names, read back by loadPresetNames and used both as the delete dialog's rows
     * and as input to Model.LoadModel.
     */
    ArrayList<String> keyNames;
    /**
     * Built-in preset names stored under "presets_default"; they reach the load dialog through
     * Model but never appear in the delete dialog, which lists keyNames only.
     */
    ArrayList<String> keyNamesDefault;
    ArrayAdapter adapter;
    ListView lvPresets;
    static String full_version_package = "pro.evroto.ledclockwidget";
    Button btnSavePresetDialog, btnLoadPresetDialog, btnDeletePresetDialog;
    ListView lvDeletePresets, lvLoadPreset;
    Button btnExportPresets, btnImportPresets, btnDevUpdateDefaultPrefs, btnDevSaveDefaultPreset;
    Button btnCheckFull;
    EditText etPresetName;

    /**
     * No-argument constructor the framework uses when it recreates the fragment; c is then filled
     * in by onCreateView.
     */
    public ConfigPage4() {
    }

    public ConfigPage4(Context c){
        this.c = c;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v;
        v = inflater.inflate(R.layout.config_presets, container, false);
        // c must hold the activity before loadPresetNames, which passes it to Preferences.
        c = getActivity();
        initWidgetsPresets(v);
        loadPresetNames();
        return v;
    }

    /**
     * Every button gets the same ButtonOnClickListener, which tells them apart by view id.
     */
    private void initWidgetsPresets(View v) {
        btnSavePresetDialog = (Button)v.findViewById(R.id.btnSavePreset);
        btnSavePresetDialog.setOnClickListener(ButtonOnClickListener);
        btnDeletePresetDialog = (Button) v.findViewById(R.id.btnDeletePreset);
        btnDeletePresetDialog.setOnClickListener(ButtonOnClickListener);
        btnLoadPresetDialog = (Button)v.findViewById(R.id.btnLoadPresetShowDialog);
        btnLoadPresetDialog.setOnClickListener(ButtonOnClickListener);
        btnExportPresets = (Button)v.findViewById(R.id.btnExportPreset);
        btnImportPresets = (Button)v.findViewById(R.id.btnImportPreset);
        btnExportPresets.setOnClickListener(ButtonOnClickListener);
        btnImportPresets.setOnClickListener(ButtonOnClickListener);
        btnDevUpdateDefaultPrefs = (Button)v.findViewById(R.id.btnDevUpdateDefaultPrefs);
        btnDevUpdateDefaultPrefs.setOnClickListener(ButtonOnClickListener);
        btnDevSaveDefaultPreset = (Button) v.findViewById(R.id.btnDevSaveDefaultPreset);
        btnDevSaveDefaultPreset.setOnClickListener(ButtonOnClickListener);
        // With Global.DELUXE false and DEVELOPER true as declared, this condition is false, so the
        // else branch runs: delete and Drive controls are hidden and the upgrade button is wired.
        if (Global.DELUXE && !Global.DEVELOPER){
            btnDeletePresetDialog.setVisibility(View.VISIBLE);
            v.findViewById(R.id.tvGoogleDriveLabel).setVisibility(View.VISIBLE);
            v.findViewById(R.id.btnImportPreset).setVisibility(View.VISIBLE);
            v.findViewById(R.id.btnExportPreset).setVisibility(View.VISIBLE);
        } else{
            btnDeletePresetDialog.setVisibility(View.GONE);
            v.findViewById(R.id.tvGoogleDriveLabel).setVisibility(View.GONE);
            v.findViewById(R.id.btnImportPreset).setVisibility(View.GONE);
            v.findViewById(R.id.btnExportPreset).setVisibility(View.GONE);
            // btnCheckFull is looked up only in this branch, so in the deluxe branch it stays null
            // and its switch case cannot fire.
            btnCheckFull = (Button) v.findViewById(R.id.btnCheckFull);
            btnCheckFull.setOnClickListener(ButtonOnClickListener);

        }
    }

    /**
     * Re-reads both name lists from storage; called after each save and delete and at the start of
     * the load dialog, so the lists match what is stored.
     */
    private void loadPresetNames() {
            keyNames = Preferences.loadPresetNames(c, "presets");
            keyNamesDefault = Preferences.loadPresetNames(c, "presets_default");
            adapter = new ArrayAdapter(c, android.R.layout.simple_spinner_item, keyNames);
    }



    /**
     * Dialog for typing a preset name, prefilled with Preferences.PRESET_NAME when that value is
     * non-empty.
     */
    private void showSavePresetDialog() {
        final Dialog dialog = new Dialog(c);
        dialog.setContentView(R.layout.savepresetdialog);
        dialog.setTitle(c.getString(R.string.save_presets_dialog_label));
        EditText etPresetName = (EditText) dialog.findViewById(R.id.etPresetName);
        if (!Preferences.PRESET_NAME.equals("")) {
            etPresetName.setText(Preferences.PRESET_NAME);
        }

// Button OK
        Button dialogButtonOK = (Button) dialog.findViewById(R.id.btnPresetDialogOK);
        dialogButtonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                EditText etPresetName = (EditText) dialog.findViewById(R.id.etPresetName);
                // Leading and trailing spaces are trimmed, so " Night " and "Night" are both
                // passed to savePreset as "Night".
                String presetName = etPresetName.getText().toString().trim();
                LEDClockActivityConfig.savePreset(c, presetName);
                // Reload so a later delete or load dialog lists the newly saved preset.
                loadPresetNames();
                dialog.dismiss();
            }
        });

// Button Cancel
        Button dialogButtonCancel = (Button) dialog.findViewById(R.id.btnPresetDialogCancel);
        dialogButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Shows user presets as a multiple-choice list; OK deletes every checked name, and Cancel just
     * closes.
     */
    private void showDeletePresetDialog() {
        final Dialog dialog = new Dialog(c);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.deletepresetdialog);

// Grid deletePresets
        lvDeletePresets = (ListView) dialog.findViewById(R.id.lvDeletePresets);
        // Replaces the shared adapter field with one that uses the multiple-choice row layout over
        // keyNames.
        adapter = new ArrayAdapter(c, android.R.layout.simple_list_item_multiple_choice, keyNames);
        lvDeletePresets.setAdapter(adapter);


        // Button Cancel
        Button dialogButtonCancel = (Button) dialog.findViewById(R.id.btnDeletePresetDialogCancel);
        dialogButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Button OK
        Button dialogButtonOK = (Button) dialog.findViewById(R.id.btnDeleteSelected);
        dialogButtonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int cntChoice = lvDeletePresets.getCount();
                ArrayList<String> selectedNames;
                // With an empty list nothing is deleted and no toast is shown; the dialog still
                // closes below.
                if (cntChoice > 0) {
                    selectedNames = new ArrayList<String>();
                    // Positions the user never touched read as false from the sparse array, so
                    // only checked rows are collected.
                    SparseBooleanArray sparseBooleanArray = lvDeletePresets.getCheckedItemPositions();
                    String name;
                    // For three presets with rows 0 and 2 checked, selectedNames gets those two
                    // names and the toast ends with "2".
                    for (int i = 0; i < cntChoice; i++) {
                        if (sparseBooleanArray.get(i)) {
                            name = lvDeletePresets.getItemAtPosition(i).toString();
                            selectedNames.add(name);
                        }
                    }
                    Preferences.deletePresets(c, selectedNames);
                    Toast.makeText(c, c.getString(R.string.deleted_presets_message) + " " + String.valueOf(selectedNames.size()), Toast.LENGTH_LONG).show();
                    // Reload so keyNames no longer holds the deleted names.
                    loadPresetNames();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Builds the load list from both user and default presets through Model, then applies the
     * chosen preset to the live configuration.
     */
    private void showLoadPresetDialog() {
        final Dialog dialog = new Dialog(c);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.loadpresetdialog);

// Grid LoadPreset
        lvLoadPreset = (ListView) dialog.findViewById(R.id.lvLoadPresets);
        lvLoadPreset.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Names are re-read first so Model sees presets saved or deleted since the page opened.
        loadPresetNames();
        Model.LoadModel(keyNames, keyNamesDefault);
        String[] ids = new String[Model.Items.size()];
        // Each row's id is its 1-based position as a string: with five model items the ids are "1"
        // to "5".
        for (int i = 0; i < ids.length; i++) {
            ids[i] = Integer.toString(i+1);
        }
        ItemAdapter adapter = new ItemAdapter(c, R.layout.row, ids);
        lvLoadPreset.setAdapter(adapter);

// Button Cancel
        Button dialogButtonCancel = (Button) dialog.findViewById(R.id.btnLoadPresetDialogCancel);
        dialogButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

// Button OK
        Button dialogButtonOK = (Button) dialog.findViewById(R.id.btnLoadPresetDialogOK);
        dialogButtonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int cntChoiceIndex = lvLoadPreset.getCheckedItemPosition();
                // getCheckedItemPosition returns -1 when nothing is checked; in that case the
                // dialog just closes.
                if (cntChoiceIndex > -1) {
                    Object checkedItem = lvLoadPreset.getAdapter().getItem(cntChoiceIndex);
                    // The row's id string is parsed back into the number that Model.GetbyId looks
                    // up.
                    PresetItem presetItem = Model.GetbyId(Integer.parseInt(checkedItem.toString()));
                    // IconName tells which store the preset belongs to, so the same Name is read
                    // from either "presets_default" or "presets".
                    if (presetItem.IconName.equals("presets_default"))
                        Preferences.loadPreset(c, presetItem.Name, "presets_default");
                    else
                        Preferences.loadPreset(c, presetItem.Name, "presets");
                    // Runs after loadPreset, so the seven colour swatches are refreshed from the
                    // VarMap values present at that point.
                    LEDClockActivityConfig.updateLabeledImage(Preferences.PREF_INDEX_BACKCOLOR, (int) LEDClockActivityConfig.VarMap.getKey("back_color"));
                    LEDClockActivityConfig.updateLabeledImage(Preferences.PREF_INDEX_CLOCKCOLOR, (int) LEDClockActivityConfig.VarMap.getKey("clock_color"));
                    LEDClockActivityConfig.updateLabeledImage(Preferences.PREF_INDEX_GLASSCOLOR, (int) LEDClockActivityConfig.VarMap.getKey("glass_color"));
                    LEDClockActivityConfig.updateLabeledImage(Preferences.PREF_INDEX_GLOWCOLOR, (int) LEDClockActivityConfig.VarMap.getKey("glow_color"));
                    LEDClockActivityConfig.updateLabeledImage(Preferences.PREF_INDEX_INACTIVECOLOR, (int) LEDClockActivityConfig.VarMap.getKey("unlit_color"));
                    LEDClockActivityConfig.updateLabeledImage(Preferences.PREF_INDEX_SHADOWCOLOR, (int) LEDClockActivityConfig.VarMap.getKey("shadow_color"));
                    LEDClockActivityConfig.updateLabeledImage(Preferences.PREF_INDEX_STROKECOLOR, (int) LEDClockActivityConfig.VarMap.getKey("stroke_color"));
                    LEDClockActivityConfig.updateParamChange();
                    LEDClockActivityConfig.updateColorParamChange();
                    LEDClockActivityConfig.configValuesToTemp();
                    // The typeface is re-created from assets/fonts/ using the font_name value, so
                    // a preset with another font changes the preview.
                    LEDClockActivityConfig.tf = Typeface.createFromAsset(c.getAssets(),
                            "fonts/" + LEDClockActivityConfig.VarMap.getKey("font_name"));
                    Toast.makeText(c, c.getString(R.string.preset_loaded) + ": " + presetItem.Name, Toast.LENGTH_LONG).show();
                    // Redraws the clock last, after all the config state above has been updated.
                    LEDClockActivityConfig.UpdateClock(false, "confPage4 showloadpreset button ok");
                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Single listener for every button on this page, dispatching on view id.
     */
    private View.OnClickListener ButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnLoadPresetShowDialog:
                    showLoadPresetDialog();
                    break;
                case R.id.btnSavePreset:
                    // This button skips the name dialog and saves under the presets_name_defalut
                    // string resource, then reloads the lists.
                    LEDClockActivityConfig.savePreset(c, c.getString(R.string.presets_name_defalut));
                    loadPresetNames();
                    break;
                case R.id.btnDeletePreset:
                    showDeletePresetDialog();
                    break;
                case R.id.btnImportPreset:
                    // Import and export each run in their own activity, started from the host
                    // context.
                    Intent intentImport = new Intent(c, GoogleDriveImportActivity.class);
                    c.startActivity(intentImport);
                    break;
                case R.id.btnExportPreset:
                    Intent intentExport = new Intent(c, GoogleDriveExportActivity.class);
                    c.startActivity(intentExport);
                    break;
                case R.id.btnDevUpdateDefaultPrefs:
                    LEDClockActivityConfig.updateDefaultPresets();
                    break;
                case R.id.btnDevSaveDefaultPreset:
                    // Developer action: saves the current settings under the current PRESET_NAME
                    // and confirms with a toast.
                    LEDClockActivityConfig.savePreset(c, Preferences.PRESET_NAME);
                    Toast.makeText(c,"Saved "+Preferences.PRESET_NAME,Toast.LENGTH_LONG).show();
                    break;
                case R.id.btnCheckFull:
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=" + full_version_package));
                    startActivity(intent);
                    break;
            }
        }
};

}
