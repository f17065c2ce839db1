/*
 * Lets the user pick a colour, with alpha and optional extra settings, on a page that has a
 * saturation/value square, a hue strip, an alpha bar, a numeric parameter bar and a spinner. The
 * shared hsv array is the working colour: the hue strip writes its first element through
 * drawColorSpace, and the square writes the other two through drawCursor. Both paths end in
 * drawColorPreview, which reports the colour to the OnColorChangedListener, but only once initDone
 * is set. onCreateView wires the views and waits for the first layout pass before
 * initWidgetsColorPage sizes the bitmaps from measured view sizes. A callback kept in a shared
 * list lets the configuration activity push a changed stored value back into this page.
 */
package pro.evroto.ledclockwidget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

@SuppressLint("ValidFragment")
public class ConfigPageColor extends Fragment {
	/**
	 * Receives the page index, the ARGB colour, the parameter value and the spinner position every
	 * time one of them changes.
	 */
	public interface OnColorChangedListener {
		public void colorChanged(int i, int color, float param, int paramAux);
	}

	public SquareImageView.OnSizeChangedListener squareImageViewOnSizeChangedListener;
	/**
	 * Last parameter value sent by the parameter bar, so that dragging to the same tenth does not
	 * report again.
	 */
	public float paramValueCurrent;
	private OnColorChangedListener mListener;
	@SuppressWarnings("unused")
	private LinearLayout layoutCustomPageColor;
	public Context MyContext;
	LinearLayout main;
	SquareImageView ivSV;
	CustomImageView ivHUE;
	ImageView colorCurrent, colorPreview;
	SeekBar alphaBar, paramBar;
	Spinner spParamAux;
	TextView tvParamLabel, tvParamValue, alphaLabel, alphaValue;
	Matrix inverseMatrix;
	int ivSVWidth, ivHUEHeight, ivHUEWidth, ivSVHeight;
	/**
	 * While true, SpinnerListener ignores selection events.
	 */
	boolean spinnerAjust=false;
	Shader shader2 = null;
	Shader shader1 = null;
	ComposeShader shader = null;
	Bitmap btmSV = null;
	Canvas cnvSV = null;
	Bitmap btmCursor = null;
	Canvas cnvCursor = null;
	Bitmap btmCursorHUE = null;
	Canvas cnvCursorHUE = null;
	Bitmap btmColorPreview = null;
	Canvas cnvColorPreview = null;
	Bitmap btmColorCurrent = null;
	Canvas cnvColorCurrent = null;
	Bitmap btmHUE = null;
	Canvas cnvHUE = null;
	Paint paintColorSpace = null;
	Paint paintCursor = null;
	Paint paintCursorHUE = new Paint();
	Paint rectPaintColorPreview = new Paint();
	LEDClockActivityConfig.paramColorChangedListener mParamColorChangedListener;
	public static final String MODULE_ID = "ColorPicker";
	int myPrefIndex;
	public View myView;
	/**
	 * Starting colour channels 0..255. They change only in the constructor or paramColorChanged,
	 * and drawColorCurrent paints them with alphaInitial.
	 */
	int[] rgb = { 0, 0, 0 };
	int alpha = 255;
	int alphaInitial = 0;
	public float paramValue;
	public float paramValueInitial;
	public float paramValueMax;
	public int paramAuxValue;
	public int paramAuxValueInitial;
	public boolean showParam = false;
	public boolean showAuxParam = false;
	String strParamLabel;
	/**
	 * Working colour as hue in degrees 0..360 and saturation and value in 0..1. doMeasure briefly
	 * overwrites it while painting the hue strip.
	 */
	float[] hsv = new float[3];
	/**
	 * Gates every listener notification and the resize handlers, because the bitmaps and canvases
	 * exist only after initWidgetsColorPage.
	 */
	boolean initDone = false;

	/**
	 * The framework recreates fragments through this no-argument constructor, and then none of the
	 * fields below are set.
	 */
	public ConfigPageColor() {
	}

