/*
 * Fragment for the appearance page of the clock configuration. It ties a font spinner, a
 * background-gradient checkbox and seven colour swatches to the shared settings map
 * LEDClockActivityConfig.VarMap. State moves through static fields: the fragment registers its
 * listeners on LEDClockActivityConfig, reads current values from VarMap, and writes font and
 * checkbox changes back there and into LEDClock's statics. After each change it calls
 * LEDClockActivityConfig.UpdateClock to redraw the preview. Tapping a swatch opens the colour
 * pages, and picked colours return through the registered listener.
 */
package pro.evroto.ledclockwidget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * Suppresses the lint warning about the extra ConfigPage1(Context) constructor; when the framework
 * recreates the fragment it uses the no-arg one, and onCreateView then resets c from the activity.
 */
@SuppressLint("ValidFragment")
public class ConfigPage1 extends Fragment {

    /**
     * Context used for font name and index lookups; set by the constructor, then replaced by the
     * host activity in onCreateView.
     */
    public Context c;
    /**
     * Root of the inflated layout, kept so the one-shot layout listener can pass it to
     * initWidgetsAppearance again.
     */
    View v;

    LinearLayout LayoutAppearanceBlock;

    Spinner spFont;

    CheckBox cbBackGradient;
    CheckBox cbReflection;
    TextView tvSkewValue;
    SeekBar sbSkew;

    LabeledImageView lblImageBack;

    LabeledImageView lblImageUnlitSegmentsColor;
    LabeledImageView lblImageGlow;
    LabeledImageView lblImageStrokeColor;
    LabeledImageView lblImageGlassColor;
    LabeledImageView lblImageShadowColor;
    LabeledImageView lblImageClock;

    LEDClockActivityConfig.paramChangedListener mParamChangedListener;
    LEDClockActivityConfig.LblImageColorChangedListener mLblImageColorChangedListener;
    View.OnTouchListener LabeledImageOnTouchListener;
    LabeledImageView.ViewRenderedListener viewRenderedListener;

    /**
     * True only while setSpinners changes the selection in code, so SpinnerListener treats that
     * change as not coming from the user.
     */
    boolean spinnerAjust=false;

    /**
     * Colour slot chosen by the last released swatch; if a release comes from an id the switch
     * does not know, the previous value is reused.
     */
    int prefIndex=0;

    /**
     * No-arg constructor the fragment framework needs to recreate the page.
     */
    public ConfigPage1() { }


        public ConfigPage1(Context c) {
        this.c=c;
    }

