/*
 * Renders an LED-style clock face into one shared ARGB bitmap, with all state held in static
 * fields. drawClockBitmap is the entry point. It creates the bitmap and canvas on first use,
 * clears them, then draws the background, the time (with seconds if enabled), the date, a glass
 * overlay and a border stroke, in that order. Every setting is read from the static VarMapClock
 * map. Each text element is drawn in up to three passes at one origin: an optional shadow-only
 * pass, an unlit template string in the unlit colour, and the lit text on top. The sizing helpers
 * also store edit rectangles, which setEditMode highlights and the isInBounds methods hit-test
 * against touch coordinates.
 */
package pro.evroto.ledclockwidget;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.Xfermode;
import android.os.BatteryManager;
import android.widget.ImageView;

/**
 * Every field except data and dotShown is static, and the constructor only forwards to init.
 * Creating another instance therefore replaces the bitmap, canvas and size shared by all callers.
 */
public class LEDClock{
    /**
     * Context from the most recent init call; the drawing methods take their context as a
     * parameter.
     */
    private static Context mContext;
    // color of the editmode rectangle border
    static final int COLOR_RECTANGLE = Color.CYAN;   
    /**
     * Colour of the selected element's edit rectangle and of its guide lines across the whole
     * bitmap; unselected elements get only a COLOR_RECTANGLE frame.
     */
    static final int COLOR_RECTANGLE_LINES = Color.MAGENTA;      
    /**
     * Stroke paint for the outer border drawn last in drawClockBitmap.
     */
    static Paint rectPaint = new Paint();
    static Paint rectPaintDate = new Paint();
    static Paint rectPaintweekday = new Paint();
    /**
     * Background shader and its two source gradients, rebuilt on every drawBackGround call when
     * back_gradient is nonzero.
     */
    static ComposeShader shaderCompose;
    static LinearGradient gradient1;
    static LinearGradient gradient2;
    /**
     * Bitmap size used by all layout maths; these defaults apply only until init sets the real
     * size.
     */
    static int wWidth = 500;
    static int wHeight = 200;
    /**
     * Taken from glass_type on each draw. Values 0, 1 and 2 choose a glass shader; any other value
     * draws no glass even if glass_color is visible.
     */
    static int glassType = 0;
    /**
     * Chooses how the unlit templates are built. Layouts 0 and 3 keep ':' and the date delimiter
     * literally, while 1 and 2 put the empty symbol in those positions as well.
     */
    static int config_FontIndex = 0;
    
    //Initial values of the widget; can be changed within the configuration activity       
    static Paint paint = new Paint();	 
    /**
     * Its colour is kept transparent and it carries a shadow layer, so drawing text with it leaves
     * only the offset shadow; drawTime and drawSeconds share it.
     */
    static Paint paint_time_for_shadow = new Paint();	 
    /**
     * Paints the unlit template behind the time and seconds in unlit_color.
     */
    static Paint paint_digits_off = new Paint();	
    static Paint paint_back = new Paint();
    
    /**
     * The date element has its own set of lit, shadow, unlit and background paints so that its
     * text size can differ from the time's.
     */
    static Paint paint_date = new Paint();	 
    static Paint paint_date_for_shadow = new Paint();	 
    static Paint paint_digits_off_date = new Paint();
    static Paint paint_back_date = new Paint();
  
    /**
     * Paints for the weekday element; they may use a different typeface from the clock.
     */
    static Paint paint_weekday = new Paint();	 
    static Paint paint_weekday_for_shadow = new Paint();	 
    static Paint paint_digits_off_weekday = new Paint();
    static Paint paint_back_weekday = new Paint();

    
    /**
     * Battery paints: lit cells and outline, an inactive paint, unlit cells and the shadow-only
     * pass.
     */
    static Paint paint_batt = new Paint();	 
    static Paint paint_batt_inactive = new Paint();	 
    static Paint paint_batt_digits_off = new Paint();
    static Paint paint_batt_for_shadow = new Paint();
    /**
     * Set by getBatteryLevel from EXTRA_PLUGGED; it is -1 when the extra is absent. Any value
     * above 0 lights the charging bolt.
     */
    static int battPlugged = 0;
    /**
     * Scratch path reused for the notched battery cells and for the bolt; each shape calls rewind
     * before it is built.
     */
    static Path path = new Path();

    /**
     * Edit modes: OFF hides all edit frames; any other value frames every element, and the
     * matching element is highlighted with guide lines.
     */
    static final int EDITMODE_OFF = 0;
    static final int EDITMODE_TIME = 1;
    static final int EDITMODE_DATE = 2;
    static final int EDITMODE_BATT = 3;
    static final int EDITMODE_WEEKDAY = 4;

    static Paint paintEditBatt = new Paint(); 
    static Paint paintGlass = new Paint();
    static Paint paintEditTime = new Paint(); 
    static Paint paintEditDate = new Paint();
    static Paint paintEditWeekday = new Paint();
    
    /**
     * True only while batt_format is 2, which cuts a window through the middle cells for the
     * percentage text.
     */
    static boolean battDrawPerc = false; 
    /**
     * Output rectangles. The edit rectangles are rewritten while drawing, so the hit tests always
     * see the geometry of the last draw.
     */
    static RectF rectStroke = new RectF();
    static RectF rectBack = new RectF();
    static RectF rectGlass = new RectF();
    static RectF rectEditTime = new RectF(); 
    static RectF rectEditTimeSeconds = new RectF();
    static RectF rectEditDate = new RectF();
    static RectF rectEditWeekday = new RectF();
    static RectF rectEditBatt = new RectF();
    
    /**
     * Base text sizes in pixels before scaling. The sizing helpers reset and rewrite them on every
     * draw.
     */
    static float txtSize = 146;
    static float txtSizeDate = 80;
    static float txtSizeWeekday = 80;
    /**
     * Text baselines relative to the element origin. The per-element pad settings are added only
     * when the text is drawn.
     */
    static float textX = 0;
    static float textY = 0;
    static float textXsec = 0;
    static float textYsec = 0;
    static float textXDate = 0;
    static float textYDate = 0;
    static float textXWeekday = 0;
    static float textYWeekday = 0;
    /**
     * The single output bitmap and its canvas. drawClockBitmap returns this same object each time
     * and redraws it in place.
     */
    static Bitmap btmText;
    static Canvas cnvText;
    static float touchCursorX = 0;
    static float touchCursorY = 0;
    
    /**
     * Battery origin, copied from batt_padx and batt_pady on each battery draw.
     */
    static float batPadX = 0;
    static float batPadY = 0;

    /**
     * Current edit mode, set via setEditMode and read during the next draw.
     */
    static int editMode = EDITMODE_OFF;
    /**
     * Slant in hundredths, applied as setTextSkewX(-skewValue/100). For example 25 gives -0.25,
     * which leans the text to the right.
     */
    static int skewValue = 0;
    public  int data;
    public boolean dotShown = false;
    static ImageView ivRow1;
    /**
     * tf holds the weekday font loaded from assets when layout 0 is active. weekdaysFont is
     * whichever typeface the weekday paints end up using.
     */
    static Typeface tf;
    static Typeface clockFont; 
    static Typeface  weekdaysFont; 
    /**
     * Reflection state, built by initReflection and consumed by reflection().
     */
    static Matrix reflMatrix; 
    static Bitmap reflectedBitmap;
    static Canvas reflCanvas;
    static Paint reflPaint;
    static Paint reflPaint1;
    static Xfermode reflXferMode;
    static int reflWidth = 0;
    static int reflHeight = 0;

    /**
     * Padding character for the weekday text under layouts 0 and 3; under layouts 1 and 2 a plain
     * space is used instead.
     */
    static final String ALT_SPACE = "#";
    // there should be two different character symbols - one instead of the digit in the
    // clock area which is not lit, and another one for text areas, where I replace all the unlit
    // digits with spaces. For digits area it will be a #, this symbol is defined in ALT_SPACE and corresponds to
    // font symbol 0x23 (35 dec). For text areas it will be regular space. It is a hack cause I already
    // 'reserved' space for the ##:## area of the digits
    static String emptyString;
    /**
     * Measure strings use '8' in each digit cell and are only passed to getTextBounds to size and
     * place each element; they are never drawn.
     */
    static String emptyStringForMeasure;
    static String emptyStringForMeasureDate;
    static String emptyStringForMeasureWeekday;
    /**
     * Date separator, resolved from the date_delimiter index on each date draw.
     */
    static String dateDelimiter ;
    /**
     * Refreshed from empty_symbol at the start of every drawClockBitmap. drawWeekday reads its
     * first character, so it must hold at least one character by then.
     */
    static String config_EmptySymbol = "" ;
    /**
     * Number of battery cells. With integer division each cell stands for 100/6 = 16 percent.
     */
    static final int numOfCells = 6;  
    /**
     * Height of the type 0 glass band: 40 for a 125-pixel-high bitmap, otherwise 80. init sets it.
     */
    static int glassHeight = 80;
    /**
     * Seconds size as a percentage of the time size. Only values 1..99 set scaleSeconds and shrink
     * the seconds.
     */
    static int secScale = 0;
    static boolean scaleSeconds = false; 
    /**
     * Weekday unlit template and the left padding added before the day name for aligned layouts.
     */
    static String emptyStringForWeekDays = "";
    static String emptyStringForWeekDays_add = "";

    /**
     * Tag passed to Utility.printLog.
     */
    public static String MODULE_ID = "LEDCLOCK";
    /**
     * Settings store for every colour, size, pad and format read while drawing. Each key's value
     * is cast to int, float or String where it is read, so the stored value must have the matching
     * type.
     */
    public static VarMapClass VarMapClock = new VarMapClass();
    /**
     * Weekday layout from weekday_format: 1 two cells, 2 full-width template, 3 right-aligned, 4
     * centred; 0 or less hides the weekday.
     */
    public static int weekDaysFormat = 0;

