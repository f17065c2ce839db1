/*
 * About screen showing the app name in upper case plus the installed version, drawn in a font
 * loaded from assets. It offers a what's-new dialog and a close button, each with its own listener
 * field. The tutorial button is hidden when the screen is created.
 */
package pro.evroto.ledclockwidget;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class LEDClockActivityMain extends Activity
{
    int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    private Button buttonClose;
    private Button buttonWhatsNew;
    private Button buttonTutorial;

    static String versionName;
    static String widgetName;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.ledclock_widget_main);
        TextView tvName = (TextView)findViewById(R.id.textName);
        // The font file name comes from the fonts_name2 string resource and is loaded from
        // assets/fonts/.
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/" +
                getApplicationContext().getString(R.string.fonts_name2));
        tvName.setTypeface(tf);
        buttonClose = (Button)findViewById(R.id.butClose);
        buttonClose.setOnClickListener(buttonCloseOnClickListener);
        buttonWhatsNew = (Button)findViewById(R.id.butWhatsNew);
        buttonWhatsNew.setOnClickListener(buttonWhatsNewOnClickListener);
        buttonTutorial = (Button)findViewById(R.id.butTutorialMain);
        buttonTutorial.setVisibility(View.GONE);

        // If the package lookup throws, the version stays empty, so the title shows only the name
        // followed by a space.
        String versionName="";
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(),0).versionName;
        }catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }
        // The name is uppercased through Utility.strToUpper and kept in the static widgetName
        // field before display.
        widgetName = Utility.strToUpper(getApplicationContext().getString(R.string.app_name));
        tvName.setText(widgetName+" "+ versionName);
    }

    private void showWhatsNew() {
        // Information dialog whose single neutral Ok button only dismisses it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.dlg_whatsnew_title))
                .setMessage(getResources().getString(R.string.dlg_whatsnew_prompt))
                .setIcon(android.R.drawable.ic_dialog_info)
                .setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void showTutorial() {
        // Opens an external video page with ACTION_VIEW; whichever app handles the URL displays
        // it.
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://www.youtube.com/watch?v=LbGRLjxrKVY")));
    }

    private View.OnClickListener buttonTutorialOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showTutorial();
        }
    };

    private View.OnClickListener buttonWhatsNewOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showWhatsNew();
        }
    };

    private View.OnClickListener buttonCloseOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Close ends this activity without starting anything else.
            finish();
        }
    };

}