	/**
	 * Splits argb into rgb and alphaInitial and keeps the parameter and spinner values both as
	 * current and as initial. It also publishes the starting colour and values in
	 * LEDClockActivityConfig statics and loads the spinner labels, so context must be usable here.
	 */
	@SuppressLint("ValidFragment")
	public ConfigPageColor(Context context, OnColorChangedListener listener, int index, int argb, boolean showParamA,
			float paramMaxA, String paramLabel, float paramValueA, boolean showAuxParamA, int paramAuxValueA) {
		this.MyContext = context;
		this.mListener = listener;
		myPrefIndex = index;
		rgb[0] = Color.red(argb);
		rgb[1] = Color.green(argb);
		rgb[2] = Color.blue(argb);
		alphaInitial = Color.alpha(argb);
		alpha = alphaInitial;
		this.paramValueMax = paramMaxA;
		this.showParam = showParamA;
		this.showAuxParam = showAuxParamA;
		this.paramAuxValue = paramAuxValueA;
		this.paramAuxValueInitial = paramAuxValueA;
		this.strParamLabel = paramLabel;
		this.paramValue = paramValueA;
		this.paramValueInitial = paramValueA;
		LEDClockActivityConfig.initialColorColorPage = Color.argb(alphaInitial, rgb[0], rgb[1], rgb[2]);
		LEDClockActivityConfig.initialParamValueColorPage = paramValueInitial;
		LEDClockActivityConfig.initialParamAuxValueColorPage = paramAuxValueInitial;
		customSpinnerItems = MyContext.getResources().getStringArray(R.array.glass_type_array);
	}