    /**
     * Passing 0 for either dimension makes init read the size from preferences instead.
     */
    public LEDClock(Context context, int bitmapWidth, int bitmapHeight) {
		init(context, bitmapWidth, bitmapHeight);
	}

    /**
     * Sets the shared size, allocates a fresh bitmap and canvas and picks the glass band height.
     * The previous bitmap is dropped, and the reflection buffers are not rebuilt here.
     */
    private static void init(Context context, int bitmapWidth, int bitmapHeight) {
    	Utility.printLog(MODULE_ID, "LEDCLOCK INIT CALLED");
        mContext = context;
		if ((bitmapWidth != 0) && (bitmapHeight != 0)) { // explicit size given, otherwise it is read from the preferences        	
	        wWidth = bitmapWidth; 
	        wHeight = bitmapHeight;        	
        }
        else {
        	// Stored sizes are floats and are truncated to whole pixels here.
        	wWidth = (int) Preferences.getFloatValue(context, R.raw.bitmap_width);
        	wHeight = (int) Preferences.getFloatValue(context, R.raw.bitmap_height);        	
        }  
		// A new bitmap starts fully transparent, so the first frame needs no clearing.
		btmText = Bitmap.createBitmap(wWidth, wHeight, Bitmap.Config.ARGB_8888);
		cnvText = new Canvas(btmText);
	    // Only an exact height of 125 selects the narrow glass band; any other height, small or
	    // large, gets 80.
	    if(wHeight == 125) {
	    	glassHeight = 40;
	    }
	    else {
	    	glassHeight = 80;
	    }
    }    