    /**
     * Views must all be looked up and the touch listener created before initWidgetsAppearance
     * runs, because that method attaches the listener to every swatch.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.config_appearance, container, false);
        // From here on c is the host activity, whatever was passed to the constructor.
        c=getActivity();

        LayoutAppearanceBlock=(LinearLayout)v.findViewById(R.id.layoutAppearanceBlock);

        tvSkewValue=(TextView)v.findViewById(R.id.tvSkewValue);

        ViewTreeObserver viewTreeObserver = LayoutAppearanceBlock.getViewTreeObserver();

        // Adding a listener to an observer that is no longer alive throws IllegalStateException,
        // hence the check.
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removing itself makes this run once: after the first layout pass,
                    // initWidgetsAppearance runs a second time, looking up the spinner again,
                    // reattaching listeners and refreshing the checkbox.
                    LayoutAppearanceBlock.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    initWidgetsAppearance(v);
                }
            });
        }

        // Called when settings change elsewhere; it resyncs the font spinner and gradient checkbox
        // from VarMap.
        mParamChangedListener = new LEDClockActivityConfig.paramChangedListener() {
            @Override
            public void paramChanged() {
                setSpinners();
                updateConfigValues();
            }
        };
        // Static registration: the most recently created page replaces any earlier listener.
        LEDClockActivityConfig.mParamChangedListener=mParamChangedListener;

        // index is one of the Preferences.PREF_INDEX_* colour slots. A swatch is painted only once
        // measured is set; before that, the rendered listener paints it from VarMap instead.
        mLblImageColorChangedListener = new LEDClockActivityConfig.LblImageColorChangedListener() {
            @Override
            public void lblImageColorChanged(int index, int colorInt) {
                switch(index){
                    case Preferences.PREF_INDEX_BACKCOLOR:
                        if(lblImageBack.measured) lblImageBack.setImageColor(colorInt);
                        break;
                    case Preferences.PREF_INDEX_CLOCKCOLOR:
                        if(lblImageClock.measured) lblImageClock.setImageColor(colorInt);
                        break;
                    case Preferences.PREF_INDEX_GLOWCOLOR:
                        if(lblImageGlow.measured) lblImageGlow.setImageColor(colorInt);
                        break;
                    case Preferences.PREF_INDEX_STROKECOLOR:
                        if(lblImageStrokeColor.measured) lblImageStrokeColor.setImageColor(colorInt);
                        break;
                    case Preferences.PREF_INDEX_INACTIVECOLOR:
                        if(lblImageUnlitSegmentsColor.measured) lblImageUnlitSegmentsColor.setImageColor(colorInt);
                        break;
                    case Preferences.PREF_INDEX_GLASSCOLOR:
                        if(lblImageGlassColor.measured) lblImageGlassColor.setImageColor(colorInt);
                        break;
                    case Preferences.PREF_INDEX_SHADOWCOLOR:
                        if(lblImageShadowColor.measured) lblImageShadowColor.setImageColor(colorInt);
                        break;
                }
            }
        };
        LEDClockActivityConfig.mLblImageColorChangedListener = mLblImageColorChangedListener;

        // When a swatch reports it has been rendered, it is painted with its stored colour, read
        // from VarMap under its key and cast to int.
        LabeledImageView.ViewRenderedListener viewRenderedListener=new LabeledImageView.ViewRenderedListener(){
            @Override
            public void OnViewRendered(int ID){
                switch(ID){
                    case R.id.lblImageBack:
                        if(lblImageBack.measured) lblImageBack.setImageColor((int)LEDClockActivityConfig.VarMap.getKey("back_color"));
                        break;
                    case R.id.lblImageClock:
                        if(lblImageClock.measured) lblImageClock.setImageColor((int)LEDClockActivityConfig.VarMap.getKey("clock_color"));
                        break;
                    case R.id.lblImageUnlitSegmentsColor:
                        if(lblImageUnlitSegmentsColor.measured) lblImageUnlitSegmentsColor.setImageColor((int)LEDClockActivityConfig.VarMap.getKey("unlit_color"));
                        break;
                    case R.id.lblImageGlow:
                        if(lblImageGlow.measured) lblImageGlow.setImageColor((int)LEDClockActivityConfig.VarMap.getKey("glow_color"));
                        break;
                    case R.id.lblImageStrokeColor:
                        if(lblImageStrokeColor.measured) lblImageStrokeColor.setImageColor((int)LEDClockActivityConfig.VarMap.getKey("stroke_color"));
                        break;
                    case R.id.lblImageGlassColor:
                        if(lblImageGlassColor.measured) lblImageGlassColor.setImageColor((int)LEDClockActivityConfig.VarMap.getKey("glass_color"));
                        break;
                    case R.id.lblImageShadowColor:
                        if(lblImageShadowColor.measured) lblImageShadowColor.setImageColor((int)LEDClockActivityConfig.VarMap.getKey("shadow_color"));
                        break;
                }
            }
        };

        // Each swatch is given its layout id through setID so the switches in the render, colour
        // and touch handlers can tell the swatches apart.
        lblImageBack=(LabeledImageView) v.findViewById(R.id.lblImageBack);
        lblImageBack.setID(R.id.lblImageBack);
        lblImageBack.setOnViewRenderedListener(viewRenderedListener);
        lblImageBack.textView.setText(getString(R.string.background_setup_label));
        lblImageClock=(LabeledImageView) v.findViewById(R.id.lblImageClock);
        lblImageClock.setID(R.id.lblImageClock);
        lblImageClock.setOnViewRenderedListener(viewRenderedListener);
        lblImageClock.textView.setText(getString(R.string.digits_setup_label));
        lblImageGlow=(LabeledImageView) v.findViewById(R.id.lblImageGlow);
        lblImageGlow.setID(R.id.lblImageGlow);
        lblImageGlow.setOnViewRenderedListener(viewRenderedListener);
        lblImageGlow.textView.setText(getString(R.string.glow_setup_label));
        lblImageShadowColor=(LabeledImageView) v.findViewById(R.id.lblImageShadowColor);
        lblImageShadowColor.setID(R.id.lblImageShadowColor);
        lblImageShadowColor.setOnViewRenderedListener(viewRenderedListener);
        lblImageShadowColor.textView.setText(getString(R.string.shadow_setup_label));
        lblImageStrokeColor=(LabeledImageView) v.findViewById(R.id.lblImageStrokeColor);
        lblImageStrokeColor.setID(R.id.lblImageStrokeColor);
        lblImageStrokeColor.setOnViewRenderedListener(viewRenderedListener);
        lblImageStrokeColor.textView.setText(getString(R.string.stroke_setup_label));
        lblImageUnlitSegmentsColor=(LabeledImageView) v.findViewById(R.id.lblImageUnlitSegmentsColor);
        lblImageUnlitSegmentsColor.setID(R.id.lblImageUnlitSegmentsColor);
        lblImageUnlitSegmentsColor.setOnViewRenderedListener(viewRenderedListener);
        lblImageUnlitSegmentsColor.textView.setText(getString(R.string.inactive_segments_setup_label));
        lblImageGlassColor=(LabeledImageView) v.findViewById(R.id.lblImageGlassColor);
        lblImageGlassColor.setID(R.id.lblImageGlassColor);
        lblImageGlassColor.setOnViewRenderedListener(viewRenderedListener);
        lblImageGlassColor.textView.setText(getString(R.string.glass_setup_label));

        // Whatever LabeledImageOnTouchListenerSub returns is discarded and false is returned, so
        // the view's own touch handling still runs after this listener.
        LabeledImageOnTouchListener=new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                LabeledImageOnTouchListenerSub(v,event);
                return false;
            }
        };

        // setSpinners must come after this call, because spFont is assigned inside
        // initWidgetsAppearance.
        initWidgetsAppearance(v);
        setSpinners();
        return v;
    }

    /**
     * Selects the spinner item for the font name stored in VarMap. The flag guards only this
     * synchronous call; later reports of the same selection are filtered in SpinnerListener by
     * comparing with the stored font.
     */
    public void setSpinners() {
        spinnerAjust=true;
        spFont.setSelection(Utility.fontnameToIndex(c,(String)LEDClockActivityConfig.VarMap.getKey("font_name")));
        spinnerAjust=false;
    }

