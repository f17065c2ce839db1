/*
 * Screen opened for a widget that titles itself with the upper-case app name and version, reads
 * the widget id from its launching intent and shows a banner ad. The config button opens
 * LEDClockActivityConfig for that widget id. The alarm button opens either the system set-alarm
 * screen or an app stored in that widget's settings. Both buttons close this screen once they have
 * launched something. The ad view follows the activity lifecycle: it is paused in onPause, looked
 * up and reloaded in onResume, and paused and destroyed in onDestroy.
 */
package pro.evroto.ledclockwidget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class LEDClockLauncher extends Activity
{
    /**
     * Tag passed to Utility.printLog for this activity's log messages.
     */
    static final String MODULE_ID = "Launcher LED";
    /**
     * Stays INVALID_APPWIDGET_ID unless the launching intent carries EXTRA_APPWIDGET_ID; it keys
     * the alarm-app settings lookup and is forwarded to the config screen.
     */
    int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    private Button buttonClose;
    private Button buttonConfig;
    private Button buttonAlarmSet;
		
    static String versionName;
    static String widgetName;
    /**
     * This screen's own ad view. onResume and onDestroy fetch it from the current layout again.
     */
    AdView adView; 
    
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState); 
        setContentView(R.layout.ledclock_widget_launcher);

        buttonClose = (Button)findViewById(R.id.butCloseLauncher);
        buttonClose.setOnClickListener(buttonCloseOnClickListener);
        
        buttonConfig = (Button)findViewById(R.id.butConfigLauncher);
        buttonConfig.setOnClickListener(buttonConfigOnClickListener);
        
        buttonAlarmSet = (Button)findViewById(R.id.butSetAlarmLauncher);
        buttonAlarmSet.setOnClickListener(buttonAlarmOnClickListener);
        
        TextView tvName = (TextView)findViewById(R.id.textNameLauncher);
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/" +
                getApplicationContext().getString(R.string.fonts_name2));
		tvName.setTypeface(tf);
		// The single-argument setTextSize takes scaled pixels, so this is 20sp.
		tvName.setTextSize(20);
       	// The version stays empty if the lookup throws, leaving only the name in the title.
       	String versionName="";
       	try {
       	versionName = getPackageManager().getPackageInfo(getPackageName(),0).versionName;
       	}catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
                                      	}
      widgetName = Utility.strToUpper(getApplicationContext().getString(R.string.app_name));      		
      tvName.setText(widgetName+" "+ versionName);
      
        // получаем id виджета
      Intent intent = getIntent();
      Bundle extras = intent.getExtras();
      // Without extras the id keeps its invalid default.
      if (extras != null) {
          mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                  AppWidgetManager.INVALID_APPWIDGET_ID);
      }
      
      // Adview
      if (adView==null) adView = (AdView) findViewById(R.id.adViewLauncher); 
	    // The field is null on first creation, so the view is looked up before the first ad
	    // request is sent.
	    adView.loadAd(new AdRequest.Builder().build());
      
    }
    
    @Override
    public void onPause() {
    // The ad is paused on every pause and destroyed with the screen. onResume looks the view up
    // again and requests a new ad.
    if (adView != null) adView.pause();
    Utility.printLog(MODULE_ID,"onPause called");
    super.onPause();
    }

    /** Called when returning to the activity */
    @Override
    public void onResume() {
    super.onResume();
    	Utility.printLog(MODULE_ID,"onResume called");
        // Taken from the current layout, the view that onPause paused.
        adView = (AdView) findViewById(R.id.adViewLauncher);
        if (adView != null) {
        Utility.printLog(MODULE_ID,"adView not NULL!!!!!"); 
	    adView.loadAd(new AdRequest.Builder().build());
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
    if (adView != null) adView.pause();
    // The view is taken from the layout again so destroy reaches the ad view in the current
    // layout.
    adView = (AdView) findViewById(R.id.adViewLauncher);
    adView.destroy();
    super.onDestroy();
    }
      
        
    private View.OnClickListener buttonCloseOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };
	
	private View.OnClickListener buttonConfigOnClickListener = new View.OnClickListener() {

		public void onClick(View v) {				
			// запускаем интерфейс изменения конфигурации
			Intent myIntent = new Intent(LEDClockLauncher.this, LEDClockActivityConfig.class);
			// Forwards the widget id so the config screen works on this widget.
			myIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
			// The data URI carries the current time, so this intent differs from earlier ones when
			// intents are compared by data. The long millisecond value is cast to int, which keeps
			// only its low 32 bits and can be negative.
			myIntent.setData(Uri.parse("ledclock" + (int)System.currentTimeMillis()));
			startActivity(myIntent);
            // The launcher closes once the config screen has been started.
            finish();
		} 	
	};
	
	private View.OnClickListener buttonAlarmOnClickListener = new View.OnClickListener() {

		public void onClick(View v) {							
			// Reads this widget's "alarm_app" value from the "settings" store, with an empty
			// default. "-1" selects the system alarm screen; any other value is used as a package
			// name.
			String packageName = Preferences.loadPrefsString(getApplicationContext(), mAppWidgetId, "alarm_app", "settings", "");
            if (packageName.equals("-1")) {
                Intent i = new Intent("android.intent.action.SET_ALARM");
                startActivity(i);
                finish();
            } else {
                String appName = Utility.packageNametoAppName(getApplicationContext(), packageName);
                // If the resolved name equals the unknown_app string, a toast reports the package
                // as not found and the screen stays open.
                if (appName.equals(getApplicationContext().getString(R.string.unknown_app)))
                    Toast.makeText(getApplicationContext(),
                            getApplicationContext().getResources().getString(R.string.application_string) + " " + packageName + " " +
                                    getApplicationContext().getResources().getString(R.string.application_not_found_string), Toast.LENGTH_LONG).show();
                else {
                    // Otherwise the package's launch intent is started and this screen closes.
                    Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
                    startActivity(LaunchIntent);
                    finish();
                }
            }
		} 	
	};
}