    /**
     * Draws the battery gauge at batt_padx/batt_pady: an outline with six cells, a terminal nub, a
     * charging bolt and, for batt_format 2, a three-digit percentage in a window across the middle
     * cells. Nothing is drawn when clock_color is fully transparent or batt_format is 0. Every
     * length is a base pixel size multiplied by batt_scale.
     */
    private static void drawBattery(Context context) { 
          if (Color.alpha((int)VarMapClock.getKey("clock_color"))!= 0){        	 
        	  if ((int)VarMapClock.getKey("batt_format") == 0){
        		  return;
        	  }
        	  battDrawPerc = false;
        	  if ((int)VarMapClock.getKey("batt_format") == 2){
        		  battDrawPerc = true;        		  
        	  }
        	  float battScale = (float)VarMapClock.getKey("batt_scale");
        	  // Example at batt_scale 1: padding 5, cell width 8, so batWidth = (8+5)*6+5 = 83.
        	  // The height is 40 and each cell is 40-2*5 = 30 tall.
        	  float batCellPadding = 5.0f*battScale;
        	  batPadX = (float)VarMapClock.getKey("batt_padx");
        	  batPadY = (float)VarMapClock.getKey("batt_pady");
        	  float acHeight = 25.0f*battScale;
        	  float acWidth = 10.0f*battScale;
        	  float acPadding = 2.0f*battScale;
        	  float batHeight = 40.0f*battScale;
        	  float batCellWidth = 8.0f*battScale;
        	  float batWidth = (batCellWidth+batCellPadding)*numOfCells+batCellPadding;  // battery width
        	  float plusHeight = 20.0f*battScale;
        	  float plusWidth = 5.0f*battScale;
        	  float batCellHeight = batHeight-batCellPadding*2;
        	        	           
		   // Glow is a zero-offset shadow layer on the lit paint. It is cleared when glow_color is
		   // fully transparent or glow_size is below 0.1.
		   if ((Color.alpha((int)VarMapClock.getKey("glow_color"))!= 0) &&
						(!((float)VarMapClock.getKey("glow_size") < 0.1f))){				
						paint_batt.setShadowLayer((float)VarMapClock.getKey("glow_size"), 0.0f, 0.0f, (int)VarMapClock.getKey("glow_color"));				
				}
				else{
					paint_batt.setShadowLayer(0.0f,0.0f,0.0f,0);
				}
		   
		    boolean drawShadow = false;
			// The shadow paint stays transparent, so only its shadow layer shows; that layer is
			// set only when shadow_color is visible and shadow_size is at least 0.1.
			paint_batt_for_shadow.setColor(Color.TRANSPARENT);
			if (((Color.alpha((int)VarMapClock.getKey("shadow_color"))!= 0) &&
						(!((float)VarMapClock.getKey("shadow_size") < 0.1f)))) {												
				// A fully opaque shadow colour is lowered to alpha 254 and written back into
				// VarMapClock, so the other draw methods and later frames read 254.
				if (Color.alpha((int)VarMapClock.getKey("shadow_color")) == 255){
					VarMapClock.setKey("shadow_color", Color.argb(254, Color.red((int)VarMapClock.getKey("shadow_color")), Color.green((int)VarMapClock.getKey("shadow_color")), Color.blue((int)VarMapClock.getKey("shadow_color"))));
				}
				paint_batt_for_shadow.setColor(Color.TRANSPARENT);
				paint_batt_for_shadow.setAntiAlias(true);
				paint_batt_for_shadow.setStyle(Paint.Style.STROKE);
				paint_batt_for_shadow.setSubpixelText(true);
				paint_batt_for_shadow.setTypeface(clockFont);
				paint_batt_for_shadow.setTextSize(20.0f*battScale);	
				// The shadow falls down and right by 1.8 pixels per unit of batt_scale.
				paint_batt_for_shadow.setShadowLayer((float)VarMapClock.getKey("shadow_size"), SHADOW_OFFSET_BATT*battScale, SHADOW_OFFSET_BATT*battScale, (int)VarMapClock.getKey("shadow_color"));
				drawShadow = true;
			}
			else{								
				paint_batt_for_shadow.setShadowLayer(0,0,0,Color.TRANSPARENT);
			}	

        			   
        	  
        	  // Besides returning the percentage, this call refreshes battPlugged, which the bolt
        	  // drawing further down reads.
        	  float btLevel = getBatteryLevel(context);
      		paint_batt.setAntiAlias(true);
      		paint_batt.setSubpixelText(true);
      		paint_batt.setTypeface(clockFont);
      		paint_batt.setTextSize(20.0f*battScale);
      		paint_batt.setColor((int)VarMapClock.getKey("clock_color"));
      		paint_batt.setStrokeWidth(1.5f*battScale);   		
      		paint_batt_digits_off.setColor((int)VarMapClock.getKey("unlit_color"));
      		paint_batt_digits_off.setAntiAlias(true);
      		paint_batt_digits_off.setSubpixelText(true);
   		paint_batt_for_shadow.setStrokeWidth(1.5f*battScale);	   		
   		paint_batt_for_shadow.setStyle(Paint.Style.STROKE);
   		
   		// The shadow outline is drawn before the cells so the cells are painted over it.
   		if (drawShadow){
   			cnvText.drawRect(batPadX, batPadY, batPadX+batWidth, batPadY+batHeight, paint_batt_for_shadow);
   		}
   		
   		float startX = batPadX;
   		float endX = startX;
    	  int btCellLevel;
    	  // Cells lit = level / 16, truncated. For example 75% gives 4.68, so 4 cells; 95% gives 5
    	  // cells; 100% gives 6.
    	  btCellLevel = 100/numOfCells;    	  
    	  btCellLevel = (int) (btLevel/btCellLevel);
        	      		   		   
   		paint_batt_for_shadow.setStyle(Paint.Style.FILL);
   		if (drawShadow){
       		cnvText.drawRect(batPadX+batWidth, batPadY+batHeight/2-plusHeight/2, batPadX+batWidth+plusWidth, batPadY+batHeight/2+plusHeight/2, paint_batt_for_shadow);
   		}
 

       	// The edit rectangle spans the outline, nub, gap and bolt; isInBoundsBatt tests against
       	// it.
       	rectEditBatt.left = batPadX;
       	rectEditBatt.right = batPadX + batWidth + plusWidth + acPadding + acWidth;
       	rectEditBatt.top = batPadY;
       	rectEditBatt.bottom = batPadY + batHeight;
       	
       	// Percentage window centred on the cell area, 40*scale wide and 20*scale tall. At scale 1
       	// with zero pads, (100-5-10-2)/2 = 41.5 gives left 21.5, right 61.5, top 10 and bottom 30.
       	RectF rectPerc = new RectF();	// place for perc sign
       	rectPerc.left = (rectEditBatt.left + (rectEditBatt.width() - plusWidth - acWidth - acPadding)/2 - 20.0f*battScale);
       	rectPerc.right = (rectEditBatt.left + (rectEditBatt.width()- plusWidth - acWidth - acPadding)/2 + 20.0f*battScale);
       	rectPerc.top = (rectEditBatt.top + rectEditBatt.height()/2 - 10.0f*battScale);
       	rectPerc.bottom = (rectEditBatt.top + rectEditBatt.height()/2 + 10.0f*battScale);
       	
		// Cell i spans startX..endX, advancing by padding plus width. At scale 1 the cells are
		// 5-13, 18-26, 31-39, 44-52, 57-65 and 70-78. The window 21.5-61.5 therefore clips cells 2
		// to 5 at any scale, which the case labels below rely on.
		for (int i = 1; i <= numOfCells; i++){ 		        		
    			startX = endX + batCellPadding;
    			endX = startX + batCellWidth;
	        	if (battDrawPerc){
	        	switch (i){
	        	// Cells 3 and 4 lie fully inside the window's width, so each is drawn as two
	        	// rectangles, above and below the window.
	        	case 3: case 4:   
	        			
	        		if (drawShadow && i <= btCellLevel){

	            		cnvText.drawRect(startX, batPadY + batCellPadding, endX, 
	        			  rectPerc.top, paint_batt_for_shadow);

	            		cnvText.drawRect(startX, rectPerc.bottom, endX, 
		        			  batPadY + batCellPadding + batCellHeight, paint_batt_for_shadow);

	        		}
	        		
	        		if (i <= btCellLevel){
	        		cnvText.drawRect(startX, batPadY + batCellPadding, endX, 
		        			  rectPerc.top, paint_batt);
	        		cnvText.drawRect(startX, rectPerc.bottom, endX, 
		        			  batPadY + batCellPadding + batCellHeight, paint_batt);
	        		}
	        		else {
	        			cnvText.drawRect(startX, batPadY + batCellPadding, endX, 
			        			  rectPerc.top, paint_batt_digits_off);
	        			cnvText.drawRect(startX, rectPerc.bottom, endX, 
			        			  batPadY + batCellPadding + batCellHeight, paint_batt_digits_off);
	        		}
	        		
	        		break;
	        		
	        	// Cell 2 reaches into the window only on its right side. The path traces the cell
	        	// with a notch cut from rectPerc.left to endX over the window's height.
	        	case 2:

	        			path.rewind();
	        			path.moveTo(startX, batPadY + batCellPadding);
	        			path.lineTo(endX, batPadY + batCellPadding);
	        			path.lineTo(endX, rectPerc.top);
	        			path.lineTo(rectPerc.left, rectPerc.top);
	        			path.lineTo(rectPerc.left, rectPerc.bottom);
	        			path.lineTo(endX, rectPerc.bottom);	        			
	        			path.lineTo(endX, batPadY + batCellPadding + batCellHeight);
	        			path.lineTo(startX, batPadY + batCellPadding + batCellHeight);
		        		path.lineTo(startX, batPadY + batCellPadding);
		        		path.close();
		        		
		        		if (drawShadow && i <= btCellLevel){
		        			cnvText.drawPath(path, paint_batt_for_shadow);
		        		}
		        		
		        		if (i<=btCellLevel) {
			        		cnvText.drawPath(path, paint_batt);
			        		}
			        		else {
			        			cnvText.drawPath(path, paint_batt_digits_off);
			        		}					        			
	        		
		        		break;
		        		
	        	// Cell 5 is the mirror case: the notch runs from startX to rectPerc.right. The
	        	// path returns to its start point, and filling closes it.
	        	case 5:
	
	        			path.rewind();
	        			path.moveTo(startX, batPadY + batCellPadding);
	        			path.lineTo(endX, batPadY + batCellPadding);
	        			path.lineTo(endX, batPadY + batCellPadding + batCellHeight);
	        			path.lineTo(startX, batPadY + batCellPadding + batCellHeight);
		        		path.lineTo(startX, rectPerc.bottom);
		        		path.lineTo(rectPerc.right, rectPerc.bottom);
		        		path.lineTo(rectPerc.right, rectPerc.top);
		        		path.lineTo(startX, rectPerc.top);
		        		path.lineTo(startX, batPadY + batCellPadding);
		        		
		        		if (drawShadow && i <= btCellLevel){
		        			cnvText.drawPath(path, paint_batt_for_shadow);
		        		}
		        		
		        		if (i<=btCellLevel) {
			        		cnvText.drawPath(path, paint_batt);
			        		}
			        		else {
			        			cnvText.drawPath(path, paint_batt_digits_off);
			        		}		        				        		
		        		break;
		                		
	        	// Cells 1 and 6 lie outside the window and stay full rectangles.
	        	default:

				        	if (drawShadow && i <= btCellLevel){
				        		cnvText.drawRect(startX, batPadY + batCellPadding, endX, 
				        			  batPadY + batCellPadding + batCellHeight, paint_batt_for_shadow);		        				        		
				        	}
				        	
				        	if (i<=btCellLevel) {
				        		cnvText.drawRect(startX, batPadY + batCellPadding, endX, 
				        			  batPadY + batCellPadding + batCellHeight, paint_batt);
				        	}
				        	else {
				        		cnvText.drawRect(startX, batPadY + batCellPadding, endX, 
				        			  batPadY + batCellPadding + batCellHeight, paint_batt_digits_off);
				        	}				        			            
				        	break;   
	  		}
				
			} 
	        	else {
	        		if (drawShadow && i <= btCellLevel){
	            		cnvText.drawRect(startX, batPadY + batCellPadding, endX, 
	            			  batPadY + batCellPadding + batCellHeight, paint_batt_for_shadow);		        				        		
	            	}
					if (i<=btCellLevel) {
	
		        		cnvText.drawRect(startX, batPadY + batCellPadding, endX, 
		        			  batPadY + batCellPadding + batCellHeight, paint_batt);}
		        	else {
		        		cnvText.drawRect(startX, batPadY + batCellPadding, endX, 
		        			  batPadY + batCellPadding + batCellHeight, paint_batt_digits_off);
		        	}  	        	
	        		
	        	}
  					        				        	

	        	
       	}
        	
        // Outline and nub are drawn after the cells so they sit on top of them.
        paint_batt.setColor((int)VarMapClock.getKey("clock_color"));
    	paint_batt.setStyle(Paint.Style.STROKE);
    	cnvText.drawRect(batPadX, batPadY, batPadX+batWidth, batPadY+batHeight, paint_batt);
		paint_batt.setStyle(Paint.Style.FILL);
		cnvText.drawRect(batPadX+batWidth, batPadY+batHeight/2-plusHeight/2, batPadX+batWidth+plusWidth, 
			     batPadY+batHeight/2+plusHeight/2, paint_batt);
		// Bolt box to the right of the nub, acPadding away and centred vertically on the battery.
		RectF rectAC = new RectF();
		rectAC.left = batPadX + batWidth+plusWidth+acPadding;
		rectAC.top = batPadY + batHeight/2 - acHeight/2;
		rectAC.right = batPadX + batWidth+plusWidth+acPadding+acWidth;
		rectAC.bottom = batPadY + batHeight/2 + acHeight/2;

		paint_batt.setStrokeWidth(1.0f*battScale);   		
		paint_batt_for_shadow.setStrokeWidth(1.0f*battScale);	
    	paint_batt.setStyle(Paint.Style.FILL);
    	// The bolt outline is built from fixed offsets inside rectAC, scaled by batt_scale.
    	path.rewind();
		path.moveTo(rectAC.left+5.0f*battScale, rectAC.top);
		path.lineTo(rectAC.right, rectAC.top);
		path.lineTo(rectAC.left+7.0f*battScale, rectAC.top+10.0f*battScale);
		path.lineTo(rectAC.right, rectAC.top+10.0f*battScale);
    	path.lineTo(rectAC.left, rectAC.bottom);
    	path.lineTo(rectAC.left+5.0f*battScale, rectAC.top+12.0f*battScale);    	
    	path.lineTo(rectAC.left+2.0f*battScale, rectAC.top+12.0f*battScale);    	
		path.lineTo(rectAC.left+5.0f*battScale, rectAC.top);
		path.close();

    	// When no shadow is configured the shadow paint is transparent with a cleared layer, so
    	// its pass leaves nothing visible.
    	if (battPlugged>0){
    		
    		cnvText.drawPath(path, paint_batt_for_shadow);
			cnvText.drawPath(path, paint_batt);
    	}
    	else {
			cnvText.drawPath(path, paint_batt_digits_off);
    	}
    
		// draw the battery level as text

			if (battDrawPerc){
							
				// The percentage size is fitted so that "888" fills 70% of the window height. For
				// example, at scale 1 the target is 14; if "888" is 70 pixels tall at size 100,
				// the size becomes 14/70*100 = 20.
				float percTextSize = 20.0f*battScale;

	    		paint_batt.setStrokeWidth(1.0f);   		
	    		paint_batt_for_shadow.setStrokeWidth(1.0f);
	    		paint_batt.setStyle(Paint.Style.FILL);
	    		paint_batt_for_shadow.setStyle(Paint.Style.FILL);
				paint_batt.setTextSize(percTextSize);
				paint_batt_for_shadow.setTextSize(percTextSize);
				paint_batt_digits_off.setTypeface(clockFont);
				paint_batt_digits_off.setTextSize(percTextSize);
				paint_batt.setTextAlign(Paint.Align.CENTER);	 
				paint_batt_digits_off.setTextAlign(Paint.Align.CENTER);
				paint_batt_for_shadow.setTextAlign(Paint.Align.CENTER);				
	            Rect bounds = new Rect();  
	            paint_batt.setTextSize(100);
	            paint_batt.setTextScaleX(1.0f);	 
		        paint_batt.getTextBounds("888",0,3,bounds); 
		        int h = bounds.bottom - bounds.top; 
		        float target = rectPerc.height()*0.7f;  
		        float size = (target/h)*100;  

		        // target value - three digits
				paint_batt.setTextSize(size);
		        // Bounds are re-measured at the final size; the baseline at window centre plus
		        // half the glyph height centres the digits vertically.
		        paint_batt.getTextBounds("888",0,3,bounds);  
				paint_batt_digits_off.setTextSize(size);
				paint_batt_for_shadow.setTextSize(size);

				if (drawShadow){
					cnvText.drawText(batteryLevelToText(context, btLevel), rectPerc.left + rectPerc.width()/2, 
			    			rectPerc.top+rectPerc.height()/2+bounds.height()/2, paint_batt_for_shadow);	  					
				}

				// Three empty symbols are drawn as the unlit backdrop, then the zero-padded level
				// on top at the same centre.
				cnvText.drawText(config_EmptySymbol+config_EmptySymbol+config_EmptySymbol, rectPerc.left + rectPerc.width()/2, 
		    			rectPerc.top+rectPerc.height()/2+bounds.height()/2, paint_batt_digits_off);	  
    			cnvText.drawText(batteryLevelToText(context, btLevel), rectPerc.left + rectPerc.width()/2, 
		    			rectPerc.top+rectPerc.height()/2+bounds.height()/2, paint_batt);				
        		
			}

		
        	

    	// In any edit mode the battery is framed; in EDITMODE_BATT the frame is magenta with guide
    	// lines across the whole bitmap, otherwise it is cyan.
    	if (editMode != EDITMODE_OFF){
    		
			if (editMode == EDITMODE_BATT){
	    		paintEditBatt.setColor(COLOR_RECTANGLE_LINES);
	    		paintEditBatt.setStyle(Paint.Style.STROKE);
	    		paintEditBatt.setStrokeWidth(1.2f);
	    		cnvText.drawRect(rectEditBatt, paintEditBatt);
	        	cnvText.drawLine(0, rectEditBatt.top, wWidth, rectEditBatt.top, paintEditBatt);
	        	cnvText.drawLine(0, rectEditBatt.bottom, wWidth, rectEditBatt.bottom, paintEditBatt);    			
	        	cnvText.drawLine(rectEditBatt.left, 0, rectEditBatt.left, wHeight, paintEditBatt);
	        	cnvText.drawLine(rectEditBatt.right, 0, rectEditBatt.right, wHeight, paintEditBatt);			
				

			}
			else {
				paintEditBatt.setColor(COLOR_RECTANGLE);
				paintEditBatt.setStyle(Paint.Style.STROKE);
				paintEditBatt.setStrokeWidth(1.2f);
				
				cnvText.drawRect(rectEditBatt, paintEditBatt);			
				
			}
		}
}
}
    

