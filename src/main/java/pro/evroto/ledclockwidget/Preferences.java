/*
 * Stores the LED clock widget's settings in Android SharedPreferences files and moves them between
 * those files and in-memory key/value maps. Each setting is saved under a key made of a fixed
 * prefix plus a suffix. The per-widget file uses "_<widgetId>" and the saved or built-in presets
 * files use "_preset_<name>", so one file holds many widgets or presets side by side. putPrefs
 * writes values out of the shared VarMapPrefs map, and loadPreset reads them back into
 * LEDClockActivityConfig.VarMap using one typed loader per value. Built-in presets arrive as XML,
 * are parsed into VarMapPrefs and are then written wholesale to a file, so an import must run
 * before its matching save.
 */
package pro.evroto.ledclockwidget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.util.TypedValue;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;

@SuppressWarnings("Convert2Diamond")
public class Preferences {
	static final String MODULE_ID = "Prefs LED";

	public static String ALARM_APP = "";
	/**
	 * Name of the preset most recently applied by loadPreset. It is global mutable state shared by
	 * every caller of this class.
	 */
	public static String PRESET_NAME = "";

	/**
	 * Five preference files are used. "settings" holds per-widget keys, "presets" holds user
	 * presets and "presets_default" holds the built-in presets plus a bare version key. "temp" and
	 * "temp_current" hold snapshots of the VarMapTemp and VarMap maps.
	 */
	public static final String PREFS_NAME = "settings";
	public static final String PREFS_NAME_TEMP = "temp";
	public static final String PREFS_NAME_CURRENT_TEMP = "temp_current";
	public static final String PREFS_NAME_PRESETS = "presets";
	public static final String PREFS_NAME_PRESETS_BUILTIN = "presets_default";

	/**
	 * Key stems for every setting; a suffix is appended to each before storage. The same strings
	 * serve as the key names inside VarMapPrefs and VarMap, which keeps putPrefs and loadPreset
	 * symmetric.
	 */
	public static final String PREF_PREFIX_BACKCOLOR = "back_color";
	public static final String PREF_PREFIX_CLOCKCOLOR = "clock_color";
	public static final String PREF_PREFIX_GLOWCOLOR = "glow_color";
	public static final String PREF_PREFIX_GLOWSIZE = "glow_size";
	public static final String PREF_PREFIX_BACKRADIUS = "back_radius";
	public static final String PREF_PREFIX_STROKECOLOR = "stroke_color";
	public static final String PREF_PREFIX_STROKEWIDTH = "stroke_width";
	public static final String PREF_PREFIX_INACTIVECOLOR = "unlit_color";
	public static final String PREF_PREFIX_GLASSCOLOR = "glass_color";
	public static final String PREF_PREFIX_GLASSTYPE = "glass_type";
	public static final String PREF_PREFIX_SKEW = "skew";
	public static final String PREF_PREFIX_SECSCALE = "sec_scale";
	public static final String PREF_PREFIX_SHADOWCOLOR = "shadow_color";
	public static final String PREF_PREFIX_SHADOWSIZE = "shadow_size";
	public static final String PREF_PREFIX_SHOWSECONDS = "show_seconds";
	public static final String PREF_PREFIX_FLASHDOT = "flash_dots";
	public static final String PREF_PREFIX_FONTNAME = "font_name";
	public static final String PREF_PREFIX_EMPTYSYMBOL = "empty_symbol";
	public static final String PREF_PREFIX_TIMEPADX = "time_padx";
	public static final String PREF_PREFIX_TIMEPADY = "time_pady";
	public static final String PREF_PREFIX_TIMESCALE = "time_scale";
	public static final String PREF_PREFIX_DATEPADX = "date_padx";
	public static final String PREF_PREFIX_DATEPADY = "date_pady";
	public static final String PREF_PREFIX_DATESCALE = "date_scale";

	public static final String PREF_PREFIX_WEEKDAYPADX = "weekday_padx";
	public static final String PREF_PREFIX_WEEKDAYPADY = "weekday_pady";
	public static final String PREF_PREFIX_WEEKDAYSCALE = "weekday_scale";

	public static final String PREF_PREFIX_BATTPADX = "batt_padx";
	public static final String PREF_PREFIX_BATTPADY = "batt_pady";
	public static final String PREF_PREFIX_BATTSCALE = "batt_scale";
	public static final String PREF_PREFIX_BATTFORMAT = "batt_format";

	public static final String PREF_PREFIX_DATEFORMAT = "date_format";
	public static final String PREF_PREFIX_WEEKDAYFORMAT = "weekday_format";
	public static final String PREF_PREFIX_DATEDELIMITER = "date_delimiter";
	public static final String PREF_PREFIX_TIMEFORMAT = "time_format";
	public static final String PREF_PREFIX_BACKGRADIENT = "back_gradient";
	public static final String PREF_PREFIX_REFLECTION = "reflection";

	/**
	 * version is stored under its bare name, with no suffix, in the built-in presets file. Both of
	 * these keys default to 0 in loadPrefsInt.
	 */
	public static final String PREF_PREFIX_PRESETBUILTIN = "built_in";
	public static final String PREF_PREFIX_PRESETSFILEVERSION = "version";

	/**
	 * This key is written only with a widget suffix. putPrefs skips it for presets and loadPreset
	 * never reads it.
	 */
	public static final String PREF_PREFIX_ALARM_APP = "alarm_app";



	/**
	 * Positions of the seven color settings in an index-addressed list. COUNT equals the number of
	 * indexes 0 to 6 and has to grow with them.
	 */
	public static final int PREF_INDEX_COUNT = 7;
	public static final int PREF_INDEX_BACKCOLOR = 0;
	public static final int PREF_INDEX_CLOCKCOLOR = 1;
	public static final int PREF_INDEX_GLOWCOLOR = 2;
	public static final int PREF_INDEX_STROKECOLOR = 3;
	public static final int PREF_INDEX_INACTIVECOLOR = 4;
	public static final int PREF_INDEX_GLASSCOLOR = 5;
	public static final int PREF_INDEX_SHADOWCOLOR = 6;



	/**
	 * Shared map that putPrefs reads values from and that the XML import methods replace
	 * wholesale. The save*Presets methods dump its whole contents into a file.
	 */
	public static VarMapClass VarMapPrefs = new VarMapClass();






	/**
	 * Writes the values in VarMapPrefs as preset presetName into the saved presets file and
	 * returns true. With overwrite false, it first scans the existing names and returns false
	 * without writing anything if the name is taken. Names compare exactly, so "Blue" and "blue"
	 * are two different presets.
	 */
	static boolean savePreset(Context context, String presetName, boolean overwrite) {

		if (!overwrite) {
			ArrayList<String> presetNamesList;
			presetNamesList = loadPresetNames(context, PREFS_NAME_PRESETS);

			for (int i = 0; i < presetNamesList.size(); i++) {
				if (presetName.equals(presetNamesList.get(i))) {
					return false;
				}
			}
		}
		// commit writes synchronously, so the preset is already on disk when true is returned.
		SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME_PRESETS, 0).edit();
		putPrefs(prefs, context,  "_preset_" + presetName);
		prefs.commit();

