/*
 * Exercises the app's other screens, each started fresh in Robolectric rather than reached through
 * the launch chain: the splash with its touch and hidden exits, the one-time release help, the
 * help viewer, the calculator's options menu, and the Settings lists. Settings are written through
 * CalculatorTest.store or a Settings pick and read back from the recipe_calc shared preferences.
 * The calculator tests hand the Settings result back by hand, after which the calculator shows the
 * new values. Dialog helpers act on the latest alert dialog, so each pick must follow the tap that
 * opened that dialog.
 */
package jalvevan.recipe_calc;

import static jalvevan.recipe_calc.CalculatorTest.ONE;
import static jalvevan.recipe_calc.CalculatorTest.convert;
import static jalvevan.recipe_calc.CalculatorTest.items;
import static jalvevan.recipe_calc.CalculatorTest.keys;
import static jalvevan.recipe_calc.CalculatorTest.pick;
import static jalvevan.recipe_calc.CalculatorTest.scale;
import static jalvevan.recipe_calc.CalculatorTest.startCalculator;
import static jalvevan.recipe_calc.CalculatorTest.store;
import static jalvevan.recipe_calc.CalculatorTest.tap;
import static jalvevan.recipe_calc.CalculatorTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVibrator;

/** Splash, release help, help, options menu and settings, each from its start. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private static SharedPreferences prefs() {
        // Values stored through store or a Settings pick appear here under the setting's resource
        // string.
        return RuntimeEnvironment.getApplication().getSharedPreferences("recipe_calc", 0);
    }

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // A null intent starts the screen with no extras.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String helpText(Activity help) {
        // Returns the help text as last loaded into the WebView, HTML included.
        return shadowOf((WebView) help.findViewById(R.id.WebView)).getLastLoadDataWithBaseURL().data;
    }

    private static Intent helpFor(String file) {
        // HFILE names the help file to load and HTITLE the title, which the title button shows
        // after "Help: ".
        return new Intent(RuntimeEnvironment.getApplication(), help.class).putExtra("HFILE", file).putExtra("HTITLE", "Notes");
    }

    private static void cancel() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // Idling the main looper lets work posted by the click run before isShowing or isFinishing
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens Settings from the options menu, picks an item and a choice, and returns to the calculator. */
    private static void applySetting(recipe_calc calc, String item, String choice) {
        tap(calc, R.id.tvUSA);
        pick("Settings");
        // Captures the request started for result, so Settings can run on that same intent.
        ShadowActivity.IntentForResult settings = shadowOf(calc).getNextStartedActivityForResult();
        Activity screen = start(Settings.class, settings.intent);
        pick(item);
        pick(choice);
        // Settings finishes itself once a choice is picked.
        assertTrue(screen.isFinishing());
        // The calculator takes up the new settings on this result, even though it is
        // RESULT_CANCELED with no data.
        shadowOf(calc).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
    }

    @Test
    public void splashMovesOnAtOnceOnATouch() throws Exception {
        main splash = start(main.class, null);
        long touched = System.currentTimeMillis();
        // A touch at time zero ends the splash early.
        splash.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));

        assertEquals(main_pt2.class.getName(), Launch.next(splash).getComponent().getClassName());
        // Launch.next polls for up to 5 s, so the under-2 s check tells a touch exit apart from
        // the timer.
        assertTrue(System.currentTimeMillis() - touched < 2000);
    }

    @Test
    public void hiddenSplashGoesStraightOn() {
        start(Settings.class, null);
        pick("Splash Screen");
        pick("Hide");

        main splash = start(main.class, null);
        // No looper idle is needed here: with Hide stored, the splash starts main_pt2 and finishes
        // during setup.
        assertEquals(main_pt2.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aNewReleaseShowsItsHelpOnceThenTheCalculator() throws Exception {
        // With RELEASE stored as 16, main_pt2 opens the New Release help first.
        prefs().edit().putInt("RELEASE", 16).commit();
        main_pt2 pt2 = start(main_pt2.class, null);
        Intent helpIntent = shadowOf(pt2).getNextStartedActivity();
        Activity help = start(help.class, helpIntent);
        assertEquals("Help: New Release", text(help, R.id.btnTitle));
        assertTrue(helpText(help).contains("What's new"));

        tap(help, R.id.btnLeft);
        // Back's result code goes to main_pt2, which then starts the calculator.
        shadowOf(pt2).receiveResult(helpIntent, shadowOf(help).getResultCode(), null);
        assertEquals(recipe_calc.class.getName(), shadowOf(pt2).getNextStartedActivity().getComponent().getClassName());

        // A second start goes straight to the calculator, so this help shows only once.
        main_pt2 again = start(main_pt2.class, null);
        assertEquals(recipe_calc.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void helpShowsItsFileWithDegreeSignsAndBackClosesIt() {
        Activity help = start(help.class, helpFor("h_calc_help_misc"));
        assertEquals("Help: Notes", text(help, R.id.btnTitle));
        // The loaded text carries the single-character degree signs U+2109 and U+2103 and no DEG
        // text.
        assertTrue(helpText(help).contains("350\u2109 = 180\u2103"));
        assertFalse(helpText(help).contains("DEG"));

        tap(help, R.id.btnLeft);
        assertTrue(help.isFinishing());
        // An unknown file name falls back to a not-yet-available message.
        assertTrue(helpText(start(help.class, helpFor("h_none"))).contains("Help not yet available for this option!"));
    }

    @Test
    public void optionsMenuOpensEachOption() {
        recipe_calc calc = startCalculator();
        tap(calc, R.id.tvUSA);
        // tvUSA opens the options menu with seven items. The three help items open the help screen
        // with the matching HFILE checked below.
        assertArrayEquals(new String[] {"Help", "Release Notes", "Miscellaneous Notes", "About", "Contact Developer",
                "Settings", "Exit"}, items());
        cancel();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        String[][] helps = {{"Help", "h_calc_help"}, {"Release Notes", "h_release"}, {"Miscellaneous Notes", "h_calc_help_misc"}};
        for (String[] help : helps) {
            tap(calc, R.id.tvUSA);
            pick(help[0]);
            assertEquals(help[1], shadowOf(calc).getNextStartedActivity().getStringExtra("HFILE"));
        }

        tap(calc, R.id.tvUSA);
        pick("About");
        Dialog about = ShadowDialog.getLatestDialog();
        // About is a plain dialog, not an alert, so it is found through ShadowDialog, and its OK
        // button closes it.
        about.findViewById(R.id.btn_ok).performClick();
        assertFalse(about.isShowing());

        tap(calc, R.id.tvUSA);
        pick("Contact Developer");
        // Contact Developer starts a chooser whose EXTRA_INTENT carries the email address and
        // subject.
        Intent email = shadowOf(calc).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[] {"support@calculator.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Recipe Calculator Comment/Question", email.getStringExtra(Intent.EXTRA_SUBJECT));

        tap(calc, R.id.tvUSA);
        pick("Settings");
        ShadowActivity.IntentForResult settings = shadowOf(calc).getNextStartedActivityForResult();
        assertEquals(Settings.class.getName(), settings.intent.getComponent().getClassName());
        // Settings is started for result under the calculator's RET_SETTINGS request code.
        assertEquals(calc.RET_SETTINGS, settings.requestCode);

        tap(calc, R.id.tvUSA);
        pick("Exit");
        assertTrue(calc.isFinishing());
    }

    @Test
    public void settingsPreselectAndStoreEachChoice() {
        // Stored values decide which choice each list preselects: cup size 1 checks the second
        // row, and vibrate true checks the first.
        store(R.string.S_CUPSIZE, "1");
        store(R.string.S_VIBRATE, "true");
        // Each row holds the item to open, the expected checked position, the choice to pick, the
        // setting key, and the value that choice stores.
        Object[][] rows = {
                {"Splash Screen", 0, "Hide", R.string.S_SPLASH, "true"},
                {"Startup Mode", 0, "Start in Milliliter", R.string.S_RCALC_START, "true"},
                {"Cup Size", 1, "250 ml cup (metric)", R.string.S_CUPSIZE, "2"},
                {"Vibrate", 0, "Off", R.string.S_VIBRATE, "false"}};
        for (Object[] row : rows) {
            // A fresh Settings screen is needed for each row, since every pick finishes the
            // screen.
            Activity settings = start(Settings.class, null);
            assertArrayEquals(new String[] {"Splash Screen", "Startup Mode", "Cup Size", "Vibrate"}, items());
            pick((String) row[0]);
            assertEquals(row[1], ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());
            pick((String) row[2]);
            assertEquals(row[4], prefs().getString(settings.getString((Integer) row[3]), null));
            assertTrue(settings.isFinishing());
        }

        // A cup size that cannot be read checks no row (-1). Cancelling finishes Settings and
        // leaves the stored value unchanged.
        store(R.string.S_CUPSIZE, "big");
        Activity settings = start(Settings.class, null);
        pick("Cup Size");
        assertEquals(-1, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());
        cancel();
        assertTrue(settings.isFinishing());
        assertEquals("big", prefs().getString(settings.getString(R.string.S_CUPSIZE), null));
    }

    @Test
    public void theCalculatorAppliesSettings() {
        recipe_calc calc = startCalculator();
        // The metric cup size takes effect in the running calculator, which stays in volume mode.
        applySetting(calc, "Cup Size", "250 ml cup (metric)");
        assertEquals(" (Cup=Metric)", text(calc, R.id.tvSubTitle));
        assertEquals("volume", text(calc, R.id.tvMeasure));
        convert(calc, "Cups", "Milliliter");
        assertEquals("250.0", scale(calc, ONE, ONE, "1"));

        // With keyboard setting 1 and vibration on, key taps set the vibrator running. The answer
        // here is 250 ml × 2 = 500.0.
        store(R.string.S_KEYBOARD, "1");
        applySetting(calc, "Vibrate", "On");
        assertEquals("volume", text(calc, R.id.tvMeasure));
        assertEquals("500.0", scale(calc, ONE, new String[] {"2"}, "1"));
        ShadowVibrator vibrator = shadowOf(calc.getSystemService(Vibrator.class));
        assertTrue(vibrator.isVibrating());

        tap(calc, R.id.tvMeasure);
        convert(calc, "Pound", "Gram");
        // A new startup mode leaves the running calculator's units alone and applies only to the
        // next start.
        applySetting(calc, "Startup Mode", "Start in Milliliter");
        assertEquals("To Gram", text(calc, R.id.btn_to));
        assertEquals("To Milliliter", text(startCalculator(), R.id.btn_to));
    }

    @Test
    public void onlyTrueSetsAFlagAndNumbersReadAsWholeNumbers() {
        // Only the exact string true reads as set. True, false, empty and 1 do not, and an absent
        // key reads as unset. put_settingsBoolean with true also reads as set.
        myjdb db = new myjdb(RuntimeEnvironment.getApplication());
        for (String value : new String[] {"True", "false", "", "1"}) {
            db.put_settings("flag", value, "C");
            assertFalse(value, db.isset_settings("flag", "C"));
        }
        db.put_settings("flag", "true", "C");
        assertTrue(db.isset_settings("flag", "C"));
        assertFalse(db.isset_settings("missing", "C"));
        db.put_settingsBoolean("bool", "true", "C");
        assertTrue(db.isset_settings("bool", "C"));

        // pop_isettings gives 0 for an absent key, the integer for a whole-number string, and -1
        // for 2.0.
        assertEquals(0, db.pop_isettings("missing", "C"));
        db.put_settings("size", "2", "C");
        assertEquals(2, db.pop_isettings("size", "C"));
        db.put_settings("size", "2.0", "C");
        assertEquals(-1, db.pop_isettings("size", "C"));
    }
}