    /**
     * Fills the face as a rounded rectangle in back_color. With back_gradient nonzero, the colour
     * fades to transparent at all four edges: each axis gradient runs transparent, opaque, opaque,
     * opaque, transparent at evenly spaced stops, and MULTIPLY combines the horizontal and
     * vertical gradients.
     */
    public static void drawBackGround(Context context){
        int[] grColors;
		paint_back.setStyle(Paint.Style.FILL);
		paint_back.setColor((int)VarMapClock.getKey("back_color"));
		if ((int)VarMapClock.getKey("back_gradient") == 0){
			// Clearing the shader matters because the paint is static and may still hold the
			// gradient from an earlier frame.
			paint_back.setShader(null);
		}
		else {
			int backColor = (int)VarMapClock.getKey("back_color");
			grColors = new int[] {							
					Color.argb(0, Color.red(backColor), Color.green(backColor), Color.blue(backColor)),
					backColor,					
					backColor,backColor,
					Color.argb(0, Color.red(backColor), Color.green(backColor), Color.blue(backColor))};
					    gradient1 = new LinearGradient(0, 0, wWidth, 0,
					    	grColors, null, Shader.TileMode.CLAMP); 
					    gradient2 = new LinearGradient(0, 0, 0, wHeight,
						    	grColors, null, Shader.TileMode.CLAMP); 
					   shaderCompose = new ComposeShader(gradient1, gradient2, PorterDuff.Mode.MULTIPLY);
					   paint_back.setShader(shaderCompose);
		}
		
        Bitmap btmBitmap = Bitmap.createBitmap(wWidth, wHeight, Bitmap.Config.ARGB_8888); 			
        cnvText.drawBitmap(btmBitmap, 0,0,null);

		//draw background		    		
		rectBack.left = (float)VarMapClock.getKey("stroke_width")/2;
		rectBack.top = (float)VarMapClock.getKey("stroke_width")/2;
		rectBack.right = wWidth - (float)VarMapClock.getKey("stroke_width")/2;
		rectBack.bottom = wHeight - (float)VarMapClock.getKey("stroke_width")/2;
		cnvText.drawRoundRect(rectBack, (float)VarMapClock.getKey("back_radius"), (float)VarMapClock.getKey("back_radius"), paint_back);		

    }
    
    /**
     * Draws HH:MM from the first five characters of textTime and, when show_seconds is positive,
     * hands characters 5..8 to drawSeconds. It returns early when time_format is 0 or less or
     * clock_color is fully transparent.
     */
    private static void drawTime(Context context, String textTime) {

		String fullTime = textTime;

		if ((int)VarMapClock.getKey("time_format")<=0){
			return;
		}
		
		if (Color.alpha((int)VarMapClock.getKey("clock_color"))== 0) {
			return;
		}
		
	    // Builds the measure and unlit templates for the active layout. They must be set before
	    // processTextSizeTime, which measures emptyStringForMeasure.
	    switch (config_FontIndex){
	    case 0: case 3:
	    	emptyStringForMeasure = "88:88";
	    	emptyString = config_EmptySymbol+config_EmptySymbol+":"+config_EmptySymbol+config_EmptySymbol;
	    	break;
	    case 1: case 2:	 
	    	config_EmptySymbol = (String)VarMapClock.getKey("empty_symbol");
	    	emptyStringForMeasure = "88"+config_EmptySymbol+"88";
	    	emptyString = config_EmptySymbol + config_EmptySymbol + config_EmptySymbol + config_EmptySymbol + config_EmptySymbol;	    		
		    break;    	    	    
    	}
       
		// textTime must have at least five characters, or substring throws; with seconds shown the
		// full string needs at least eight.
		textTime = textTime.substring(0, 5);
		paint.setAntiAlias(true);
        paint.setSubpixelText(true);
        paint.setTypeface(clockFont);
		paint.setTextSkewX(-(skewValue / 100f));	     
		paint.setColor((int)VarMapClock.getKey("clock_color"));
		
		// Sets the text size, the baseline textX/textY and rectEditTime in one call, so it must
		// run before any of the draws below.
		txtSize = processTextSizeTime(context, paint);	 
		paint.setTextSize(txtSize);	
		
		paint_digits_off.setAntiAlias(true);
		paint_digits_off.setSubpixelText(true);
		paint_digits_off.setTypeface(clockFont);
		paint_digits_off.setColor((int)VarMapClock.getKey("unlit_color"));
		paint_digits_off.setTextSize(txtSize);
		paint_digits_off.setTextSkewX(-(skewValue / 100f));
		
		if ((Color.alpha((int)VarMapClock.getKey("glow_color"))!= 0) &&
				(!((float)VarMapClock.getKey("glow_size") < 0.1f))){
				paint.setShadowLayer((float)VarMapClock.getKey("glow_size"), 0.0f, 0.0f, (int)VarMapClock.getKey("glow_color"));
		}
		else{
			paint.setShadowLayer(0.0f,0.0f,0.0f,0);
		}		

		paint_time_for_shadow.setColor(Color.TRANSPARENT);
		if (((Color.alpha((int)VarMapClock.getKey("shadow_color"))!= 0) &&
					(!((float)VarMapClock.getKey("shadow_size") < 0.1f)))) {
						
			// Same alpha 254 write-back as in drawBattery; every element applies it before
			// building its shadow layer.
			if (Color.alpha((int)VarMapClock.getKey("shadow_color")) == 255){
				VarMapClock.setKey("shadow_color", Color.argb(254, Color.red((int)VarMapClock.getKey("shadow_color")), Color.green((int)VarMapClock.getKey("shadow_color")), Color.blue((int)VarMapClock.getKey("shadow_color"))));
			}
			paint_time_for_shadow.setAntiAlias(true);
			paint_time_for_shadow.setSubpixelText(true);
			paint_time_for_shadow.setTypeface(clockFont);
			paint_time_for_shadow.setTextSkewX(-(skewValue / 100f));
			paint_time_for_shadow.setTextSize(txtSize);				
			// The time shadow offset is 4.5 pixels per unit of time_scale, down and right.
			paint_time_for_shadow.setShadowLayer((float)VarMapClock.getKey("shadow_size"), SHADOW_OFFSET*(float)VarMapClock.getKey("time_scale"), SHADOW_OFFSET*((float)VarMapClock.getKey("time_scale")), (int)VarMapClock.getKey("shadow_color"));
			cnvText.drawText(textTime, textX+(float)VarMapClock.getKey("time_padx"), textY+(float)VarMapClock.getKey("time_pady"), paint_time_for_shadow);
		}
		else{
			paint_time_for_shadow.setShadowLayer(0,0,0,Color.TRANSPARENT);
		}
		// The lit digits are drawn over the full unlit template at the same origin, so character
		// cells that the lit text leaves blank still show the template.
		cnvText.drawText(emptyString, textX+(float)VarMapClock.getKey("time_padx"), textY+(float)VarMapClock.getKey("time_pady"), paint_digits_off);
		cnvText.drawText(textTime, textX+(float)VarMapClock.getKey("time_padx"), textY+(float)VarMapClock.getKey("time_pady"), paint);

    	
        // For example, "12:34:56" passes ":56" to drawSeconds.
        if ((int)VarMapClock.getKey("show_seconds") > 0){
            Utility.printLog(MODULE_ID,"Time string:"+fullTime);
        	textTime = fullTime.substring(5, 8);
        	Utility.printLog(MODULE_ID,"Time string:"+textTime);
            drawSeconds(context, textTime);
        }
        else {
        	// Zeroing the seconds rectangle keeps its width from being added to the time edit
        	// frame below.
        	rectEditTimeSeconds.top = 0;
        	rectEditTimeSeconds.bottom = 0;
        	rectEditTimeSeconds.left = 0;
        	rectEditTimeSeconds.right = 0;
        }

		if (editMode != EDITMODE_OFF){


			if (editMode == EDITMODE_TIME){
				paintEditTime.setColor(COLOR_RECTANGLE_LINES);
				paintEditTime.setStyle(Paint.Style.STROKE);
				paintEditTime.setStrokeWidth(1.2f);
				
				// The frame is widened to cover the seconds. processTextSizeTime rebuilds
				// rectEditTime on every draw, so the extension does not accumulate; outside edit
				// mode the hit test uses the unwidened rectangle.
				rectEditTime.right = rectEditTime.right + rectEditTimeSeconds.width();
				cnvText.drawRect(rectEditTime, paintEditTime);
				cnvText.drawLine(0, rectEditTime.top, wWidth, rectEditTime.top, paintEditTime);
				cnvText.drawLine(0, rectEditTime.bottom, wWidth, rectEditTime.bottom, paintEditTime);    			
				cnvText.drawLine(rectEditTime.left, 0, rectEditTime.left, wHeight, paintEditTime);
				cnvText.drawLine(rectEditTime.right, 0, rectEditTime.right, wHeight, paintEditTime);			
				

			}
			else {
				paintEditTime.setColor(COLOR_RECTANGLE);
				paintEditTime.setStyle(Paint.Style.STROKE);
				paintEditTime.setStrokeWidth(1.2f);
				
				rectEditTime.right = rectEditTime.right + rectEditTimeSeconds.width();
				cnvText.drawRect(rectEditTime, paintEditTime);			
				
			}
		}		
    }
    