    /**
     * May run twice, directly from onCreateView and again after the first layout, so every step
     * here must be safe to repeat.
     */
    private void initWidgetsAppearance(View v){
        spFont=(Spinner) v.findViewById(R.id.spFonts);

        // hide skew controls
        v.findViewById(R.id.sbSkew).setVisibility(View.GONE);
        v.findViewById(R.id.tvSkewLabel).setVisibility(View.GONE);
        v.findViewById(R.id.tvSkewValue).setVisibility(View.GONE);

        // Each run posts a new attach, and the later one replaces the earlier listener, so only
        // one listener is ever active.
        spFont.post(new Runnable() {
            @Override
            public void run() {
                // Picket the listener out of initialization to prevent multiple calls of SpinnerListener.onItemSelected at start
                spFont.setOnItemSelectedListener(SpinnerListener);
            }
        });


        // All swatches share one touch listener, which dispatches on the view id.
        lblImageBack.setOnTouchListener(LabeledImageOnTouchListener);
        lblImageClock.setOnTouchListener(LabeledImageOnTouchListener);
        lblImageBack.setOnTouchListener(LabeledImageOnTouchListener);
        lblImageGlow.setOnTouchListener(LabeledImageOnTouchListener);
        lblImageShadowColor.setOnTouchListener(LabeledImageOnTouchListener);
        lblImageStrokeColor.setOnTouchListener(LabeledImageOnTouchListener);
        lblImageUnlitSegmentsColor.setOnTouchListener(LabeledImageOnTouchListener);
        lblImageGlassColor.setOnTouchListener(LabeledImageOnTouchListener);

        // Both checkboxes share one click listener that dispatches on the view id.
        cbBackGradient=(CheckBox)v.findViewById(R.id.cbBackGradient);
        cbBackGradient.setOnClickListener(CheckBoxOnClickListener);
        cbReflection=(CheckBox)v.findViewById(R.id.cbReflection);
        cbReflection.setOnClickListener(CheckBoxOnClickListener);
        // Reflection stays wired to the shared listener even though it is hidden.
        cbReflection.setVisibility(View.GONE);

        updateConfigValues();
    }

