/*
 * An edit-mode page whose two joysticks move and resize clock elements, with a cancel button that
 * restores the layout. Each time the view is created, it copies the pad and scale values of the
 * time, date, weekday and battery elements into static snapshot fields on LEDClockActivityConfig.
 * Cancel writes those snapshots back, resets the scale deltas to 1 and redraws. Pressing a
 * joystick starts its move or zoom timer and locks ViewPager swiping. Releasing it stops the timer
 * and unlocks swiping only when neither joystick is held. The label, field layout and context are
 * static, so showControls works without an instance but only after onCreateView has run.
 */
package pro.evroto.ledclockwidget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

@SuppressLint("ValidFragment")
public class ConfigPage3 extends Fragment {
	
	LinearLayout layoutEditMode;
	/**
	 * Static together with tvEditModeLabel and c so that the static showControls can reach them.
	 */
	static LinearLayout layoutEditModeField;
	static JoystickView jsPan, jsZoom;
	Button buttonEditCancel;
	Button buttonEditOK;
	public static Context c;
	static TextView tvEditModeLabel;
	/**
	 * Each joystick has its own pressed flag, so swiping stays locked while either one is held.
	 */
	private boolean jsPanPressed = false;
	private boolean jsZoomPressed = false;
	private static final String MODULE_ID = "PageMove";

    public ConfigPage3() {
    }
	
    public ConfigPage3(Context c) {
        ConfigPage3.c = c;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    
        View v = inflater.inflate(R.layout.config_editmode, container, false);
        c = getActivity();
        // initWidgetsMove sets editMode to EDITMODE_OFF, so the snapshot below is taken on every
        // view creation.
        initWidgetsMove(v);
        
        //Запоминаем исходное положение элементов для сброса кнопкой отмены
        if (LEDClockActivityConfig.editMode == LEDClockActivityConfig.EDITMODE_OFF) {
        	// These keys must hold Float values for the casts to succeed.
        	LEDClockActivityConfig.initialTimePadX = (Float) LEDClockActivityConfig.VarMap.getKey("time_padx");
        	LEDClockActivityConfig.initialTimePadY = (Float)  LEDClockActivityConfig.VarMap.getKey("time_pady");
        	LEDClockActivityConfig.initialTimeScaleDelta = (Float) LEDClockActivityConfig.VarMap.getKey("time_scale");
        	LEDClockActivityConfig.initialDatePadX = (Float) LEDClockActivityConfig.VarMap.getKey("date_padx");
        	LEDClockActivityConfig.initialDatePadY = (Float) LEDClockActivityConfig.VarMap.getKey("date_pady");
        	LEDClockActivityConfig.initialDateScaleDelta = (Float) LEDClockActivityConfig.VarMap.getKey("date_scale");
        	LEDClockActivityConfig.initialWeekdayPadX = (Float) LEDClockActivityConfig.VarMap.getKey("weekday_padx");
        	LEDClockActivityConfig.initialWeekdayPadY = (Float) LEDClockActivityConfig.VarMap.getKey("weekday_pady");
        	LEDClockActivityConfig.initialWeekdayScaleDelta = (Float) LEDClockActivityConfig.VarMap.getKey("weekday_scale");
        	LEDClockActivityConfig.initialBattPadX = (Float) LEDClockActivityConfig.VarMap.getKey("batt_padx");
        	LEDClockActivityConfig.initialBattPadY = (Float) LEDClockActivityConfig.VarMap.getKey("batt_pady");
        	LEDClockActivityConfig.initialBattScaleDelta = (Float) LEDClockActivityConfig.VarMap.getKey("batt_scale");
        }
        
        tvEditModeLabel = (TextView) v.findViewById(R.id.tvEditmodeLabel);
        
        return v;
    }
    
    @Override
    public void onHiddenChanged(boolean hidden) {
    	// Only logs the hidden state; nothing is saved or restored here.
    	Utility.printLog("PAGE3", "Status:" + String.valueOf(hidden));
    	
    }
    
    /**
     * Dereferences the static fields assigned in onCreateView, so it must not be called before
     * this page's view exists.
     */
    public static void showControls(boolean show) {
    	if (show) {
    		layoutEditModeField.setVisibility(View.VISIBLE);
    		tvEditModeLabel.setText(c.getString(R.string.edit_mode_label));
    	} else {
    		tvEditModeLabel.setText(c.getString(R.string.edit_mode_label_disabled));
    		layoutEditModeField.setVisibility(View.GONE);
    		}
    }
    
    private void initWidgetsMove(View v) {
        layoutEditMode  = (LinearLayout) v.findViewById(R.id.layoutEditMode);
        
    	jsPan = (JoystickView) v.findViewById(R.id.analogJoystickPan);
    	jsPan.setOnJoystickMovedListener(jsPanMoveListener);
        jsPan.setOnJoystickClickedListener(jsPanClickListener);
        
    	jsZoom = (JoystickView) v.findViewById(R.id.analogJoystickZoom);
    	jsZoom.setOnJoystickMovedListener(jsZoomMoveListener);
        jsZoom.setOnJoystickClickedListener(jsZoomClickListener);
       
        // The zoom joystick reads only vertical movement, with the Y axis not inverted.
        jsZoom.setYAxisInverted(false);
        jsZoom.onlyVertical = true;
    	
        buttonEditCancel = (Button) v.findViewById(R.id.buttonEditCancel);
    	buttonEditCancel.setOnClickListener(ButtonOnClickListener);
    	LEDClockActivityConfig.editMode = LEDClockActivityConfig.EDITMODE_OFF;
    	
    	layoutEditModeField = (LinearLayout) v.findViewById(R.id.layoutEditModeField);
    	    }
    
   

