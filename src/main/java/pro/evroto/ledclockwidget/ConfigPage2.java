/*
 * A settings page fragment that binds spinners, checkboxes, a seek bar and a button to keys in the
 * shared LEDClockActivityConfig.VarMap store, and asks the clock to redraw after user edits.
 * onCreateView inflates the layout, finds the widgets, loads stored values into them, and
 * registers a callback that the config activity can use to re-sync the page when options change
 * elsewhere. Spinner listeners are attached through post, so they are not yet in place during the
 * first setSpinners call. While setSpinners positions the spinners, spinnerAjustMode is raised:
 * selections still reach VarMap but skip the redraw. Time format 0 forces seconds and flashing
 * dots off and disables their controls.
 */
package pro.evroto.ledclockwidget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

@SuppressLint("ValidFragment")
public class ConfigPage2 extends Fragment {
	

    Spinner spDateFormat, spWeekdaysFormat, spDateDelimiter, spTimeFormat, spBattFormat;
    CheckBox cbShowSeconds, cbFlashDots;
    TextView tvSecScaleValue;
    SeekBar sbSecScale;
    Button btnChooseAlarmApp;
    /**
     * Set by the context constructor, but onCreateView replaces it with the hosting activity, so
     * the constructor value only lasts until the view is built.
     */
    public Context c;
    LEDClockActivityConfig.optionsChangedListener mOptionsChangedListener;
    
    /**
     * True only inside setSpinners; spinner callbacks then store the position but skip
     * UpdateClock.
     */
    private boolean spinnerAjustMode = false;

    /**
     * Android re-creates fragments through the public no-argument constructor, so it must stay
     * even though the page is also built with a Context.
     */
    public ConfigPage2() {
    }
	