    /**
     * Draws the seconds string (for example ":56") right after the minutes, sharing the time
     * paints and overwriting the time templates, which drawTime has already drawn.
     */
    private static void drawSeconds(Context context, String textTime) {

		secScale = (int)VarMapClock.getKey("sec_scale");
		// Only 1..99 counts as a scale. For example 0, 100 or 150 all leave the seconds at full
		// time size.
		if ((secScale < 100) && (secScale > 0)){
			scaleSeconds = true; 
		}
		else{
			scaleSeconds = false;
		}

    	emptyString = ":"+config_EmptySymbol+config_EmptySymbol;
    	emptyStringForMeasure = ":88";

	    switch (config_FontIndex){
	    case 0: case 3:
	    	emptyString = ":"+config_EmptySymbol+config_EmptySymbol;
	    	emptyStringForMeasure = ":88";
	    	break;
	    case 1: case 2:
	    	config_EmptySymbol = (String)VarMapClock.getKey("empty_symbol");	    		
	    	emptyStringForMeasure = config_EmptySymbol+"88";
	    	emptyString = config_EmptySymbol + config_EmptySymbol + config_EmptySymbol;	    	    		
		    break;    	    	    
    	}
		paint.setAntiAlias(true);
        paint.setSubpixelText(true);
        paint.setTypeface(clockFont);
		paint.setTextSkewX(-(skewValue / 100f));		
		paint.setColor((int)VarMapClock.getKey("clock_color"));
		
		// Places the seconds at rectEditTime's right edge and bottom, so it must follow
		// processTextSizeTime in the same frame.
		txtSize = processTextSizeTimeSec(context, paint);	    	    	    		
		paint.setTextSize(txtSize);	
		
		paint_digits_off.setAntiAlias(true);
		paint_digits_off.setSubpixelText(true);
		paint_digits_off.setTypeface(clockFont);
		paint_digits_off.setColor((int)VarMapClock.getKey("unlit_color"));
		paint_digits_off.setTextSize(txtSize);
		paint_digits_off.setTextSkewX(-(skewValue / 100f));
		
		if ((Color.alpha((int)VarMapClock.getKey("glow_color"))!= 0) &&
				(!((float)VarMapClock.getKey("glow_size") < 0.1f))){
					paint.setShadowLayer((float)VarMapClock.getKey("glow_size"), 0.0f, 0.0f, (int)VarMapClock.getKey("glow_color"));
			}
		else{
			paint.setShadowLayer(0.0f,0.0f,0.0f,0);
		}		

		paint_time_for_shadow.setColor(Color.TRANSPARENT);
		if (((Color.alpha((int)VarMapClock.getKey("shadow_color"))!= 0) &&
				(!((float)VarMapClock.getKey("shadow_size") < 0.1f)))) {
						
			if (Color.alpha((int)VarMapClock.getKey("shadow_color")) == 255){
				VarMapClock.setKey("shadow_color", Color.argb(254, Color.red((int)VarMapClock.getKey("shadow_color")), Color.green((int)VarMapClock.getKey("shadow_color")), Color.blue((int)VarMapClock.getKey("shadow_color"))));
			}
			paint_time_for_shadow.setAntiAlias(true);
			paint_time_for_shadow.setSubpixelText(true);
			paint_time_for_shadow.setTypeface(clockFont);
			paint_time_for_shadow.setTextSkewX(-(skewValue / 100f));
			paint_time_for_shadow.setTextSize(txtSize);				
			paint_time_for_shadow.setShadowLayer((float)VarMapClock.getKey("shadow_size"), SHADOW_OFFSET*(float)VarMapClock.getKey("time_scale"), SHADOW_OFFSET*((float)VarMapClock.getKey("time_scale")), (int)VarMapClock.getKey("shadow_color"));
			cnvText.drawText(textTime, textXsec, textYsec, paint_time_for_shadow);
		}
		else{
			paint_time_for_shadow.setShadowLayer(0,0,0,Color.TRANSPARENT);
		}
		
		cnvText.drawText(emptyString, textXsec, textYsec, paint_digits_off);
		cnvText.drawText(textTime, textXsec, textYsec, paint);

    }




 
    
    /**
     * Draws the date with '/' in textDate replaced by the configured delimiter. It returns early
     * when date_format is 0 or less or clock_color is fully transparent.
     */
    private static void drawDate(Context context, String textDate) {
    	    	
		if ((int)VarMapClock.getKey("date_format")<=0){
			return;
		}
		if (Color.alpha((int)VarMapClock.getKey("clock_color"))== 0) {
			return;
		}  		
		
    	dateDelimiter = Utility.delimiterindexToSymbol((int)VarMapClock.getKey("date_delimiter"));    		

		int df = (int)VarMapClock.getKey("date_format");
    	
    	switch (config_FontIndex) {
    	case 0: case 3: 
    		// date_format below 3 uses a two-digit-year template such as 88.88.88; 3 and above use
    		// a four-digit year.
    		if (df < 3){
    			emptyStringForMeasureDate = "88"+dateDelimiter+"88"+dateDelimiter+"88";
    			emptyString = config_EmptySymbol+config_EmptySymbol+dateDelimiter+config_EmptySymbol+config_EmptySymbol+dateDelimiter+config_EmptySymbol+config_EmptySymbol;
    		}
    		else {
    			emptyStringForMeasureDate = "88"+dateDelimiter+"88"+dateDelimiter+"8888";
    			emptyString = config_EmptySymbol+config_EmptySymbol+dateDelimiter+config_EmptySymbol+config_EmptySymbol+dateDelimiter+config_EmptySymbol+config_EmptySymbol+config_EmptySymbol+config_EmptySymbol;
    		}
    		break;
    	case 1: case 2:	 
    		if (df < 3){
    			emptyStringForMeasureDate = "88"+dateDelimiter+"88"+dateDelimiter+"88";
    			emptyString = config_EmptySymbol+config_EmptySymbol+dateDelimiter+config_EmptySymbol+config_EmptySymbol+dateDelimiter+config_EmptySymbol+config_EmptySymbol;
    		}
    		else {
    			// Layouts 1 and 2 measure the four-digit-year form with the empty symbol in place
    			// of the delimiter.
    			emptyStringForMeasureDate = "88"+config_EmptySymbol+"88"+config_EmptySymbol+"8888";
    			emptyString = config_EmptySymbol+config_EmptySymbol+config_EmptySymbol+config_EmptySymbol+config_EmptySymbol+config_EmptySymbol+config_EmptySymbol+config_EmptySymbol+config_EmptySymbol+config_EmptySymbol;
    		}
		    break;    	    	    
    	}
		
		// textDate is expected to use '/' separators; any other separator is left as it is.
		textDate = textDate.replace("/", dateDelimiter);
    	
		paint_date.setAntiAlias(true);		
        paint_date.setSubpixelText(true);
        paint_date.setTypeface(clockFont);
		paint_date.setTextSkewX(-(skewValue / 100f));	     
		paint_date.setColor((int)VarMapClock.getKey("clock_color"));
		
		// Sets the date size and baseline, and in edit mode also rectEditDate, before the paints
		// below use txtSizeDate.
		txtSizeDate = calcTextSizeDate(context, paint_date);	 
		
		paint_date.setTextSize(txtSizeDate);		    

		paint_digits_off_date.setAntiAlias(true);	
		paint_digits_off_date.setSubpixelText(true);
		paint_digits_off_date.setTypeface(clockFont);
		paint_digits_off_date.setColor((int)VarMapClock.getKey("unlit_color"));		
		paint_digits_off_date.setTextSize(txtSizeDate);
		paint_digits_off_date.setTextSkewX(-(skewValue / 100f));
		
        if ((Color.alpha((int)VarMapClock.getKey("glow_color"))!= 0) &&
        		(!((float)VarMapClock.getKey("glow_size") < 0.1f))){
        	paint_date.setShadowLayer((float)VarMapClock.getKey("glow_size"), 0.0f, 0.0f, (int)VarMapClock.getKey("glow_color"));
        }
        else{
        	paint_date.setShadowLayer(0.0f,0.0f,0.0f,0);
        }
		
		paint_date_for_shadow.setColor(Color.TRANSPARENT);	
		if (((Color.alpha((int)VarMapClock.getKey("shadow_color"))!= 0) &&
				(!((float)VarMapClock.getKey("shadow_size") < 0.1f)))) {
						
			if (Color.alpha((int)VarMapClock.getKey("shadow_color")) == 255){
				VarMapClock.setKey("shadow_color", Color.argb(254, Color.red((int)VarMapClock.getKey("shadow_color")), Color.green((int)VarMapClock.getKey("shadow_color")), Color.blue((int)VarMapClock.getKey("shadow_color"))));
			}
			paint_date_for_shadow.setAntiAlias(true);
			paint_date_for_shadow.setSubpixelText(true);
			paint_date_for_shadow.setTypeface(clockFont);
			paint_date_for_shadow.setTextSkewX(-(skewValue / 100f));
			paint_date_for_shadow.setTextSize(txtSizeDate);				
			paint_date_for_shadow.setShadowLayer((float)VarMapClock.getKey("shadow_size"), SHADOW_OFFSET*(float)VarMapClock.getKey("date_scale"), SHADOW_OFFSET*((float)VarMapClock.getKey("date_scale")), (int)VarMapClock.getKey("shadow_color"));
			cnvText.drawText(textDate, textXDate+(float)VarMapClock.getKey("date_padx"), textYDate+(float)VarMapClock.getKey("date_pady"), paint_date_for_shadow);
		}
		else {
			paint_date_for_shadow.setShadowLayer(0,0,0,Color.TRANSPARENT);
		}

		cnvText.drawText(emptyString, textXDate+(float)VarMapClock.getKey("date_padx"), textYDate+(float)VarMapClock.getKey("date_pady"), paint_digits_off_date);		
		cnvText.drawText(textDate, textXDate+(float)VarMapClock.getKey("date_padx"), textYDate+(float)VarMapClock.getKey("date_pady"), paint_date);		

		if (editMode != EDITMODE_OFF){

			if (editMode == EDITMODE_DATE){
				paintEditDate.setColor(COLOR_RECTANGLE_LINES);
				paintEditDate.setStyle(Paint.Style.STROKE);
				paintEditDate.setStrokeWidth(1.2f);
				cnvText.drawRect(rectEditDate, paintEditDate);
				cnvText.drawLine(0, rectEditDate.top, wWidth, rectEditDate.top, paintEditDate);
				cnvText.drawLine(0, rectEditDate.bottom, wWidth, rectEditDate.bottom, paintEditDate);    			
				cnvText.drawLine(rectEditDate.left, 0, rectEditDate.left, wHeight, paintEditDate);
				cnvText.drawLine(rectEditDate.right, 0, rectEditDate.right, wHeight, paintEditDate);			
				

			}
			else {
				paintEditDate.setColor(COLOR_RECTANGLE);
				paintEditDate.setStyle(Paint.Style.STROKE);
				paintEditDate.setStrokeWidth(1.2f);
				
				cnvText.drawRect(rectEditDate, paintEditDate);			
				
			}
		}		

    }
    

