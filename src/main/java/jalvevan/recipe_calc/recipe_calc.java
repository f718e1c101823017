/*
 * Scales kitchen recipe amounts and splits a quantity by a ratio, with optional conversion between
 * volume or weight units, behind an on-screen keypad. Keypad presses go through run_opt, which
 * either runs a command or appends text to the buffer of the selected input field. calculate
 * parses those buffers into numbers with convert_string and convert_num, applies the unit
 * multiplier MULT that calc_multiplier derives from CONV_FROM and CONV_TO, and formats the result
 * with convert_back. The fraction scales recorded while parsing decide how finely convert_back
 * rounds. Settings read through mDbHelper set vibration, the starting units and the milliliter
 * size of a cup, which feeds the metric multipliers.
 */
package jalvevan.recipe_calc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;

/**
 * Activity holding all calculator state in fields. Volume unit codes 0 to 17 equal the positions
 * of their names in OPTION_VOLUME. Weight codes 20 to 25 equal 20 plus the position in
 * OPTION_WEIGHT, so select_conv2 can turn a list choice straight into a code. calc_multiplier uses
 * those codes as table keys.
 */
public class recipe_calc extends Activity {
	// volume units
	private static final int GALLON = 0;
	private static final int QUARTS = 1;
	private static final int PINTS = 2;
	private static final int CUPS = 3;
	private static final int OZ = 4;
	private static final int TABLSP = 5;
	private static final int TEASP = 6;
	private static final int LITER = 7;
	private static final int DLITER = 8;
	private static final int CLITER = 9;
	private static final int MLITER = 10;
	private static final int iGALLON = 11;
	private static final int iQUARTS = 12;
	private static final int iPINTS = 13;
	private static final int iOZ = 14;
	private static final int iTABLSP = 15;
	private static final int iTEASP = 16;
	private static final int SBUTTER = 17;
	// weight units
	private static final int POUND = 20;
	private static final int DRYOZ = 21;
	private static final int KILOG = 22;
	private static final int GRAM = 23;
	private static final int MILLI = 24;
	private static final int WBUTTER = 25;

	/**
	 * View references are filled by init_controls and setup_screen. They are looked up again after
	 * a new content view is set, so handlers always use the current layout.
	 */
	private TextView tvTitle, tvSubTitle;
	private LinearLayout llTitle;
	private TextView tvMeasure,tvUSA;
	private EditText etOportion, etDportion, etOvalue, etContainer, etAnswer;
	private TextView tvOportion,tvDportion,tvOvalue,tvContainer,tvCalc;
	private Button btnFrom, btnTo, btnCalc, btnToggle;
	private Button btn9, btn8, btn7, btn4, btn5, btn6, btn3, btn2, btn1, btn0;
	private Button btn1_4, btn1_3, btn1_2, btn2_3, btn3_4;
	
	/**
	 * When true, log() writes every trace message to the Android log under the tag RCALC. When
	 * false, log() does nothing.
	 */
	boolean bfLOG = false;
	/**
	 * When true, init_controls shows the tvSize view.
	 */
	boolean bfSIZE = false;
	
	/**
	 * Opened in onCreate and used to read the keyboard, vibrate, start-unit and cup-size settings.
	 */
	private myjdb mDbHelper;

	/**
	 * MODE values. runMode switches only between RECIPE_MODE and PERCENTAGE_MODE. calculate
	 * handles RATIO_MODE the same way as RECIPE_MODE.
	 */
	private final int RECIPE_MODE = 1;
	private final int RATIO_MODE = 2;
	private final int PERCENTAGE_MODE = 3;
	/**
	 * Starts in RECIPE_MODE, so the first setup_screen pass always runs the branch that looks up
	 * the field views.
	 */
	private int MODE = RECIPE_MODE;
	
	final int RET_SETTINGS = 1;
	
	/**
	 * Typed text for the four fields, kept alongside the EditTexts. add_string and delete_quantity
	 * change a buffer and then copy it into its field. calculate parses these buffers, not the
	 * field text.
	 */
	private String vORIGINAL_INPUT = "";
	private String vDESIRED_INPUT = "";
	private String vINGREDIENT_INPUT = "";
	private String vCONTAINER_INPUT = "";
	
	private int CONV_VOL_WEIGHT = 0;		// 0=Volume, 1=Weight
	String[] vOPTIONS;
	
	/**
	 * Number of target units in one source unit. The value 0 means no conversion, and calculate
	 * then leaves the scaled amount unchanged. calc_multiplier recomputes it on every unit change.
	 */
	double MULT = 0;
	int gColor=0,dColor=0,iColor=0;
	private String vCUPS_STRING;
	

	private boolean	bfVibrate = false;
	private boolean bfToggle = false;
	private boolean bfStartMetric = false;
	private int vSCREEN_SIZE = 0;
	private int vFIELD = 1;				// which of the 4 fields receives keypad input
	private int Scale=1, fScale1=1, fScale2=1, fScale3=1, fScale4=1;				// 1=quarters/thirds, 2=eighths, 3=sixteenths
	@SuppressWarnings("FieldCanBeLocal")
	private int colorWhite=0, colorGray=0;
	public static int FadeColor;
	public static int SCROLLBARCOLOR;
	
	/**
	 * Parsing table for convert_num, holding the reduced fractions in sixteenths together with
	 * thirds. It is indexed in parallel with aValues. The leading "" entry lets an empty token
	 * parse as 0.
	 */
	String[] aDisplays = {"", "1/16", "1/8", "3/16", "1/4", "5/16",
			"1/3", "3/8", "7/16", "1/2", "9/16", "5/8", "2/3", "11/16", "3/4", "13/16", "7/8","15/16"};
	
	/**
	 * Output tables for convert_back, one for each Scale. Scale 1 gives quarters and thirds, 2
	 * gives eighths, and 3 gives sixteenths. Only the first maxValuesN entries are copied into the
	 * working arrays.
	 */
	String[] aDisplays1 = {"", "1/4", "1/3", "1/2", "2/3", "3/4","1"};
	double[] aValues1 = {0, 0.25, 0.33333, 0.50, 0.666667, 0.75,  1};
	int maxValues1 = 6;
	
	String[] aDisplays2 = {"", "1/8", "1/4", "3/8", "1/2", "5/8", "3/4","7/8"};
	double[] aValues2 = {0, 0.125, 0.25, 0.375, 0.50, 0.625, 0.75,  0.875};
	int maxValues2 = 8;

	String[] aDisplays3 = {"", "1/16", "1/8", "3/16", "1/4", "5/16",
			"3/8", "7/16", "1/2", "9/16", "5/8", "11/16", "3/4", "13/16", "7/8","15/16"};
	double[] aValues3 = {0, 0.0625, 0.125, 0.1875, 0.25, 0.3125,
			0.375, 0.4375, 0.5, 0.5625, 0.625, 0.6875, 0.75, 0.8125, 0.875, 0.9375};
	int maxValues3 = 16;

	/**
	 * Decimal values for aDisplays, entry by entry. For example, "1/3" at index 6 maps to 0.33333.
	 */
	double[] aValues = {0.00, 0.0625, 0.125, 0.1875, 0.250, 0.3125,
			0.33333, 0.375, 0.4375, 0.50, 0.5625, 0.625,
			0.66667, 0.6875, 0.75, 0.8125, 0.875, 0.9375};
	/**
	 * Loop bound for the aDisplays/aValues lookup in convert_num. Both arrays hold 18 entries.
	 */
	int max_values = aValues.length;

	/**
	 * Values stored in CONV_VOL_WEIGHT. cVOLUME, which is 0, is also assigned to LAST_FROM and
	 * LAST_TO as a list position in set_measure.
	 */
	int cVOLUME=0, cWEIGHT=1;
	
	/**
	 * Volume choices in unit-code order, so the list index chosen in select_conv is the code
	 * itself. Example: "Cups" is at index 3, which is CUPS.
	 */
	final String[] OPTION_VOLUME = { "Gallons", "Quarts", "Pints", "Cups", "Oz",
			"Tablespoon", "Teaspoon","Liter", "Deciliter", "Centiliter", "Milliliter", 
			"UK Gallons", "UK Quarts", "UK Pints", "UK Fl oz", "UK Tablespoon", "UK Teaspoon", 
			"Stick of Butter" };
	
// 	20=POUND, 21=OZ, 22=KILOG, 23=GRAM, 24-MILLI, 25=WBUTTER
	final String[] OPTION_WEIGHT = { "Pound", "Oz", "Kilogram", "Gram", "Milligram",
			"Stick of Butter" };
	
	/**
	 * Target list shown once the source unit is WBUTTER. Its positions are not unit codes, so
	 * select_conv2 maps each position to a code explicitly.
	 */
	final String[] wOPTION_TO_BUTTER = { "Cup", "Tablespoon",
			"Teaspoon", "Pound", "Ounce", "Kilogram", "Gram",
			"Stick of Butter" };
	
	/**
	 * Current unit codes. The default 3 is CUPS, so both ends start equal and MULT starts at 0.
	 */
	private int CONV_FROM=3;
	private int CONV_TO=3;
	/**
	 * Positions preselected in the select_conv dialogs. These are list indexes, not unit codes.
	 */
	private int LAST_FROM=3;
	private int LAST_TO=3;
	private final int V_ORIG_VAL=3;			// cups
	private final int W_ORIG_VAL=20;			// pounds
	private final int cFROM=1;
	private final int cTO=2;
	
	// milliliters per cup
	private final double CUP_USL = 240.0;
	/**
	 * These milliliter values are selected by the cup-size setting in initSettings. The
	 * cups-per-liter constants below are their reciprocals times 1000. Example: 1000 / 240 =
	 * 4.16667 and 1000 / 236.588237 = 4.22675.
	 */
	private final double CUP_USC = 236.588237;
	private final double CUP_MET = 250.0;
	
	// cups per liter
	private final double CUP_USC_L = 4.22675;
	/**
	 * CUP_MET_L works out to 4.0 cups per liter.
	 */
	private final double CUP_USL_L = 4.16667;
	private final double CUP_MET_L = 1000/250.0;
	
	/**
	 * Milliliters per cup and cups per liter in effect. calc_multiplier uses them for every
	 * cup-to-metric and metric-to-cup factor.
	 */
	private double vBASECUP = CUP_USL;
	private double vBASECUP_L = CUP_USL_L;
	