    /**
     * Field initializer, so the listener exists before initWidgetsAppearance attaches it. The
     * position is mapped to a font name and set in VarMap, with empty_symbol set to "&". Then
     * LEDClock's copy, the asset typeface and the font index are refreshed, and the preview is
     * redrawn. For example, position 2 stores fonts_name3 and loads the asset "fonts/" followed by
     * that name.
     */
    AdapterView.OnItemSelectedListener SpinnerListener=new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            // Skips selections made by setSpinners, also when the spinner reports them later, once
            // the flag is cleared: those select the font that is already set.
            if(!spinnerAjust && pos != Utility.fontnameToIndex(c,(String)LEDClockActivityConfig.VarMap.getKey("font_name"))) {
                int s_id = parent.getId();
                switch (s_id) {
                    case R.id.spFonts:
                            // Only positions 0 to 3 are mapped; any other position leaves
                            // font_name unchanged, and the typeface reload below then reloads the
                            // same font.
                            switch (pos) {
                                case 0:
                                    LEDClockActivityConfig.VarMap.setKey("font_name",getString(R.string.fonts_name1));
                                    LEDClockActivityConfig.VarMap.setKey("empty_symbol","&");
                                    break;
                                case 1:
                                    LEDClockActivityConfig.VarMap.setKey("font_name",getString(R.string.fonts_name2));
                                    LEDClockActivityConfig.VarMap.setKey("empty_symbol","&");
                                    break;
                                case 2:
                                    LEDClockActivityConfig.VarMap.setKey("font_name",getString(R.string.fonts_name3));
                                    LEDClockActivityConfig.VarMap.setKey("empty_symbol","&");
                                    break;
                                case 3:
                                    LEDClockActivityConfig.VarMap.setKey("font_name",getString(R.string.fonts_name4));
                                    LEDClockActivityConfig.VarMap.setKey("empty_symbol","&");
                                    break;
                            }
                            // LEDClock keeps its own settings map, which must carry the same font
                            // name as the config map so the clock draws with it.
                            LEDClock.VarMapClock.setKey("font_name",LEDClockActivityConfig.VarMap.getKey("font_name"));
                            LEDClockActivityConfig.tf = null;
                            LEDClockActivityConfig.tf = Typeface.createFromAsset(LEDClockActivityConfig.MyContext.getAssets(), "fonts/"+LEDClockActivityConfig.VarMap.getKey("font_name"));
                            LEDClock.clockFont = LEDClockActivityConfig.tf;
                            // The index is found again from the stored name through Preferences
                            // rather than taken from pos.
                            LEDClock.config_FontIndex = Preferences.getFontIndexByName(c,(String)LEDClockActivityConfig.VarMap.getKey("font_name"));
                            LEDClockActivityConfig.UpdateClock(false,"ConfPage1 Spinner listener");
                        break;
                }
            }
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) { }
    };

    /**
     * Each checkbox writes its state as an int into both VarMap and VarMapTemp, using
     * booleanToInt, then the preview is redrawn whichever box was clicked.
     */
    private View.OnClickListener CheckBoxOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.cbBackGradient:
                    LEDClockActivityConfig.VarMap.setKey("back_gradient",Utility.booleanToInt(cbBackGradient.isChecked()));
                    LEDClockActivityConfig.VarMapTemp.setKey("back_gradient",Utility.booleanToInt(cbBackGradient.isChecked()));
                    break;
                case R.id.cbReflection:
                    LEDClockActivityConfig.VarMap.setKey("reflection",Utility.booleanToInt(cbReflection.isChecked()));
                    LEDClockActivityConfig.VarMapTemp.setKey("reflection",Utility.booleanToInt(cbReflection.isChecked()));
                    break;
            }
            LEDClockActivityConfig.UpdateClock(false,"ConfPage1 checkbox listener");
        }
    };

    /**
     * On press, the touched swatch plays its push animation. On release, its view id is mapped to
     * the matching PREF_INDEX colour slot, and the colour pages are opened for that slot with
     * animation. Any other action, such as a move or cancel, does nothing and returns false.
     */
    @SuppressLint("ClickableViewAccessibility")
    private boolean LabeledImageOnTouchListenerSub(View v, MotionEvent event){
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int liId=v.getId();
            switch(liId) {
                case R.id.lblImageBack:
                    lblImageBack.animatePush();
                    break;
                case R.id.lblImageClock:
                    lblImageClock.animatePush();
                    break;
                case R.id.lblImageUnlitSegmentsColor:
                    lblImageUnlitSegmentsColor.animatePush();
                    break;
                case R.id.lblImageGlow:
                    lblImageGlow.animatePush();
                    break;
                case R.id.lblImageStrokeColor:
                    lblImageStrokeColor.animatePush();
                    break;
                case R.id.lblImageGlassColor:
                    lblImageGlassColor.animatePush();
                    break;
                case R.id.lblImageShadowColor:
                    lblImageShadowColor.animatePush();
                    break;
            }
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int liId=v.getId();
            switch(liId) {
                case R.id.lblImageBack:
                    prefIndex=Preferences.PREF_INDEX_BACKCOLOR;
                    break;
                case R.id.lblImageClock:
                    prefIndex=Preferences.PREF_INDEX_CLOCKCOLOR;
                    break;
                case R.id.lblImageUnlitSegmentsColor:
                    prefIndex=Preferences.PREF_INDEX_INACTIVECOLOR;
                    break;
                case R.id.lblImageGlow:
                    prefIndex=Preferences.PREF_INDEX_GLOWCOLOR;
                    break;
                case R.id.lblImageStrokeColor:
                    prefIndex=Preferences.PREF_INDEX_STROKECOLOR;
                    break;
                case R.id.lblImageGlassColor:
                    prefIndex=Preferences.PREF_INDEX_GLASSCOLOR;
                    break;
                case R.id.lblImageShadowColor:
                    prefIndex=Preferences.PREF_INDEX_SHADOWCOLOR;
                    break;
            }
            //open color option page with animation
            LEDClockActivityConfig.showColorPages(prefIndex,true);
            // Returned, but the touch listener that calls this method ignores the value.
            return true;
        }
        return false;
    }

    /**
     * Only the gradient checkbox is refreshed: back_gradient is read from VarMap as an int and
     * converted with intToBoolean; the hidden reflection box is not refreshed here.
     */
    private void updateConfigValues() {
            cbBackGradient.setChecked(Utility.intToBoolean((int)LEDClockActivityConfig.VarMap.getKey("back_gradient")));
    }
}