    /**
     * Draws the day name from Utility.getDayOfWeek in weekday_format's layout, against an unlit
     * template of empty symbols as long as the longest day name. It returns early when the format
     * is 0 or less or clock_color is fully transparent.
     */
    private static void drawWeekday(Context context) {

		weekDaysFormat = (int)VarMapClock.getKey("weekday_format");
		if (weekDaysFormat <= 0) {
			return;
		}	
		
		if (Color.alpha((int)VarMapClock.getKey("clock_color"))== 0) {
			return;
		}   	
    	
		String textWeekday = Utility.getDayOfWeek(context, weekDaysFormat);
		// Needs config_EmptySymbol to have at least one character; drawClockBitmap refreshes it
		// before drawing.
		char emptyChar = (char) config_EmptySymbol.charAt(0);
		String spaceSymbol = " ";
    	// Layouts 0 and 3 pad with ALT_SPACE; other layouts pad with a plain space.
    	if (config_FontIndex == 0 || config_FontIndex == 3) {
    		spaceSymbol = ALT_SPACE;
    	}
    	emptyStringForWeekDays = Utility.createString(emptyChar, Utility.getWeekDayMaxLength(context, weekDaysFormat));



		int maxL = Utility.getWeekDayMaxLength(context, weekDaysFormat);
		int curL = Utility.getDayOfWeek(context, weekDaysFormat).length();
		emptyStringForWeekDays = Utility.createString(emptyChar, Utility.getWeekDayMaxLength(context, weekDaysFormat));
		
		switch (weekDaysFormat) {
		
	    	// Format 1 fits a two-cell template.
	    	case 1:
				emptyStringForMeasureWeekday = "88";
				emptyString = config_EmptySymbol + config_EmptySymbol;
	    		break;
	    	case 2:
				emptyStringForMeasureWeekday = emptyStringForWeekDays;
				emptyString = emptyStringForWeekDays;
	    		break;
	    	case 3:
	    		// right aligned: padded on the left up to the longest day name
	    		if (maxL > curL) {
	    			// Pads by the full difference; for example a longest name of 9 and a current
	    			// one of 6 gives 3 pad characters.
	    			emptyStringForWeekDays_add = Utility.createString(spaceSymbol.charAt(0), (maxL-curL));
	    		}
	    		else {
	    			emptyStringForWeekDays_add = "";
	    		}

				emptyStringForMeasureWeekday = emptyStringForWeekDays;
				emptyString = emptyStringForWeekDays;
	    		
				textWeekday = emptyStringForWeekDays_add+textWeekday;	    		
	    		break;
	    	case 4:
	    		// centered: padded on the left with half of the missing length
	    		if (maxL > curL) {
	    			// Integer halving: 9 and 6 give (9-6)/2 = 1 pad character, so odd differences
	    			// lean left.
	    			emptyStringForWeekDays_add = Utility.createString(spaceSymbol.charAt(0), (int) ((maxL-curL)/2));
	    		}
	    		else {
	    			emptyStringForWeekDays_add = "";
	    		}

				emptyStringForMeasureWeekday = emptyStringForWeekDays;
				emptyString = emptyStringForWeekDays;
	    		
				textWeekday = emptyStringForWeekDays_add+textWeekday;	    		
	    		break;
		}

		// if led font is used, I need tf to draw it - in case if it's not active font
		if (config_FontIndex == 0) {
	        // Under layout 0 the asset font is loaded again on every weekday draw.
	        tf= Typeface.createFromAsset(context.getAssets(), "fonts/led16.ttf");
	        weekdaysFont = tf;
		}
		else {
			weekdaysFont = clockFont;
		}


		paint_weekday.setAntiAlias(true);	
        paint_weekday.setSubpixelText(true);
        paint_weekday.setTypeface(weekdaysFont);
		paint_weekday.setTextSkewX(-(skewValue / 100f));	     		
		paint_weekday.setColor((int)VarMapClock.getKey("clock_color"));

		// Must follow the template selection above, because it measures
		// emptyStringForMeasureWeekday.
		txtSizeWeekday = calcTextSizeWeekday(context, paint_weekday);	
		
		paint_weekday.setTextSize(txtSizeWeekday);		

		paint_digits_off_weekday.setAntiAlias(true);	
		paint_digits_off_weekday.setSubpixelText(true);
		paint_digits_off_weekday.setTypeface(weekdaysFont);

		paint_digits_off_weekday.setColor((int)VarMapClock.getKey("unlit_color"));	
		paint_digits_off_weekday.setTextSize(txtSizeWeekday);
		paint_digits_off_weekday.setTextSkewX(-(skewValue / 100f));

		
        if ((Color.alpha((int)VarMapClock.getKey("glow_color"))!= 0) &&
        		(!((float)VarMapClock.getKey("glow_size") < 0.1f))){
        	paint_weekday.setShadowLayer((float)VarMapClock.getKey("glow_size"), 0.0f, 0.0f, (int)VarMapClock.getKey("glow_color"));
        }
        else{
        	paint_weekday.setShadowLayer(0.0f,0.0f,0.0f,0);
        }


		paint_weekday_for_shadow.setColor(Color.TRANSPARENT);	
		if (((Color.alpha((int)VarMapClock.getKey("shadow_color"))!= 0) &&
				(!((float)VarMapClock.getKey("shadow_size") < 0.1f)))) {
						
			if (Color.alpha((int)VarMapClock.getKey("shadow_color")) == 255){
				VarMapClock.setKey("shadow_color", Color.argb(254, Color.red((int)VarMapClock.getKey("shadow_color")), Color.green((int)VarMapClock.getKey("shadow_color")), Color.blue((int)VarMapClock.getKey("shadow_color"))));
			}
			paint_weekday_for_shadow.setAntiAlias(true);
			paint_weekday_for_shadow.setSubpixelText(true);
			paint_weekday_for_shadow.setTypeface(weekdaysFont);
			paint_weekday_for_shadow.setTextSkewX(-(skewValue / 100f));
			paint_weekday_for_shadow.setTextSize(txtSizeWeekday);
			paint_weekday_for_shadow.setShadowLayer((float)VarMapClock.getKey("shadow_size"), SHADOW_OFFSET*(float)VarMapClock.getKey("weekday_scale"), SHADOW_OFFSET*((float)VarMapClock.getKey("weekday_scale")), (int)VarMapClock.getKey("shadow_color"));
			
			// The shadow text includes the alignment padding, so the shadow lines up with the lit
			// text.
			cnvText.drawText(textWeekday, textXWeekday+(float)VarMapClock.getKey("weekday_padx"), textYWeekday+(float)VarMapClock.getKey("weekday_pady"), paint_weekday_for_shadow);		

		}
		else {

			paint_weekday_for_shadow.setShadowLayer(0,0,0,Color.TRANSPARENT);

		}
		
		cnvText.drawText(emptyString, textXWeekday+(float)VarMapClock.getKey("weekday_padx"), textYWeekday+(float)VarMapClock.getKey("weekday_pady"), paint_digits_off_weekday);		
		cnvText.drawText(textWeekday, textXWeekday+(float)VarMapClock.getKey("weekday_padx"), textYWeekday+(float)VarMapClock.getKey("weekday_pady"), paint_weekday);		


		// Same edit frame rules as the other elements, keyed on EDITMODE_WEEKDAY.
		if (editMode != EDITMODE_OFF){

			if (editMode == EDITMODE_WEEKDAY){
				paintEditWeekday.setColor(COLOR_RECTANGLE_LINES);
				paintEditWeekday.setStyle(Paint.Style.STROKE);
				paintEditWeekday.setStrokeWidth(1.2f);
				cnvText.drawRect(rectEditWeekday, paintEditWeekday);
				cnvText.drawLine(0, rectEditWeekday.top, wWidth, rectEditWeekday.top, paintEditWeekday);
				cnvText.drawLine(0, rectEditWeekday.bottom, wWidth, rectEditWeekday.bottom, paintEditWeekday);    			
				cnvText.drawLine(rectEditWeekday.left, 0, rectEditWeekday.left, wHeight, paintEditWeekday);
				cnvText.drawLine(rectEditWeekday.right, 0, rectEditWeekday.right, wHeight, paintEditWeekday);			
				

			}
			else {
				paintEditWeekday.setColor(COLOR_RECTANGLE);
				paintEditWeekday.setStyle(Paint.Style.STROKE);
				paintEditWeekday.setStrokeWidth(1.2f);
				
				cnvText.drawRect(rectEditWeekday, paintEditWeekday);			
				
			}
		}		
	
}
    