	return true;
	}


	/**
	 * Reads the bare "version" key from the built-in presets file. The empty preset name makes
	 * loadPrefsInt leave out the suffix, and 0 comes back when no version is stored. It uses the
	 * context held in LEDClockActivityConfig.MyContext, so that must be set before this is called.
	 */
	static int getPresetsFileVersion() {
		return loadPrefsInt(LEDClockActivityConfig.MyContext, 0, PREF_PREFIX_PRESETSFILEVERSION, PREFS_NAME_PRESETS_BUILTIN, "");
	}


	/**
	 * A widget counts as configured when its back color key exists, for example "back_color_42"
	 * for widget 42. putPrefs and deletePrefs always write and remove that key together with all
	 * the others.
	 */
	public static boolean confExists(Context context, int widgetId) {
		SharedPreferences shared = context.getSharedPreferences(PREFS_NAME, 0);
		return shared.contains(PREF_PREFIX_BACKCOLOR + "_" + String.valueOf(widgetId));
	}


	/**
	 * Stores the built-in presets version under the bare key that getPresetsFileVersion reads
	 * back.
	 */
	static void setPresetsFileVersion(Context context, int value) {
		SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME_PRESETS_BUILTIN, 0).edit();
		prefs.putInt(PREF_PREFIX_PRESETSFILEVERSION, value);
		prefs.commit();
	}


	/**
	 * Copies every setting from VarMapPrefs into the given editor under prefix plus suffix,
	 * without committing; the caller commits. Each value is cast to the type its prefix is stored
	 * as, so VarMapPrefs must hold an Integer, Float or String of the matching kind for every key
	 * named here.
	 */
	static void putPrefs(SharedPreferences.Editor prefs, Context context, String suffix) {
		prefs.putInt(PREF_PREFIX_BACKCOLOR + suffix, (Integer) VarMapPrefs.getKey("back_color"));
		prefs.putInt(PREF_PREFIX_CLOCKCOLOR + suffix, (Integer) VarMapPrefs.getKey("clock_color"));
		prefs.putInt(PREF_PREFIX_GLOWCOLOR + suffix, (Integer) VarMapPrefs.getKey("glow_color"));
		prefs.putInt(PREF_PREFIX_STROKECOLOR + suffix, (Integer) VarMapPrefs.getKey("stroke_color"));
		prefs.putInt(PREF_PREFIX_INACTIVECOLOR + suffix, (Integer) VarMapPrefs.getKey("unlit_color"));
		prefs.putInt(PREF_PREFIX_GLASSCOLOR + suffix, (Integer) VarMapPrefs.getKey("glass_color"));
		prefs.putInt(PREF_PREFIX_GLASSTYPE + suffix, (Integer) VarMapPrefs.getKey("glass_type"));
		prefs.putInt(PREF_PREFIX_SHADOWCOLOR + suffix, (Integer) VarMapPrefs.getKey("shadow_color"));

		prefs.putFloat(PREF_PREFIX_GLOWSIZE + suffix, (Float) VarMapPrefs.getKey("glow_size"));
		prefs.putFloat(PREF_PREFIX_SHADOWSIZE + suffix, (Float) VarMapPrefs.getKey("shadow_size"));
		prefs.putFloat(PREF_PREFIX_BACKRADIUS + suffix, (Float) VarMapPrefs.getKey("back_radius"));
		prefs.putFloat(PREF_PREFIX_STROKEWIDTH + suffix, (Float) VarMapPrefs.getKey("stroke_width"));
		prefs.putFloat(PREF_PREFIX_TIMEPADX + suffix, (Float) VarMapPrefs.getKey("time_padx"));
		prefs.putFloat(PREF_PREFIX_TIMEPADY + suffix, (Float) VarMapPrefs.getKey("time_pady"));
		prefs.putFloat(PREF_PREFIX_TIMESCALE + suffix, (Float) VarMapPrefs.getKey("time_scale"));

		prefs.putFloat(PREF_PREFIX_DATEPADX + suffix, (Float) VarMapPrefs.getKey("date_padx"));
		prefs.putFloat(PREF_PREFIX_DATEPADY + suffix, (Float) VarMapPrefs.getKey("date_pady"));
		prefs.putFloat(PREF_PREFIX_DATESCALE + suffix, (Float) VarMapPrefs.getKey("date_scale"));

		prefs.putFloat(PREF_PREFIX_WEEKDAYPADX + suffix, (Float) VarMapPrefs.getKey("weekday_padx"));
		prefs.putFloat(PREF_PREFIX_WEEKDAYPADY + suffix, (Float) VarMapPrefs.getKey("weekday_pady"));
		prefs.putFloat(PREF_PREFIX_WEEKDAYSCALE + suffix, (Float) VarMapPrefs.getKey("weekday_scale"));
		prefs.putFloat(PREF_PREFIX_BATTPADX + suffix, (Float) VarMapPrefs.getKey("batt_padx"));
		prefs.putFloat(PREF_PREFIX_BATTPADY + suffix, (Float) VarMapPrefs.getKey("batt_pady"));
		prefs.putFloat(PREF_PREFIX_BATTSCALE + suffix, (Float) VarMapPrefs.getKey("batt_scale"));

		// show_seconds and flash_dots are the two values getNumberOf1SecWidgets reads back for
		// each widget.
		prefs.putInt(PREF_PREFIX_SHOWSECONDS + suffix, (Integer) VarMapPrefs.getKey("show_seconds"));
		prefs.putInt(PREF_PREFIX_DATEFORMAT + suffix, (Integer) VarMapPrefs.getKey("date_format"));
		prefs.putInt(PREF_PREFIX_WEEKDAYFORMAT + suffix, (Integer) VarMapPrefs.getKey("weekday_format"));
		prefs.putInt(PREF_PREFIX_DATEDELIMITER + suffix, (Integer) VarMapPrefs.getKey("date_delimiter"));
		prefs.putInt(PREF_PREFIX_TIMEFORMAT + suffix, (Integer) VarMapPrefs.getKey("time_format"));
		prefs.putInt(PREF_PREFIX_BATTFORMAT + suffix, (Integer) VarMapPrefs.getKey("batt_format"));

		prefs.putInt(PREF_PREFIX_FLASHDOT + suffix, (Integer) VarMapPrefs.getKey("flash_dots"));
		prefs.putInt(PREF_PREFIX_BACKGRADIENT + suffix, (Integer) VarMapPrefs.getKey("back_gradient"));
		prefs.putInt(PREF_PREFIX_SECSCALE + suffix, (Integer) VarMapPrefs.getKey("sec_scale"));
		prefs.putInt(PREF_PREFIX_SKEW + suffix, (Integer) VarMapPrefs.getKey("skew"));
		prefs.putInt(PREF_PREFIX_REFLECTION + suffix, (Integer) VarMapPrefs.getKey("reflection"));

		// The stored font name is later mapped to an index by getFontIndexByName, so it must match
		// one of the font string resources exactly.
		prefs.putString(PREF_PREFIX_FONTNAME + suffix, (String) VarMapPrefs.getKey("font_name"));
		prefs.putString(PREF_PREFIX_EMPTYSYMBOL + suffix, (String) VarMapPrefs.getKey("empty_symbol"));

		// the alarm app is stored per widget only, not in presets
		if (suffix.indexOf("preset") <= 0 ) {
			// indexOf returns -1 for a widget suffix such as "_7" and 1 for "_preset_Blue". The
			// test therefore passes only for widget suffixes.
			prefs.putString(PREF_PREFIX_ALARM_APP + suffix, (String) VarMapPrefs.getKey("alarm_app"));
		}
	}




	//saving in temp start
	static void saveTempPrefs(Context context) {
		// Snapshots VarMapTemp into the temp file. clear runs first so that keys dropped from the
		// map since the last snapshot do not survive. Values whose type is not one of the five
		// handled below are left out.
		SharedPreferences.Editor prefEdit = context.getSharedPreferences(PREFS_NAME_TEMP, 0).edit();
		prefEdit.clear();
		for (Map.Entry<String, ?> entry : LEDClockActivityConfig.VarMapTemp.Var.entrySet()) {
			Object v = entry.getValue();
			String key = entry.getKey();

			if (v instanceof Boolean)
				prefEdit.putBoolean(key, (Boolean) v);
			else if (v instanceof Float)
				prefEdit.putFloat(key, (Float) v);
			else if (v instanceof Integer)
				prefEdit.putInt(key, (Integer) v);
			else if (v instanceof Long)
				prefEdit.putLong(key, (Long) v);
			else if (v instanceof String)
				prefEdit.putString(key, ((String) v));
		}
		prefEdit.commit();
	}




	/**
	 * Replaces VarMapTemp's whole map with everything stored in the temp file, the reverse of
	 * saveTempPrefs. An empty file gives an empty map.
	 */
	static void loadTempPrefs(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME_TEMP, 0);
		LEDClockActivityConfig.VarMapTemp.Var = (HashMap<String, Object>) prefs.getAll();
	}


	//saving in temp end


	static void saveTempCurrentPrefs(Context context) {
		// Same snapshot as saveTempPrefs, but it saves the live VarMap into its own file so the
		// two snapshots never overwrite each other.
		SharedPreferences.Editor prefEdit = context.getSharedPreferences(PREFS_NAME_CURRENT_TEMP, 0).edit();
		prefEdit.clear();
		for (Map.Entry<String, ?> entry : LEDClockActivityConfig.VarMap.Var.entrySet()) {
			Object v = entry.getValue();
			String key = entry.getKey();

			if (v instanceof Boolean)
				prefEdit.putBoolean(key, (Boolean) v);
			else if (v instanceof Float)
				prefEdit.putFloat(key, (Float) v);
			else if (v instanceof Integer)
				prefEdit.putInt(key, (Integer) v);
			else if (v instanceof Long)
				prefEdit.putLong(key, (Long) v);
			else if (v instanceof String)
				prefEdit.putString(key, ((String) v));
		}
		prefEdit.commit();
	}




	/**
	 * Replaces VarMap's whole map with the contents of the current temp file, undoing any edits
	 * made since saveTempCurrentPrefs ran.
	 */
	static void loadTempCurrentPrefs(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME_CURRENT_TEMP, 0);
		LEDClockActivityConfig.VarMap.Var = (HashMap<String, Object>) prefs.getAll();
	}


	/**
	 * Stores VarMapPrefs as the configuration of one widget; for example, widget 12 gets keys such
	 * as "clock_color_12". Because the suffix does not contain "preset", the alarm app is written
	 * too.
	 */
	static void savePrefs(Context context, int appWidgetId) {
		SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, 0).edit();
		putPrefs(prefs, context, "_" + String.valueOf(appWidgetId));
		prefs.commit(); //save instantly to file
	}


	/**
	 * Reads one int setting. From the widget file the key is prefix_widgetId. From either presets
	 * file it is prefix_preset_name, or the bare prefix when presetName is empty. Any other file
	 * name returns 0 without reading.
	 */
	static int loadPrefsInt(Context context, int appWidgetId, String keyName, String filename, String presetName) {
		SharedPreferences prefs = context.getSharedPreferences(filename, 0);
		int res = 0;
		// Fallback for keys with no specific default below. Colors fall back to resource colors,
		// and the format, flag and scale keys fall back to fixed numbers. The checks use ==, so a
		// default is picked only when keyName is the very String object of the constant, as it is
		// when callers pass the constants.
		int defaultValue = 0xFFFF00FF;
		if (keyName == PREF_PREFIX_BACKCOLOR) defaultValue = context.getResources().getColor(R.color.default_color_back);
		if (keyName == PREF_PREFIX_CLOCKCOLOR) defaultValue = context.getResources().getColor(R.color.default_color_clock);
		if (keyName == PREF_PREFIX_GLOWCOLOR) defaultValue = context.getResources().getColor(R.color.default_color_glow);
		if (keyName == PREF_PREFIX_STROKECOLOR) defaultValue = context.getResources().getColor(R.color.default_color_stroke);
		if (keyName == PREF_PREFIX_INACTIVECOLOR) defaultValue = context.getResources().getColor(R.color.default_color_inactive);
		if (keyName == PREF_PREFIX_GLASSCOLOR) defaultValue = context.getResources().getColor(R.color.default_color_glass);
		if (keyName == PREF_PREFIX_SHADOWCOLOR) defaultValue = context.getResources().getColor(R.color.default_color_shadow);
		if (keyName == PREF_PREFIX_GLASSTYPE) defaultValue = 0;
		if (keyName == PREF_PREFIX_SHOWSECONDS) defaultValue = 0;
		if (keyName == PREF_PREFIX_TIMEFORMAT) defaultValue = 1;
		if (keyName == PREF_PREFIX_BATTFORMAT) defaultValue = 0;
		if (keyName == PREF_PREFIX_REFLECTION) defaultValue = 0;
		if (keyName == PREF_PREFIX_DATEFORMAT) defaultValue = 1;
		if (keyName == PREF_PREFIX_WEEKDAYFORMAT) defaultValue = 0;
		if (keyName == PREF_PREFIX_DATEDELIMITER) defaultValue = 0;
		if (keyName == PREF_PREFIX_SKEW) defaultValue = 0;
		// sec_scale is the only int whose default is 100; the others default to 0 or 1.
		if (keyName == PREF_PREFIX_SECSCALE) defaultValue = 100;
		if (keyName == PREF_PREFIX_FLASHDOT) defaultValue = 0;
		if (keyName == PREF_PREFIX_BACKGRADIENT) defaultValue = 0;
		if (keyName == PREF_PREFIX_PRESETBUILTIN) defaultValue = 0;
		if (keyName == PREF_PREFIX_PRESETSFILEVERSION) defaultValue = 0;


		if ( filename.equals(PREFS_NAME)) {
			// Widget files carry no preset name, so presetName plays no part here.
			res = prefs.getInt(keyName + "_" + String.valueOf(appWidgetId), defaultValue);

		//load from presets mode
		} else if ( filename.equals(PREFS_NAME_PRESETS) || filename.equals(PREFS_NAME_PRESETS_BUILTIN) ) {
			// An empty name is how getPresetsFileVersion reaches the unsuffixed version key.
			if (presetName.equals("")) {
				res = prefs.getInt(keyName, defaultValue);
			} else {
				// For example, preset "Blue" reads the key "skew_preset_Blue".
				res = prefs.getInt(keyName + "_preset_" + presetName, defaultValue);
			}
		}
	return res;
	}




	/**
	 * Reads one float setting with the same key rules as loadPrefsInt, except that the presets
	 * branch always appends "_preset_" and the name, even when the name is empty. Keys without a
	 * listed default fall back to 0.
	 */
	static float loadPrefsFloat(Context context, int appWidgetId, String keyName, String filename,String presetName) {
		SharedPreferences prefs = context.getSharedPreferences(filename, 0);
		float res = 0;
		float defaultValueFloat = 0;
		if (keyName == PREF_PREFIX_GLOWSIZE) defaultValueFloat = 10;
		if (keyName == PREF_PREFIX_SHADOWSIZE) defaultValueFloat = 2;
		if (keyName == PREF_PREFIX_BACKRADIUS) defaultValueFloat = 10;
		if (keyName == PREF_PREFIX_STROKEWIDTH) defaultValueFloat = 1.5f;
		if (keyName == PREF_PREFIX_TIMEPADX) defaultValueFloat = 0.0f;
		if (keyName == PREF_PREFIX_TIMEPADY) defaultValueFloat = 0.0f;
		if (keyName == PREF_PREFIX_TIMESCALE) defaultValueFloat = 1.0f;
		if (keyName == PREF_PREFIX_DATEPADX) defaultValueFloat = 0.0f;
		if (keyName == PREF_PREFIX_DATEPADY) defaultValueFloat = 0.0f;
		if (keyName == PREF_PREFIX_DATESCALE) defaultValueFloat = 1.0f;
		if (keyName == PREF_PREFIX_WEEKDAYPADX) defaultValueFloat = 0.0f;
		if (keyName == PREF_PREFIX_WEEKDAYPADY) defaultValueFloat = 0.0f;
		if (keyName == PREF_PREFIX_WEEKDAYSCALE) defaultValueFloat = 1.0f;
		if (keyName == PREF_PREFIX_BATTPADX) defaultValueFloat = 0.0f;
		if (keyName == PREF_PREFIX_BATTPADY) defaultValueFloat = 0.0f;
		if (keyName == PREF_PREFIX_BATTSCALE) defaultValueFloat = 1.0f;


		if ( filename.equals(PREFS_NAME)) {
			res = prefs.getFloat(keyName + "_" + String.valueOf(appWidgetId), defaultValueFloat);
		} else if ( filename.equals(PREFS_NAME_PRESETS_BUILTIN) || filename.equals(PREFS_NAME_PRESETS) ) {
			res = prefs.getFloat(keyName + "_preset_" + presetName, defaultValueFloat);
		}

		//if load builtin preset file and small screen then divide values
		if ((filename == PREFS_NAME_PRESETS_BUILTIN) && (Utility.isSmallScreen()) ) {
			// This applies to stored values and defaults alike. A built-in glow size of 10 comes
			// back as 5.0 and a scale of 1.0 as 0.5. The check compares the file name by
			// reference, so it fires when callers pass the constant itself.
			res = res / 2.0f;
		}

	return res;
	}




	/**
	 * Uses the same key rules as loadPrefsFloat, for String values. The font name defaults to the
	 * first font string resource, the alarm app to "-1" and the empty symbol to "8". Other keys,
	 * or an unknown file, give the empty string.
	 */
	static String loadPrefsString(Context context, int appWidgetId, String keyName, String filename, String presetName) {
		SharedPreferences prefs = context.getSharedPreferences(filename, 0);
		String res = "";
		String defaultValueString = "";
		if (keyName == PREF_PREFIX_FONTNAME) defaultValueString = context.getString(R.string.fonts_name1);
		if (keyName == PREF_PREFIX_ALARM_APP) defaultValueString = "-1";
		if (keyName == PREF_PREFIX_EMPTYSYMBOL) defaultValueString = "8";

		if ( filename.equals(PREFS_NAME)) {
			res = prefs.getString(keyName + "_" + String.valueOf(appWidgetId), defaultValueString);
		} else if ( filename.equals(PREFS_NAME_PRESETS_BUILTIN) || filename.equals(PREFS_NAME_PRESETS) ) {
			res = prefs.getString(keyName + "_preset_" + presetName, defaultValueString);
		}
	return res;
	}




	/**
	 * Removes every setting key for one widget or one saved preset and commits. For the built-in
	 * presets file, or any other name, the suffix stays empty and the bare prefix keys are removed
	 * instead. The alarm app key is removed as well, which does nothing for a preset because
	 * presets never hold one.
	 */
	static void deletePrefs(Context context, int appWidgetId, String filename, String presetName) {
		SharedPreferences.Editor prefs = context.getSharedPreferences(filename, 0).edit();
		String suffix = "";
		if (filename.equals(PREFS_NAME)) {
			suffix = "_" + String.valueOf(appWidgetId);
		} else if (filename.equals(PREFS_NAME_PRESETS)) {
			suffix = "_preset_" + presetName;
		}
		prefs.remove(PREF_PREFIX_BACKCOLOR + suffix);
		prefs.remove(PREF_PREFIX_CLOCKCOLOR + suffix);
		prefs.remove(PREF_PREFIX_GLOWCOLOR + suffix);
		prefs.remove(PREF_PREFIX_GLOWSIZE + suffix);
		prefs.remove(PREF_PREFIX_SHADOWCOLOR + suffix);
		prefs.remove(PREF_PREFIX_SHADOWSIZE + suffix);
		prefs.remove(PREF_PREFIX_SKEW + suffix);
		prefs.remove(PREF_PREFIX_SECSCALE + suffix);

		prefs.remove(PREF_PREFIX_BACKRADIUS + suffix);
		prefs.remove(PREF_PREFIX_STROKECOLOR + suffix);
		prefs.remove(PREF_PREFIX_STROKEWIDTH + suffix);
		prefs.remove(PREF_PREFIX_INACTIVECOLOR + suffix);
		prefs.remove(PREF_PREFIX_SHOWSECONDS + suffix);
		prefs.remove(PREF_PREFIX_FLASHDOT + suffix);
		prefs.remove(PREF_PREFIX_FONTNAME + suffix);
		prefs.remove(PREF_PREFIX_EMPTYSYMBOL + suffix);
		prefs.remove(PREF_PREFIX_TIMEPADX + suffix);
		prefs.remove(PREF_PREFIX_TIMEPADY + suffix);
		prefs.remove(PREF_PREFIX_TIMESCALE + suffix);
		prefs.remove(PREF_PREFIX_GLASSCOLOR + suffix);
		prefs.remove(PREF_PREFIX_GLASSTYPE + suffix);
		prefs.remove(PREF_PREFIX_DATEPADX + suffix);
		prefs.remove(PREF_PREFIX_DATEPADY + suffix);
		prefs.remove(PREF_PREFIX_DATESCALE + suffix);
		prefs.remove(PREF_PREFIX_WEEKDAYPADX + suffix);
		prefs.remove(PREF_PREFIX_WEEKDAYPADY + suffix);
		prefs.remove(PREF_PREFIX_WEEKDAYSCALE + suffix);
		prefs.remove(PREF_PREFIX_DATEFORMAT + suffix);
		prefs.remove(PREF_PREFIX_WEEKDAYFORMAT + suffix);
		prefs.remove(PREF_PREFIX_DATEDELIMITER + suffix);
		prefs.remove(PREF_PREFIX_TIMEFORMAT + suffix);
		prefs.remove(PREF_PREFIX_BACKGRADIENT + suffix);
		prefs.remove(PREF_PREFIX_BATTPADX + suffix);
		prefs.remove(PREF_PREFIX_BATTPADY + suffix);
		prefs.remove(PREF_PREFIX_BATTSCALE + suffix);
		prefs.remove(PREF_PREFIX_BATTFORMAT + suffix);
		prefs.remove(PREF_PREFIX_REFLECTION+ suffix);
		prefs.remove(PREF_PREFIX_ALARM_APP+ suffix);
		prefs.commit(); //save instantly to file
	}




	/**
	 * Counts the placed widgets of this provider whose stored settings show seconds or flash dots,
	 * meaning the ones that change every second. A widget with no stored settings gets the default
	 * 0 for both and is not counted.
	 */
	public static int getNumberOf1SecWidgets(Context context) {
		int col = 0;
		int config_ShowSeconds;
		int config_FlashDot;

		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		ComponentName thisWidget = new ComponentName(context, LEDClockWidgetProvider.class);
		int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

		for (int widgetId : allWidgetIds) {
			config_ShowSeconds = loadPrefsInt(context, widgetId, PREF_PREFIX_SHOWSECONDS, PREFS_NAME, "");
			config_FlashDot = loadPrefsInt(context, widgetId, PREF_PREFIX_FLASHDOT, PREFS_NAME, "");
			// A widget is counted only once even when both options are set.
			if (config_ShowSeconds == 1 || config_FlashDot == 1) {
				col = col+1;
			}
		}
	return col;
	}




	/**
	 * Counts the ids that AppWidgetManager reports for this provider, which equals
	 * allWidgetIds.length. The result is zero when no widget is placed.
	 */
	static public int getNumberOfWidgets(Context context) {
		int col = 0;
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		ComponentName thisWidget = new ComponentName(context, LEDClockWidgetProvider.class);
		int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
		for (int ignored : allWidgetIds) {
			col = col+1;
		}
	return col;
	}



	//Get preset names from the keys of a presets file ("_preset_" used as delimiter)
	static ArrayList<String> loadPresetNames(Context context, String presetsFileName) {
		// Each setting of a preset is a separate key, such as "back_color_preset_Blue" and
		// "skew_preset_Blue". Names are therefore collected from all keys and deduplicated, in the
		// order that getAll's key set yields them. Keys without "_preset" after their first
		// character, such as the bare "version" key, are skipped.
		SharedPreferences prefs = context.getSharedPreferences(presetsFileName, 0);

		Map<String, ?> map = prefs.getAll();
			Set<String> keys = map.keySet();
			final String[] keyNamesTemp = keys.toArray(new String[0]);
			ArrayList<String> keyNames = new ArrayList<String>();
			String keyName;

		if ( keyNamesTemp.length != 0) {
			//first name add to list
			keyName = keyNamesTemp[0];
			// For "back_color_preset_Blue", indexOf gives 10 and substring(18) skips the 8
			// characters of "_preset_", leaving "Blue".
			int ind = keyName.indexOf("_preset");
			String name = keyName.substring(ind + 8);
			// The first name needs no duplicate check because the list is still empty.
			if (ind > 0) keyNames.add(name);

			// Walks the remaining keys, index 1 to size minus 1.
			for (int i = 1; i <= keys.size() - 1; i++) {

				keyName = keyNamesTemp[i];
				ind = keyName.indexOf("_preset");
				name = keyName.substring(ind + 8);

				// Each candidate is compared with every name already collected, so a preset
				// appears once no matter how many settings it has.
				if ((ind > 0)) {
					boolean nameExists = false;
					//check if name already exists
					for (int c = 0; c <= keyNames.size() - 1; c++) {
						String name1 = keyNames.get(c);
						if (name.equals(name1)) {
							nameExists = true;
						}
					}
					if (!nameExists) {
						keyNames.add(name);
					}
				}
			}
		}
	return keyNames;
	}




	/**
	 * Deletes each selected saved preset through deletePrefs with the "_preset_<name>" suffix. The
	 * widget id is not used for presets, so 0 is passed. An empty list deletes nothing.
	 */
	static void deletePresets(Context context, ArrayList<String> selectedNames) {
		for (int i = 0; i < selectedNames.size(); i++) {
			Preferences.deletePrefs(context, 0, PREFS_NAME_PRESETS, selectedNames.get(i));
		}
	}




	/**
	 * Maps a stored font name back to its position among the four font string resources, 0 to 3,
	 * or to -1 for a name that matches none. The comparison is exact, so it depends on the current
	 * resource strings.
	 */
	static int getFontIndexByName(Context context, String fontName) {
		int retValue = -1;

		if (fontName.equals(context.getString(R.string.fonts_name1))) {
			retValue = 0;
		} else if (fontName.equals(context.getString(R.string.fonts_name2))) {
			retValue = 1;
		} else if (fontName.equals(context.getString(R.string.fonts_name3))) {
			retValue = 2;
		} else if (fontName.equals(context.getString(R.string.fonts_name4))) {
			retValue = 3;
		}
		return retValue;
	}




		/**
		 * Exports the saved presets file by Java-serializing its whole getAll map into dst. It
		 * returns true once writeObject succeeds. flush and close run in finally on every path,
		 * and a failure there is only printed. Any earlier IOException, including a missing or
		 * unwritable destination, gives false.
		 */
		public static boolean saveSharedPreferencesToFile(Context context, File dst) {
		boolean res = false;
		ObjectOutputStream output = null;
		try {
			output = new ObjectOutputStream(new FileOutputStream(dst));
			SharedPreferences pref = context.getSharedPreferences(PREFS_NAME_PRESETS, Context.MODE_PRIVATE);
			// Only the saved presets are exported; per-widget settings and the built-in presets
			// are not written.
			output.writeObject(pref.getAll());
			res = true;

		} catch (FileNotFoundException e ) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			try {
				if (output != null) {
					output.flush();
					output.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return res;
	}




	/**
	 * Reads a map written by saveSharedPreferencesToFile and writes its entries into the built-in
	 * presets file. Unlike the rest of the class, it is an instance method. The clear and the puts
	 * take effect only at commit, so a read failure before then leaves the file as it was and
	 * returns false.
	 */
	public boolean loadSharedPreferencesFromFile(Context context, File src) {
		boolean res = false;
		ObjectInputStream input = null;
		try {
			FileInputStream fileInput = new FileInputStream(src);
			try {
				// If the stream header cannot be read, the raw file stream is closed here, because
				// input is still null and finally would not close it.
				input = new ObjectInputStream(fileInput);
			} catch (IOException e) {
				fileInput.close();
				throw e;
			}
			SharedPreferences.Editor prefEdit = context.getSharedPreferences(PREFS_NAME_PRESETS_BUILTIN, Context.MODE_PRIVATE).edit();
			// The target is cleared first, so built-in presets missing from the import are gone
			// once commit runs.
			prefEdit.clear();
			@SuppressWarnings("unchecked")
			Map<String, ?> entries = (Map<String, ?>) input.readObject();
			for (Map.Entry<String, ?> entry : entries.entrySet()) {
				Object v = entry.getValue();
				String key = entry.getKey();

				if (v instanceof Boolean)
					prefEdit.putBoolean(key, (Boolean) v);
				else if (v instanceof Float)
					prefEdit.putFloat(key, (Float) v);
				else if (v instanceof Integer)
					prefEdit.putInt(key, (Integer) v);
				else if (v instanceof Long)
					prefEdit.putLong(key, (Long) v);
				else if (v instanceof String)
					prefEdit.putString(key, ((String) v));
			}
			prefEdit.commit();
			res = true;

		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (input != null) {
					input.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return res;
	}




	/**
	 * Replaces VarMapPrefs' map with the parsed presets_default XML resource; saveDefaultPresets
	 * must follow to persist it. A malformed resource leaves the map null.
	 */
	public static void importDefaultPresets(Context context) {
		VarMapPrefs.Var = getHashMapResource(context, R.xml.presets_default);
	}

    /**
     * Replaces VarMapPrefs' map with XML given as a string, in the layout getHashMapFromString
     * reads. A parse failure or an int or float tag without a name leaves VarMapPrefs holding
     * null.
     */
    public static void importSavedPresets(Context context, String stringXML) {
        VarMapPrefs.Var = getHashMapFromString(context, stringXML);
    }

	/**
	 * Overwrites the saved presets file with everything in VarMapPrefs. clear removes any preset
	 * that is not in the map.
	 */
	public static void saveSavedPresets(Context context) {
		SharedPreferences.Editor prefEdit = context.getSharedPreferences(PREFS_NAME_PRESETS, 0).edit();
		prefEdit.clear();
		HashMap<String,Object> var= VarMapPrefs.Var;
		for (Map.Entry<String, ?> entry : var.entrySet()) {
			Object v = entry.getValue();
			String key = entry.getKey();

			if (v instanceof Boolean)
				prefEdit.putBoolean(key, (Boolean) v);
			else if (v instanceof Float)
				prefEdit.putFloat(key, (Float) v);
			else if (v instanceof Integer)
				prefEdit.putInt(key, (Integer) v);
			else if (v instanceof Long)
				prefEdit.putLong(key, (Long) v);
			else if (v instanceof String)
				prefEdit.putString(key, ((String) v));
		}
		prefEdit.commit();
	}



	/**
	 * Overwrites the built-in presets file with everything in VarMapPrefs. A "version" int in the
	 * map is written like any other key.
	 */
	public static void saveDefaultPresets(Context context) {
        SharedPreferences.Editor prefEdit = context.getSharedPreferences(PREFS_NAME_PRESETS_BUILTIN, 0).edit();
        prefEdit.clear();
		HashMap<String,Object> var= VarMapPrefs.Var;
        for (Map.Entry<String, ?> entry : var.entrySet()) {
            Object v = entry.getValue();
            String key = entry.getKey();

            if (v instanceof Boolean)
                prefEdit.putBoolean(key, (Boolean) v);
            else if (v instanceof Float)
                prefEdit.putFloat(key, (Float) v);
            else if (v instanceof Integer)
                prefEdit.putInt(key, (Integer) v);
            else if (v instanceof Long)
                prefEdit.putLong(key, (Long) v);
            else if (v instanceof String)
                prefEdit.putString(key, ((String) v));
        }
        prefEdit.commit();
	}


    /**
     * Parses XML such as <map><int name="skew" value="3"/><string
     * name="font_name">abc</string></map> into an insertion-ordered map. Int and float values come
     * from the value attribute through parseValue, and string values come from the element text.
     * It returns null on a parse error or a nameless int or float, and throws RuntimeException
     * only if the input cannot be set.
     */
    public static HashMap<String, Object> getHashMapFromString(Context c, String stringXML) {
        HashMap<String, Object> map = null;
        XmlPullParser parser = Xml.newPullParser();

        try {
            parser.setInput(new StringReader(stringXML));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        try {
            String key = null, value = null;
            for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
                switch(eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;

                    case XmlPullParser.START_TAG:
                        if(parser.getName().equals("map")) {
                            // Entries must come after this element. One placed before it makes put
                            // fail on the null map, and the catch turns that into a null result.
                            map = new LinkedHashMap<String,Object>();

                        } else if(parser.getName().equals("float") || parser.getName().equals("int")){
                            // store key for later reference
                            key = parser.getAttributeValue(null, "name");
                            // A missing name aborts the whole parse rather than skipping just that
                            // entry.
                            if(key == null) {
                                return null;
                            }
                            // For example, <int name="skew" value="3"/> stores Integer 3 under
                            // "skew".
                            map.put(key, parseValue(parser.getName(), parser.getAttributeValue(null, "value")));

                        } else if(parser.getName().equals("string")) {
                            // The first attribute, whatever its name, becomes the key. The text
                            // event that follows supplies the value, so <string
                            // name="font_name">abc</string> stores "abc".
                            key = String.valueOf(parser.getAttributeValue(0));
                        }

                        break;

                    case XmlPullParser.END_TAG:

                        if(parser.getName().equals("entry")) {
                            // got a key,value pair, so store it
                            map.put(key, value);
                            // Both are reset so that a later text node cannot reuse this pair.
                            key = null;
                            value = null;
                        }
                        // text after an element, such as indentation, belongs to no key
                        key = null;

                        break;

                    case XmlPullParser.TEXT:
                        // Text is stored only while a key is pending, so text that arrives after
                        // the key has been cleared is ignored.
                        if(key != null) {
                            value = parser.getText();
                            map.put(key, value);
                        }
                        break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return map;
    }

	/**
	 * Parses the same way as getHashMapFromString, but over a compiled XML resource, with two
	 * differences. The root map's linked attribute chooses between an ordered LinkedHashMap and a
	 * HashMap, and the key is cleared only when an entry element ends. The parser is closed on
	 * every return path.
	 */
	public static HashMap<String,Object> getHashMapResource(Context c, int hashMapResId) {
		HashMap<String,Object> map = null;
        XmlResourceParser parser = c.getResources().getXml(hashMapResId);

        try {
			String key = null, value = null;
            for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
				switch(eventType){
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if (parser.getName().equals("map")) {
							// linked="true" keeps the order of the XML; if it is absent or false,
							// a HashMap with no order is used.
							boolean isLinked =
									parser.getAttributeBooleanValue(null, "linked", false);
							if(isLinked) {
								map = new LinkedHashMap<String,Object>();
							} else {
								map = new HashMap<String,Object>();
							}

						} else if(parser.getName().equals("float") || parser.getName().equals("int")){
							// store key for later reference
							key = parser.getAttributeValue(null, "name");
							if(key == null) {
								// The parser is closed before the early return, since the final
								// close below is not reached.
								parser.close();
								return null;
							}
							map.put(key, parseValue(parser.getName(), parser.getAttributeValue(null, "value")));

                        } else if(parser.getName().equals("string")) {
                            key = String.valueOf(parser.getAttributeValue(0));
						}
						break;

					case XmlPullParser.END_TAG:
						if (parser.getName().equals("entry")) {
							// got a key,value pair, so store it
							map.put(key, value);
							key = null;
							value = null;
						}
						break;

				case XmlPullParser.TEXT:
					if(key != null) {
						value = parser.getText();
						map.put(key, value);
					}
					break;
			}
			}

		} catch (Exception e) {
			e.printStackTrace();
			parser.close();
			return null;
        }

		parser.close();
		return map;
    }

	/**
	 * Works the same as getHashMapResource: it also reads a compiled resource by id rather than a
	 * file path.
	 */
	public static HashMap<String,Object> getHashMapFromXMLFile(Context c, int hashMapResId) {
		HashMap<String,Object> map = null;
		XmlResourceParser parser = c.getResources().getXml(hashMapResId);

		try {
			String key = null, value = null;
			for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
				switch(eventType){
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						if ( parser.getName().equals("map")) {
							boolean isLinked =
									parser.getAttributeBooleanValue(null, "linked", false);
							if(isLinked) {
								map = new LinkedHashMap<String,Object>();
							} else {
								map = new HashMap<String,Object>();
							}

						} else if ( parser.getName().equals("float") || parser.getName().equals("int")) {
							// store key for later reference
							key = parser.getAttributeValue(null, "name");
							if(key == null) {
								parser.close();
								return null;
							}
							map.put(key, parseValue(parser.getName(), parser.getAttributeValue(null, "value")));

						} else if(parser.getName().equals("string")) {
							key = String.valueOf(parser.getAttributeValue(0));
						}
						break;

					case XmlPullParser.END_TAG:
						if (parser.getName().equals("entry")) {
							// got a key,value pair, so store it
							map.put(key, value);
							key = null;
							value = null;
						}
						break;

				case XmlPullParser.TEXT:
					if(key != null) {
						value = parser.getText();
						map.put(key, value);
					}
					break;
			}
			}

		} catch (Exception e) {
			e.printStackTrace();
			parser.close();
			return null;
		}

		parser.close();
		return map;
	}

	/**
	 * Converts the value attribute according to the tag name "float", "int", "boolean" or
	 * "string"; any other name gives null. The parsers call it only for float and int tags. A
	 * non-numeric value makes parseFloat or parseInt throw, and the callers catch that and return
	 * a null map.
	 */
	private static Object parseValue(String valueType, String value) {
        // the XML tag name gives the type of the value
        Object obj = null;
        if(valueType.equals("float")) {
            obj = Float.parseFloat(value);
        }
        if(valueType.equals("string")) {
            obj = value;
        }
        if(valueType.equals("int")) {
            obj = Integer.parseInt(value);
        }
        if(valueType.equals("boolean")) {
            obj = Boolean.parseBoolean(value);
        }

        return obj;
    }



	// "presets" loads from the saved presets file,
	// "presets_default" from the built-in presets file
	public static void loadPreset(Context c, String PresetName, String PresetFileName) {

		// Applies a stored preset to LEDClockActivityConfig.VarMap one key at a time, with widget
		// id 0 because preset keys carry no id. A key missing from the preset gets its loader's
		// default, and floats from the built-in file are halved on small screens by
		// loadPrefsFloat. The alarm app is not read, so VarMap keeps its current value.
		PRESET_NAME = PresetName;


		LEDClockActivityConfig.VarMap.setKey("back_color",
				loadPrefsInt(c, 0, PREF_PREFIX_BACKCOLOR, PresetFileName, PresetName));

		LEDClockActivityConfig.VarMap.setKey("clock_color",
				loadPrefsInt(c, 0, PREF_PREFIX_CLOCKCOLOR, PresetFileName, PresetName));

		LEDClockActivityConfig.VarMap.setKey("glow_color",
				loadPrefsInt(c, 0, PREF_PREFIX_GLOWCOLOR, PresetFileName, PresetName));

		LEDClockActivityConfig.VarMap.setKey("glow_size",
				loadPrefsFloat(c, 0, PREF_PREFIX_GLOWSIZE, PresetFileName, PresetName));

		LEDClockActivityConfig.VarMap.setKey("back_radius",
				loadPrefsFloat(c, 0, PREF_PREFIX_BACKRADIUS, PresetFileName, PresetName));

		LEDClockActivityConfig.VarMap.setKey("stroke_width",
				loadPrefsFloat(c, 0, PREF_PREFIX_STROKEWIDTH, PresetFileName, PresetName));

		LEDClockActivityConfig.VarMap.setKey("stroke_color",
				loadPrefsInt(c, 0, PREF_PREFIX_STROKECOLOR, PresetFileName, PresetName));

		LEDClockActivityConfig.VarMap.setKey("unlit_color",
				loadPrefsInt(c, 0, PREF_PREFIX_INACTIVECOLOR, PresetFileName, PresetName));

		LEDClockActivityConfig.VarMap.setKey("glass_color",
				loadPrefsInt(c, 0, PREF_PREFIX_GLASSCOLOR, PresetFileName, PresetName));

		LEDClockActivityConfig.VarMap.setKey("glass_type",
				loadPrefsInt(c, 0, PREF_PREFIX_GLASSTYPE, PresetFileName, PresetName));

		LEDClockActivityConfig.VarMap.setKey("skew",
				loadPrefsInt(c, 0, PREF_PREFIX_SKEW, PresetFileName, PresetName));

		LEDClockActivityConfig.VarMap.setKey("sec_scale",
				loadPrefsInt(c, 0, PREF_PREFIX_SECSCALE, PresetFileName, PresetName));

		LEDClockActivityConfig.VarMap.setKey("shadow_color",
				loadPrefsInt(c, 0, PREF_PREFIX_SHADOWCOLOR, PresetFileName, PresetName));

		LEDClockActivityConfig.VarMap.setKey("shadow_size",
				loadPrefsFloat(c, 0, PREF_PREFIX_SHADOWSIZE, PresetFileName, PresetName));

		LEDClockActivityConfig.VarMap.setKey("show_seconds",
				loadPrefsInt(c, 0, PREF_PREFIX_SHOWSECONDS, PresetFileName, PresetName));

		LEDClockActivityConfig.VarMap.setKey("flash_dots",
				loadPrefsInt(c, 0, PREF_PREFIX_FLASHDOT, PresetFileName, PresetName));

        LEDClockActivityConfig.VarMap.setKey("back_gradient",
                loadPrefsInt(c, 0, PREF_PREFIX_BACKGRADIENT, PresetFileName, PresetName));


		LEDClockActivityConfig.VarMap.setKey("time_format",
				loadPrefsInt(c, 0, PREF_PREFIX_TIMEFORMAT, PresetFileName, PresetName));

		LEDClockActivityConfig.VarMap.setKey("date_format",
				loadPrefsInt(c, 0, PREF_PREFIX_DATEFORMAT, PresetFileName, PresetName));

		LEDClockActivityConfig.VarMap.setKey("weekday_format",
				loadPrefsInt(c, 0, PREF_PREFIX_WEEKDAYFORMAT, PresetFileName, PresetName));

		LEDClockActivityConfig.VarMap.setKey("date_delimiter",
				loadPrefsInt(c, 0, PREF_PREFIX_DATEDELIMITER, PresetFileName, PresetName));

		LEDClockActivityConfig.VarMap.setKey("batt_padx",
				loadPrefsFloat(c, 0, PREF_PREFIX_BATTPADX, PresetFileName, PresetName));

		LEDClockActivityConfig.VarMap.setKey("batt_pady",
				loadPrefsFloat(c, 0, PREF_PREFIX_BATTPADY, PresetFileName, PresetName));

		LEDClockActivityConfig.VarMap.setKey("batt_scale",
				loadPrefsFloat(c, 0, PREF_PREFIX_BATTSCALE, PresetFileName, PresetName));

		LEDClockActivityConfig.VarMap.setKey("batt_format",
				loadPrefsInt(c, 0, PREF_PREFIX_BATTFORMAT, PresetFileName, PresetName));

		LEDClockActivityConfig.VarMap.setKey("time_padx",
				loadPrefsFloat(c, 0, PREF_PREFIX_TIMEPADX, PresetFileName, PresetName));

		LEDClockActivityConfig.VarMap.setKey("time_pady",
				loadPrefsFloat(c, 0, PREF_PREFIX_TIMEPADY, PresetFileName, PresetName));

		LEDClockActivityConfig.VarMap.setKey("time_scale",
				loadPrefsFloat(c, 0, PREF_PREFIX_TIMESCALE, PresetFileName, PresetName));

		LEDClockActivityConfig.VarMap.setKey("date_padx",
				loadPrefsFloat(c, 0, PREF_PREFIX_DATEPADX, PresetFileName, PresetName));

		LEDClockActivityConfig.VarMap.setKey("date_pady",
				loadPrefsFloat(c, 0, PREF_PREFIX_DATEPADY, PresetFileName, PresetName));

		LEDClockActivityConfig.VarMap.setKey("date_scale",
				loadPrefsFloat(c, 0, PREF_PREFIX_DATESCALE, PresetFileName, PresetName));

		LEDClockActivityConfig.VarMap.setKey("weekday_padx",
				loadPrefsFloat(c, 0, PREF_PREFIX_WEEKDAYPADX, PresetFileName, PresetName));

		LEDClockActivityConfig.VarMap.setKey("weekday_pady",
				loadPrefsFloat(c, 0, PREF_PREFIX_WEEKDAYPADY, PresetFileName, PresetName));

		LEDClockActivityConfig.VarMap.setKey("weekday_scale",
				loadPrefsFloat(c, 0, PREF_PREFIX_WEEKDAYSCALE, PresetFileName, PresetName));

		LEDClockActivityConfig.VarMap.setKey("font_name",
				loadPrefsString(c, 0, PREF_PREFIX_FONTNAME, PresetFileName, PresetName));

		LEDClockActivityConfig.VarMap.setKey("empty_symbol",
				loadPrefsString(c, 0, PREF_PREFIX_EMPTYSYMBOL, PresetFileName, PresetName));

		// Adding a setting means updating putPrefs, deletePrefs, the typed loader's defaults and
		// this list together; otherwise it is saved but never restored, or the reverse.
		LEDClockActivityConfig.VarMap.setKey("reflection",
				loadPrefsInt(c, 0, PREF_PREFIX_REFLECTION, PresetFileName, PresetName));




	}



	/**
	 * Resolves a float resource by id, following references because resolveRefs is true, and
	 * returns TypedValue.getFloat. That value is meaningful only when the resource is of float
	 * type.
	 */
	static public float getFloatValue(Context context, int ID) {

		TypedValue out = new TypedValue();
		context.getResources().getValue(ID, out, true);
		float floatResource = out.getFloat();

	return floatResource;
	}


}