	/**
	 * User-facing texts. run_opt matches commands against several of these same strings, so a
	 * keypad text equal to one of them would run as a command.
	 */
	String sSCROLL = "Scroll keypad to see all buttons!";
	String sCLEAR = "Clear";
	String sCALC = "Calc";
	String sEXIT = "Exit";
	String sDELETE = "Delete";
	String sTOGGLE = "Toggle";
	String sHELP = "Help";
	String sHELP_LC = "help";
	String sQUANTITY = "Quantity";
	String sINVALID_VALUE = "Invalid value in ";
	String sOPTIONS = "Options";
	String sCANCEL = "Cancel";
	String sRELEASE = "release";
	String sMISC = "misc_notes";
	String sTO = "To";
	String sTO_SPC = "To ";
	String sFROM = "From";
	String sFROM_SPC = "From ";
	String sTO_CUPS = "To Cups";
	String sFROM_BUTTER = "From Stick of Butter";
	
	String sEIGHTHS_GT = "8ths >";
	String sQUARTER = "1/4";
	String sTHIRD = "1/3";
	String sHALF = "8ths";
	String sTWO_THIRDS = "8ths";
	String sTHREE_QTR = "8ths";
	String sFOURTHS = "< 4ths";
	String sEIGHTH = "1/8";
	String s3EIGHTHS = "3/8";
	String s5EIGHTHS = "5/8";
	String sSIXTEENTH = "/16";
	String MILLITER = "Milliliter";
	String sCUP_EQ = "Cup=";
	String sTO_PART2 = "To Part 2";
	
	String sRCALC_TITLE = "Recipe Calculator";
	String sRCALC_PERCENT = "Percent Calculator";
	String sRELEASE_NOTES = "Release Notes";
	String sMISC_NOTES = "Miscellaneous Notes";
	String sORIG_SIZE = "Original Serving Size";
	String sDES_SIZE = "Desired Serving Size";
	String sING_AMOUNT = "Ingredient Amount";
	String sNEW_AMOUNT = "New Amount";
	
	String sORIG_PORTION = "Original Portion Size";
	
	String sRATIO_FROM = "Ratio From";
	String sRATIO_TO = "Ratio To";
	String sPART_1 = "Part 1";
	String sPART_2 = "to Part 2";
	String sCONVERT_FROM = "Convert From";
	String sCONVERT_TO = "Convert To";

	String sWEIGHT = "weight";
	String sVOLUME = "volume";
	String sPOUND = "Pound";
	String sCUPS = "Cups";
	
	/**
	 * Builds the activity. The window feature must be requested before any content view is
	 * attached. The field views from setup_screen must exist before initSettings, because
	 * initSettings may trigger a calculation.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The database helper must be open before any settings are read below.
		mDbHelper = new myjdb(this);
		mDbHelper.open();
						
		requestWindowFeature(Window.FEATURE_NO_TITLE);		//Remove title bar
		// Keyboard setting stored for later. onActivityResult compares it with the stored value to
		// decide whether to rebuild the screen.
		vSCREEN_SIZE = mDbHelper.pop_isettings(getString(R.string.S_KEYBOARD), "C");
	 	setContentView(R.layout.loader);
	 	
	 	// FadeColor is public and static, so it is shared with any other class that reads it.
	 	FadeColor = getResources().getColor(R.color.calc_bright,null);
	 	set_layout();
		init_controls();
		setup_screen();
        initSettings();
	}
	/**
	 * The same layout is set whatever vSCREEN_SIZE is. Calling this replaces every view, so
	 * init_controls and setup_screen must run afterwards to look the references up again.
	 */
	private void set_layout() {
		setContentView(R.layout.loader);
	}
	