    public ConfigPage2(Context c) {
        this.c = c;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    
        View v = inflater.inflate(R.layout.config_options, container, false);
        
        // updatePackageButton needs this context to resolve a package name into an app name.
        c = getActivity();
        
        // Инициализируем виджеты страницы настроек
        initWidgetsOptions(v);
        // initWidgetsOptions must run first, because updateConfigValues and setSpinners
        // dereference the widget fields it assigns.
        updateConfigValues();
        setSpinners();
        
        // When options change elsewhere, this callback re-positions the spinners and then reloads
        // the checkboxes, seek bar and alarm button.
        mOptionsChangedListener = new LEDClockActivityConfig.optionsChangedListener() {
			@Override
			public void optionsChanged() {
				setSpinners();
                updateConfigValues();
			}
		};
		// The activity holds a single static listener, so the most recently created page replaces
		// any earlier one.
		LEDClockActivityConfig.mOptionsChangedListener = mOptionsChangedListener;
        
        return v;
    }  
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Request code 0 matches the startActivityForResult call made by the alarm-app button.
    	switch(requestCode) {
    		case 0:
    			if (resultCode == Activity.RESULT_OK) {
    				// The chosen package name arrives in the extra keyed by Preferences.ALARM_APP;
    				// it is stored as "alarm_app" and the button is relabelled with it.
    				String appPackage = data.getStringExtra(Preferences.ALARM_APP);
    				LEDClockActivityConfig.VarMap.setKey("alarm_app", appPackage);
    				updatePackageButton(appPackage);
                    
    			}
    		break;
    	}
    }
    
    /**
     * Установка спиннеров в положение, соответствующее значениям настроек.
     */
    public void setSpinners() {
    	this.spinnerAjustMode = true;
    	// The VarMap values for these keys must be Integer positions within each spinner's adapter
    	// range, or the cast or the selection fails.
    	spTimeFormat.setSelection((Integer) LEDClockActivityConfig.VarMap.getKey("time_format"));
    	spDateFormat.setSelection((Integer) LEDClockActivityConfig.VarMap.getKey("date_format"));
    	spWeekdaysFormat.setSelection((Integer) LEDClockActivityConfig.VarMap.getKey("weekday_format"));
        spDateDelimiter.setSelection((Integer) LEDClockActivityConfig.VarMap.getKey("date_delimiter"));
    	this.spinnerAjustMode = false;
    }
    
    /**
     * Обработчик выбора пункта в спиннерах
     */
    AdapterView.OnItemSelectedListener SpinnerListener = new AdapterView.OnItemSelectedListener() {
    	@Override
        public void onItemSelected(AdapterView<?> parent, View myView, int pos, long mylng) {
        	
        	// One listener serves all four spinners, so the spinner's view id chooses which key
        	// receives the position.
        	int selectedId = parent.getId();

            switch(selectedId) {
	            case R.id.spTimeFormat:
	                LEDClockActivityConfig.VarMap.setKey("time_format", pos);
	                // For example, choosing position 0 sets flash_dots and show_seconds to 0 and
	                // unticks both boxes; processShowTime then disables both boxes and the seek
	                // bar.
	                if ((Integer) LEDClockActivityConfig.VarMap.getKey("time_format") == 0) {
		            	LEDClockActivityConfig.VarMap.setKey("flash_dots", 0);
		        		LEDClockActivityConfig.VarMap.setKey("show_seconds", 0);
		        		cbShowSeconds.setChecked(Utility.intToBoolean((Integer) LEDClockActivityConfig.VarMap.getKey("show_seconds")));
		                cbFlashDots.setChecked(Utility.intToBoolean((Integer) LEDClockActivityConfig.VarMap.getKey("flash_dots")));
	                }
	                processShowTime();
	                // The setting is stored even during programmatic alignment, but the redraw is
	                // skipped then.
	                if (!ConfigPage2.this.spinnerAjustMode) {
		                LEDClockActivityConfig.UpdateClock(false, "Confpage 2 spinner listener spTimeFormat");
	                }
	                break;
	                
	            case R.id.spDateFormat:
	                LEDClockActivityConfig.VarMap.setKey("date_format", pos);
	                if (!ConfigPage2.this.spinnerAjustMode) {
	                	LEDClockActivityConfig.UpdateClock(false, "Confpage 2 spinner listener spDateFormat");
	                }
	                break;
	                
	            case R.id.spDateDelimiter:
	                LEDClockActivityConfig.VarMap.setKey("date_delimiter", pos);
	                if (!ConfigPage2.this.spinnerAjustMode) {
	                	LEDClockActivityConfig.UpdateClock(false, "Confpage 2 spinner listener spDateDelimiter");
	                }
	                break;
	                
	            case R.id.spWeekDaysFormat:
	                LEDClockActivityConfig.VarMap.setKey("weekday_format", pos);
	                if (!ConfigPage2.this.spinnerAjustMode) {
	                	LEDClockActivityConfig.UpdateClock(false, "Confpage 2 spinner listener spWeekdaysFormat");
	                }
	                break;

	            }
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
        }
    };

    /**
     * Format 0 disables both seconds checkboxes and the scale bar. Any other format enables both
     * checkboxes, and processShowSeconds decides the bar.
     */
    private void processShowTime() {
        if ((Integer) LEDClockActivityConfig.VarMap.getKey("time_format") == 0) {
            cbShowSeconds.setEnabled(false);
            cbFlashDots.setEnabled(false);
            sbSecScale.setEnabled(false);
        } else {
        	cbShowSeconds.setEnabled(true);
            cbFlashDots.setEnabled(true);
            processShowSeconds();
        	}
    }
    
    
    
    private void initWidgetsOptions(View v) {
        spDateFormat = (Spinner) v.findViewById(R.id.spDateFormat);
        spWeekdaysFormat = (Spinner) v.findViewById(R.id.spWeekDaysFormat);
        spDateDelimiter = (Spinner) v.findViewById(R.id.spDateDelimiter);
        spTimeFormat = (Spinner) v.findViewById(R.id.spTimeFormat);
        spBattFormat = (Spinner) v.findViewById(R.id.spBattFormat);
        tvSecScaleValue = (TextView) v.findViewById(R.id.tvSecScaleValue);

        sbSecScale = (SeekBar) v.findViewById(R.id.sbSecScale);
        // The stored sec_scale value feeds both the label and the bar position, so the two start
        // out in agreement.
        tvSecScaleValue.setText(String.valueOf((Integer) LEDClockActivityConfig.VarMap.getKey("sec_scale")));
        sbSecScale.setProgress((Integer) LEDClockActivityConfig.VarMap.getKey("sec_scale"));
        
        btnChooseAlarmApp = (Button) v.findViewById(R.id.btnChooseAlarmApp);
        btnChooseAlarmApp.setOnClickListener(ButtonOnClickListener);
        String alarmAppName = (String) LEDClockActivityConfig.VarMap.getKey("alarm_app");
        Utility.printLog("APP", "Alarmapp: " + alarmAppName);
        updatePackageButton(alarmAppName);

        sbSecScale.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                    boolean fromUser) {
            	if (fromUser) {
            		// Drags below 10 are clamped; dragging to 4 snaps the bar back to 10, shows
            		// "10" and stores 10 in both VarMap and VarMapTemp.
            		if (progress <= 10) progress = 10;
                	// A progress change made from code reports fromUser as false, so this call
                	// does not re-enter the branch.
                	sbSecScale.setProgress(progress);
                	tvSecScaleValue.setText(String.valueOf(progress));
                	LEDClockActivityConfig.VarMap.setKey("sec_scale", progress);
                	LEDClockActivityConfig.VarMapTemp.setKey("sec_scale", progress);
                    LEDClockActivityConfig.UpdateClock(false, "scale seekbar");
				}

            }
        });
        
        //Прячем поля отображения процента заряда БА
        v.findViewById(R.id.tvBattFormatLabel).setVisibility(View.GONE);
        // The battery spinner and the weekday spinner are hidden, although the weekday spinner is
        // still given the shared listener below.
        spBattFormat.setVisibility(View.GONE);
        
        //Прячем поле отображения формата дней недели
        v.findViewById(R.id.tvWeekDaysFormat).setVisibility(View.GONE);
        spWeekdaysFormat.setVisibility(View.GONE);
        
        // Posting defers attaching the listener until after onCreateView, including its
        // setSpinners call, has finished.
        spDateFormat.post(new Runnable() {
			
			@Override
			public void run() {
		        spDateFormat.setOnItemSelectedListener(SpinnerListener);
				
			}
		});
        
        spWeekdaysFormat.post(new Runnable() {
			@Override
			public void run() {
				spWeekdaysFormat.setOnItemSelectedListener(SpinnerListener);
				
			}
		});
        
        spDateDelimiter.post(new Runnable() {
			@Override
			public void run() {
				spDateDelimiter.setOnItemSelectedListener(SpinnerListener);
			}
		});
        
        spTimeFormat.post(new Runnable() {
			@Override
			public void run() {
				spTimeFormat.setOnItemSelectedListener(SpinnerListener);
			}
		});
        
        
        // Инициализация Чекбоксов
        cbShowSeconds = (CheckBox) v.findViewById(R.id.cbShowSeconds);
        // The checkboxes are assigned before any posted runnable runs, which the time-format
        // branch of the spinner listener relies on.
        cbFlashDots = (CheckBox) v.findViewById(R.id.cbFlashDots);
        cbShowSeconds.setOnClickListener(CheckBoxOnClickListener);
        cbFlashDots.setOnClickListener(CheckBoxOnClickListener);
        

    }
    
    private View.OnClickListener ButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnChooseAlarmApp:
                	
                	Intent myIntent = new Intent(getActivity(), AllAppsActivity.class);
                	// The result comes back to onActivityResult under request code 0.
                	startActivityForResult(myIntent, 0);
                	
                    break;
                
            }
        }
    };
    private View.OnClickListener CheckBoxOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
           
        	switch (v.getId()) {
        	case R.id.cbShowSeconds:
        		LEDClockActivityConfig.VarMap.setKey("show_seconds", Utility.booleanToInt(cbShowSeconds.isChecked()));
        		break;
        		
        		
        	case R.id.cbFlashDots:
        		LEDClockActivityConfig.VarMap.setKey("flash_dots", Utility.booleanToInt(cbFlashDots.isChecked()));
        		break;
        	}
        	
        	// The clock is redrawn first; then the timer runs while either seconds or flashing
        	// dots is on and stops once both are off.
        	LEDClockActivityConfig.UpdateClock(false, "Confpage 2 checkbox onclick");
        	if (((Integer) LEDClockActivityConfig.VarMap.getKey("show_seconds") == 1
        		  || (Integer) LEDClockActivityConfig.VarMap.getKey("flash_dots") == 1)) {
        		LEDClockActivityConfig.startTimer();
        	}
        	
    		if (((Integer) LEDClockActivityConfig.VarMap.getKey("show_seconds") == 0
  		  		&& (Integer) LEDClockActivityConfig.VarMap.getKey("flash_dots") == 0)) {
    			LEDClockActivityConfig.stopTimer();
    		}
    		
        	// Refreshes the seek bar's enabled state from the show_seconds value just stored.
        	processShowSeconds();
        }
    };
    
    private void processShowSeconds() {
        // The scale bar is enabled only while seconds are shown; processShowTime disables it
        // separately when the time format is 0.
        if ((Integer) LEDClockActivityConfig.VarMap.getKey("show_seconds") == 1) {
            sbSecScale.setEnabled(true);
        } else {
            sbSecScale.setEnabled(false);
        }
    }
    
    private void updatePackageButton(String packageName) {
        // A null or empty name leaves the label unchanged, "-1" shows the default label, and any
        // other value is resolved into an app name.
        if (packageName != null && !packageName.isEmpty()) {
            if (packageName.equals("-1")) {
                btnChooseAlarmApp.setText(getResources().getString(R.string.alarm_app_button_label_default));
            } else {
                btnChooseAlarmApp.setText(Utility.packageNametoAppName(c, packageName));
            }
        }
    }
    
    /**
     * The checkboxes' enabled state is not set here; processShowTime sets it from the time-format
     * spinner callback.
     */
    private void updateConfigValues() {
    	cbShowSeconds.setChecked(Utility.intToBoolean((Integer) LEDClockActivityConfig.VarMap.getKey("show_seconds")));
        cbFlashDots.setChecked(Utility.intToBoolean((Integer) LEDClockActivityConfig.VarMap.getKey("flash_dots")));
        tvSecScaleValue.setText(String.valueOf((Integer) LEDClockActivityConfig.VarMap.getKey("sec_scale")));
        sbSecScale.setProgress((Integer) LEDClockActivityConfig.VarMap.getKey("sec_scale"));
        processShowSeconds();
        String alarmAppName = (String) LEDClockActivityConfig.VarMap.getKey("alarm_app");
        updatePackageButton(alarmAppName);
    }

    

}