    /**
     * Renders a full frame and returns the shared bitmap. The time and date strings are passed
     * through to their draw methods unchanged.
     */
    public static Bitmap drawClockBitmap(String textTime, String textDate, Context context){
		// First use reads the bitmap size from preferences by passing 0,0 to init.
		if ((btmText == null) || (cnvText == null)){init(context, 0,0);};
		// Refreshed first, because every template built during this frame uses it.
		config_EmptySymbol = (String)VarMapClock.getKey("empty_symbol");
		// CLEAR wipes every pixel to transparent; drawing over the old frame instead would blend
		// with it.
		cnvText.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR); // this is necessary for support of transparency
	 	drawBackGround(context);
        drawTime(context, textTime);     
        drawDate(context, textDate); 
                
        // The glass is drawn after the text so that its translucent gradient tints the digits.
        glassType = (int)VarMapClock.getKey("glass_type");
        
        // draw Glass
        if (Color.alpha((int)VarMapClock.getKey("glass_color")) > 0){           		
        	int gAlpha, gRed, gGreen, gBlue;
        	switch (glassType){
        	case 0: {
        		// The far colour of the glass gradient is glass_color with alpha lowered by 185
        		// and each channel by 45, each clamped at 0. For example argb(200,100,30,255)
        		// gives argb(15,55,0,210).
        		gAlpha = Color.alpha((int)VarMapClock.getKey("glass_color")) - 185;
        		gRed = Color.red((int)VarMapClock.getKey("glass_color")) - 45;
        		gGreen = Color.green((int)VarMapClock.getKey("glass_color")) - 45;
        		gBlue = Color.blue((int)VarMapClock.getKey("glass_color")) - 45;
        		if (gAlpha<0){gAlpha = 0;}
        		if (gRed<0){gRed = 0;}
        		if (gGreen<0){gGreen = 0;}
        		if (gBlue<0){gBlue = 0;}	            		            		
				// Type 0 is a vertical band over the top glassHeight rows only, fading from
				// glass_color to the darker colour.
				Shader shader = new LinearGradient(0, 0, 0, glassHeight, 
				(int)VarMapClock.getKey("glass_color"), Color.argb(gAlpha, gRed, gGreen, gBlue), Shader.TileMode.CLAMP);
				paintGlass.setShader(shader);
				paintGlass.setStyle(Paint.Style.FILL);
				rectGlass.left = (float)VarMapClock.getKey("stroke_width")/2;
				rectGlass.top = rectGlass.left;
				rectGlass.right = wWidth - rectGlass.left;
				rectGlass.bottom = glassHeight;            		
				cnvText.drawRoundRect(rectGlass, (float)VarMapClock.getKey("back_radius"), (float)VarMapClock.getKey("back_radius"), paintGlass);  

        		break;
        	}
        	case 1: {
        		gAlpha = Color.alpha((int)VarMapClock.getKey("glass_color")) - 185;
        		gRed = Color.red((int)VarMapClock.getKey("glass_color")) - 45;
        		gGreen = Color.green((int)VarMapClock.getKey("glass_color")) - 45;
        		gBlue = Color.blue((int)VarMapClock.getKey("glass_color")) - 45;
        		if (gAlpha<0){gAlpha = 0;}
        		if (gRed<0){gRed = 0;}
        		if (gGreen<0){gGreen = 0;}
        		if (gBlue<0){gBlue = 0;}	            		            		
				// Type 1 lays diagonal gradients from the bottom-right and top-left corners, each
				// glassHeight long, over the whole face and combines them with OVERLAY.
				Shader shader = new LinearGradient(wWidth, wHeight, wWidth - glassHeight, wHeight - glassHeight, 
				(int)VarMapClock.getKey("glass_color"), Color.argb(gAlpha, gRed, gGreen, gBlue), Shader.TileMode.CLAMP);  
				Shader shader1 = new LinearGradient(0, 0, 0 + glassHeight, 0 + glassHeight, 
				(int)VarMapClock.getKey("glass_color"), Color.argb(gAlpha, gRed, gGreen, gBlue), Shader.TileMode.CLAMP);  
				Shader shaderc = new ComposeShader(shader, shader1, PorterDuff.Mode.OVERLAY);
				paintGlass.setShader(shaderc);
				paintGlass.setStyle(Paint.Style.FILL);
				rectGlass.left = (float)VarMapClock.getKey("stroke_width")/2;
				rectGlass.top = rectGlass.left;
				rectGlass.right = wWidth - rectGlass.left;
				rectGlass.bottom = wHeight - rectGlass.left; 	    	            				            		
				cnvText.drawRoundRect(rectGlass, (float)VarMapClock.getKey("back_radius"), (float)VarMapClock.getKey("back_radius"), paintGlass); 
        		
        		break;
        	}
        	case 2: {
        		gAlpha = Color.alpha((int)VarMapClock.getKey("glass_color")) - 185;
        		gRed = Color.red((int)VarMapClock.getKey("glass_color")) - 45;
        		gGreen = Color.green((int)VarMapClock.getKey("glass_color")) - 45;
        		gBlue = Color.blue((int)VarMapClock.getKey("glass_color")) - 45;
        		if (gAlpha<0){gAlpha = 0;}
        		if (gRed<0){gRed = 0;}
        		if (gGreen<0){gGreen = 0;}
        		if (gBlue<0){gBlue = 0;}	            		            		
				// Type 2 uses the other diagonal pair, from the bottom-left and top-right corners.
				Shader shader = new LinearGradient(0, wHeight, 0 + glassHeight, wHeight - glassHeight, 
				(int)VarMapClock.getKey("glass_color"), Color.argb(gAlpha, gRed, gGreen, gBlue), Shader.TileMode.CLAMP);  
				Shader shader1 = new LinearGradient(wWidth, 0, wWidth-glassHeight, 0+glassHeight, 
				(int)VarMapClock.getKey("glass_color"), Color.argb(gAlpha, gRed, gGreen, gBlue), Shader.TileMode.CLAMP);  
				Shader shaderc = new ComposeShader(shader, shader1, PorterDuff.Mode.OVERLAY);
				paintGlass.setShader(shaderc);
				paintGlass.setStyle(Paint.Style.FILL);
				rectGlass.left = (float)VarMapClock.getKey("stroke_width")/2;
				rectGlass.top = rectGlass.left;
				rectGlass.right = wWidth - rectGlass.left;
				rectGlass.bottom = wHeight - rectGlass.left; 	    	            				            		
				cnvText.drawRoundRect(rectGlass, (float)VarMapClock.getKey("back_radius"), (float)VarMapClock.getKey("back_radius"), paintGlass); 

        		break;
        	}
        	} 	        	        	
        }
        
        // draw stroke
        if (((float)VarMapClock.getKey("stroke_width") > 0) && Color.alpha((int)VarMapClock.getKey("stroke_color")) > 0){        	            
            rectPaint.setStyle(Paint.Style.STROKE);
            rectPaint.setAntiAlias(true);
            rectPaint.setColor((int)VarMapClock.getKey("stroke_color"));            
            rectPaint.setStrokeWidth((float)VarMapClock.getKey("stroke_width"));	    		
    		rectStroke.left = (float)VarMapClock.getKey("stroke_width")/2;
    		rectStroke.top = rectStroke.left;
    		rectStroke.right = wWidth - rectStroke.left;
    		rectStroke.bottom = wHeight - rectStroke.left;
        	cnvText.drawRoundRect(rectStroke, (float)VarMapClock.getKey("back_radius"), (float)VarMapClock.getKey("back_radius"), rectPaint); 	    		
    	}
            	