	/**
	 * Looks up keypad and header views and attaches their click handlers. Every key ends in
	 * run_opt or a menu method.
	 */
	private void init_controls() {
		if (bfSIZE) {
			TextView tv = findViewById(R.id.tvSize);
			tv.setVisibility(View.VISIBLE);
		}
			
		// Highlight colours used by set_active and set_noentry.
		gColor = getResources().getColor(R.color.calc_bright,null);
		dColor = getResources().getColor(R.color.calc_dark,null);
		iColor = getResources().getColor(R.color.dgray,null);
		colorGray = iColor;			// using same color for now
		colorWhite = getResources().getColor(R.color.white,null);
				
		tvTitle = findViewById(R.id.tvTitle);
		llTitle = findViewById(R.id.llTitle);
		tvSubTitle = findViewById(R.id.tvSubTitle);

		tvMeasure = findViewById(R.id.tvMeasure);
		tvUSA = findViewById(R.id.tvUSA);

		ImageView ivDelete = findViewById(R.id.ivDelete);

		Button btnSlash = findViewById(R.id.btn_slash);
		Button btnDecimal = findViewById(R.id.btn_decimal);
		Button btnClear = findViewById(R.id.btn_clear);
		Button btnSpace = findViewById(R.id.btn_space);
		btnToggle = findViewById(R.id.btn_toggle);
			
		btnFrom = findViewById(R.id.btn_from);
		btnTo = findViewById(R.id.btn_to);
		
		btn1_4 = findViewById(R.id.btn_1_4);
		btn1_3 = findViewById(R.id.btn_1_3);
		btn1_2 = findViewById(R.id.btn_1_2);
		btn2_3 = findViewById(R.id.btn_2_3);
		btn3_4 = findViewById(R.id.btn_3_4);
		
		btn1 = findViewById(R.id.btn_b1);
		btn2 = findViewById(R.id.btn_b2);
		btn3 = findViewById(R.id.btn_b3);
		btn4 = findViewById(R.id.btn_b4);
		btn5 = findViewById(R.id.btn_b5);
		btn6 = findViewById(R.id.btn_b6);		
		btn7 = findViewById(R.id.btn_b7);
		btn8 = findViewById(R.id.btn_b8);		
		btn9 = findViewById(R.id.btn_b9);
		btn0 = findViewById(R.id.btn_b0);
		
		// Tapping the title row switches between recipe and percentage mode.
		llTitle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				playBeepSoundAndVibrate();
				runMode();
			}
		});

		tvUSA.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				runOptions();
			}
		});

		tvMeasure.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				playBeepSoundAndVibrate();
				set_measure();
			}
		});

		btnFrom.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				select_conv(cFROM);
			}
		});

		btnTo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				select_conv(cTO);
			}
		});
		
		// Fraction keys send a leading space, so a fraction typed after a whole number gives "1
		// 1/4", which convert_string splits into two tokens. While the pad is toggled, add_string
		// maps these same strings to eighths.
		btn1_4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				run_opt(" 1/4");
			}
		});

		btn1_3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				run_opt(" 1/3");
			}
		});

		btn1_2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				run_opt(" 1/2");
			}
		});

		btn2_3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				run_opt(" 2/3");
			}
		});

		btn3_4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				run_opt(" 3/4");
			}
		});

		btn1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				run_opt("1");
			}
		});

		btn2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				run_opt("2");
			}
		});

		btn3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				run_opt("3");
			}
		});

		btn4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				run_opt("4");
			}
		});

		btn5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				run_opt("5");
			}
		});

		btn6.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				run_opt("6");
			}
		});

		btn7.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				run_opt("7");
			}
		});

		btn8.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				run_opt("8");
			}
		});

		btn9.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				run_opt("9");
			}
		});

		btn0.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				run_opt("0");
			}
		});

		// The delete, slash, decimal, space, clear and toggle keys send either command strings or
		// literal text through the same run_opt path.
		ivDelete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				run_opt(sDELETE);
			}
		});

		btnSlash.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				run_opt("/");
			}
		});

		btnDecimal.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				run_opt(".");
			}
		});

		btnSpace.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				run_opt(" ");
			}
		});

		btnClear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				run_opt(sCLEAR);
			}
		});

		btnToggle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				run_opt(sTOGGLE);
			}
		});
	}	
	/**
	 * Reads the user settings and applies them. It runs from onCreate and again after the Settings
	 * screen returns.
	 */
	void initSettings () {
		bfVibrate = mDbHelper.isset_settings(getString(R.string.S_VIBRATE), "C");
		bfStartMetric = mDbHelper.isset_settings(getString(R.string.S_RCALC_START), "C");
		// The stored cup-size setting becomes an index into the cup_sizes_title array and chooses
		// the cup base below.
		int idx = mDbHelper.rInt(mDbHelper.pop_settings(getString(R.string.S_CUPSIZE), "C"));
        vCUPS_STRING = getResources().getStringArray(R.array.cup_sizes_title)[idx];
		// Both ends are milliliters, so MULT is 0 here and it does not matter that the cup base is
		// set below. select_conv2 also triggers calculate(), so the fields must already exist.
		// Weight mode, which a return from Settings can meet, keeps its units.
		if (bfStartMetric && CONV_VOL_WEIGHT==cVOLUME) {		// setup from to mls
			select_conv2(cFROM,MLITER,MILLITER);
			select_conv2(cTO,MLITER,MILLITER);			
		}
        // Index 0 selects 240 mL, index 1 selects 236.588237 mL, and any other index selects the
        // 250 mL metric cup. The cups-per-liter factor is set to match.
        if (idx==0) {
			this.vBASECUP = CUP_USL;
			this.vBASECUP_L = CUP_USL_L;			
		} else if (idx==1) {
			this.vBASECUP = CUP_USC;
			this.vBASECUP_L = CUP_USC_L;			
        } else {
			this.vBASECUP = CUP_MET;
			this.vBASECUP_L = CUP_MET_L;			
        }
		// The subtitle shows the cup size in effect, for example " (Cup=...)" built from the
		// chosen title string.
		String s = " ("+sCUP_EQ+vCUPS_STRING+")";
		tvSubTitle.setText(s);
	}
	/**
	 * Shows the panel for the current MODE, relabels the fields and wires the field and Calc
	 * handlers. It then clears the inputs and highlights the first field.
	 */
	private void setup_screen() {
		
		btnCalc = findViewById(R.id.btnCalc);

		// Only this branch looks up the field views. The percentage branch reuses the references
		// found by the first pass, which always runs in recipe mode.
		if (MODE==RECIPE_MODE) {
			findViewById(R.id.llRecipe).setVisibility(View.VISIBLE);
		
			etOportion = findViewById(R.id.oPortion);
			etDportion = findViewById(R.id.dPortion);
			etOvalue = findViewById(R.id.oValue);
			etContainer = findViewById(R.id.etContainer);

			tvOportion = findViewById(R.id.tvOportion);
			tvDportion = findViewById(R.id.tvDportion);
			tvOvalue = findViewById(R.id.tvOvalue);
			tvContainer = findViewById(R.id.tvContainer);
			
			set_active(etOportion,tvOportion);
			
			etAnswer = findViewById(R.id.etAnswer);
			btnCalc = findViewById(R.id.btnCalc);
			tvCalc = findViewById(R.id.tvCalc);
			findViewById(R.id.llContainer).setVisibility(View.GONE);
			tvCalc.setVisibility(View.INVISIBLE);

			tvTitle.setText(sRCALC_TITLE);

			tvOportion.setText(sORIG_SIZE);
			tvDportion.setText(sDES_SIZE);
			tvOvalue.setText(sING_AMOUNT);

			set_inactive(etOvalue,tvOvalue);
		} else if (MODE==PERCENTAGE_MODE) {
			// In percentage mode the container field is shown, and the ingredient field becomes a
			// display-only slot for the base part.
			findViewById(R.id.llContainer).setVisibility(View.VISIBLE);
			tvCalc.setVisibility(View.VISIBLE);
			tvTitle.setText(sRCALC_PERCENT);
			tvOportion.setText(sRATIO_FROM);
			tvDportion.setText(sRATIO_TO);
			tvOvalue.setText(sPART_1);
			tvCalc.setText(sPART_2);
			// oValue only shows a result in PERCENTAGE_MODE, so lock field
			set_noentry(etOvalue);
		}

		// Calc clears every field highlight before calculating, so the next keypad press has no
		// target until a field is tapped.
		btnCalc.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				vFIELD = 0;		// reset so no quantity field is selected
				set_inactive(etOportion,tvOportion);
				set_inactive(etDportion,tvDportion);
				set_inactive(etContainer,tvContainer);
				if (MODE==PERCENTAGE_MODE) {
					// ingredient field only displays the result here
					set_inactive(etContainer,tvContainer);			
					etOvalue.setTextColor(Color.WHITE);
				} else {
					set_inactive(etOvalue,tvOvalue);
				}
				run_opt(sCALC);
			}
		});

		// Tapping a field empties both its text and its buffer, so input always starts fresh
		// rather than being edited in place.
		etOportion.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				playBeepSoundAndVibrate();
				vFIELD = 1;
				etOportion.setText("");
				vORIGINAL_INPUT = "";
				setFields(vFIELD);
			}
		});

		etDportion.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				playBeepSoundAndVibrate();
				vFIELD = 2;
				etDportion.setText("");
				vDESIRED_INPUT = "";
				setFields(vFIELD);
			}
		});

		// In percentage mode the ingredient field shows only output, so its tap handler is removed
		// and it cannot become the input target.
		if (MODE==PERCENTAGE_MODE) {
			etOvalue.setOnClickListener(null);
		} else {
			etOvalue.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					playBeepSoundAndVibrate();
					vFIELD = 3;
					etOvalue.setText("");
					vINGREDIENT_INPUT = "";
					setFields(vFIELD);
				}
			});
		}
		
		etContainer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				playBeepSoundAndVibrate();
				vFIELD = 4;
				etContainer.setText("");
				vCONTAINER_INPUT = "";
				setFields(vFIELD);
			}
		});

		// Calculates straight away when the three buffers already hold values, as they can after a
		// mode switch.
		if (!vORIGINAL_INPUT.equals("") && !vDESIRED_INPUT.equals("") && !vINGREDIENT_INPUT.equals("")) {
			run_opt(sCALC);
		}
		// Afterwards the buffers are cleared and the Calc button comes back, so the screen always
		// starts empty.
		initiate_fields();
		vFIELD = 1;
		set_active(etOportion,tvOportion);		// default to original size field
		setAnswer(sCALC);
	}
	/**
	 * Tints the field background with the dark colour and the label with the bright colour to mark
	 * the keypad target.
	 */
	void set_active(EditText et,TextView tv) {
		et.getBackground().setColorFilter(dColor, PorterDuff.Mode.SRC_ATOP);		
		tv.setTextColor(gColor);
	}
	/**
	 * A transparent tint removes the highlight. Text is set to black and the label to white.
	 */
	void set_inactive(EditText et, TextView tv) {
		et.getBackground().setColorFilter(Color.TRANSPARENT, PorterDuff.Mode.SRC_ATOP);
		et.setTextColor(Color.BLACK);
		tv.setTextColor(Color.WHITE);
	}
	void set_noentry(EditText... et) {	// display fields only with grayed background & white text
		for (EditText e : et) {
			e.getBackground().setColorFilter(iColor, PorterDuff.Mode.SRC_ATOP);
			e.setTextColor(Color.WHITE);
		}
	}
	/**
	 * Moves the highlight to field fi, which runs from 1 to 4, and hides any earlier answer. In
	 * percentage mode the ingredient field is skipped during the reset so its display-only look
	 * stays.
	 */
	void setFields(int fi) {
		set_inactive(etOportion,tvOportion);
		set_inactive(etDportion,tvDportion);
		// The container field is reset only in percentage mode. In recipe mode it is not shown.
		if (MODE==PERCENTAGE_MODE) {
			set_inactive(etContainer,tvContainer);			
		} else {
			set_inactive(etOvalue,tvOvalue);
		}
		if (fi==1) set_active(etOportion,tvOportion);
		if (fi==2) set_active(etDportion,tvDportion);
		if (fi==3) set_active(etOvalue,tvOvalue);
		if (fi==4) set_active(etContainer,tvContainer);
		// Passing sCALC to setAnswer swaps the answer back to the Calc button.
		setAnswer(sCALC);
	}
	/**
	 * Dispatches a key: a command string runs its action, and any other string is treated as text
	 * for the current field. Every key produces vibration feedback first when that setting is on.
	 */
	private void run_opt(String s) {
		playBeepSoundAndVibrate();
		if (s.equals(sEXIT)) {
			finish();
		} else if (s.equals(sCLEAR)) {
			clear_quantity();
		} else if (s.equals(sDELETE)) {
			delete_quantity();
		} else if (s.equals(sCALC)) {
			calculate();
		} else if (s.equals(sTOGGLE)) {
			toggle();
		} else if (s.equals(sHELP)) {
			help(sHELP_LC);
		} else {
			add_string(s);
		}
	}
	/**
	 * Flips the five fraction keys between quarters/thirds and eighths, and relabels the fifth key
	 * "/16" for sixteenths. Only the labels change. The keys keep sending their original strings,
	 * and add_string translates those strings while bfToggle is set.
	 */
	private void toggle() {
		if (bfToggle) {
			// toggle back to first screen
			bfToggle=false;
			btnToggle.setText(sEIGHTHS_GT);
			btn1_4.setText(sQUARTER);
			btn1_3.setText(sTHIRD);
			btn1_2.setText("1/2");
			btn2_3.setText("2/3");
			btn3_4.setText("3/4");
		} else {
			bfToggle=true;
			btnToggle.setText(sFOURTHS);
			btn1_4.setText(sEIGHTH);
			btn1_3.setText(s3EIGHTHS);
			btn1_2.setText(s5EIGHTHS);
			btn2_3.setText("7/8");
			btn3_4.setText(sSIXTEENTH);
		}
	}
	/**
	 * Appends key text to the buffer of the selected field and mirrors it into that field. When
	 * vFIELD is 0, as it is after Calc, no branch matches and the key is ignored.
	 */
	private void add_string(String p_val) {
		playBeepSoundAndVibrate();
		String s = p_val;
		// Translates the quarter/third key strings to eighths on the toggled pad. For example, "1"
		// followed by the 1/2 key gives "1 5/8", and "3" followed by the fifth key gives "3/16".
		if (bfToggle) {
			if (s.equals(" 1/4")) s=" 1/8";
			else if (s.equals(" 1/3")) s=" 3/8";
			else if (s.equals(" 1/2")) s=" 5/8";
			else if (s.equals(" 2/3")) s=" 7/8";
			else if (s.equals(" 3/4")) s="/16";
		}
		if (vFIELD==1) {
			// Before a space is added, the buffer is trimmed, so repeated spaces never pile up.
			// For example, "1 " plus " " stays "1 ".
			if (s.equals(" ")) vORIGINAL_INPUT = vORIGINAL_INPUT.trim();
			vORIGINAL_INPUT += s;
			etOportion.setText(vORIGINAL_INPUT);
		} else if (vFIELD==2) {
			if (s.equals(" ")) vDESIRED_INPUT = vDESIRED_INPUT.trim();
			vDESIRED_INPUT +=s;
			etDportion.setText(vDESIRED_INPUT);
		} else if (vFIELD==3) {
			if (s.equals(" ")) vINGREDIENT_INPUT = vINGREDIENT_INPUT.trim();
			vINGREDIENT_INPUT += s;
			etOvalue.setText(vINGREDIENT_INPUT);
		} else if (vFIELD==4) {
			if (s.equals(" ")) vCONTAINER_INPUT = vCONTAINER_INPUT.trim();
			vCONTAINER_INPUT += s;
			etContainer.setText(vCONTAINER_INPUT);
		}
	}
	/**
	 * Removes the last character of the selected buffer, which may be a space or part of a
	 * fraction. Nothing happens when the buffer is empty or no field is selected.
	 */
	private void delete_quantity() {
		int ls=0;
		if (vFIELD==1) {
			ls = vORIGINAL_INPUT.length();
			if (ls>0)  {
				vORIGINAL_INPUT = vORIGINAL_INPUT.substring(0,ls-1);
				etOportion.setText(vORIGINAL_INPUT);
			}
		} else if (vFIELD==2) {
			ls = vDESIRED_INPUT.length();
			if (ls>0)  {
				vDESIRED_INPUT = vDESIRED_INPUT.substring(0,ls-1);
				etDportion.setText(vDESIRED_INPUT);
			}
		} else if (vFIELD==3) {
			ls = vINGREDIENT_INPUT.length();
			if (ls>0)  {
				vINGREDIENT_INPUT = vINGREDIENT_INPUT.substring(0,ls-1);
				etOvalue.setText(vINGREDIENT_INPUT);
			}
		} else if (vFIELD==4) {
			ls = vCONTAINER_INPUT.length();
			if (ls>0)  {
				vCONTAINER_INPUT = vCONTAINER_INPUT.substring(0,ls-1);
				etContainer.setText(vCONTAINER_INPUT);
			}
		}
	}
	/**
	 * Clearing resets every field, not just the selected one.
	 */
	private void clear_quantity() {
		initiate_fields();
	}
	/**
	 * Empties all four buffers and fields and makes the original-size field the target again. It
	 * also hides the answer so the Calc button shows. Every view used here must already be looked
	 * up.
	 */
	private void initiate_fields() {
		vFIELD = 1;			// default to original quantity
        vCONTAINER_INPUT = "";
		vINGREDIENT_INPUT = "";
		vDESIRED_INPUT = "";
		vORIGINAL_INPUT = "";
		etOportion.setText("");
		etDportion.setText("");
		etOvalue.setText("");
		etContainer.setText("");
		set_inactive(etOportion,tvOportion);
		set_inactive(etDportion,tvDportion);
		set_inactive(etContainer,tvContainer);
		set_inactive(etOvalue,tvOvalue);
		set_inactive(etContainer,tvContainer);

		set_active(etOportion,tvOportion);

		// In percentage mode the ingredient field keeps its display-only look.
		if (MODE==PERCENTAGE_MODE) {
			etOvalue.setTextColor(Color.WHITE);
			set_noentry(etOvalue);
		} else {
			etOvalue.setTextColor(Color.BLACK);
		}

		tvCalc.setVisibility(View.INVISIBLE);
		btnCalc.setVisibility(View.VISIBLE);
		etAnswer.setVisibility(View.GONE);
	}
	/**
	 * Reads the three relevant buffers, fills defaults and converts them to numbers. Recipe mode
	 * scales the ingredient by desired/original and then by MULT. Percentage mode splits the
	 * container amount by the ratio. Any parse error returns early after convert_string has shown
	 * a message.
	 */
	private void calculate() {
		double val, val1=-1, val2=-1, val3=0, ret=0;
		
		// set final return values to 1 if none entered
		String v_dport = etDportion.getText().toString().trim();
		// The emptiness checks below use the visible field text, while the values parsed are the
		// buffers.
		String v_oval = etOvalue.getText().toString().trim();
		log("calculate b4: v_dport="+v_dport+" v_oval="+v_oval+" vDESIRED_INPUT="+vDESIRED_INPUT+" vING_AMT="+vINGREDIENT_INPUT);

		// The fallbacks belong to this calculation alone, so they fill local copies of the input
		// buffers and the fields' buffers stay as typed.
		String vORIGINAL_INPUT = this.vORIGINAL_INPUT, vDESIRED_INPUT = this.vDESIRED_INPUT;
		String vINGREDIENT_INPUT = this.vINGREDIENT_INPUT;
		// An empty desired size or ingredient falls back to the original size. For example, when
		// only the original size "4" is typed, all three become 4 and the answer is 4 times MULT.
		if (v_dport.length()==0) vDESIRED_INPUT = vORIGINAL_INPUT;
		if (v_oval.length()==0) vINGREDIENT_INPUT = vORIGINAL_INPUT;

		// These defaults come after the fallbacks above. So with every field empty the ingredient
		// is still "", which convert_string reads as 0, while the sizes become "1".
		if (vDESIRED_INPUT.length()==0) vDESIRED_INPUT="1";
		if (vORIGINAL_INPUT.length()==0) vORIGINAL_INPUT="1";
		log("calculate af: v_dport="+v_dport+" v_oval="+v_oval+" vDESIRED_INPUT="+vDESIRED_INPUT+" vING_AMT="+vINGREDIENT_INPUT);
		log("calculate: CONV_FROM="+CONV_FROM+" CONV_TO="+CONV_TO);
				
		// get ORIGINAL PORTION SIZE
		val = convert_string(1,vORIGINAL_INPUT,sORIG_PORTION);
		// convert_string returns -1 only after it has shown an error message, so returning here
		// leaves the earlier answer unchanged.
		if (val==-1) return;
		val1 = val;
		
		log("calculate: MULT="+MULT+" ING_AMT="+vINGREDIENT_INPUT+" vDES_SER="+vDESIRED_INPUT);

		// get DESIRED PORTION SIZE
		val = convert_string(2,vDESIRED_INPUT,"Desired Portion Size");
		// The desired size also sets fScale2, which can make the answer finer.
		if (val==-1) return;
		val2 = val;
		
		// In percentage mode the container amount is the value being split.
		if (MODE == PERCENTAGE_MODE) {
			//	Container Size (total entry)
			val = convert_string(4, vCONTAINER_INPUT, sQUANTITY);
		} else {
			//	Ingredient amt is to be converted (original quantity)
			val = convert_string(3, vINGREDIENT_INPUT, sQUANTITY);
		}
		if (val==-1) return;
		val3 = val;
		
		log("in calculate b4 val1="+val1+" val2="+val2+" val3="+val3);
		
		// no value & no conversion
		if (val2 == -1 && MULT == 0) val2 = val1;
		// When a field is empty the fallback copy above supplies the number, so these checks see
		// -1 only if a value parsed to -1.
		if (val3 == -1 && MULT == 0) val3 = val1;

		log("in calculate af val1="+val1+" val2="+val2+" val3="+val3);

		// Recipe and ratio modes share the scaling formula below.
		if (MODE==RECIPE_MODE||MODE==RATIO_MODE) {
			// recipe mode
			// compute the new quantity
			ret = (val3/val1) * val2;

		} else if (MODE==PERCENTAGE_MODE) {
			// split the container size val3 in the ratio val1 : val2
			// base = (val1/(val1 + val2)) * val3
			// ing = val3 - base

			double base = (val1/(val1+val2)) * val3;
			double ing = val3-base;
			// Worked example: a ratio of 1 to 3 with a container of 8 gives base 1/4 of 8, which
			// is 2, and ing = 6. The base shows in the ingredient field and ing shows as the
			// answer. No unit multiplier applies in this mode.
			v_dport = convert_back(base);
			v_oval = convert_back(ing);
			etOvalue.setText(v_dport);
			setAnswer(v_oval);
			
			return;
		}

		log("in calculate b4 MULT="+MULT+" ret="+ret);

		// convert measurement type?
		if (MULT != 0 && ret != 0) ret *= MULT;
		
		// The scaled amount is computed again below from the parsed values, and that result is the
		// one shown.
		log("in calculate MULT="+MULT+" ret="+ret);

		// Example: original size 4, desired 6 and ingredient "1 1/2" give (6/4) * 1.5 = 2.25. With
		// cups to tablespoons, MULT = 16 makes this 36.
		ret = (val2/val1) * val3;

		if (MULT != 0) ret *= MULT;

		// A negative result is shown as 0.
		if (ret < 0) ret = 0;		// do not allow negative numbers
		// The formatting follows the target unit and the finest fraction scale that was typed.
		v_dport = convert_back(ret);		
		setAnswer(v_dport);
	}
	/**
	 * Parses "whole fraction" text such as "1 1/2" into 1.5. Returns -1 for zero or more than two
	 * tokens, or for a token that does not parse, such as "2/4", each after an error message.
	 */
	private double convert_string(int wh, String p_val, String label) {
		// wh selects which fScale field convert_num updates (1 to 4). label names the field in the
		// error message.
		String[] sv;
		double val2=0, dval=-1;
		// An empty buffer parses as "0", so an empty container or ingredient counts as zero rather
		// than an error.
		if (p_val.length()==0) p_val = "0";
		sv = p_val.split("\\s+");			// split whole number and fraction
		// A fraction key typed first gives " 1/4", which splits into "" and "1/4". The empty token
		// matches the table's "" entry and adds 0. Repeated spaces collapse under \\s+.
		if (sv.length==0 || sv.length > 2) {
			message(sINVALID_VALUE+label);
			return(-1);
		}
		// Each token is summed, so "2 3/4" gives 2 + 0.75 = 2.75. A token that fails to parse
		// stops the loop with an error.
		for (int i=0; i<sv.length; i++) {
			dval = convert_num(wh,sv[i].trim());
			// A token parsed as 0 is still accepted, because only -1 signals failure.
			if (dval>-1) val2+=dval;
			else {
				message(sINVALID_VALUE+label);
				return(-1);
			}
		}

		return(val2);
	}
	/**
	 * Converts a single token to a number. A fraction is found in the aDisplays table, and
	 * anything else is parsed as a decimal. The token's denominator is recorded as the output
	 * scale of field wh. The result is -1 when neither way works.
	 */
	private double convert_num(int wh, String p_val) {
		double val=-1, fval=-1;
		String vs = p_val;
		String[] sv;
		boolean bfFOUND=false;
		int s=1;
		
		log("convert_num p_val="+p_val);
		
		// A denominator of 8 selects scale 2 and 16 selects scale 3. Any other denominator, or no
		// slash, keeps scale 1.
		sv = p_val.split("/");
		// The scale is chosen from the typed denominator before reduction. So "4/16" still asks
		// for sixteenths in the answer, even though it is looked up as "1/4".
		if (sv.length==2) {
			if (sv[1].equals("8")) s=2;
			if (sv[1].equals("16")) s=3;
		}
		// The table holds only reduced fractions, so even numerators over 8 or 16 are reduced
		// first. Other unreduced forms, such as "2/4", find no match and then fail
		// Double.parseDouble.
		if (vs.equals("2/16")) vs="1/8";
		else if (vs.equals("4/16")) vs="1/4";
		else if (vs.equals("6/16")) vs="3/8";
		else if (vs.equals("8/16")) vs="1/2";
		else if (vs.equals("10/16")) vs="5/8";
		else if (vs.equals("12/16")) vs="3/4";
		else if (vs.equals("14/16")) vs="7/8";
		else if (vs.equals("2/8")) vs="1/4";
		else if (vs.equals("4/8")) vs="1/2";
		else if (vs.equals("6/8")) vs="3/4";
		// The loop leaves fval at the matched table value. When nothing matches, it leaves fval at
		// the last entry, and bfFOUND then decides which value is used.
		for (int i=0; i<max_values; i++) {
			String str1 = aDisplays[i];

			fval = aValues[i];
			if (vs.equals(str1)) {
				bfFOUND = true;
				break;
			}
		}
		// Whole numbers and decimals such as "2" or "1.5" parse here. A fraction missing from the
		// table, such as "3/5", throws, so val stays -1.
		if (bfFOUND == false) {
			try {
				val = Double.parseDouble(vs);
			} catch (NumberFormatException ignored) {

			}
		} else {
			val = fval;
		}

		// The scale is stored even when parsing fails. For a two-token value, the second token's
		// scale replaces the first. For example, "1 1/8" leaves scale 2.
		if (wh==1) fScale1 = s;
		if (wh==2) fScale2 = s;
		if (wh==3) fScale3 = s;
		if (wh==4) fScale4 = s;
		
		log("ret="+val);

		return(val);
	}
	/**
	 * Formats a result. Metric targets are shown as decimals. Other units are shown as a whole
	 * number plus the nearest fraction at the finest scale found in the fields' last parsed
	 * values, marked "-" or "+" when the fraction is rough.
	 */
	private String convert_back(double nval) {
		double dval=0.0;
		long ival=0;
		String ret="";
		String retstr;
		
		// use the finest fraction scale found in the inputs
		Scale=1;		// default Scale to quarters/thirds
		// The finest scale wins. One field typed in sixteenths switches the whole answer to
		// sixteenths.
		if (fScale1==2|| fScale2==2 || fScale3==2 || fScale4==2) Scale = 2;
		if (fScale1==3|| fScale2==3 || fScale3==3 || fScale4==3) Scale = 3;

		// Splits the value into a whole part and a remainder. For example, 2.25 gives ival 2 and
		// dval 0.25.
		ival = (long)nval;
		dval = nval - ival;
		
		// Liters, deciliters, centiliters, milliliters, kilograms, grams and milligrams are
		// formatted as decimals. Fraction rounding is skipped for them.
		if (CONV_TO==LITER||CONV_TO==MLITER||CONV_TO==DLITER||CONV_TO==CLITER
				||CONV_TO==KILOG||CONV_TO==GRAM||CONV_TO==MILLI) {
			// DecimalFormat follows the default locale, so the decimal separator can be a comma.
			DecimalFormat dec1 = new DecimalFormat("0.0");
			DecimalFormat dec = new DecimalFormat("0.000");
			// An exact whole value keeps one decimal and anything else keeps three. For example,
			// 250 gives "250.0" and 62.5 gives "62.500".
			if (dval==0) retstr = dec1.format(nval);
			else retstr = dec.format(nval);
			return(retstr);
		} 
		
		// round values close to a whole number
		if (dval > .95) {ival++; dval=0;}
		else if (dval < .02) dval = 0;
		
		// sFraction ends up as the chosen fraction label. close holds the label whose range
		// contained the remainder.
		String sFraction = "";
		String close;

		double val, lval, highval;

		// These are working copies sized beyond every table. Slots after max stay 0, which the
		// loop below reads as its end marker.
		String[] aDisplays = new String[20];
		double[] aValues = new double[20];

		// max excludes the final "1" entry of the quarters table, so the loop's last real fraction
		// is 3/4.
		int max = 0;		
		if (Scale==1) {
			max = maxValues1;
			System.arraycopy(aDisplays1, 0, aDisplays, 0, max);
			System.arraycopy(aValues1,0,aValues,0,max);
		}
		else if (Scale==2) {
			max = maxValues2;
			System.arraycopy(aDisplays2, 0, aDisplays, 0, max);
			System.arraycopy(aValues2,0,aValues,0,max);
		} else if (Scale==3) {
			max = maxValues3;
			System.arraycopy(aDisplays3, 0, aDisplays, 0, max);
			System.arraycopy(aValues3,0,aValues,0,max);
		}
		
		// lval carries the previous fraction's value, so each range begins halfway between two
		// neighbouring fractions.
		highval=0;
		val=0;
		lval=0;
		close="";
		int i;
		
		// find the fraction whose range holds the remainder
		for (i=0; i<max; i++) {			
			// A remainder belongs to a fraction when it lies from halfway below it up to halfway
			// toward the next one. Example at Scale 1: 0.4 misses 1/4, whose range is 0.125 to
			// 0.2917, and lands in 1/3, whose range is 0.2917 to 0.4167.
			sFraction = aDisplays[i];
			val = aValues[i];
			// This reads one slot past the current entry. The zeroed slots of the working array
			// make that read valid at the last real entry.
			highval = aValues[i + 1];
			if (i > 0 && highval == 0) highval = 1;	// past the last fraction
			// The exact match on val lets a zero remainder select the empty label at index 0.
			if (dval == val || (dval >= val - ((val - lval) * .5)
					&& dval < val + ((highval - val) * .5))) {
				close = sFraction;
				break;
			}
			lval = val;
		}
		
		// Inexact values get a rounding mark. For 0.4 against 1/3, delta is 0.0333 and 0.4 is
		// above 0.3667, so the label becomes "1/3+". When no range matches, for example 0.9 at
		// Scale 1, the last fraction stays and the result is "3/4+".
		if (dval != val) {
			double delta = val * 0.10;		// allow for flexibility in rounding
			if (dval<val-delta) {
				sFraction = sFraction + "-";
			} else if (dval>val+delta) {
				sFraction = sFraction + "+";
			} else {
				sFraction = close;
			}
		}

		// The result is the whole part, a space and the fraction, such as "2 1/4". A zero whole
		// part is dropped.
		retstr = Long.toString(ival);
		if (retstr.equals("0")) retstr = "";
		// When both parts are empty, a small remainder shows as "0+". An exact zero takes this
		// path too, since the rounding step set dval to 0.
		if (retstr.equals("") && sFraction.equals("")) {
			if (Scale == 1 && dval < .125 || Scale == 2 && dval < .0625
					|| Scale == 3 && dval < .0312)
				retstr = "0+";
		}
		// When both parts are empty this returns " ", which setAnswer treats as no result and
		// answers by showing the Calc button.
		ret = retstr+" "+sFraction;

		return (ret);
	}
	/**
	 * Only the Settings request is handled, and its result code is ignored. Settings are always
	 * reloaded, because the cup size, vibration or starting units may have changed.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
		case (RET_SETTINGS): {
			initSettings();
			// The screen is rebuilt only when the keyboard setting changed, since that replaces
			// every view.
			int tsize = mDbHelper.pop_isettings(getString(R.string.S_KEYBOARD), "C");
			if (tsize != vSCREEN_SIZE) {
				vSCREEN_SIZE = tsize;
				set_layout();
				init_controls();
				setup_screen();
			}
			// Recomputing the multiplier matters after a cup-size change, because the
			// cup-to-metric factors depend on vBASECUP. It also reruns calculate.
			calc_multiplier();
			break;
		}
		}
	}
	/**
	 * Shows either the Calc button, for an empty or blank value or the text sCALC, or the answer
	 * field with its label. The label wording depends on the mode.
	 */
	void setAnswer(String p_val) {
		String s = p_val;
		// A blank string from convert_back counts as no answer.
		if (s.length() == 0 || s.equals(" ")) s = sCALC;

		if (MODE==PERCENTAGE_MODE) {
			tvCalc.setText(sTO_PART2);
		} else {
			tvCalc.setText(sNEW_AMOUNT);
		}

		// setup result screen
		if (s.equals(sCALC)) {
			btnCalc.setVisibility(View.VISIBLE);
			etAnswer.setVisibility(View.GONE);
			// Resetting also empties the percentage-mode base display, so an old split is not left
			// showing.
			if (MODE==PERCENTAGE_MODE) {
				etOvalue.setText("");
			}
			tvCalc.setVisibility(View.INVISIBLE);
		} else {
			// An answer replaces the Calc button until a field is tapped again or the inputs are
			// cleared.
			tvCalc.setVisibility(View.VISIBLE);
			btnCalc.setVisibility(View.GONE);
			etAnswer.setVisibility(View.VISIBLE);
			etAnswer.setTextColor(Color.WHITE);
			etAnswer.setText(s);
		}
	}
	/**
	 * Lists the menu actions. The tapped index plus one becomes the case number in runOptions_pt2,
	 * so the order of the items must stay in line with those cases.
	 */
	private void runOptions() {
		final String items[] = { sHELP, sRELEASE_NOTES,
				sMISC_NOTES, "About", "Contact Developer",
				"Settings", "Exit" };

		new AlertDialog.Builder(this)
		.setTitle(sOPTIONS)
		.setIcon(null)
		.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int whichButton) {
				// The dialog index starts at 0 and the cases start at 1.
				runOptions_pt2(whichButton+1);
				dialog.dismiss();
			}
		})
		.setNeutralButton(sCANCEL,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						dialog.dismiss();
					}
				}).create().show();
	}
	/**
	 * Runs a menu action. Settings is started for a result so that onActivityResult can reload the
	 * settings afterwards.
	 */
	private void runOptions_pt2(int p_action) {
	    switch(p_action) {
	    case (1):
			run_opt(sHELP);
	    	break;
	    case (2):
	    	help(sRELEASE);
	    	break;
	    case (3):
	    	help(sMISC_NOTES);
	    	break;
	    case (4):
			popup_about();
	    	break;
	    case (5):
			send_email();
	    	break;
	    case (6):
	        Intent intent = new Intent(this, Settings.class);        
	        startActivityForResult(intent, RET_SETTINGS);
	    	break;
	    case (7):
			finish();
	    	break;
	    }
	}
	/**
	 * Switches between recipe and percentage mode, then rebuilds labels and handlers and clears
	 * the inputs.
	 */
	private void runMode() {
		if (MODE==RECIPE_MODE) MODE=PERCENTAGE_MODE;
		else if (MODE==PERCENTAGE_MODE) MODE=RECIPE_MODE;
		setup_screen();		// redisplay screen
	}
	/**
	 * Switches between volume and weight. Both ends are reset to the default unit for that kind,
	 * pounds or cups, so MULT becomes 0. calc_multiplier then recalculates.
	 */
	private void set_measure() {
		String s = " (Cup="+vCUPS_STRING+")";
		tvSubTitle.setText(s);
		// CONV_VOL_WEIGHT decides which list select_conv offers and how select_conv2 turns a
		// choice into a code.
		if (CONV_VOL_WEIGHT==cVOLUME) {
			CONV_VOL_WEIGHT = cWEIGHT;
			btnTo.setText(sTO+" "+sPOUND);
			btnFrom.setText(sFROM+" "+sPOUND);
			tvMeasure.setText(sWEIGHT);			
			CONV_FROM = W_ORIG_VAL;
			CONV_TO = W_ORIG_VAL;
			// LAST_FROM and LAST_TO are list positions: 0 preselects Pound in the weight list, and 3
			// preselects Cups in the volume list.
			LAST_FROM = cVOLUME;
			LAST_TO = cVOLUME;
		} else {
			CONV_VOL_WEIGHT = cVOLUME;
			btnTo.setText(sTO+" "+sCUPS);
			btnFrom.setText(sFROM+" "+sCUPS);
			tvMeasure.setText(sVOLUME);			
			CONV_FROM = V_ORIG_VAL;
			CONV_TO = V_ORIG_VAL;
			LAST_FROM = V_ORIG_VAL;
			LAST_TO = V_ORIG_VAL;
		}
		// Because the codes are equal, this sets MULT to 0 and recalculates.
		calc_multiplier();
	}
	/**
	 * Opens the help screen. The extras name the content file and the title. sHELP_LC selects the
	 * calculator help, sMISC_NOTES the notes, and any other subject the release notes.
	 */
	private void help(String p_subj) {
		Intent intent = new Intent(this, help.class);
		intent.putExtra("HHOW", 1);
		if (p_subj.equals(sHELP_LC)) {
			intent.putExtra("HFILE", "h_calc_help");
			intent.putExtra("HTITLE", sRCALC_TITLE);
		} else if (p_subj.equals(sMISC_NOTES)) {
			intent.putExtra("HFILE", "h_calc_help_misc");
			intent.putExtra("HTITLE", sMISC_NOTES);
		} else {
			intent.putExtra("HFILE", "h_release");
			intent.putExtra("HTITLE", sRELEASE_NOTES);
		}
		startActivity(intent);
	}

	/**
	 * Shows the about layout in a dialog without a title. Its OK button only dismisses it.
	 */
	private void popup_about() {
		final Dialog dialog = new Dialog(this);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.about);
		dialog.show();

		// dialog.findViewById works only after setContentView, and the button is wired once the
		// dialog is showing.
		Button btnCancel = dialog.findViewById(R.id.btn_ok);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Opens a single-choice list for the source (cFROM) or target (cTO) unit. LAST_FROM or LAST_TO
	 * sets the preselected item, and the chosen index and label go to select_conv2.
	 */
	private void select_conv(final int p_how) {
		String vTitle = sCONVERT_FROM;
		if (p_how == cTO) vTitle = sCONVERT_TO;

		if (CONV_VOL_WEIGHT==cVOLUME) vOPTIONS = OPTION_VOLUME;
		else vOPTIONS = OPTION_WEIGHT;
		
		// After Stick of Butter has been picked as the source, the target list becomes the mixed
		// volume/weight butter list.
		if (p_how != cFROM && CONV_FROM==WBUTTER) {
			vOPTIONS = wOPTION_TO_BUTTER;
		}
		int iDef = LAST_FROM;
		if (p_how != cFROM) iDef = LAST_TO;

		log("select_conv: how = "+p_how+" last="+iDef+" LAST_FROM="+LAST_FROM+" LAST_TO="+LAST_TO);

		// vOPTIONS is a field, so the click handler reads the list that was current when this
		// dialog was built.
		new AlertDialog.Builder(this)
		.setTitle(vTitle)
		.setIcon(null)
		.setSingleChoiceItems(vOPTIONS, iDef, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				select_conv2(p_how,which,vOPTIONS[which]);
				dialog.dismiss();
			}
		})
		.setNeutralButton(sCANCEL,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						dialog.dismiss();
					}
				}).create().show();
	}
	/**
	 * Stores the selected list position, turns it into a unit code and updates the button label.
	 * It then recomputes MULT, which also recalculates.
	 */
	private void select_conv2(int p_how, int p_num, String p_val) {
		int val = p_num;
		log("select_conv2 p_how="+p_how+" p_num="+p_num+" p_val="+p_val);
		// The position is kept only to preselect the item when the dialog opens again.
		if (p_how==cFROM) {
			LAST_FROM = p_num;
		} else {
			LAST_TO = p_num;
		}
		// In volume mode the position already equals the unit code. In weight mode it is mapped
		// below.
		if (CONV_VOL_WEIGHT==cWEIGHT) {
			// converting from stick of butter, default target is cups
			if (p_how==cFROM && p_num==5) {
				// Position 5 in OPTION_WEIGHT is Stick of Butter. Choosing it as the source also
				// sets the target to cups, so the butter list opens on a valid unit.
				btnTo.setText(sTO_CUPS);
				btnFrom.setText(sFROM_BUTTER);
				// LAST_TO is a list position: 0 is "Cup" in wOPTION_TO_BUTTER, while CONV_TO is the
				// CUPS unit code.
				LAST_TO = 0;
				CONV_FROM = WBUTTER;
				CONV_TO = CUPS;
				calc_multiplier();
				return;
			}				
			// map the butter target list to unit codes
			if (p_how==cTO && CONV_FROM==WBUTTER) {
				// Maps a butter-list position to a volume or weight code. For example, position 1,
				// Tablespoon, becomes TABLSP, which is 5.
				if (p_num==0) {
					CONV_TO = CUPS;			// cups
				} else if (p_num==1) {
					CONV_TO = TABLSP;			// tablespoons				
				} else if (p_num==2) {
					CONV_TO = TEASP;			// teaspoons				
				} else if (p_num==3) {
					CONV_TO = POUND;
				} else if (p_num==4) {
					CONV_TO = DRYOZ;
				} else if (p_num==5) {
					CONV_TO = KILOG;
				} else if (p_num==6) {
					CONV_TO = GRAM;
				} else if (p_num==7) {
					CONV_TO = WBUTTER;
				} 
				btnTo.setText(sTO_SPC+p_val);
				calc_multiplier();
				return;
			}
			
			// Weight positions map to codes 20 to 25. For example, position 2, Kilogram, becomes
			// KILOG, which is 22.
			val = p_num+20;
		}
		if (p_how==cFROM) {
			btnFrom.setText(sFROM_SPC+p_val);
			CONV_FROM = val;
		} else {
			btnTo.setText(sTO_SPC+p_val);
			CONV_TO = val;
		}
        log("exit CONV_FROM="+CONV_FROM+" CONV_TO="+CONV_TO);

		// Button text turns gray when both units match, showing that no conversion applies. The
		// butter branches above return before reaching this.
		setConversionColors();
		calc_multiplier();
	}
	private void setConversionColors() {
		if (CONV_FROM==CONV_TO) {
			btnFrom.setTextColor(colorGray);
			btnTo.setTextColor(colorGray);
		} else {
			btnFrom.setTextColor(colorWhite);
			btnTo.setTextColor(colorWhite);
		}
	}
	/**
	 * Sets MULT to the number of CONV_TO units in one CONV_FROM unit, looked up by source and then
	 * target. It always ends by running calculate, so every unit change updates the answer at
	 * once.
	 */
	private void calc_multiplier() {
		// Equal units give MULT 0, which calculate reads as "no conversion" rather than as
		// multiplying by zero.
		if (CONV_FROM == CONV_TO) {
			MULT=0;		// no conversion
		} else {
			// US customary rows use fixed ratios. For example, 1 gallon = 4 quarts = 16 cups = 128
			// oz = 256 tablespoons = 768 teaspoons. Their metric and UK factors are constants.
			if (CONV_FROM==GALLON) {
				if (CONV_TO==GALLON) MULT=0;
				else if (CONV_TO==QUARTS) MULT=4.0;
				else if (CONV_TO==PINTS) MULT=8.0;
				else if (CONV_TO==CUPS) MULT=16.0;
				else if (CONV_TO==OZ) MULT=128.0;
				else if (CONV_TO==TABLSP) MULT=256.0;
				else if (CONV_TO==TEASP) MULT=768.0;
				else if (CONV_TO==LITER) MULT=3.78541178;
				else if (CONV_TO==DLITER) MULT=37.8541178;
				else if (CONV_TO==CLITER) MULT=378.541178;
				else if (CONV_TO==MLITER) MULT=3785.41178;
				else if (CONV_TO==iGALLON) MULT=0.83267384;
				else if (CONV_TO==iQUARTS) MULT=3.33069536;
				else if (CONV_TO==iPINTS) MULT=6.66139072;
				else if (CONV_TO==iOZ) MULT=133.227814;
				else if (CONV_TO==iTABLSP) MULT=213.164503;
				else if (CONV_TO==iTEASP) MULT=639.493509;
				else if (CONV_TO==SBUTTER) MULT=32;
			} else if (CONV_FROM==QUARTS) {
				if (CONV_TO==GALLON) MULT=0.25;
				else if (CONV_TO==QUARTS) MULT=0;
				else if (CONV_TO==PINTS) MULT=2.0;
				else if (CONV_TO==CUPS) MULT=4.0;
				else if (CONV_TO==OZ) MULT=32.0;
				else if (CONV_TO==TABLSP) MULT=64.0;
				else if (CONV_TO==TEASP) MULT=192.0; // 768.0/4.0;
				else if (CONV_TO==LITER) MULT=0.946352946;
				else if (CONV_TO==DLITER) MULT=9.46352946;
				else if (CONV_TO==CLITER) MULT=94.6352946;
				else if (CONV_TO==MLITER) MULT=946.352946;
				else if (CONV_TO==iGALLON) MULT=0.20816846;
				else if (CONV_TO==iQUARTS) MULT=0.83267384;
				else if (CONV_TO==iPINTS) MULT=1.66534768;
				else if (CONV_TO==iOZ) MULT=33.3069536;
				else if (CONV_TO==iTABLSP) MULT=53.2911258;
				else if (CONV_TO==iTEASP) MULT=159.873377; // 639.493509/4.0;
				else if (CONV_TO==SBUTTER) MULT=8;
			} else if (CONV_FROM==PINTS) {			// pints to other measures
				if (CONV_TO==GALLON) MULT=0.125;
				else if (CONV_TO==QUARTS) MULT=0.5;
				else if (CONV_TO==PINTS) MULT=0;
				else if (CONV_TO==CUPS) MULT=2.0;
				else if (CONV_TO==OZ) MULT=16.0;
				else if (CONV_TO==TABLSP) MULT=32.0;
				else if (CONV_TO==TEASP) MULT=96.0; // 768.0/8
				else if (CONV_TO==LITER) MULT=0.473176473;
				else if (CONV_TO==DLITER) MULT=4.73176473;
				else if (CONV_TO==CLITER) MULT=47.3176473;
				else if (CONV_TO==MLITER) MULT=473.176473;
				else if (CONV_TO==iGALLON) MULT=0.10408423;
				else if (CONV_TO==iQUARTS) MULT=0.41633692;
				else if (CONV_TO==iPINTS) MULT=0.83267384;
				else if (CONV_TO==iOZ) MULT=16.6534768;
				else if (CONV_TO==iTABLSP) MULT=26.6455629;
				else if (CONV_TO==iTEASP) MULT=79.9366887;	// 639.493509 / 8 = 79.9366887
				else if (CONV_TO==SBUTTER) MULT=4;
			} else if (CONV_FROM==CUPS) {			// cups to other measures
				// The cup row is the only one whose metric factors follow the cup-size setting.
				// For example, with 240 mL cups, cups to liters is 0.24 and cups to milliliters is
				// 240.
				if (CONV_TO==GALLON) MULT=0.0625;
				else if (CONV_TO==QUARTS) MULT=0.25;
				else if (CONV_TO==PINTS) MULT=0.5;
				else if (CONV_TO==CUPS) MULT=0;
				else if (CONV_TO==OZ) MULT=8.0;
				else if (CONV_TO==TABLSP) MULT=16.0;
				else if (CONV_TO==TEASP) MULT=48.0; // 768.0/16
				// metric values depend on the selected cup size
				else if (CONV_TO==LITER) MULT=vBASECUP * .001;
				else if (CONV_TO==DLITER) MULT=vBASECUP * .01;
				else if (CONV_TO==CLITER) MULT=vBASECUP * .1;
				else if (CONV_TO==MLITER) MULT=vBASECUP * 1;
				else if (CONV_TO==iGALLON) MULT=0.052042115;
				else if (CONV_TO==iQUARTS) MULT=0.20816846;
				else if (CONV_TO==iPINTS) MULT=0.41633692;
				else if (CONV_TO==iOZ) MULT=8.3267384;
				else if (CONV_TO==iTABLSP) MULT=13.3227814;
				else if (CONV_TO==iTEASP) MULT=39.9683443;
				else if (CONV_TO==SBUTTER) MULT=2;
			} else if (CONV_FROM==OZ) {			// oz to other measures
				if (CONV_TO==GALLON) MULT=0.0078125;
				else if (CONV_TO==QUARTS) MULT=0.03125;
				else if (CONV_TO==PINTS) MULT=0.0625;
				else if (CONV_TO==CUPS) MULT=0.125;
				else if (CONV_TO==OZ) MULT=0;
				else if (CONV_TO==TABLSP) MULT=2.0;
				else if (CONV_TO==TEASP) MULT=6.0;
				else if (CONV_TO==LITER) MULT=0.0295735296;
				else if (CONV_TO==DLITER) MULT=0.295735296;
				else if (CONV_TO==CLITER) MULT=2.95735296;
				else if (CONV_TO==MLITER) MULT=29.5735296;
				else if (CONV_TO==iGALLON) MULT=0.00650526438;
				else if (CONV_TO==iQUARTS) MULT=0.0260210575;
				else if (CONV_TO==iPINTS) MULT=0.052042115;
				else if (CONV_TO==iOZ) MULT=1.0408423;
				else if (CONV_TO==iTABLSP) MULT=1.66534768;
				else if (CONV_TO==iTEASP) MULT=4.99604304;
				else if (CONV_TO==SBUTTER) MULT=.25;
			} else if (CONV_FROM==TABLSP) {			// tablespoon to other measures
				if (CONV_TO==GALLON) MULT=0.00390625;
				else if (CONV_TO==QUARTS) MULT=0.015625;
				else if (CONV_TO==PINTS) MULT=0.03125;
				else if (CONV_TO==CUPS) MULT=0.0625;
				else if (CONV_TO==OZ) MULT=0.5;
				else if (CONV_TO==TABLSP) MULT=0;
				else if (CONV_TO==TEASP) MULT=3.0;
				else if (CONV_TO==LITER) MULT=0.0147867648;
				else if (CONV_TO==DLITER) MULT=0.147867648;
				else if (CONV_TO==CLITER) MULT=1.47867648;
				else if (CONV_TO==MLITER) MULT=14.7867648;
				else if (CONV_TO==iGALLON) MULT=0.00325263219;
				else if (CONV_TO==iQUARTS) MULT=0.0130105288;
				else if (CONV_TO==iPINTS) MULT=0.0260210575;
				else if (CONV_TO==iOZ) MULT=0.52042115;
				else if (CONV_TO==iTABLSP) MULT=0.83267384;
				else if (CONV_TO==iTEASP) MULT=2.49802152;
				else if (CONV_TO==SBUTTER) MULT=1.0/8.0;
			} else if (CONV_FROM==TEASP) {			// teaspoon to other measures
				if (CONV_TO==GALLON) MULT=1.0/768.0;
				else if (CONV_TO==QUARTS) MULT=1.0/192.0;
				else if (CONV_TO==PINTS) MULT=1.0/96.0;
				else if (CONV_TO==CUPS) MULT=1.0/48.0;
				else if (CONV_TO==OZ) MULT=1.0/6.0;
				else if (CONV_TO==TABLSP) MULT=1.0/3.0;
				else if (CONV_TO==TEASP) MULT=0;
				else if (CONV_TO==LITER) MULT=0.00492892159;
				else if (CONV_TO==DLITER) MULT=0.0492892159;
				else if (CONV_TO==CLITER) MULT=0.492892159;
				else if (CONV_TO==MLITER) MULT=4.92892159;
				else if (CONV_TO==iGALLON) MULT=0.00108421073;
				else if (CONV_TO==iQUARTS) MULT=0.00433684292;
				else if (CONV_TO==iPINTS) MULT=0.00867368584;
				else if (CONV_TO==iOZ) MULT=0.173473717;
				else if (CONV_TO==iTABLSP) MULT=0.277557947;
				else if (CONV_TO==iTEASP) MULT=0.83267384;
				else if (CONV_TO==SBUTTER) MULT=0.0416667;
			} else if (CONV_FROM==LITER) {			// liter to other measures
				// The metric rows use vBASECUP_L for cups. For example, liters to cups is 4.16667
				// with 240 mL cups and 4.0 with metric cups.
				if (CONV_TO==GALLON) MULT=0.264172052;
				else if (CONV_TO==QUARTS) MULT=1.05668821;
				else if (CONV_TO==PINTS) MULT=2.11337642;
				else if (CONV_TO==CUPS) MULT=vBASECUP_L * 1;
				else if (CONV_TO==OZ) MULT=33.8140227;
				else if (CONV_TO==TABLSP) MULT=67.6280454;
				else if (CONV_TO==TEASP) MULT=202.884136;
				else if (CONV_TO==LITER) MULT=0;
				else if (CONV_TO==DLITER) MULT=10;
				else if (CONV_TO==CLITER) MULT=100;
				else if (CONV_TO==MLITER) MULT=1000;
				else if (CONV_TO==iGALLON) MULT=0.2199692482990878;
				else if (CONV_TO==iQUARTS) MULT=0.8798769931963512;
				else if (CONV_TO==iPINTS) MULT=1.7597539863927023;
				else if (CONV_TO==iOZ) MULT=35.19507972785404;
				else if (CONV_TO==iTABLSP) MULT=56.312127564566474;
				else if (CONV_TO==iTEASP) MULT=168.93638269465075;
				else if (CONV_TO==SBUTTER) MULT=8.45351;
			} else if (CONV_FROM==DLITER) {			// deciliter to other measures
				if (CONV_TO==GALLON) MULT=0.026417205;
				else if (CONV_TO==QUARTS) MULT=0.105668821;
				else if (CONV_TO==PINTS) MULT=0.211337642;
				else if (CONV_TO==CUPS) MULT=vBASECUP_L * 0.1;
				else if (CONV_TO==OZ) MULT=3.38140227;
				else if (CONV_TO==TABLSP) MULT=6.76280454;
				else if (CONV_TO==TEASP) MULT=20.2884136;
				else if (CONV_TO==LITER) MULT=0.1;
				else if (CONV_TO==DLITER) MULT=0;
				else if (CONV_TO==CLITER) MULT=10;
				else if (CONV_TO==MLITER) MULT=100;
				else if (CONV_TO==iGALLON) MULT=0.02199692482990878;
				else if (CONV_TO==iQUARTS) MULT=0.08798769931963513;
				else if (CONV_TO==iPINTS) MULT=0.17597539863927023;
				else if (CONV_TO==iOZ) MULT=3.519507972785404;
				else if (CONV_TO==iTABLSP) MULT=5.631212756456647;
				else if (CONV_TO==iTEASP) MULT=16.893638269465075;
				else if (CONV_TO==SBUTTER) MULT=0.845351;
			} else if (CONV_FROM==CLITER) {			// centiliter to other measures
				if (CONV_TO==GALLON) MULT=0.0026417205;
				else if (CONV_TO==QUARTS) MULT=0.0105668821;
				else if (CONV_TO==PINTS) MULT=0.0211337642;
				else if (CONV_TO==CUPS) MULT=vBASECUP_L * 0.01;
				else if (CONV_TO==OZ) MULT=0.338140227;
				else if (CONV_TO==TABLSP) MULT=0.676280454;
				else if (CONV_TO==TEASP) MULT=2.02884136;
				else if (CONV_TO==LITER) MULT=0.01;
				else if (CONV_TO==DLITER) MULT=0.1;
				else if (CONV_TO==CLITER) MULT=0;
				else if (CONV_TO==MLITER) MULT=10;
				else if (CONV_TO==iGALLON) MULT=0.00219969248299087;
				else if (CONV_TO==iQUARTS) MULT=0.00879876993196351;
				else if (CONV_TO==iPINTS) MULT=0.01759753986392702;
				else if (CONV_TO==iOZ) MULT=0.3519507972785404;
				else if (CONV_TO==iTABLSP) MULT=0.5631212756456647;
				else if (CONV_TO==iTEASP) MULT=1.6893638269465074;
				else if (CONV_TO==SBUTTER) MULT=0.0845351;
			} else if (CONV_FROM==MLITER) {			// milliliter to other measures
				if (CONV_TO==GALLON) MULT=0.000264172052;
				else if (CONV_TO==QUARTS) MULT=0.00105668821;
				else if (CONV_TO==PINTS) MULT=0.00211337642;
				else if (CONV_TO==CUPS) MULT=vBASECUP_L * 0.001;
				else if (CONV_TO==OZ) MULT=0.0338140227;
				else if (CONV_TO==TABLSP) MULT=0.0676280454;
				else if (CONV_TO==TEASP) MULT=0.202884136;
				else if (CONV_TO==LITER) MULT=0.001;
				else if (CONV_TO==DLITER) MULT=0.01;
				else if (CONV_TO==CLITER) MULT=0.1;
				else if (CONV_TO==MLITER) MULT=0;
				else if (CONV_TO==iGALLON) MULT=0.000219969157;
				else if (CONV_TO==iQUARTS) MULT=0.00087987663;
				else if (CONV_TO==iPINTS) MULT=0.00175975326;
				else if (CONV_TO==iOZ) MULT=0.0351950652;
				else if (CONV_TO==iTABLSP) MULT=0.0563121043;
				else if (CONV_TO==iTEASP) MULT=0.168936313;
				else if (CONV_TO==SBUTTER) MULT=0.00845351;
			} else if (CONV_FROM==iGALLON) {
				if (CONV_TO==GALLON) MULT=1.20095042;
				else if (CONV_TO==QUARTS) MULT=4.80380169;
				else if (CONV_TO==PINTS) MULT=9.60760338;
				else if (CONV_TO==CUPS) MULT=19.2152068;
				else if (CONV_TO==OZ) MULT=153.721654;
				else if (CONV_TO==TABLSP) MULT=307.443308;
				else if (CONV_TO==TEASP) MULT=922.329924;
				else if (CONV_TO==LITER) MULT=4.54609188;
				else if (CONV_TO==DLITER) MULT=45.4609188;
				else if (CONV_TO==CLITER) MULT=454.609188;
				else if (CONV_TO==MLITER) MULT=4546.09188;
				else if (CONV_TO==iGALLON) MULT=0;
				else if (CONV_TO==iQUARTS) MULT=4.0;
				else if (CONV_TO==iPINTS) MULT=8.0;
				else if (CONV_TO==iOZ) MULT=160.0;
				else if (CONV_TO==iTABLSP) MULT=256.0;
				else if (CONV_TO==iTEASP) MULT=768.0;
				else if (CONV_TO==SBUTTER) MULT=38.4304;
			} else if (CONV_FROM==iQUARTS) {
				if (CONV_TO==GALLON) MULT=0.300237605;
				else if (CONV_TO==QUARTS) MULT=1.20095042;
				else if (CONV_TO==PINTS) MULT=2.40190084;
				else if (CONV_TO==CUPS) MULT=4.80380169;
				else if (CONV_TO==OZ) MULT=38.4304135;
				else if (CONV_TO==TABLSP) MULT=76.860827;
				else if (CONV_TO==TEASP) MULT=230.582481; // 4 * 57.6456203
				else if (CONV_TO==LITER) MULT=1.13652297;
				else if (CONV_TO==DLITER) MULT=11.3652297;
				else if (CONV_TO==CLITER) MULT=113.652297;
				else if (CONV_TO==MLITER) MULT=1136.52297;
				else if (CONV_TO==iGALLON) MULT=0.25;
				else if (CONV_TO==iQUARTS) MULT=0.0;
				else if (CONV_TO==iPINTS) MULT=2.0;
				else if (CONV_TO==iOZ) MULT=40.0;
				else if (CONV_TO==iTABLSP) MULT=64.0;
				else if (CONV_TO==iTEASP) MULT=192.0;
				else if (CONV_TO==SBUTTER) MULT=9.6076;
			} else if (CONV_FROM==iPINTS) {
				if (CONV_TO==GALLON) MULT=0.150118803;
				else if (CONV_TO==QUARTS) MULT=0.600475211;
				else if (CONV_TO==PINTS) MULT=1.20095042;
				else if (CONV_TO==CUPS) MULT=2.40190084;
				else if (CONV_TO==OZ) MULT=19.2152068;
				else if (CONV_TO==TABLSP) MULT=38.4304135;
				else if (CONV_TO==TEASP) MULT=115.291241;
				else if (CONV_TO==LITER) MULT=0.568261485;
				else if (CONV_TO==DLITER) MULT=5.68261485;
				else if (CONV_TO==CLITER) MULT=56.8261485;
				else if (CONV_TO==MLITER) MULT=568.261485;
				else if (CONV_TO==iGALLON) MULT=0.125;
				else if (CONV_TO==iQUARTS) MULT=0.5;
				else if (CONV_TO==iPINTS) MULT=0.0;
				else if (CONV_TO==iOZ) MULT=20.0;
				else if (CONV_TO==iTABLSP) MULT=32.0;
				else if (CONV_TO==iTEASP) MULT=96.0;
				else if (CONV_TO==SBUTTER) MULT=4.8038;
			} else if (CONV_FROM==iOZ) {
				if (CONV_TO==GALLON) MULT=0.00750594014;
				else if (CONV_TO==QUARTS) MULT=0.0300237605;
				else if (CONV_TO==PINTS) MULT=0.0600475211;
				else if (CONV_TO==CUPS) MULT=0.120095042;
				else if (CONV_TO==OZ) MULT=0.960760338;
				else if (CONV_TO==TABLSP) MULT=1.92152068;
				else if (CONV_TO==TEASP) MULT=5.76456203;
				else if (CONV_TO==LITER) MULT=0.0284130742;
				else if (CONV_TO==DLITER) MULT=0.284130742;
				else if (CONV_TO==CLITER) MULT=2.84130742;
				else if (CONV_TO==MLITER) MULT=28.4130742;
				else if (CONV_TO==iGALLON) MULT=0.00625;
				else if (CONV_TO==iQUARTS) MULT=0.025;
				else if (CONV_TO==iPINTS) MULT=0.05;
				else if (CONV_TO==iOZ) MULT=0;
				else if (CONV_TO==iTABLSP) MULT=1.6;
				else if (CONV_TO==iTEASP) MULT=4.8;
				else if (CONV_TO==SBUTTER) MULT=0.24019;
			} else if (CONV_FROM==iTABLSP) {
				if (CONV_TO==GALLON) MULT=0.00469121259;
				else if (CONV_TO==QUARTS) MULT=0.0187648503;
				else if (CONV_TO==PINTS) MULT=0.0375297007;
				else if (CONV_TO==CUPS) MULT=0.0750594014;
				else if (CONV_TO==OZ) MULT=0.600475211;
				else if (CONV_TO==TABLSP) MULT=1.20095042;
				else if (CONV_TO==TEASP) MULT=3.60285127;
				else if (CONV_TO==LITER) MULT=0.0177581714;
				else if (CONV_TO==DLITER) MULT=0.177581714;
				else if (CONV_TO==CLITER) MULT=1.77581714;
				else if (CONV_TO==MLITER) MULT=17.7581714;
				else if (CONV_TO==iGALLON) MULT=0.00390625;
				else if (CONV_TO==iQUARTS) MULT=0.015625;
				else if (CONV_TO==iPINTS) MULT=0.03125;
				else if (CONV_TO==iOZ) MULT=0.625;
				else if (CONV_TO==iTABLSP) MULT=0;
				else if (CONV_TO==iTEASP) MULT=3.0;
				else if (CONV_TO==SBUTTER) MULT=0.150119;
			} else if (CONV_FROM==iTEASP) {
				if (CONV_TO==GALLON) MULT=0.00156373753;
				else if (CONV_TO==QUARTS) MULT=0.00625495011;
				else if (CONV_TO==PINTS) MULT=0.0125099002;
				else if (CONV_TO==CUPS) MULT=0.0250198005;
				else if (CONV_TO==OZ) MULT=0.200158404;
				else if (CONV_TO==TABLSP) MULT=0.400316807;
				else if (CONV_TO==TEASP) MULT=1.20095042;
				else if (CONV_TO==LITER) MULT=0.00591939047;
				else if (CONV_TO==DLITER) MULT=0.0591939047;
				else if (CONV_TO==CLITER) MULT=0.591939047;
				else if (CONV_TO==MLITER) MULT=5.91939047;
				else if (CONV_TO==iGALLON) MULT=0.00130208333;
				else if (CONV_TO==iQUARTS) MULT=0.00520833333;
				else if (CONV_TO==iPINTS) MULT=0.0104166667;
				else if (CONV_TO==iOZ) MULT=0.208333333;
				else if (CONV_TO==iTABLSP) MULT=0.333333333;
				else if (CONV_TO==iTEASP) MULT=0;
				else if (CONV_TO==SBUTTER) MULT=0.0500396;
			} else if (CONV_FROM==SBUTTER) {
				if (CONV_TO==GALLON) MULT=0.03125;
				else if (CONV_TO==QUARTS) MULT=0.125;
				else if (CONV_TO==PINTS) MULT=0.25;
				else if (CONV_TO==CUPS) MULT=0.5;
				else if (CONV_TO==OZ) MULT=4.0;
				else if (CONV_TO==TABLSP) MULT=8.0;
				else if (CONV_TO==TEASP) MULT=24.0;
				else if (CONV_TO==LITER) MULT=0.118294;
				else if (CONV_TO==DLITER) MULT=1.18294;
				else if (CONV_TO==CLITER) MULT=11.8294;
				else if (CONV_TO==MLITER) MULT=118.294;
				else if (CONV_TO==iGALLON) MULT=0.0260211;
				else if (CONV_TO==iQUARTS) MULT=0.104084;
				else if (CONV_TO==iPINTS) MULT=0.208169;
				else if (CONV_TO==iOZ) MULT=4.16337;
				else if (CONV_TO==iTABLSP) MULT=6.66139;
				else if (CONV_TO==iTEASP) MULT=19.9842;
				else if (CONV_TO==SBUTTER) MULT=1;
			} else if (CONV_FROM==POUND) {
				// Weight rows cover only weight targets. For example, 1 pound = 16 oz = 453.59237
				// g.
				if (CONV_TO==POUND) MULT=0;
				else if (CONV_TO==DRYOZ) MULT=16.0;
				else if (CONV_TO==KILOG) MULT=0.45359237;
				else if (CONV_TO==GRAM) MULT=453.59237;
				else if (CONV_TO==MILLI) MULT=453592.37;
			} else if (CONV_FROM==DRYOZ) {
				if (CONV_TO==POUND) MULT=0.0625;
				else if (CONV_TO==DRYOZ) MULT=0;
				else if (CONV_TO==KILOG) MULT=0.028349523;
				else if (CONV_TO==GRAM) MULT=28.349523;
				else if (CONV_TO==MILLI) MULT=28349.5231;
			} else if (CONV_FROM==KILOG) {
				if (CONV_TO==POUND) MULT=2.20462262;
				else if (CONV_TO==DRYOZ) MULT=35.2739619;
				else if (CONV_TO==KILOG) MULT=0;
				else if (CONV_TO==GRAM) MULT=1000.0;
				else if (CONV_TO==MILLI) MULT=1000000.0;			
			} else if (CONV_FROM==GRAM) {
				if (CONV_TO==POUND) MULT=0.00220462262;
				else if (CONV_TO==DRYOZ) MULT=0.0352739619;
				else if (CONV_TO==KILOG) MULT=0.001;
				else if (CONV_TO==GRAM) MULT=0;
				else if (CONV_TO==MILLI) MULT=1000.0;			
			} else if (CONV_FROM==MILLI) {
				if (CONV_TO==POUND) MULT=0.00000220462262;
				else if (CONV_TO==DRYOZ) MULT=0.0000352739619;
				else if (CONV_TO==KILOG) MULT=0.000001;
				else if (CONV_TO==GRAM) MULT=0.001;
				else if (CONV_TO==MILLI) MULT=0;			
			} else if (CONV_FROM==WBUTTER) {
				// A stick of butter is taken as 1/2 cup, 8 tablespoons, 1/4 pound or 113.4 g.
				if (CONV_TO==CUPS) MULT=1/2.0;			
				else if (CONV_TO==OZ) MULT=4.0;
				else if (CONV_TO==TABLSP) MULT=8.0;
				else if (CONV_TO==TEASP) MULT=24.0;
				else if (CONV_TO==POUND) MULT=1/4.0;
				else if (CONV_TO==DRYOZ) MULT=4.0;
				else if (CONV_TO==KILOG) MULT=0.1134;
				else if (CONV_TO==GRAM) MULT=113.4;
				else if (CONV_TO==WBUTTER) MULT=0;			
			} 
		}
		log("MULT="+MULT);
		// This runs on every unit change, from initSettings and from onActivityResult. The field
		// views must already exist.
		calculate();
	}
	/**
	 * Opens the system chooser for an email app, with the address and subject filled in. The
	 * "message/rfc822" type limits the choices to apps that accept email.
	 */
	private void send_email() {
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("message/rfc822");
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@calculator.example" });
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Recipe Calculator Comment/Question");
		startActivity(Intent.createChooser(emailIntent, "Select email application."));
	}
	/**
	 * Vibrates for 200 ms when the vibrate setting is on. API 26 and later take a VibrationEffect,
	 * and older versions use the millisecond overload.
	 */
	private void playBeepSoundAndVibrate() {
	    if (bfVibrate) {
			Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				v.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE));
			} else {
				v.vibrate(200);
			}
		}
	}
	/**
	 * Shows a long toast. convert_string uses it to report invalid input.
	 */
	private void message(String p_msg) {
		Toast toast = Toast.makeText(this, p_msg, Toast.LENGTH_LONG);
		toast.show();
	}
	private void log(String p_msg) {
		if (bfLOG) Log.w("RCALC",p_msg);
	}
}