	/**
	 * Rescales the cursor and colour-space bitmaps to a new square size, then redraws both from
	 * hsv. Nothing happens before init, for zero sizes, for an unchanged size, or while either
	 * bitmap is missing.
	 */
	private void SquareImageSizeChangeProcess(int w, int h) {
		if(w>0 && h>0 && (initDone==true) && ((ivSVWidth != w) || (ivSVHeight != h)) && (btmCursor!=null) && (btmSV!=null)) { 
			ivSVWidth = w;
			ivSVHeight = h;
			btmCursor = Bitmap.createScaledBitmap(btmCursor, ivSVWidth, ivSVHeight, false);
			cnvCursor = new Canvas(btmCursor);
			btmSV = Bitmap.createScaledBitmap(btmSV, ivSVWidth, ivSVHeight, false);
			cnvSV = new Canvas(btmSV);

			// Maps saturation and value back to pixels, so a 300-pixel square with saturation 0.5
			// and value 0.75 puts the cursor at x 150 and y 75.
			float x = hsv[1] * ivSVWidth;
			float y = (1.0f - hsv[2]) * ivSVHeight;
			drawCursor(x, y);
			drawColorSpace(hsv[0]);
		}

		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.myView = inflater.inflate(R.layout.color_page_layout, container, false);
		this.MyContext = getActivity();
		this.colorPreview = (ImageView) myView.findViewById(R.id.colorPreview);
		this.colorCurrent = (ImageView) myView.findViewById(R.id.colorCurrent);
		this.ivHUE = (CustomImageView) myView.findViewById(R.id.ivHUE);
		this.main = (LinearLayout) myView.findViewById(R.id.layoutAll);
		this.ivSV = (SquareImageView) myView.findViewById(R.id.ivSV);
		this.alphaBar = (SeekBar) myView.findViewById(R.id.alpha_bar);
		this.paramBar = (SeekBar) myView.findViewById(R.id.sbCDParam);
		this.tvParamLabel = (TextView) myView.findViewById(R.id.tvCDParam);
		this.tvParamValue = (TextView) myView.findViewById(R.id.tvCDParamValue);
		this.alphaLabel = (TextView) myView.findViewById(R.id.alpha_label);
		this.alphaValue = (TextView) myView.findViewById(R.id.alphaValue);
		layoutCustomPageColor = (LinearLayout) myView.findViewById(R.id.layoutCustomPageColor);
		spParamAux = (Spinner) myView.findViewById(R.id.spParamAux);
		MyAdapter auxParamsAdapter = new MyAdapter(MyContext, R.layout.custom_spinner, customSpinnerItems);
		spParamAux.setAdapter(auxParamsAdapter);
		spParamAux.setPrompt(getString(R.string.glass_type_label));
		inverseMatrix = new Matrix();

		// Suppress the selection callback while setting the initial value
		spinnerAjust = true;
		// The stored glass_type value is used directly as the spinner position, so it must be a
		// valid index into customSpinnerItems.
		spParamAux.setSelection((Integer) LEDClockActivityConfig.VarMap.getKey("glass_type"));
		spinnerAjust = false;

		// The listener is attached in a posted runnable, so it runs after onCreateView has
		// returned instead of during view creation.
		spParamAux.post(new Runnable(){
	        public void run() {
	        	spParamAux.setOnItemSelectedListener(SpinnerListener);
	        }
	    });
		// Rescales the hue bitmaps without filtering on resize. This stretches the existing
		// gradient pixels instead of repainting them, then puts the hue cursor back at the current
		// hue.
		CustomImageView.OnSizeChangedListener customImageViewOnSizeChanged = new CustomImageView.OnSizeChangedListener() {
			public void OnSizeChanged(int w, int h) {
				if((w>0) && (h>0) && (initDone==true) && ((ivHUEWidth != w) || (ivHUEHeight != h))) {
					ivHUEWidth = w;
					ivHUEHeight = h;

					btmCursorHUE = Bitmap.createScaledBitmap(btmCursorHUE, ivHUEWidth, ivHUEHeight, false);
					cnvCursorHUE = new Canvas(btmCursorHUE);

					btmHUE = Bitmap.createScaledBitmap(btmHUE, ivHUEWidth, ivHUEHeight, false);
					cnvHUE = new Canvas(btmHUE);
					// Hue to row: with a 200-pixel strip, hue 180 gives 180 / (360 / 200) = 100.
					float y = hsv[0] / (360f / ivHUEHeight);
					drawCursorHUE(y);
				}
			}
		};
		ivHUE.customImageViewOnSizeChangedListener = customImageViewOnSizeChanged;
		SquareImageView.OnSizeChangedListener squareImageViewOnSizeChanged = new SquareImageView.OnSizeChangedListener() {
			public void OnSizeChanged(int w, int h) {
				SquareImageSizeChangeProcess(w,h);
			}
		};
		ivSV.squareImageViewOnSizeChangedListener = squareImageViewOnSizeChanged;
		
		// Reloads this page's stored colour and its parameter from VarMap by page index, then
		// redraws the current swatch, controls and both cursors. Pages without a parameter keep
		// their paramValue.
		mParamColorChangedListener = new LEDClockActivityConfig.paramColorChangedListener() {
			@Override
			public void paramColorChanged() {
				Utility.printLog(MODULE_ID, "PAGE=" + String.valueOf(myPrefIndex) + " PARAMCHANGED LISTENER START");
				if (initDone) {
					Utility.printLog(MODULE_ID, "PAGE=" + String.valueOf(myPrefIndex) + " PARAMCHANGED LISTENER DO");
					// Fallback colour, used only if myPrefIndex matches none of the cases.
					int color = 0xFFFF00FF;
					switch (myPrefIndex) {
					case Preferences.PREF_INDEX_BACKCOLOR:
						color = (Integer) LEDClockActivityConfig.VarMap.getKey("back_color");
						paramValue = (Float) LEDClockActivityConfig.VarMap.getKey("back_radius");
						break;
					case Preferences.PREF_INDEX_CLOCKCOLOR:
						color = (Integer) LEDClockActivityConfig.VarMap.getKey("clock_color");
						break;
					case Preferences.PREF_INDEX_GLOWCOLOR:
						color = (Integer) LEDClockActivityConfig.VarMap.getKey("glow_color");
						paramValue = (Float) LEDClockActivityConfig.VarMap.getKey("glow_size");
						break;
					case Preferences.PREF_INDEX_STROKECOLOR:
						color = (Integer) LEDClockActivityConfig.VarMap.getKey("stroke_color");
						paramValue = (Float) LEDClockActivityConfig.VarMap.getKey("stroke_width");
						break;
					case Preferences.PREF_INDEX_INACTIVECOLOR:
						color = (Integer) LEDClockActivityConfig.VarMap.getKey("unlit_color");
						break;
					case Preferences.PREF_INDEX_GLASSCOLOR:
						color = (Integer) LEDClockActivityConfig.VarMap.getKey("glass_color");
						paramAuxValue = (Integer)LEDClockActivityConfig.VarMap.getKey("glass_type");
						break;
					case Preferences.PREF_INDEX_SHADOWCOLOR:
						color = (Integer) LEDClockActivityConfig.VarMap.getKey("shadow_color");
						paramValue = (Float) LEDClockActivityConfig.VarMap.getKey("shadow_size");
						break;
					}
					rgb[0] = Color.red(color);
					rgb[1] = Color.green(color);
					rgb[2] = Color.blue(color);
					alphaInitial = Color.alpha(color);
					alpha = alphaInitial;
					Color.RGBToHSV(rgb[0], rgb[1], rgb[2], hsv);
					drawColorCurrent();
					updateValues();
					// Both cursor redraws end in drawColorPreview, so with initDone set each one
					// reports the reloaded colour through mListener.
					drawCursor(hsv[1] * ivSVWidth, (1.0f - hsv[2]) * ivSVHeight);
					float y = hsv[0] / (360f / ivHUEHeight);
					drawCursorHUE(y);
				}
			}
		};
		// The slot at myPrefIndex is how the activity finds this page's callback. onDestroyView
		// clears it again.
		LEDClockActivityConfig.mParamColorChangedListenerList.set(myPrefIndex, mParamColorChangedListener);
		
		ViewTreeObserver vto = main.getViewTreeObserver();
		if (vto.isAlive()) {
			// Measured sizes are zero until layout, so bitmap setup waits for the first global
			// layout. The listener removes itself first so that setup runs only once.
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					main.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					initWidgetsColorPage(myView);
				}
			});
		}
		return myView;
	}

	private void setListeners() {
		// For DOWN, MOVE and UP, maps the touch through the inverse of the view's image matrix
		// into bitmap coordinates, then moves the cursor, which sets saturation and value. Other
		// actions are not consumed.
		ivSV.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						boolean consumed = false;
						if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN
								|| event.getAction() == MotionEvent.ACTION_UP) {
							ivSV.getImageMatrix().invert(inverseMatrix);
							float[] touchPoint = new float[] { event.getX(), event.getY() };
							inverseMatrix.mapPoints(touchPoint);
							float x = touchPoint[0];
							float y = touchPoint[1];
							drawCursor(x, y);
							consumed = true;
						}
						return consumed;
					}
				}
		);

		// Same mapping for the hue strip. Only the vertical coordinate matters, because hue
		// depends only on the row.
		ivHUE.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						boolean consumed = false;
						if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN
								|| event.getAction() == MotionEvent.ACTION_UP) {
							ivHUE.getImageMatrix().invert(inverseMatrix);
							float[] touchPoint = new float[] { event.getX(), event.getY() };
							inverseMatrix.mapPoints(touchPoint);
							float x = touchPoint[0];
							float y = touchPoint[1];
							drawCursorHUE(y);
							consumed = true;
						}
						return consumed;
					}
				}
		);
	}
	/**
	 * initDone stays false while bitmaps are built and controls are set, so none of these drawing
	 * steps notify the listener. Setting it at the end turns reporting on.
	 */
	private void initWidgetsColorPage(View v) {
		initDone = false;
		this.MyContext = getActivity();
		doMeasure();
		setListeners();

		alphaBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			// Only user drags change alpha. Programmatic setProgress in updateValues leaves the
			// alpha field alone.
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser == true) {
					alphaValue.setText(String.valueOf(progress));
					alpha = progress;
					drawColorPreview();
				}
			}
		});

		paramBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser == true) {
					// The bar stores tenths, so progress 23 means 2.3.
					paramValue = (float) progress / 10f;
					tvParamValue.setText(String.valueOf(paramValue));
					if (initDone==true) {
						if (paramValueCurrent != paramValue) {
							mListener.colorChanged(myPrefIndex, Color.HSVToColor(alpha, hsv), paramValue,	paramAuxValue);
							paramValueCurrent = paramValue;
						}
					}
				}
			}
		});
		
		updateValues();
		initDone = true;
	}

	/**
	 * Sizes the hue strip to the square's smaller layout side and paints the hue gradient and
	 * border. It then creates the cursor, swatch and preview bitmaps from measured sizes and
	 * places both cursors from the starting rgb.
	 */
	private void doMeasure() {
		ViewGroup.LayoutParams layoutParams = ivHUE.getLayoutParams();
		ViewGroup.LayoutParams layoutParamsSV = ivSV.getLayoutParams();
		layoutParams.height = Math.min(layoutParamsSV.height, layoutParamsSV.width);
		ivHUE.setLayoutParams(layoutParams);
		ivHUEWidth = ivHUE.getMeasuredWidth();
		ivHUEHeight = ivHUE.getMeasuredHeight();
		ivSVWidth = ivSV.getMeasuredWidth();
		ivSVHeight = ivSV.getMeasuredHeight();

		// If the strip has not been measured, a 50 by 50 bitmap stands in. btmHUE and btmSV are
		// created only once, but btmCursor is recreated on every call.
		if ((ivHUEWidth == 0) || (ivHUEHeight == 0)) {
			if (btmHUE == null)
				btmHUE = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
		} else {
			if (btmHUE == null)
				btmHUE = Bitmap.createBitmap(ivHUE.getMeasuredWidth(), ivHUE.getMeasuredHeight(),
						Bitmap.Config.ARGB_8888);
		}
		if (cnvHUE == null)
			cnvHUE = new Canvas(btmHUE);
		btmCursor = Bitmap.createBitmap(ivSVWidth, ivSVHeight, Bitmap.Config.ARGB_8888);
		cnvCursor = new Canvas(btmCursor);

		Paint paint = new Paint();
		// One line per pixel row, with hue = row / height × 360. In a 200-pixel strip, row 50 is
		// hue 90 at full saturation and value.
		for (float y = 0f; y <= ivHUEHeight; y += 1) {
			hsv[0] = (y / ivHUEHeight) * 360f;
			hsv[1] = 1.0f;
			hsv[2] = 1.0f;
			paint.setColor(Color.HSVToColor(hsv));
			cnvHUE.drawLine(0, y, ivHUEWidth, y, paint);
		}
		Paint rectPaint = new Paint();
		rectPaint.setStyle(Paint.Style.STROKE);
		rectPaint.setColor(Color.WHITE);
		cnvHUE.drawRect(0, 0, ivHUEWidth - 1, ivHUEHeight - 1, rectPaint);
		Drawable d = new BitmapDrawable(MyContext.getResources(), btmHUE);
		ivHUE.setBackgroundDrawable(d);

		if (btmSV == null)
			btmSV = Bitmap.createBitmap(ivSVWidth, ivSVHeight, Bitmap.Config.ARGB_8888);
		if (cnvSV == null) {
			cnvSV = new Canvas(btmSV);
		}

		btmColorCurrent = Bitmap.createBitmap(colorCurrent.getMeasuredWidth(), colorCurrent.getMeasuredHeight(),
				Bitmap.Config.ARGB_8888);
		cnvColorCurrent = new Canvas(btmColorCurrent);

		drawColorCurrent();

		btmColorPreview = Bitmap.createBitmap(colorPreview.getMeasuredWidth(), colorPreview.getMeasuredHeight(),
				Bitmap.Config.ARGB_8888);
		cnvColorPreview = new Canvas(btmColorPreview);

		drawColorPreview();

		// Must follow the gradient loop, which left hsv holding the last row's colour, so the
		// starting colour is restored from rgb here.
		Color.RGBToHSV(rgb[0], rgb[1], rgb[2], hsv);
		float y = hsv[0] / (360f / ivHUEHeight);
		btmCursorHUE = Bitmap.createBitmap(ivHUEWidth, ivHUEHeight, Bitmap.Config.ARGB_8888);
		cnvCursorHUE = new Canvas(btmCursorHUE);
		paintColorSpace = new Paint();
		paintCursor = new Paint();
		drawCursorHUE(y);
		float x = hsv[1] * ivSVWidth;
		y = (1.0f - hsv[2]) * ivSVHeight;
		drawCursor(x, y);
	}

	/**
	 * Shows the starting alpha and the current parameter on the controls and applies the
	 * visibility flags. The maximum is set before the progress, because a SeekBar clamps progress
	 * to its current maximum.
	 */
	private void updateValues() {
		tvParamLabel.setText(strParamLabel);
		tvParamValue.setText(String.valueOf(paramValue));
		alphaValue.setText(String.valueOf(alphaInitial));
		setMaxParamValue(paramValueMax);
		// The cast truncates, so 2.37 becomes progress 23.
		paramBar.setProgress((int) (paramValue * 10f));
		alphaBar.setProgress(alphaInitial);
		showParameter(showParam);
		showAuxParameter(showAuxParam);
	}

	public void showParameter(boolean state) {
		if (state == true) {
			this.myView.findViewById(R.id.sbCDParam).setVisibility(View.VISIBLE);
			this.myView.findViewById(R.id.tvCDParam).setVisibility(View.VISIBLE);
			this.myView.findViewById(R.id.tvCDParamValue).setVisibility(View.VISIBLE);
		} else {
			this.myView.findViewById(R.id.sbCDParam).setVisibility(View.GONE);
			this.myView.findViewById(R.id.tvCDParam).setVisibility(View.GONE);
			this.myView.findViewById(R.id.tvCDParamValue).setVisibility(View.GONE);
		}
		showParam = state;
	}

	public void showAuxParameter(boolean state) {
		if (state == true) {
			this.myView.findViewById(R.id.tvAuxParam).setVisibility(View.VISIBLE);
			this.myView.findViewById(R.id.spParamAux).setVisibility(View.VISIBLE);
		} else {
			this.myView.findViewById(R.id.tvAuxParam).setVisibility(View.GONE);
			this.myView.findViewById(R.id.spParamAux).setVisibility(View.GONE);
		}
		showAuxParam = state;
	}

	/**
	 * The bar works in tenths, so a maximum of 5.5 gives 55 steps.
	 */
	public void setMaxParamValue(float paramMax) {
		paramBar.setMax((int) (paramMax * 10f));
	}

	private void clearCanvas(Canvas canvas) {
		// CLEAR mode wipes the bitmap to transparent, so the old cursor does not stay visible
		// under the new one.
		canvas.drawColor(0, PorterDuff.Mode.CLEAR); // Clear Canvas
	}

	/**
	 * Redraws the crosshair on the cursor bitmap, re-reading the view size first. It clamps the
	 * point to the square, then sets saturation from x and value from y, with 0 at the bottom.
	 */
	private void drawCursor(float x, float y) {
		clearCanvas(cnvCursor);
		paintCursor.setColor(0xFFFFFFFF);
		paintCursor.setStrokeWidth(1f);
		paintCursor.setShadowLayer(1.0f, 1, 1, Color.BLACK);
		paintCursor.setStyle(Paint.Style.STROKE);
		float cRadius = 10.0f;
		ivSVWidth = ivSV.getMeasuredWidth();
		ivSVHeight = ivSV.getMeasuredHeight();
		if (x <= 0f)
			x = 0f;
		if (y <= 0f)
			y = 0f;

		inverseMatrix = ivSV.getImageMatrix();
		float[] matrixValues = new float[9];
		inverseMatrix.getValues(matrixValues);
		float scaleX = matrixValues[Matrix.MSCALE_X];
		float scaleY = matrixValues[Matrix.MSCALE_Y];

		if (x >= ivSVWidth)
			x = ivSVWidth;
		if (y >= ivSVHeight)
			y = ivSVHeight;
		// The four lines stop cRadius / 4 = 2.5 pixels short of the centre, leaving a gap inside
		// the circle.
		cnvCursor.drawLine(0,y,x-cRadius/4f,y,paintCursor);
		cnvCursor.drawLine(x+cRadius/4f,y,ivSVWidth,y,paintCursor);
		cnvCursor.drawLine(x,0,x,y-cRadius/4f,paintCursor);
		cnvCursor.drawLine(x,y+cRadius/4f,x,ivSVHeight,paintCursor);
		cnvCursor.drawCircle(x, y, cRadius, paintCursor);

		paintCursor.setStrokeWidth(2f);
		cnvCursor.drawRect(0, 0, ivSVWidth, ivSVHeight, paintCursor);
		ivSV.setImageBitmap(btmCursor);
		// With a 300-pixel square, x 150 and y 75 give saturation 0.5 and value 0.75.
		float sat = x / ivSVWidth;
		float val = 1.0f - (y / ivSVHeight);
		hsv[1] = sat;
		hsv[2] = val;
		drawColorPreview();
	}

	/**
	 * Clamps the row to the strip, draws the marker line and turns the row into hue.
	 * drawColorSpace then repaints the square for that hue.
	 */
	private void drawCursorHUE(float y) {
		clearCanvas(cnvCursorHUE);
		paintCursorHUE.setColor(0xFFFFFFFF);
		paintCursorHUE.setStrokeWidth(4f);
		paintCursorHUE.setShadowLayer(4.0f, 1, 1, Color.BLACK);
		paintCursorHUE.setStyle(Paint.Style.STROKE);
		if (y <= 0f)
			y = 0f;
		if (y >= ivHUEHeight)
			y = ivHUEHeight;
		cnvCursorHUE.drawLine(0, y, ivHUEWidth, y, paintCursorHUE);
		ivHUE.setImageBitmap(btmCursorHUE);
		// With a 360-pixel strip, row 120 gives hue 120.
		float hue = (360f / ivHUEHeight) * y;
		drawColorSpace(hue);
	}

	/**
	 * Fills the preview with hsv at the current alpha and draws a white border. After init it also
	 * reports that colour, the parameter and the spinner value, so every hue, saturation, value or
	 * alpha change reaches the listener.
	 */
	private void drawColorPreview() {
		clearCanvas(cnvColorPreview);
		rectPaintColorPreview.setStyle(Paint.Style.FILL);
		rectPaintColorPreview.setColor(Color.HSVToColor(alpha, hsv));
		cnvColorPreview.drawRect(0, 0, colorPreview.getMeasuredWidth(), colorPreview.getMeasuredHeight(),
				rectPaintColorPreview);
		rectPaintColorPreview.setStyle(Paint.Style.STROKE);
		rectPaintColorPreview.setColor(Color.WHITE);
		rectPaintColorPreview.setStrokeWidth(2f);
		cnvColorPreview.drawRect(0, 0, colorPreview.getMeasuredWidth(), colorPreview.getMeasuredHeight(),
				rectPaintColorPreview);
		colorPreview.setImageBitmap(btmColorPreview);
		if (initDone==true) {
			mListener.colorChanged(myPrefIndex, Color.HSVToColor(alpha, hsv), paramValue, paramAuxValue);
		}
	}

	/**
	 * Shows the starting colour from rgb and alphaInitial, not the working hsv, so the user can
	 * compare it with the preview.
	 */
	private void drawColorCurrent() {
		clearCanvas(cnvColorCurrent);
		Paint rectPaint = new Paint();
		rectPaint.setStyle(Paint.Style.FILL);
		rectPaint.setColor(Color.argb(alphaInitial, rgb[0], rgb[1], rgb[2]));
		cnvColorCurrent.drawRect(0, 0, colorCurrent.getMeasuredWidth(), colorCurrent.getMeasuredHeight(), rectPaint);
		rectPaint.setStyle(Paint.Style.STROKE);
		rectPaint.setColor(Color.WHITE);
		rectPaint.setStrokeWidth(2f);
		cnvColorCurrent.drawRect(0, 0, colorCurrent.getMeasuredWidth(), colorCurrent.getMeasuredHeight(), rectPaint);
		colorCurrent.setImageBitmap(btmColorCurrent);
	}

	/**
	 * Stores the hue in hsv, then paints the square by multiplying a white-to-black gradient with
	 * a horizontal white-to-pure-hue gradient. The result is then shown as the square's background
	 * under the cursor image.
	 */
	private void drawColorSpace(float hue) {
		float[] hsvSV = { hue, 1f, 1f };
		hsv[0] = hue;
		shader2 = new LinearGradient(0, 0, 0, ivSVWidth, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
		int rgb = Color.HSVToColor(hsvSV);
		shader1 = new LinearGradient(0, 0, ivSVWidth, 0, Color.WHITE, rgb, Shader.TileMode.CLAMP);
		shader = new ComposeShader(shader2, shader1, PorterDuff.Mode.MULTIPLY);
		paintColorSpace.setShader(shader);
		cnvSV.drawRect(0, 0, ivSVWidth, ivSVHeight, paintColorSpace);
		Drawable d = new BitmapDrawable(MyContext.getResources(), btmSV);
		ivSV.setBackgroundDrawable(d);
		drawColorPreview();
	}
	@Override
	public void onDestroyView(){
		super.onDestroyView();
		Utility.printLog(MODULE_ID, "DestroyView index="+String.valueOf(myPrefIndex));
		LEDClockActivityConfig.mParamColorChangedListenerList.set(myPrefIndex, null);
 	}
	/**
	 * Glass type labels, index-aligned with customSpinnerIcons.
	 */
	String [] customSpinnerItems;
	public class MyAdapter extends ArrayAdapter<String> {

		public MyAdapter(Context context, int textViewResourceId, String [] objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}

		/**
		 * Inflates a new row on every call and takes the label and icon at the same position. Both
		 * arrays therefore need an entry for every spinner position.
		 */
		public View getCustomView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = getActivity().getLayoutInflater(); 
			View row = inflater.inflate(R.layout.custom_spinner, parent, false); 
			TextView label = (TextView) row.findViewById(R.id.tvSpinnerText); 
			label.setText(customSpinnerItems[position]);

			ImageView icon = (ImageView)row.findViewById(R.id.ivSpinnerIcon); 
			icon.setImageResource(customSpinnerIcons[position]);
			return row;

		}
	}
	/**
	 * Three icons, matched by position to the labels from the glass type array.
	 */
	Integer [] customSpinnerIcons = {
			R.drawable.glass_type1_icon,
			R.drawable.glass_type2_icon,
			R.drawable.glass_type3_icon
	};
	/**
	 * For the aux spinner, stores the chosen position as paramAuxValue and reports the whole
	 * colour state once init is done.
	 */
	AdapterView.OnItemSelectedListener SpinnerListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
			if (spinnerAjust==false) {
				int s_id = parentView.getId();
				switch (s_id) {
				case R.id.spParamAux:
					paramAuxValue = position;
					if (initDone) {
						mListener.colorChanged(myPrefIndex, Color.HSVToColor(alpha, hsv), paramValue, paramAuxValue);
					}
					break;
				}
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> adapter) {}
	};
}