        // The same bitmap is returned every time and is redrawn in place on the next call.
        return btmText;       	
    }

	/**
	 * Shadow offsets in pixels per unit of element scale.
	 */
	static final float SHADOW_OFFSET = 4.5f;
	static final float SHADOW_OFFSET_BATT = 1.8f;

    
    /**
     * Reads the sticky ACTION_BATTERY_CHANGED broadcast by passing a null receiver, so no receiver
     * is registered. The result is level/scale as a percentage, for example 45/50 gives 90. It
     * returns 50 when either extra is missing. It also updates battPlugged.
     */
    public static float getBatteryLevel(Context context) {
    	 Intent batteryIntent = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    	        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
    	        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
    	        battPlugged = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
    	        Utility.printLog(MODULE_ID, "Battery plugged="+String.valueOf(battPlugged));

    	        if(level == -1 || scale == -1) {
    	            return 50.0f;
    	        }

    	        return ((float)level / (float)scale) * 100.0f; 
    	    }

    /**
     * Truncates and zero-pads to three digits: 7.9 gives "007" and 100 gives "100".
     */
    public static String batteryLevelToText(Context context, float level){
    	return String.format("%03d", (int)level);
    }

    /**
     * Size is 146 times time_scale. The baseline sits half the template height above the bottom;
     * for example wHeight 200 with a 100-pixel-tall template gives textY 150. The edit rectangle
     * adds the pads, starts 4*scale in and extends the measured width plus 12*scale.
     */
    private static float processTextSizeTime(Context context, Paint paint) {
		txtSize = 146;
		txtSize = txtSize * (float)VarMapClock.getKey("time_scale"); 
		
        Rect bounds = new Rect();
        paint.setTextSize(txtSize);
        paint.getTextBounds(emptyStringForMeasure,0,emptyStringForMeasure.length(),bounds);

		textX = 0;
		textY = wHeight - bounds.height()/2f;
		
		float retValue = txtSize;
		
    	rectEditTime.left = textX+(float)VarMapClock.getKey("time_padx")+4*(float)VarMapClock.getKey("time_scale");
    	rectEditTime.top = textY+(float)VarMapClock.getKey("time_pady") - bounds.height();    
    	rectEditTime.right = textX+(float)VarMapClock.getKey("time_padx") + bounds.width() + 12*(float)VarMapClock.getKey("time_scale");
    	rectEditTime.bottom = textY+(float)VarMapClock.getKey("time_pady");
		
		return retValue;
	}

    /**
     * Measures the seconds template at the reduced size and anchors it at the time rectangle's
     * bottom-right corner. The seconds rectangle starts where the time rectangle ends and is as
     * tall as the seconds glyphs.
     */
    private static float processTextSizeTimeSec(Context context, Paint paint) {
		txtSize = 146;
		// sec_scale is a percentage of the time text size, e.g. 50 at time_scale 1 gives 146*0.5 =
		// 73. Outside 1..99 drawSeconds leaves scaleSeconds false and the seconds are unscaled.
		float secFactor = scaleSeconds ? secScale/100f : 1f;
		txtSize = txtSize * (float)VarMapClock.getKey("time_scale") * secFactor; 		
        Rect bounds = new Rect();
        paint.setTextSize(txtSize);
        paint.getTextBounds(emptyStringForMeasure,0,emptyStringForMeasure.length(),bounds);

        textXsec = rectEditTime.right;	        
        textYsec = rectEditTime.bottom;	        	
		
		float retValue = txtSize;
		
    	rectEditTimeSeconds.left = rectEditTime.right;
    	rectEditTimeSeconds.top = rectEditTime.top;    
    	rectEditTimeSeconds.right = rectEditTime.right + bounds.width() + 4*(float)VarMapClock.getKey("time_scale");
    	rectEditTimeSeconds.bottom = rectEditTime.top + bounds.height();
		
		return retValue;
	}
    
    /**
     * Size is 80 times date_scale, with the baseline placed as for the time. rectEditDate is
     * updated only in edit mode, so outside it the hit test sees the last edit-mode geometry.
     */
    private static float calcTextSizeDate(Context context, Paint paint) {
        Rect bounds = new Rect();	
		txtSizeDate = 80;
		txtSizeDate = txtSizeDate * (float)VarMapClock.getKey("date_scale"); 		
		paint_date.setTextSize(txtSizeDate);
		paint_date.getTextBounds(emptyStringForMeasureDate,0,emptyStringForMeasureDate.length(),bounds);
		textXDate = 0;
		textYDate = wHeight - bounds.height()/2f;	        		
		
		float retValue = txtSizeDate;		        		
		if (editMode != EDITMODE_OFF){
    	rectEditDate.left = textXDate+(float)VarMapClock.getKey("date_padx")+4*(float)VarMapClock.getKey("date_scale");
    	rectEditDate.top = textYDate+(float)VarMapClock.getKey("date_pady") - bounds.height();    
    	rectEditDate.right = textXDate+(float)VarMapClock.getKey("date_padx") + bounds.width() + 12*(float)VarMapClock.getKey("date_scale");
    	rectEditDate.bottom = textYDate+(float)VarMapClock.getKey("date_pady");
		}       		
		return retValue;
	}

    /**
     * Same scheme as the date, using the weekday template, scale and pads.
     */
    private static float calcTextSizeWeekday(Context context, Paint paint) {
        Rect bounds = new Rect();	
		txtSizeWeekday = 80;
		txtSizeWeekday = txtSizeWeekday * (float)VarMapClock.getKey("weekday_scale"); 		
		paint_weekday.setTextSize(txtSizeWeekday);
		paint_weekday.getTextBounds(emptyStringForMeasureWeekday,0,emptyStringForMeasureWeekday.length(),bounds);
		textXWeekday = 0;
		textYWeekday = wHeight - bounds.height()/2f;	        		
		
		float retValue = txtSizeWeekday;		        		
		if (editMode != EDITMODE_OFF){
    	rectEditWeekday.left = textXWeekday+(float)VarMapClock.getKey("weekday_padx")+4*(float)VarMapClock.getKey("weekday_scale");
    	rectEditWeekday.top = textYWeekday+(float)VarMapClock.getKey("weekday_pady") - bounds.height();    
    	rectEditWeekday.right = textXWeekday+(float)VarMapClock.getKey("weekday_padx") + bounds.width() + 12*(float)VarMapClock.getKey("weekday_scale");
    	rectEditWeekday.bottom = textYWeekday+(float)VarMapClock.getKey("weekday_pady");
		}       		
		return retValue;
	}

    /**
     * Takes effect on the next draw; frames already drawn stay unchanged.
     */
    static void setEditMode(int mode){
    	editMode = mode;
    }
        
    /**
     * All four bounds are inclusive. The rectangle comes from the last draw, and it includes the
     * seconds only when that draw was in edit mode.
     */
    static boolean isInBoundsTime(float x, float y){
    	boolean retValue = false;
    	if ((x>= rectEditTime.left) && (x<=rectEditTime.right) && (y>=rectEditTime.top) && (y<=rectEditTime.bottom)){
    		retValue = true;
    	}
    	return retValue;
    }

    static boolean isInBoundsDate(float x, float y){
    	boolean retValue = false;
    	if ((x>= rectEditDate.left) && (x<=rectEditDate.right) && (y>=rectEditDate.top) && (y<=rectEditDate.bottom)){
    		retValue = true;
    	}
    	return retValue;
    }

    static boolean isInBoundsWeekday(float x, float y){
    	boolean retValue = false;
    	if ((x>= rectEditWeekday.left) && (x<=rectEditWeekday.right) && (y>=rectEditWeekday.top) && (y<=rectEditWeekday.bottom)){
    		retValue = true;
    	}
    	return retValue;
    }

    static boolean isInBoundsBatt(float x, float y){
    	boolean retValue = false;
    	if ((x>= rectEditBatt.left) && (x<=rectEditBatt.right) && (y>=rectEditBatt.top) && (y<=rectEditBatt.bottom)){
    		retValue = true;
    	}
    	return retValue;
    }
    
    /**
     * Must run after btmText exists and before reflection(). The buffer is 1.5 times the bitmap's
     * height, so it holds the original plus the top half of its mirror.
     */
    private static void initReflection(){
    	  reflMatrix = new Matrix();
    	   // scale transformation with Y set to -1, 
    	   // essentially flipped around the x axis
    	  reflMatrix.preScale(1,-1,wWidth/2, wHeight/2);
    	   // translation of the reflection, placing the 
    	   // reflected bitmap directly under the original
    	  reflMatrix.preTranslate(0,-wHeight);
    	  
    	  // The size is fixed here; if init later changes the bitmap size, this method has to be
    	  // called again.
    	  reflWidth = btmText.getWidth();
    	  reflHeight = btmText.getHeight();
    	  reflectedBitmap = Bitmap.createBitmap(reflWidth, reflHeight+ (reflHeight/2), Bitmap.Config.ARGB_8888);
    	  reflXferMode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    	  reflCanvas = new Canvas(reflectedBitmap);
    	  reflPaint = new Paint();
    	  reflPaint1 = new Paint();
    }
    
    /**
     * Stacks the frame and its fading mirror image. It returns null when no frame exists;
     * otherwise it returns the shared reflectedBitmap, redrawn in place.
     */
    private static Bitmap reflection(){
    	if (btmText == null) {
    		return btmText;
    	}
    	reflCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		reflCanvas.drawBitmap(btmText, 0,0,null);
		reflCanvas.drawRect(0, reflHeight, reflWidth, reflHeight, reflPaint);  
      // With the matrix, a source row y lands at 2h - y: row 0 goes to 2h and row h to h, so the
      // mirror starts right under the original and its lower half falls outside the buffer.
      reflCanvas.drawBitmap(btmText, reflMatrix, reflPaint);      
    // The alpha ramp runs from 0xa0 (about 63%) at the top of the mirror down to 0 at the bottom
    // of the buffer.
    LinearGradient shader = new LinearGradient(0, btmText.getHeight(), 0, 
           reflectedBitmap.getHeight(), 0xa0ffffff, 0x00ffffff, Shader.TileMode.CLAMP);
      reflPaint1.setShader(shader);
      // DST_IN keeps the mirrored pixels scaled by the gradient's alpha, which fades the
      // reflection without tinting it.
      reflPaint1.setXfermode(reflXferMode);
      reflCanvas.drawRect(0, reflHeight, reflWidth, 
              reflectedBitmap.getHeight(), reflPaint1);
      return reflectedBitmap;
    }
    
}
