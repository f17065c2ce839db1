/*
 * Runs the configuration screen for a home-screen LED clock widget: it loads the widget's saved
 * settings or the "Default" preset, lets the user change them on four main pages and a flipper of
 * color pages, and on OK saves them and updates the widget. Settings live in three maps kept in
 * step by putAll copies: VarMap holds the committed values, VarMapTemp holds the working copy the
 * color pages edit, and the LEDClock's VarMapClock holds the values the preview is drawn from.
 * UpdateClock copies one of the first two into the clock and draws the current time and date into
 * ivPreview. On the layout page, a touch listener drags or pinches the time, date, weekday or
 * battery element by rewriting its pad and scale entries. Most state is static so that fragments,
 * timer callbacks and static helpers can reach it, and initWidgets must run after the first layout
 * pass before page changes may drive edit mode.
 */
package pro.evroto.ledclockwidget;

import android.app.AlertDialog;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class LEDClockActivityConfig extends FragmentActivity  {
    /**
     * Log tag passed to Utility.printLog by this activity's code.
     */
    static final String MODULE_ID = "Config LED";
    /**
     * These static listeners are called without null checks in updateParamChange and
     * updateLabeledImage, so each must be registered before those methods run.
     */
    public static paramChangedListener mParamChangedListener;

    /**
     * One slot per color preference index, padded with nulls in onCreate; updateColorParamChange
     * walks the list and skips null slots, so a page that has not registered is simply not
     * notified.
     */
    public static ArrayList<paramColorChangedListener> mParamColorChangedListenerList = new ArrayList<paramColorChangedListener>();

    public static optionsChangedListener mOptionsChangedListener;
    public static LblImageColorChangedListener mLblImageColorChangedListener;
    /**
     * Committed settings: edited by the main pages and by the drag and zoom gestures, filled by
     * loadPreferences, and copied into Preferences by updatePrefs when OK is pressed.
     */
    public static VarMapClass VarMap = new VarMapClass();
    /**
     * Working copy edited on the color pages; its values become committed only when the color OK
     * button copies the clock's map back into VarMap.
     */
    public static VarMapClass VarMapTemp = new VarMapClass();
    public interface paramChangedListener{
        void paramChanged();
    }

    public interface paramColorChangedListener{
        void paramColorChanged();
    }

    public interface optionsChangedListener{
        void optionsChanged();
    }

    public interface LblImageColorChangedListener{
        void lblImageColorChanged(int index, int color);
    }

    SectionsPagerAdapter mSectionsPagerAdapter;
    static SectionsPagerAdapterColor mSectionsPagerAdapterColor;

    public static ViewPagerCustom mViewPager;
    public static ViewPagerCustom mViewPagerColor;

    /**
     * Which preview element the layout gestures act on; EDITMODE_OFF makes the touch listener
     * return false so touches pass through.
     */
    static final int EDITMODE_OFF = 0;
    static final int EDITMODE_TIME = 1;
    static final int EDITMODE_DATE = 2;
    static final int EDITMODE_BATT = 3;
    static final int EDITMODE_WEEKDAY = 4;

    int mAppWidgetId = 0;
    /**
     * Gesture sub-mode kept in editModeZOOM_DRAG: one finger drags, and a second finger far enough
     * away switches to pinch zoom until a finger lifts.
     */
    static  final int MODE_DRAG =0;
    static final int MODE_ZOOM =1;
    /**
     * Set at the end of initWidgets; onPageSelected ignores page changes until then, because edit
     * mode needs views that initWidgets looks up.
     */
    public static boolean initDone = false;
    public static boolean colorPageShown = false;
    /**
     * Records that showColorPages stopped the 1-second timer, so hideColorPages knows to restart
     * it.
     */
    static boolean isTimerPaused =false;

    static int currentPageColor = 0;

    /**
     * True only between a restoring onCreate and the end of initWidgets, which clears it.
     */
    static boolean inRestoreMode = false;

    static int initialColorColorPage = 0;
    static float initialParamValueColorPage = 0;
    static int initialParamAuxValueColorPage = 0;


    static ImageView ivPreview;
    static Bitmap mPlaceHolderBitmap;


    Button configOkButton;
    Button configCancelButton;

    static Context MyContext;
    LinearLayout layoutLEDClock;
    static LinearLayout LEDClockView;
    static LEDClock LEDClockScreen;
    static Timer timerClock;
    static Typeface tf;

    Button btnSavePresetDialog;
    Button btnDeletePresetDialog;
    Button btnLoadPresetDialog;
    EditText etPresetName;

    AdView adView;

    static LinearLayout layoutPager;
    static LinearLayout layoutAdsContainer;
    static LinearLayout layoutPagerColor;
    static LinearLayout layoutConfigButtons;
    static ViewFlipper MyViewFlipper;
    static Animation animationFlipIn;
    static Animation animationFlipOut;

    Button btnColorPageOK;
    Button btnColorPageCancel;

    static boolean timerStarted = false;
    static boolean timerStartedMove = false;
    static boolean timerStartedZoom = false;
    static Timer timerClockMove;
    static Timer timerClockZoom;

    static boolean startMove = false;

    static int confInitialOrientation;

    /**
     * Uptime of the previous UpdateClock call made with flashing dots on; the next call measures
     * the blink interval from it.
     */
    static long timeMillis;
    static String dotSign = ":";
    static boolean dotShown = false;

    /**
     * With this true, startTimer returns at once.
     */
    final static boolean DISABLE_TIMER = true;

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Page positions and the edit mode go into the bundle for the restore branch of onCreate;
        // the working and current values are written to Preferences, and onCreate reads them back
        // with loadTempPrefs and loadTempCurrentPrefs.
        savedInstanceState.putInt("COLOR_PAGE_NUMBER", currentPageColor);
        savedInstanceState.putInt("PAGE_NUMBER", currentPage);
        savedInstanceState.putBoolean("COLOR_PAGE_SHOWN", colorPageShown);
        savedInstanceState.putInt("EDIT_MODE", editMode);
        Preferences.saveTempPrefs(MyContext);
        Preferences.saveTempCurrentPrefs(MyContext);

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before anything else, so backing out or any early finish reports a cancel to the
        // widget host.
        setResult(RESULT_CANCELED);
        // Window features have to be requested before setContentView, so both calls come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.ledclock_config);

        MyViewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
        // The restore path below redraws the preview before initWidgets runs.
        ivPreview = (ImageView) findViewById(R.id.ivRowPreview1);
        // The flag is static and can still be true from an earlier instance in the same process,
        // so it is reset before the pages can fire onPageSelected.
        initDone = false;

        // Appends PREF_INDEX_COUNT null slots to the static list so color pages can register their
        // listener by index.
        for(int i=0; i<Preferences.PREF_INDEX_COUNT; i++) mParamColorChangedListenerList.add(null);


        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // INVALID_APPWIDGET_ID is 0, the field's starting value, so this also catches a launch
        // with no extras; finish only schedules the close, so the rest of onCreate still runs.
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID)
            finish();

        layoutLEDClock = (LinearLayout) findViewById(R.id.layoutLEDCLockConfig);

        // Static context read by the static helpers; it has to be set before initLEDClock,
        // checkForDefaultPresets and loadPreferences, which all use it.
        MyContext = this;

        ViewTreeObserver vto1 = layoutLEDClock.getViewTreeObserver();
        if(vto1.isAlive()) {
            // initWidgets waits for the first global layout, when the views it looks up are laid
            // out; the listener removes itself first so it runs only once.
            vto1.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    layoutLEDClock.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    initWidgets();
                }
            });
        }
        // The preview renderer is created with width and height 0 before any settings are loaded;
        // UpdateClock copies the settings into its map on every draw.
        initLEDClock(0, 0);

        // A first launch re-imports the default presets if needed, then loads this widget's stored
        // settings or, for a new widget, the "Default" preset.
        if (savedInstanceState == null) {
            checkForDefaultPresets();
            if (Preferences.confExists(MyContext, mAppWidgetId)) {
                loadPreferences();
            } else {
                Preferences.loadPreset(MyContext, "Default", "presets_default");
            }

            // The working copy starts equal to the values just loaded.
            configValuesToTemp();
        }
        else {
            // On recreation the working and current values come back from what onSaveInstanceState
            // stored.
            Preferences.loadTempPrefs(MyContext);
            Preferences.loadTempCurrentPrefs(MyContext);
        }
        mSectionsPagerAdapterColor = new SectionsPagerAdapterColor(this, getSupportFragmentManager());


        mViewPagerColor = (ViewPagerCustom) findViewById(R.id.pagerColor);
        mViewPagerColor.setAdapter(mSectionsPagerAdapterColor);
        // Keeps up to three color pages on each side of the current one alive, so nearby swatches
        // keep their state while swiping.
        mViewPagerColor.setOffscreenPageLimit(3);
        mViewPagerColor.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                currentPageColor = i;
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        mSectionsPagerAdapter = new SectionsPagerAdapter(this, getSupportFragmentManager());


        mViewPager = (ViewPagerCustom) findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // With four main pages, a limit of 4 keeps every page alive once it has been created.
        mViewPager.setOffscreenPageLimit(4);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                currentPage = i;
                // A restore selects the page before the pages and the preview have views; the
                // restore path and initWidgets set up the edit mode then.
                if(!initDone) return;
                if(i==2) { // layout editing page
                    // With every element format at 0 there is nothing to drag, so the edit
                    // controls are hidden. Otherwise each startEditMode call redraws the preview
                    // and installs a new touch listener, and after the three calls editMode is
                    // EDITMODE_TIME.
                    if(nothingVisible()) ConfigPage3.showControls(false);
                    else {
                        ConfigPage3.showControls(true);
                        startEditMode(EDITMODE_TIME);
                        startEditMode(EDITMODE_DATE);
                        startEditMode(EDITMODE_TIME);
                    }
                }
                else {
                    // Leaving the layout page clears the highlight, resets the drag anchors and
                    // makes the preview ignore touches.
                    stopEditMode(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });


        // The flipper slides between the main view and the color pages with these animations, and
        // the intro animation plays once on creation.
        animationFlipIn = AnimationUtils.loadAnimation(this, R.anim.flipin);
        animationFlipOut = AnimationUtils.loadAnimation(this, R.anim.flipout);

        MyViewFlipper.setInAnimation(animationFlipIn);
        MyViewFlipper.setOutAnimation(animationFlipOut);

        Animation ani = AnimationUtils.loadAnimation(this, R.anim.intro);
        MyViewFlipper.startAnimation(ani);

        layoutAdsContainer = (LinearLayout) findViewById(R.id.layoutAdsContainer);
        if(adView == null) adView = (AdView) findViewById(R.id.adView);

        int colorPagePosition=0;
        if(savedInstanceState != null) {
            // inRestoreMode only changes the log text in initWidgets. showColorPages is given
            // false so the restored working copy is kept instead of being overwritten from VarMap.
            inRestoreMode = true;
            colorPagePosition = savedInstanceState.getInt("COLOR_PAGE_NUMBER");
            colorPageShown = savedInstanceState.getBoolean("COLOR_PAGE_SHOWN");
            currentPage = savedInstanceState.getInt("PAGE_NUMBER");
            // A nonzero saved edit mode is also kept in editModeRestore, which the touch listener
            // applies on the first touch and then clears.
            editModeRestore = savedInstanceState.getInt("EDIT_MODE");
            mViewPager.setCurrentItem(currentPage);
            if(colorPageShown) showColorPages(colorPagePosition, false);
            if(editModeRestore != EDITMODE_OFF) startEditMode(editModeRestore);
        }
        if(adView == null) adView = (AdView) findViewById(R.id.adView);
        // Each creation requests an ad, and onResume requests another after the view is found
        // again.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    public static void initLEDClock(int width, int height){
        // Replaces any earlier renderer in the static field, so drag anchors and the font must be
        // handed to the new one through UpdateClock.
        LEDClockScreen = new LEDClock(MyContext, width, height);
        LEDClockScreen.MODULE_ID = "LEDCLOCK CONFIG";

    }

    public static void showColorPages(int index, boolean copyConfToTemp) {
        // The 1-second timer is stopped while the color pages are shown, and isTimerPaused tells
        // hideColorPages to restart it.
        if(timerStarted){
            stopTimer();
            isTimerPaused = true;
        }

        colorPageShown = true;
        // Passing true resets VarMapTemp from VarMap, so the color pages start from the committed
        // values; the restore path passes false.
        if(copyConfToTemp) configValuesToTemp();
        viewFlipperShowColorPages();

        // Scrolls with animation to the page for the color preference index given.
        mViewPagerColor.setCurrentItem(index, true);    }


    public static void hideColorPages(boolean restoreInitialValues) {
        if(isTimerPaused)
        {
            startTimer();
            isTimerPaused = false;
        }
        colorPageShown = false;
        viewFlipperHideColorPages();

    }

    /**
     * The flipper holds two children, so next and previous both switch between them. The color
     * pages come first, so initWidgets' showPrevious leaves them for the main view.
     */
    public static  void viewFlipperShowColorPages(){
        // Each call switches to the other child of the two-child flipper.
        MyViewFlipper.showNext();
    }
    public static  void viewFlipperHideColorPages(){
        MyViewFlipper.showPrevious();
    }
    /**
     * Init UI when the activity is called up
     */
    private void initWidgets() {
        // Runs once from the global layout listener, after setContentView has laid out every view
        // it looks up.
        MyContext = this;

        // Delete alarm
        Utility.deleteAlarm(MyContext);

        configOkButton = (Button) findViewById(R.id.buttonOK);
        configOkButton.setOnClickListener(ButtonOnClickListener);
        configCancelButton = (Button) findViewById(R.id.buttonCancel);
        configCancelButton.setOnClickListener(ButtonOnClickListener);
        btnColorPageOK = (Button) findViewById(R.id.btnColorPageOK);
        btnColorPageCancel=(Button) findViewById(R.id.btnColorPageCancel);
        btnColorPageOK.setOnClickListener(ButtonOnClickListener);
        btnColorPageCancel.setOnClickListener(ButtonOnClickListener);
        layoutPager = (LinearLayout) findViewById(R.id.layoutPager);
        layoutPagerColor = (LinearLayout) findViewById(R.id.layoutPagerColor);
        layoutConfigButtons= (LinearLayout) findViewById(R.id.layoutConfigButtons);

        ivPreview = (ImageView) findViewById(R.id.ivRowPreview1);

        // The font file is read from assets/fonts/ under the name stored in font_name;
        // configValuesToClock later hands tf to the preview renderer.
        tf = Typeface.createFromAsset(MyContext.getAssets(), "fonts/" + VarMap.getKey("font_name"));

        // Pushes each committed color to the swatch listener, so mLblImageColorChangedListener
        // must already be registered by this point.
        updateLabeledImage(Preferences.PREF_INDEX_BACKCOLOR, (Integer) VarMap.getKey("back_color"));
        updateLabeledImage(Preferences.PREF_INDEX_CLOCKCOLOR, (Integer) VarMap.getKey("clock_color"));
        updateLabeledImage(Preferences.PREF_INDEX_GLASSCOLOR, (Integer) VarMap.getKey("glass_color"));
        updateLabeledImage(Preferences.PREF_INDEX_GLOWCOLOR, (Integer) VarMap.getKey("glow_color"));
        updateLabeledImage(Preferences.PREF_INDEX_INACTIVECOLOR, (Integer) VarMap.getKey("unlit_color"));
        updateLabeledImage(Preferences.PREF_INDEX_SHADOWCOLOR, (Integer) VarMap.getKey("shadow_color"));
        updateLabeledImage(Preferences.PREF_INDEX_STROKECOLOR, (Integer) VarMap.getKey("stroke_color"));

        // Both listeners are called without null checks, so the pages that register them must
        // exist when the first layout finishes.
        updateParamChange();
        resultCancel = true;

        // A per-second redraw is wanted only when seconds or flashing dots are shown, but
        // startTimer returns at once while DISABLE_TIMER is true.
        if(is1SecTimerRequired()) startTimer();
        LEDClockView = (LinearLayout) findViewById(R.id.LEDCLockView);

        viewFlipperHideColorPages();
        if(!inRestoreMode) UpdateClock( false, "OnCreate condition not inRestoreMode");
        else UpdateClock( false, "OnCreate condition in inRestoreMode");

        inRestoreMode = false;
        // The preview starts with no element highlighted; page 2's onPageSelected turns editing
        // on.
        LEDClockScreen.setEditMode(EDITMODE_OFF);

        initDone = true;
    }

    private static boolean is1SecTimerRequired() {
        // True when show_seconds or flash_dots is 1, because only those change the picture from
        // one second to the next.
        boolean retValue = false;
        if((Integer) VarMap.getKey("show_seconds") == 1 ||
                (Integer) VarMap.getKey("flash_dots") == 1)  retValue = true;
        return retValue;
    }

    public void removeWidget(int appWidgetId) {
        // Host id 1; deleting the id releases the widget that was allocated for this
        // configuration.
        AppWidgetHost appWidgetHost = new AppWidgetHost(getBaseContext(), 1);
        appWidgetHost.deleteAppWidgetId(appWidgetId);
    }

    /**
     * Stays true unless OK was pressed, so onDestroy knows whether to remove the widget.
     */
    boolean resultCancel = true;
    int initCounter = 0;
    int currentPage = 0;

    @Override
    protected void onDestroy() {
        int currentOrientation = getResources().getConfiguration().orientation;

        // Only when OK was not pressed and the orientation equals confInitialOrientation is a
        // cancel result set and the widget id released.
        if (resultCancel && currentOrientation == confInitialOrientation) {
            Utility.printLog(MODULE_ID, "onDestroy called ");
            Intent resultValue = new Intent();

            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
            setResult(RESULT_CANCELED, resultValue);
            removeWidget(mAppWidgetId);
            stopEditMode(true);
            finish();

        }
        // Every destroy stops the timer and leaves edit mode; stopEditMode(true) skips the redraw
        // because the views are going away.
        stopTimer();
        stopEditMode(true);
        // Check refresh rate
        Utility.checkRefreshRate(MyContext);

        if(adView != null) adView.pause();
        adView.destroy();

        super.onDestroy();
    }

    static int editModeRestore = 0;

    private View.OnClickListener ButtonOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.buttonOK:
                    Context context = LEDClockActivityConfig.this;

                    // Update widget
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    // Edit mode ends before the settings are copied and saved, which also resets
                    // the drag anchors.
                    stopEditMode(false);
                    // updatePrefs copies VarMap into Preferences.VarMapPrefs, which savePrefs then
                    // stores under this widget id.
                    savePrefs(context, mAppWidgetId);
                    LEDClockWidgetProvider.onWidgetCreated(mAppWidgetId);
                    LEDClockWidgetProvider.updateAppWidget(context, appWidgetManager, mAppWidgetId, 0, 0);

                    // Check refresh rate
                    Utility.checkRefreshRate(context);

                    // Make sure we pass back the original appWidgetId
                    Intent resultValue = new Intent();
                    // The widget host expects the widget id back with RESULT_OK to accept the new
                    // widget.
                    resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
                    setResult(RESULT_OK, resultValue);
                    // Keeps onDestroy from removing the widget that was just configured.
                    resultCancel = false;
                    stopTimer();
                    finish();
                    break;
                case R.id.buttonCancel:
                    resultCancel = true;
                    stopTimer();
                    stopEditMode(false);
                    context = LEDClockActivityConfig.this;

                    // Update widget
                    appWidgetManager = AppWidgetManager.getInstance(context);
                    // The widget is asked to redraw before closing; onDestroy then releases the
                    // id, since resultCancel is true.
                    LEDClockWidgetProvider.updateAppWidget(context, appWidgetManager, mAppWidgetId, 0, 0);
                    finish();

                    break;
                case R.id.btnColorPageOK:
                    // ColorChangedListener wrote the picked values into the clock's map, so
                    // copying that map back makes them committed; tf is taken from the clock as
                    // well.
                    configValuesFromClock();

                    updateLabeledImage(Preferences.PREF_INDEX_BACKCOLOR, (Integer) VarMap.getKey("back_color"));
                    updateLabeledImage(Preferences.PREF_INDEX_CLOCKCOLOR, (Integer) VarMap.getKey("clock_color"));
                    updateLabeledImage(Preferences.PREF_INDEX_GLASSCOLOR, (Integer) VarMap.getKey("glass_color"));
                    updateLabeledImage(Preferences.PREF_INDEX_GLOWCOLOR, (Integer) VarMap.getKey("glow_color"));
                    updateLabeledImage(Preferences.PREF_INDEX_INACTIVECOLOR, (Integer) VarMap.getKey("unlit_color"));
                    updateLabeledImage(Preferences.PREF_INDEX_SHADOWCOLOR, (Integer) VarMap.getKey("shadow_color"));
                    updateLabeledImage(Preferences.PREF_INDEX_STROKECOLOR, (Integer) VarMap.getKey("stroke_color"));

                    hideColorPages(false);

                    break;
                case R.id.btnColorPageCancel:
                    // The color pages and the param listener re-read their values, and the redraw
                    // from VarMap drops the preview of the colors that were not accepted.
                    updateColorParamChange();

                    hideColorPages(true);
                    UpdateClock(false, "case R.id.btnColorPageCancel:");

                    break;
                default:
                    break;
            }
        }
    };


    public static void UpdateClock(boolean TemporaryConfiguration, String whocalled)
    {
        String s="";
        char d1,d2,d3,d4,d5,d6;

        //HH:mm:ss
        String time_request ="HH";
        // time_format 2 gives 12-hour digits; 1 and any other value, including 0, fall back to
        // 24-hour.
        switch((Integer)VarMap.getKey("time_format"))
        {
            case 1:
                time_request ="HH"; break;
            case 2:
                time_request ="hh"; break;
        }
        String dot = dotSign;
        // The separator toggles only when more than 900 ms have passed since the previous call,
        // and calls closer together show the colon. Example: calls at uptime 1000 and 2000 differ
        // by 1000, so a shown colon turns into a space; a further call at 2300 differs by 300 and
        // shows the colon.
        if((Integer) VarMap.getKey("flash_dots") == 1) {
            long diff = SystemClock.uptimeMillis() - timeMillis;
            if (diff > 900) {
                if (dotShown) {
                    dot = " ";
                    dotShown = false;
                } else {
                    dot = dotSign;
                    dotShown = true;
                }
            }
            else
                dot = dotSign;
            timeMillis = SystemClock.uptimeMillis();
        }
        else
            dot = dotSign;


        String desired=time_request+":mm:ss";
        // The pattern always asks for seconds even when they are not shown; the renderer decides
        // what to draw.
        s = Utility.getCurrentTime(desired);

        // TemporaryConfiguration selects the working copy used by the color pages over the
        // committed map; only the committed path also hands the font to the clock.
        if(!TemporaryConfiguration) configValuesToClock();
        else tempConfigValuesToClock();

        // The time string needs its separators at indexes 2 and 5. Example: "09:05:30" gives
        // digits 0,9,0,5,3,0, which are rejoined around dot as "09:05:30" or "09 05 30".
        d1 = s.charAt(0);
        d2 = s.charAt(1);
        d3 = s.charAt(3);
        d4 = s.charAt(4);
        d5 = s.charAt(6);
        d6 = s.charAt(7);

        String dateCode="";
        // A date_format of 0, or any value above 4, leaves dateCode empty.
        switch((Integer) VarMap.getKey("date_format"))
        {
            case 0:
                break;
            case 1://dd/MM/yy
                dateCode = Utility.getCurrentTime("dd/MM/yy");
                break;

            case 2://MM/dd/yy
                dateCode = Utility.getCurrentTime("MM/dd/yy");
                break;
            case 3://dd/MM/yyyy
                dateCode = Utility.getCurrentTime("dd/MM/yyyy");
                break;

            case 4://MM/dd/yyyy
                dateCode = Utility.getCurrentTime("MM/dd/yyyy");
                break;
        }

        // The preview ImageView receives a new bitmap on every call, so each move, zoom or color
        // change costs a full redraw.
        ivPreview.setImageBitmap(LEDClockScreen.drawClockBitmap(""+ d1+d2+dot+d3+d4+dot+d5+d6, dateCode, MyContext));
        Utility.printLog(MODULE_ID, "UPDATE CLOCK CALLED by " + whocalled);
    }

    static void configValuesToTemp()
    {
        // Copies every committed entry into the working copy, overwriting entries with the same
        // key.
        VarMapTemp.Var.putAll(VarMap.Var);
    }

    static void tempConfigValuesToClock()
    {
        // Used for color-page previews, so the preview shows unsaved colors while VarMap stays
        // unchanged.
        LEDClockScreen.VarMapClock.Var.putAll(VarMapTemp.Var);
    }

    static void configValuesToClock()
    {
        LEDClockScreen.VarMapClock.Var.putAll(VarMap.Var);
        // The font travels with the committed settings only; tempConfigValuesToClock leaves the
        // clock's font as it is.
        LEDClockScreen.clockFont = tf;
    }

    static void configValuesFromClock()
    {
        // The reverse of configValuesToClock: whatever the clock's map holds, including color-page
        // edits, becomes committed.
        VarMap.Var.putAll(LEDClockScreen.VarMapClock.Var);
        tf = LEDClockScreen.clockFont;
    }

    static void updatePrefs()
    {
        // Copies the committed settings into the map that Preferences saves from.
        Preferences.VarMapPrefs.Var.putAll(VarMap.Var);
    }

    static void savePreset(final Context context, final String presetName)
    {
        updatePrefs();
        // A save with overwrite false returns false when it does not store; the user is then
        // asked, Yes saves again with overwrite true, and No leaves the preset as it was.
        if(!Preferences.savePreset(context, presetName, false))
        {

            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which){
                        case DialogInterface.BUTTON_POSITIVE:
                            Preferences.savePreset(MyContext, presetName, true);
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                                break;
                    }
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(MyContext.getString(R.string.preset_exists_warning)).setPositiveButton(MyContext.getString(R.string.yes_label), dialogClickListener)
                    .setNegativeButton(MyContext.getString(R.string.no_label), dialogClickListener).show();
        }
        else
        {
            Toast.makeText(MyContext, MyContext.getString(R.string.preset_saved), Toast.LENGTH_LONG).show();
        }

    }


    static void savePrefs(final Context context, int mAppWidgetId)
    {
        // The settings are copied into the Preferences map first, so the save writes the current
        // committed values.
        updatePrefs();
        Preferences.savePrefs(context, mAppWidgetId);
    }
    public static void startTimer()
    {
        // DISABLE_TIMER is a compile-time true, so this returns without scheduling anything and
        // timerStarted is never set here.
        if(DISABLE_TIMER) return;
    }

    public static void stopTimer()
    {
        // A cancelled Timer cannot be reused, so the timer start code builds a new Timer each
        // time.
        if (timerStarted == true) {
            timerClock.cancel();
            timerClock.purge();
        }
        timerStarted = false;
    }

    static public Handler UIHandler;

    static {
        // Bound to the main looper, so runnables posted from timer threads run on the main thread,
        // where views may be changed.
        UIHandler = new Handler(Looper.getMainLooper());
    }

    static public void runOnUI(Runnable runnable)
    {
        UIHandler.post(runnable);
    }

    /**
     * Each Runnable is posted by its timer method and runs on the main thread.
     */
    static Runnable Timer_Tick =  new Runnable() {
        public void run() {
            UpdateClock(true, "Runnable Timer_Tick ");
        }};

    static Runnable Timer_Tick_Move = new Runnable() {
        public void run() {
            // Reads the static joystick step at run time, so changing joyDx or joyDy changes the
            // speed of the next tick.
            moveElementWithJoystick(joyDx, joyDy);
        }};

    static Runnable Timer_Tick_Zoom = new Runnable() {
        public void run() {
            zoomElementWithJoystick(joyDeltaScale);
        }};

    static void TimerMethod()
    {
        // Called from LEDClockTimerTask on a timer thread; the redraw itself runs on the main
        // thread.
        runOnUI(Timer_Tick);
    }

    static int getVersion()
    {
        int v=0;
        try {
            // Returns 0 when the package lookup fails.
            v= MyContext.getPackageManager().getPackageInfo(MyContext.getPackageName(),0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {

        }
        return v;
    }

    private void loadPreferences() {
        // Reads each setting of this widget into VarMap, using the int, float or string loader
        // that matches the key's type.
        VarMap.setKey("back_color", Preferences.loadPrefsInt(this, mAppWidgetId, "back_color", "settings", ""));
        VarMap.setKey("clock_color", Preferences.loadPrefsInt(this, mAppWidgetId, "clock_color", "settings", ""));
        VarMap.setKey("glow_color", Preferences.loadPrefsInt(this, mAppWidgetId, "glow_color", "settings", ""));
        VarMap.setKey("glow_size", Preferences.loadPrefsFloat(this, mAppWidgetId, "glow_size", "settings", ""));

        VarMap.setKey("back_radius", Preferences.loadPrefsFloat(this, mAppWidgetId, "back_radius", "settings", ""));

        VarMap.setKey("stroke_width", Preferences.loadPrefsFloat(this, mAppWidgetId, "stroke_width", "settings", ""));
        VarMap.setKey("stroke_color", Preferences.loadPrefsInt(this, mAppWidgetId, "stroke_color", "settings", ""));
        VarMap.setKey("unlit_color", Preferences.loadPrefsInt(this, mAppWidgetId, "unlit_color", "settings", ""));

        VarMap.setKey("glass_color", Preferences.loadPrefsInt(this, mAppWidgetId, "glass_color", "settings", ""));
        VarMap.setKey("glass_type", Preferences.loadPrefsInt(this, mAppWidgetId, "glass_type", "settings", ""));

        VarMap.setKey("time_format", Preferences.loadPrefsInt(this, mAppWidgetId, "time_format", "settings", ""));
        VarMap.setKey("date_format", Preferences.loadPrefsInt(this, mAppWidgetId, "date_format", "settings", ""));
        VarMap.setKey("weekday_format", Preferences.loadPrefsInt(this, mAppWidgetId, "weekday_format", "settings", ""));
        VarMap.setKey("date_delimiter", Preferences.loadPrefsInt(this, mAppWidgetId, "date_delimiter", "settings", ""));
        VarMap.setKey("skew", Preferences.loadPrefsInt(this, mAppWidgetId, "skew", "settings", ""));
        VarMap.setKey("sec_scale", Preferences.loadPrefsInt(this, mAppWidgetId, "sec_scale", "settings", ""));

        VarMap.setKey("shadow_color", Preferences.loadPrefsInt(this, mAppWidgetId, "shadow_color", "settings", ""));
        VarMap.setKey("shadow_size", Preferences.loadPrefsFloat(this, mAppWidgetId, "shadow_size", "settings", ""));

        VarMap.setKey("show_seconds", Preferences.loadPrefsInt(this, mAppWidgetId, "show_seconds", "settings", ""));
        VarMap.setKey("flash_dots", Preferences.loadPrefsInt(this, mAppWidgetId, "flash_dots", "settings", ""));
        VarMap.setKey("back_gradient", Preferences.loadPrefsInt(this, mAppWidgetId, "back_gradient", "settings", ""));

        VarMap.setKey("time_padx", Preferences.loadPrefsFloat(this, mAppWidgetId, "time_padx", "settings", ""));
        VarMap.setKey("time_pady", Preferences.loadPrefsFloat(this, mAppWidgetId, "time_pady", "settings", ""));
        VarMap.setKey("time_scale", Preferences.loadPrefsFloat(this, mAppWidgetId, "time_scale", "settings", ""));

        VarMap.setKey("date_padx", Preferences.loadPrefsFloat(this, mAppWidgetId, "date_padx", "settings", ""));
        VarMap.setKey("date_pady", Preferences.loadPrefsFloat(this, mAppWidgetId, "date_pady", "settings", ""));
        VarMap.setKey("date_scale", Preferences.loadPrefsFloat(this, mAppWidgetId, "date_scale", "settings", ""));

        VarMap.setKey("weekday_padx", Preferences.loadPrefsFloat(this, mAppWidgetId, "weekday_padx", "settings", ""));
        VarMap.setKey("weekday_pady", Preferences.loadPrefsFloat(this, mAppWidgetId, "weekday_pady", "settings", ""));
        VarMap.setKey("weekday_scale", Preferences.loadPrefsFloat(this, mAppWidgetId, "weekday_scale", "settings", ""));

        VarMap.setKey("batt_padx", Preferences.loadPrefsFloat(this, mAppWidgetId, "batt_padx", "settings", ""));
        VarMap.setKey("batt_pady", Preferences.loadPrefsFloat(this, mAppWidgetId, "batt_pady", "settings", ""));
        VarMap.setKey("batt_scale", Preferences.loadPrefsFloat(this, mAppWidgetId, "batt_scale", "settings", ""));

        VarMap.setKey("batt_format", Preferences.loadPrefsInt(this, mAppWidgetId, "batt_format", "settings", ""));
        VarMap.setKey("font_name", Preferences.loadPrefsString(this, mAppWidgetId, "font_name", "settings", ""));
        VarMap.setKey("empty_symbol", Preferences.loadPrefsString(this, mAppWidgetId, "empty_symbol", "settings", ""));
        VarMap.setKey("reflection", Preferences.loadPrefsInt(this, mAppWidgetId, "reflection", "settings", ""));
        VarMap.setKey("alarm_app", Preferences.loadPrefsString(this, mAppWidgetId, "alarm_app", "settings", ""));

        // The font is built here as well, so the typeface matches the font_name just loaded;
        // MyContext must already be set.
        tf = Typeface.createFromAsset(MyContext.getAssets(), "fonts/" + VarMap.getKey("font_name"));
    }

    private void checkForDefaultPresets() {

        // The bundled presets are imported again when the recorded presets file version differs
        // from the app's versionCode. The new version is then recorded, so this happens once per
        // app version.
        int fileVersion = Preferences.getPresetsFileVersion();
        int appVersion = getVersion();
        if(appVersion != fileVersion)
        {
            Preferences.importDefaultPresets(MyContext);
            Preferences.saveDefaultPresets(MyContext);
            Preferences.setPresetsFileVersion(MyContext, appVersion);
        }
    }

    static void updateDefaultPresets() {

        // The same steps as checkForDefaultPresets without the version test, so the default
        // presets are always imported again.
        Preferences.getPresetsFileVersion();
        int appVersion = getVersion();
        Preferences.importDefaultPresets(MyContext);
        Preferences.saveDefaultPresets(MyContext);
        Preferences.setPresetsFileVersion(MyContext, appVersion);
    }


    static float initialTimePadX =0, initialTimePadY=0, initialTimeScaleDelta=1.0f;
    static float initialDatePadX=0, initialDatePadY=0, initialDateScaleDelta=1.0f;
    static float initialWeekdayPadX=0, initialWeekdayPadY=0, initialWeekdayScaleDelta=1.0f;
    static float initialBattPadX=0, initialBattPadY=0, initialBattScaleDelta=1.0f;

    /**
     * Finger position, in bitmap coordinates, where the current drag started.
     */
    static float touchX=0, touchY=0;
    /**
     * Pad values of each element when the drag started; moveElement adds the total finger offset
     * to these.
     */
    static float deltaXTime=0, deltaYTime=0;
    static float deltaXDate=0, deltaYDate=0;
    static float deltaXWeekday=0, deltaYWeekday=0;
    static float deltaXBatt=0, deltaYBatt=0;
    /**
     * Scale of each element when the pinch started; the pinch ratio multiplies these.
     */
    static float scaleDeltaTime=1, scaleDeltaDate=1, scaleDeltaWeekday=1, scaleDeltaBatt=1;
    /**
     * Finger spacing at the moment the second finger went down, the denominator of the pinch
     * ratio.
     */
    static float scaleOldDist;
    static int editModeZOOM_DRAG = MODE_DRAG;


    public static void moveElement(int dx, int dy)
    {

        // Sets absolute values, not increments: the new pad is the anchor plus the total offset
        // since the drag started. Example: time_padx 10 at ACTION_DOWN and a finger 25 bitmap
        // pixels to the right give time_padx 35 on every MOVE at that point. With EDITMODE_OFF
        // nothing changes, and the preview is only redrawn.
        switch(editMode)
        {
            case EDITMODE_TIME:
                VarMap.setKey("time_padx", deltaXTime + dx);
                VarMap.setKey("time_pady", deltaYTime + dy);
                break;

            case EDITMODE_DATE:
                VarMap.setKey("date_padx", deltaXDate + dx);
                VarMap.setKey("date_pady", deltaYDate + dy);

                break;

            case EDITMODE_BATT:
                VarMap.setKey("batt_padx", deltaXBatt + dx);
                VarMap.setKey("batt_pady", deltaYBatt + dy);
                break;

            case EDITMODE_WEEKDAY:
                VarMap.setKey("weekday_padx" , deltaXWeekday + dx);
                VarMap.setKey("weekday_pady" , deltaYWeekday + dy);
                break;
        }

        UpdateClock(false, "moveElement");
    }

    /**
     * Step sizes read on each joystick tick by Timer_Tick_Move and Timer_Tick_Zoom.
     */
    static int joyDx = 0, joyDy=0, joyDeltaScale = 0;
    public static void moveElementWithJoystick(int dx, int dy)
    {

        // Adds to the current value on each 100 ms tick, so joyDx 2 moves the element 20 bitmap
        // pixels a second. The map values are cast to float, so the pad keys must hold floats.
        switch(editMode)
        {
            case EDITMODE_TIME:
                VarMap.setKey("time_padx", (float)VarMap.getKey("time_padx") + dx);
                VarMap.setKey("time_pady", (float)VarMap.getKey("time_pady") + dy);
                break;

            case EDITMODE_DATE:
                VarMap.setKey("date_padx", (float)VarMap.getKey("date_padx") + dx);
                VarMap.setKey("date_pady", (float)VarMap.getKey("date_pady") + dy);

                break;

            case EDITMODE_BATT:
                VarMap.setKey("batt_padx", (float)VarMap.getKey("batt_padx") + dx);
                VarMap.setKey("batt_pady", (float)VarMap.getKey("batt_pady") + dy);
                break;

            case EDITMODE_WEEKDAY:
                VarMap.setKey("weekday_padx", (float)VarMap.getKey("weekday_padx") + dx);
                VarMap.setKey("weekday_pady" , (float)VarMap.getKey("weekday_pady") + dy);
                break;
        }

        UpdateClock(false, "moveElemetJoystick");
    }

    public static void zoomElementWithJoystick(int deltaScale)
    {
        switch(editMode)
        {
            case EDITMODE_TIME:
                // Each tick adds deltaScale/120 to the scale; joyDeltaScale 12 adds 0.1 per tick,
                // or 1.0 a second at the 100 ms period.
                VarMap.setKey("time_scale",((float)VarMap.getKey("time_scale") + deltaScale/120f));
                break;

            case EDITMODE_DATE:
                VarMap.setKey("date_scale", ((float)VarMap.getKey("date_scale") + deltaScale/120f));
                break;

            case EDITMODE_BATT:
                VarMap.setKey("batt_scale" , ((float)VarMap.getKey("batt_scale") + deltaScale/120f));
                break;

            case EDITMODE_WEEKDAY:
                VarMap.setKey("weekday_scale" , ((float)VarMap.getKey("weekday_scale") + deltaScale/120f));
                break;
        }

        UpdateClock(false, "zoomElementWithJoystick");
    }


    private static void TimerMethodMove() {
        // Runs on the move timer's thread and hands the work to the main thread.
        runOnUI(Timer_Tick_Move);
    }

    private static void TimerMethodZoom() {
        runOnUI(Timer_Tick_Zoom);
    }

    static int editMode = EDITMODE_OFF;


    static boolean touchCoordsGot = false;

    public static void startTimerMove()
    {
        // The flag keeps repeated calls from starting a second timer. A delay of 0 runs the first
        // tick at once, then one tick every 100 ms.
        if(timerStartedMove==false) {
            timerClockMove = new Timer();
            timerClockMove.schedule(new TimerTask() {

                @Override
                public void run() {
                    TimerMethodMove();
                }

            }, 0, 100);
            timerStartedMove = true;
        }
    }

    public static void stopTimerMove ()
    {
        // Cancels only a running timer; the flag is reset either way, so a later start builds a
        // new Timer.
        if(timerStartedMove==true) {
            timerClockMove.cancel();
            timerClockMove.purge();
        }
        timerStartedMove = false;
    }

    public static void startTimerZoom()
    {
        // Works like startTimerMove, but for the zoom tick.
        if(timerStartedZoom==false) {
            timerClockZoom = new Timer();
            timerClockZoom.schedule(new TimerTask() {

                @Override
                public void run() {
                    TimerMethodZoom();
                }

            }, 0, 100);
            timerStartedZoom = true;
        }
    }

    public static void stopTimerZoom ()
    {
        if(timerStartedZoom==true) {
            timerClockZoom.cancel();
            timerClockZoom.purge();
        }
        timerStartedZoom = false;
    }
    public void startEditMode(int param)
    {
        // Stopping the timer keeps any timer redraw from running between the gesture redraws.
        stopTimer();
        Utility.printLog(MODULE_ID, "Editmode start called. Parameter:" + String.valueOf(param));
        startMove = false;
        // The renderer learns the highlighted element before the redraw, so the preview shows the
        // selection at once.
        LEDClockScreen.setEditMode(param);

        UpdateClock(false, "StartEditMode");
        editMode = param;
        touchCoordsGot = false;
        // The touch listener below replaces any earlier one on the preview container, so repeated
        // calls leave only one active.
        LEDClockView = (LinearLayout) findViewById(R.id.LEDCLockView);

        LEDClockView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // A restored edit mode takes effect on the first touch after recreation and is
                // then cleared.
                if(editModeRestore != EDITMODE_OFF) {
                    editMode = editModeRestore;
                    editModeRestore = 0;
                }
                if(editMode == EDITMODE_OFF) return(false); //is not in edit mode, can not drag.

                // map the touch point into bitmap coordinates of the preview
                Matrix inverse = new Matrix();
                // Inverting the ImageView's image matrix undoes its fit scaling, so x and y, and
                // every pad derived from them, are in bitmap pixels rather than view pixels.
                ivPreview.getImageMatrix().invert(inverse);
                float[] touchPoint = { event.getX(), event.getY() };
                inverse.mapPoints(touchPoint);
                float x = touchPoint[0];
                float y = touchPoint[1];

                // ACTION_MASK strips the pointer index bits, so POINTER_DOWN and POINTER_UP match
                // for any finger.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        if(editMode == EDITMODE_OFF) return(false); //is not in edit mode, can not drag.

                        LEDClockScreen.touchCursorX = x;
                        LEDClockScreen.touchCursorY = y;

                        // The hit tests run in this order and later matches win, so where elements
                        // overlap weekday beats battery, battery beats date, and date beats time.
                        // A touch on no element keeps the previous editMode.
                        if(LEDClockScreen.isInBoundsTime(x, y))
                            editMode = EDITMODE_TIME;
                        if(LEDClockScreen.isInBoundsDate(x, y))
                            editMode = EDITMODE_DATE;
                        if(LEDClockScreen.isInBoundsBatt(x, y))
                            editMode = EDITMODE_BATT;
                        if(LEDClockScreen.isInBoundsWeekday(x, y))
                            editMode = EDITMODE_WEEKDAY;

                        // The renderer gets the chosen element before the redraw, so the highlight
                        // moves to it at once.
                        LEDClockScreen.setEditMode(editMode);

                        UpdateClock(false, "ACTION_DOWN");

                        // The anchors come from the clock's map, which UpdateClock has just filled
                        // from VarMap. A DOWN outside the selected element returns false, and the
                        // view then receives no further events of that gesture.
                        switch(editMode) {
                            case EDITMODE_TIME:
                                if(!LEDClockScreen.isInBoundsTime(x, y)) return false;
                                deltaXTime = (float)LEDClockScreen.VarMapClock.getKey("time_padx");
                                deltaYTime = (float)LEDClockScreen.VarMapClock.getKey("time_pady");
                                scaleDeltaTime = (float)LEDClockScreen.VarMapClock.getKey("time_scale");
                                break;
                            case EDITMODE_DATE:
                                if(!LEDClockScreen.isInBoundsDate(x, y)) return false;
                                deltaXDate = (float)LEDClockScreen.VarMapClock.getKey("date_padx");
                                deltaYDate = (float)LEDClockScreen.VarMapClock.getKey("date_pady");
                                scaleDeltaDate = (float)LEDClockScreen.VarMapClock.getKey("date_scale");
                                break;
                            case EDITMODE_BATT:
                                if(!LEDClockScreen.isInBoundsBatt(x, y)) return false;
                                deltaXBatt = (float)LEDClockScreen.VarMapClock.getKey("batt_padx");
                                deltaYBatt = (float)LEDClockScreen.VarMapClock.getKey("batt_pady");
                                scaleDeltaBatt = (float)LEDClockScreen.VarMapClock.getKey("batt_scale");
                                break;
                            case EDITMODE_WEEKDAY:
                                if(!LEDClockScreen.isInBoundsWeekday(x, y)) return false;
                                deltaXWeekday = (float)LEDClockScreen.VarMapClock.getKey("weekday_padx");
                                deltaYWeekday = (float)LEDClockScreen.VarMapClock.getKey("weekday_pady");
                                scaleDeltaWeekday = (float)LEDClockScreen.VarMapClock.getKey("weekday_scale");
                                break;
                        }
                        if(editMode != EDITMODE_OFF)
                        {
                            startMove = true;
                            // The anchor is taken only once per drag; ACTION_UP and POINTER_UP
                            // clear touchCoordsGot so the next drag takes a new one.
                            if(!touchCoordsGot) {
                                touchX = x;
                                touchY = y;
                                touchCoordsGot = true;
                            }
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        // The final pads become the anchors for the next drag, so moving again
                        // continues from where the element was left.
                        touchCoordsGot = false;
                        switch(editMode)
                        {
                            case EDITMODE_TIME:
                                deltaXTime = (float)VarMap.getKey("time_padx");
                                deltaYTime = (float)VarMap.getKey("time_pady");
                                break;

                            case EDITMODE_DATE:
                                deltaXDate = (float)VarMap.getKey("date_padx");
                                deltaYDate = (float)VarMap.getKey("date_pady");
                                break;

                            case EDITMODE_BATT:
                                deltaXBatt = (float)VarMap.getKey("batt_padx");
                                deltaYBatt = (float)VarMap.getKey("batt_pady");
                                break;

                            case EDITMODE_WEEKDAY:
                                deltaXWeekday = (float)VarMap.getKey("weekday_padx");
                                deltaYWeekday = (float)VarMap.getKey("weekday_pady");
                                break;
                        }
                        startMove = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Drag moves need a DOWN that hit the selected element; otherwise
                        // startMove is false and the event is not consumed.
                        if (editModeZOOM_DRAG == MODE_DRAG) {
                            if(!startMove) return false;
                            if(!touchCoordsGot) {
                                touchX = x;
                                touchY = y;
                                touchCoordsGot = true;
                            }
                            {
                                // Offsets are cut to whole pixels toward zero, so a move of 3.7
                                // pixels counts as 3.
                                int dx = (int)(x-touchX);
                                int dy = (int)(y-touchY);
                                moveElement(dx, dy);
                            }
                        } else if (editModeZOOM_DRAG == MODE_ZOOM) {

                            // The pinch applies only while the spacing is above 0.5. The ratio to
                            // the spacing at POINTER_DOWN scales the stored base: a spacing of 100
                            // at the second finger and 150 now gives 1.5, so a base time_scale of
                            // 1.2 becomes 1.8.
                            float newDist = Utility.spacing(event);
                            if (20 * newDist > 10f) {
                                float scale = newDist / scaleOldDist;
                                switch(editMode) {
                                    case EDITMODE_TIME:
                                        VarMap.setKey("time_scale", scaleDeltaTime * scale);
                                        break;

                                    case EDITMODE_DATE:
                                        VarMap.setKey("date_scale", scaleDeltaDate * scale);
                                        break;

                                    case EDITMODE_BATT:
                                        VarMap.setKey("batt_scale", scaleDeltaBatt * scale);
                                        break;

                                    case EDITMODE_WEEKDAY:
                                        VarMap.setKey("weekday_scale", scaleDeltaWeekday * scale);
                                        break;

                                }

                                UpdateClock(false, "onTouchListener");
                            }
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        if (editMode == EDITMODE_OFF) break;
                        // A spacing above 0.5 switches to zoom; otherwise the gesture stays a
                        // drag.
                        scaleOldDist = Utility.spacing(event);
                        if (scaleOldDist * 20 > 10f) {
                            editModeZOOM_DRAG = MODE_ZOOM;
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        // Back to drag. The next drag MOVE takes a new anchor from the current
                        // position, and the current scale becomes the base for the next pinch.
                        editModeZOOM_DRAG = MODE_DRAG;

                        touchCoordsGot = false;
                        switch(editMode)
                        {
                            case EDITMODE_TIME:
                                scaleDeltaTime = (float)VarMap.getKey("time_scale");
                                deltaXTime = (float)VarMap.getKey("time_padx");
                                deltaYTime = (float)VarMap.getKey("time_pady");
                                break;

                            case EDITMODE_DATE:
                                scaleDeltaDate = (float)VarMap.getKey("date_scale");
                                deltaXDate = (float)VarMap.getKey("date_padx");
                                deltaYDate = (float)VarMap.getKey("date_pady");
                                break;

                            case EDITMODE_BATT:
                                scaleDeltaBatt = (float)VarMap.getKey("batt_scale");
                                deltaXBatt = (float)VarMap.getKey("batt_padx");
                                deltaYBatt = (float)VarMap.getKey("batt_pady");
                                break;

                            case EDITMODE_WEEKDAY:
                                scaleDeltaWeekday = (float)VarMap.getKey("weekday_scale");
                                deltaXWeekday = (float)VarMap.getKey("weekday_padx");
                                deltaYWeekday = (float)VarMap.getKey("weekday_pady");
                                break;
                        }
                        break;
                }

                // Consumes the event, so later events of the gesture keep arriving at this
                // listener.
                return true;
            }
        });

    }

    static public void stopEditMode(boolean fromOnDestroy)
    {
        // Clears every drag anchor and returns to drag mode. LEDClockView has to be set already,
        // by initWidgets or startEditMode, before this runs.
        deltaXTime = 0;
        deltaYTime = 0;
        deltaXDate = 0;
        deltaYDate = 0;
        deltaXWeekday = 0;
        deltaYWeekday = 0;
        deltaXBatt = 0;
        deltaYBatt = 0;
        editModeZOOM_DRAG = MODE_DRAG;
        LEDClockScreen.setEditMode(EDITMODE_OFF);
        // fromOnDestroy skips the redraw because the activity is ending.
        if(!fromOnDestroy) UpdateClock( false, "Stopeditmode");
        if(is1SecTimerRequired()) startTimer();

        // A listener that returns false replaces the editing one, so touches on the preview are no
        // longer consumed.
        LEDClockView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return(false);
            }
        });
    }


    static public void updateLabeledImage(int index, int color)
    {
        // Forwards the color for one preference index to the registered swatch listener.
        mLblImageColorChangedListener.lblImageColorChanged(index, color);
    }

    static public void updateParamChange()
    {
        // Tells the parameter page and the options page to re-read the settings; neither listener
        // may be null.
        mParamChangedListener.paramChanged();
        mOptionsChangedListener.optionsChanged();
    }
    static public void updateColorParamChange()
    {
        mParamChangedListener.paramChanged();
        // Notifies only the color pages that have registered in their slot, with null slots
        // skipped.
        for(int i=0; i<mParamColorChangedListenerList.size(); i++)
        {
            if(mParamColorChangedListenerList.get(i) != null) {
                 mParamColorChangedListenerList.get(i).paramColorChanged();
            }
        }
    }

    /**
     * Supplies the four main settings pages; FragmentStatePagerAdapter may destroy them and call
     * getItem again to rebuild them.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {
        Context c;
        public SectionsPagerAdapter(Context context, FragmentManager fm) {
            super(fm);
            c = context;
        }

        @Override
        public Fragment getItem(int i) {
            Fragment f = null;
            if(i == 0) f = new ConfigPage1(this.c);
            if(i == 1) f = new ConfigPage2(this.c);
            if(i == 2) {
                f = new ConfigPage3(this.c);
                // The layout-editing page is created in the hidden state; its controls are shown
                // by onPageSelected.
                f.onHiddenChanged(true);
            }
            if(i == 3) f = new ConfigPage4(this.c);

            // Returns null for an index outside 0 to 3; getCount keeps the pager from asking for
            // one.
            return f;
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are upper-cased with the default locale, and any other position gets null.
            Locale l = Locale.getDefault();
            switch (position) {
                case 0:
                    return getString(R.string.title_section1).toUpperCase(l);
                case 1:
                    return getString(R.string.title_section2).toUpperCase(l);
                case 2:
                    return getString(R.string.title_section3).toUpperCase(l);
                case 3:
                    return getString(R.string.title_section4).toUpperCase(l);
            }
            return null;
        }
    }

    /**
     * Builds one ConfigPageColor per color preference index, with starting values read from
     * VarMapTemp, so rebuilt pages show the edits in progress.
     */
    public class SectionsPagerAdapterColor extends FragmentStatePagerAdapter {
        Context c;
        public SectionsPagerAdapterColor(Context context, FragmentManager fm) {
            super(fm);
            c = context;
        }

        @Override
        public Fragment getItem(int i) {

            int colorInt = 0xFFFF00FF;
            boolean isOptionalParamVisible=false;
            boolean isGlassTypePageShown=false;
            int glassTypeValue=0;
            // Pages without a slider keep a maximum of 1, an empty title and a value of 0.
            float maxParamValue = 1f;
            String title = "";
            float defaultParamValue = 0f;

            // Only the back, glow, stroke and shadow pages show the slider, with maximums of 30,
            // 30, 10 and 10; only the glass page shows the glass type selector.
            switch(i)
            {
                case Preferences.PREF_INDEX_BACKCOLOR:
                    colorInt = (int) VarMapTemp.getKey("back_color");
                    isOptionalParamVisible = true;
                    maxParamValue = 30;
                    title = getString(R.string.background_radius_label);
                    defaultParamValue = (float)VarMapTemp.getKey("back_radius");
                    break;
                case Preferences.PREF_INDEX_CLOCKCOLOR:
                    colorInt = (int) VarMapTemp.getKey("clock_color");
                    break;
                case Preferences.PREF_INDEX_GLOWCOLOR:
                    colorInt = (int) VarMapTemp.getKey("glow_color");
                    isOptionalParamVisible = true;
                    maxParamValue = 30;
                    title = getString(R.string.glow_size_label);
                    defaultParamValue = (float)VarMapTemp.getKey("glow_size");
                    break;
                case Preferences.PREF_INDEX_STROKECOLOR:
                    isOptionalParamVisible = true;
                    maxParamValue = 10;
                    title = getString(R.string.stroke_width_label);
                    colorInt  = (int) VarMapTemp.getKey("stroke_color");
                    defaultParamValue = (float) VarMapTemp.getKey("stroke_width");
                    break;
                case Preferences.PREF_INDEX_INACTIVECOLOR:
                    colorInt = (int) VarMapTemp.getKey("unlit_color");
                    break;
                case Preferences.PREF_INDEX_GLASSCOLOR:
                    isGlassTypePageShown =true;
                    colorInt = (int) VarMapTemp.getKey("glass_color");
                    glassTypeValue = (int) VarMapTemp.getKey("glass_type");
                    break;
                case Preferences.PREF_INDEX_SHADOWCOLOR:
                    colorInt = (int) VarMapTemp.getKey("shadow_color");
                    isOptionalParamVisible = true;
                    maxParamValue = 10;
                    title = getString(R.string.shadow_size_label);
                    defaultParamValue = (float)VarMapTemp.getKey("shadow_size");
                    break;
            }
            // Every page gets the same ColorChangedListener, and its index tells the listener
            // which keys to write.
            Fragment f = new ConfigPageColor(this.c, ColorChangedListener, i, colorInt, isOptionalParamVisible, maxParamValue, title, defaultParamValue, isGlassTypePageShown, glassTypeValue);

            return f;
        }

        @Override
        public int getCount() {
            // One color page per preference index, matching the slots in
            // mParamColorChangedListenerList.
            return Preferences.PREF_INDEX_COUNT;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Locale l = Locale.getDefault();
            switch (position) {
                case Preferences.PREF_INDEX_BACKCOLOR:
                    return getString(R.string.background_setup_label).toUpperCase(l);
                case Preferences.PREF_INDEX_CLOCKCOLOR:
                    return getString(R.string.digits_setup_label).toUpperCase(l);
                case Preferences.PREF_INDEX_GLOWCOLOR:
                    return getString(R.string.glow_setup_label).toUpperCase(l);
                case Preferences.PREF_INDEX_STROKECOLOR:
                    return getString(R.string.stroke_setup_label).toUpperCase(l);
                case Preferences.PREF_INDEX_INACTIVECOLOR:
                    return getString(R.string.inactive_segments_setup_label).toUpperCase(l);
                case Preferences.PREF_INDEX_GLASSCOLOR:
                    return getString(R.string.glass_setup_label).toUpperCase(l);
                case Preferences.PREF_INDEX_SHADOWCOLOR:
                    return getString(R.string.shadow_setup_label).toUpperCase(l);
            }
            return null;
        }
    }

    ConfigPageColor.OnColorChangedListener ColorChangedListener = new ConfigPageColor.OnColorChangedListener() {

        @Override
        public void colorChanged(int ColorTag, int colorInt, float optionalParam, int glassType) {
            // Each pick goes to the working copy, so rebuilt pages keep it, and to the clock's
            // map, so the preview shows it; an unknown tag writes nothing but still redraws.
            switch(ColorTag)
            {
                case Preferences.PREF_INDEX_BACKCOLOR:
                    VarMapTemp.setKey("back_color", colorInt);
                    VarMapTemp.setKey("back_radius", optionalParam);
                    LEDClockScreen.VarMapClock.setKey("back_color", colorInt);
                    LEDClockScreen.VarMapClock.setKey("back_radius", optionalParam);
                    break;
                case Preferences.PREF_INDEX_CLOCKCOLOR:
                    VarMapTemp.setKey("clock_color", colorInt);
                    LEDClockScreen.VarMapClock.setKey("clock_color", colorInt);
                    break;
                case Preferences.PREF_INDEX_GLOWCOLOR:
                    VarMapTemp.setKey("glow_color", colorInt);
                    VarMapTemp.setKey("glow_size", optionalParam);
                    LEDClockScreen.VarMapClock.setKey("glow_color", colorInt);
                    LEDClockScreen.VarMapClock.setKey("glow_size", optionalParam);
                    break;
                case Preferences.PREF_INDEX_STROKECOLOR:
                    VarMapTemp.setKey("stroke_color", colorInt);
                    VarMapTemp.setKey("stroke_width", optionalParam);
                    LEDClockScreen.VarMapClock.setKey("stroke_color", colorInt);
                    LEDClockScreen.VarMapClock.setKey("stroke_width", optionalParam);
                    break;
                case Preferences.PREF_INDEX_INACTIVECOLOR:
                    VarMapTemp.setKey("unlit_color", colorInt);
                    LEDClockScreen.VarMapClock.setKey("unlit_color", colorInt);
                    break;
                case Preferences.PREF_INDEX_GLASSCOLOR:
                    VarMapTemp.setKey("glass_color", colorInt);
                    VarMapTemp.setKey("glass_type", glassType);
                    LEDClockScreen.VarMapClock.setKey("glass_color", colorInt);
                    LEDClockScreen.VarMapClock.setKey("glass_type", glassType);
                    break;
                case Preferences.PREF_INDEX_SHADOWCOLOR:
                    VarMapTemp.setKey("shadow_color", colorInt);
                    VarMapTemp.setKey("shadow_size", optionalParam);
                    LEDClockScreen.VarMapClock.setKey("shadow_color", colorInt);
                    LEDClockScreen.VarMapClock.setKey("shadow_size", optionalParam);
                    break;
            }
            // UpdateClock(true) copies the whole working copy into the clock again before drawing,
            // so the two writes above agree.
            UpdateClock(true, "ColorChanged listener");
        }
    };

    /**
     * True only when the time, date, weekday and battery formats are all 0, which leaves no
     * element to drag on the layout page.
     */
    public boolean nothingVisible() {
        boolean retValue = false;
        if((Integer)VarMap.getKey("time_format") == 0 &&
           (Integer)VarMap.getKey("date_format") == 0 &&
           (Integer)VarMap.getKey("weekday_format") == 0 &&
           (Integer)VarMap.getKey("batt_format") == 0) retValue = true;


        return retValue;

    }

    public static final String md5(final String s) {
        final String MD5 = "MD5";
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance(MD5);
            // String.getBytes uses the platform default charset, so the bytes hashed depend on it.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (int i = 0; i < messageDigest.length; i++) {
                // Each byte is masked to 0 to 255 and padded to two lowercase hex digits, so 0x0A
                // becomes "0a", and the 16-byte MD5 digest gives 32 characters.
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
        }
        // Reached only when the MD5 algorithm is unavailable; the result is then an empty string.
        return "";
    }

    @Override
    public void onPause() {
        // The ad is paused while the activity is not in front.
        if(adView != null) adView.pause();

        Utility.printLog(MODULE_ID, "onPause called");
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Utility.printLog(MODULE_ID, "onResume called");
        // Looks up the ad view again and requests a fresh ad on each resume.
        adView = (AdView) findViewById(R.id.adView);
        if(adView != null) {
            Utility.printLog(MODULE_ID, "adView not NULL!!!!!");
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }

    /**
     * A new adapter makes the pager rebuild every color page from the current VarMapTemp, with the
     * same page limit and page tracking set up in onCreate.
     */
    public void resetPagerAdapterColor(){
        mSectionsPagerAdapterColor = new SectionsPagerAdapterColor(MyContext, getSupportFragmentManager());
        mViewPagerColor.setAdapter(mSectionsPagerAdapterColor);
        mViewPagerColor.setOffscreenPageLimit(3);

        mViewPagerColor.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
             currentPageColor = i;
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

    }

}