    private View.OnClickListener ButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.buttonEditCancel:
                	// Scale deltas go back to 1 before the snapshot values are restored.
                	LEDClockActivityConfig.scaleDeltaTime = 1;
                    LEDClockActivityConfig.scaleDeltaDate = 1;
                    LEDClockActivityConfig.scaleDeltaWeekday = 1;
                    LEDClockActivityConfig.scaleDeltaBatt = 1;
                
                	LEDClockActivityConfig.VarMap.setKey("time_padx", LEDClockActivityConfig.initialTimePadX);
                    LEDClockActivityConfig.VarMap.setKey("time_pady", LEDClockActivityConfig.initialTimePadY);
                    LEDClockActivityConfig.VarMap.setKey("time_scale", LEDClockActivityConfig.initialTimeScaleDelta);
                    LEDClockActivityConfig.VarMap.setKey("date_padx", LEDClockActivityConfig.initialDatePadX);
                    LEDClockActivityConfig.VarMap.setKey("date_pady", LEDClockActivityConfig.initialDatePadY);
                    LEDClockActivityConfig.VarMap.setKey("date_scale", LEDClockActivityConfig.initialDateScaleDelta);
                    LEDClockActivityConfig.VarMap.setKey("weekday_padx", LEDClockActivityConfig.initialWeekdayPadX);
                    LEDClockActivityConfig.VarMap.setKey("weekday_pady", LEDClockActivityConfig.initialWeekdayPadY);
                    LEDClockActivityConfig.VarMap.setKey("weekday_scale", LEDClockActivityConfig.initialWeekdayScaleDelta);
                    LEDClockActivityConfig.VarMap.setKey("batt_padx", LEDClockActivityConfig.initialBattPadX);
                    LEDClockActivityConfig.VarMap.setKey("batt_pady", LEDClockActivityConfig.initialBattPadY);
                    LEDClockActivityConfig.VarMap.setKey("batt_scale", LEDClockActivityConfig.initialBattScaleDelta);
                    
                    LEDClockActivityConfig.UpdateClock(false, "ConfPage 3 buton cancel");

                    break;
                
            }
        }
    };
    
    private JoystickView.JoystickMovedListener jsPanMoveListener = new JoystickView.JoystickMovedListener() {

		@Override
		public void OnMoved(int pan, int tilt) {

			// Joystick output is halved with integer division, which truncates toward zero: pan 10
			// gives 5, and tilt -7 gives -3. The log line prints the raw pan.
			LEDClockActivityConfig.joyDx = pan / 2;
			LEDClockActivityConfig.joyDy = tilt / 2;
			LEDClockActivityConfig.moveElementWithJoystick(LEDClockActivityConfig.joyDx, LEDClockActivityConfig.joyDy);
			Utility.printLog(MODULE_ID, "joyDx=" + String.valueOf(pan));
		}

		@Override
		public void OnReleased() {
			// The flag is cleared before enableViewPagerSwipes runs, because that method checks
			// both flags.
			jsPanPressed = false;
			enableViewPagerSwipes();
			LEDClockActivityConfig.stopTimerMove();
		}

		@Override
		public void OnReturnedToCenter() {
		}
			
	};
    
    private JoystickView.JoystickClickedListener jsPanClickListener = new JoystickView.JoystickClickedListener() {

		@Override
		public void OnClicked() {
			// The flag is set before disableViewPagerSwipes runs, because that method checks both
			// flags.
			jsPanPressed = true;
			disableViewPagerSwipes();
			LEDClockActivityConfig.startTimerMove();
		}

		@Override
		public void OnReleased() {
			
		}
    };
    
    private JoystickView.JoystickMovedListener jsZoomMoveListener = new JoystickView.JoystickMovedListener() {

		@Override
		public void OnMoved(int pan, int tilt) {
			// Tilt is divided by 5, so tilt 12 gives a scale step of 2, and any tilt from -4 to 4
			// gives 0 with no zoom.
			LEDClockActivityConfig.joyDeltaScale = tilt / 5;
			LEDClockActivityConfig.zoomElementWithJoystick(LEDClockActivityConfig.joyDeltaScale);
			
		}

		@Override
		public void OnReleased() {
			jsZoomPressed = false;
			enableViewPagerSwipes();
			LEDClockActivityConfig.stopTimerZoom();
		}

		@Override
		public void OnReturnedToCenter() {
			
		}
	};
	

    /**
    * Обработчик начала нажатия на Joystick
    * Отключаем swipe viewPager во избежание перелистывания при работе с Joystick'ом
    */
    private JoystickView.JoystickClickedListener jsZoomClickListener = new JoystickView.JoystickClickedListener() {

		@Override
		public void OnClicked() {
			jsZoomPressed = true;
			disableViewPagerSwipes();
			LEDClockActivityConfig.startTimerZoom();
			
		}

		@Override
		public void OnReleased() {
			
		}
		
	};
	
	private void disableViewPagerSwipes() {
    	// Locks swiping while a joystick is held, so a drag on it does not turn the page.
    	if (jsPanPressed == true || jsZoomPressed == true) {
    		LEDClockActivityConfig.mViewPager.setSwipeable(false);
    	}
    }
    
    private void enableViewPagerSwipes() {
    	// Releasing the pan joystick while the zoom joystick is still held keeps swiping locked
    	// until both are released.
    	if (jsPanPressed == false && jsZoomPressed == false) {
    		LEDClockActivityConfig.mViewPager.setSwipeable(true);
    	}
    }
		 
    
}
