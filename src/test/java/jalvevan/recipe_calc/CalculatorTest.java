/*
 * Drives the recipe_calc screen in Robolectric the way a user would. Helpers tap fields, find
 * keypad keys by the label they show, pick from the latest dialog and read the answer back, and
 * the tests chain these helpers into whole calculations. Input follows a fixed order: a tap on a
 * field focuses it, the keys fill it, and Calc computes. The helpers keep no state of their own,
 * but each calculator instance keeps its units and keypad mode between calls, so later steps in a
 * test depend on earlier ones. ScreensTest reuses these helpers statically.
 */
package jalvevan.recipe_calc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The calculator screen, driven through the taps of its loader layout. */
@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {

    /**
     * setup() takes the activity through create, start and resume, so its layout is ready for
     * taps. Tests that need a setting call store before this, so the setting is present when the
     * screen starts.
     */
    static recipe_calc startCalculator() {
        return Robolectric.buildActivity(recipe_calc.class).setup().get();
    }

    /** Stores a setting as Settings does. */
    static void store(int key, String value) {
        // The key is the text of the string resource. ScreensTest reads the same value back from
        // the recipe_calc shared preferences under that text.
        new myjdb(RuntimeEnvironment.getApplication()).put_settings(RuntimeEnvironment.getApplication().getString(key), value, "C");
    }

    static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /** Taps the keypad keys, and Calc, by the label each shows now. */
    static void keys(Activity screen, String... labels) {
        // Each label is looked up again just before its tap, so a key that relabels the keypad,
        // such as 8ths >, changes what later labels in the same call match.
        for (String label : labels) {
            View key = find(screen.getWindow().getDecorView(), label);
            if (key == null) throw new AssertionError("no key " + label);
            key.performClick();
        }
    }

    /**
     * Searches depth-first. A view that is not VISIBLE is skipped along with its whole subtree, so
     * hidden keys never match. A Button matches by its text and an ImageView by its content
     * description, and the first match in child order wins.
     */
    private static View find(View view, String label) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof Button && ((Button) view).getText().toString().equals(label)
                || view instanceof ImageView && label.equals(view.getContentDescription())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), label);
            if (found != null) return found;
        }
        return null;
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The answer shown, or null while Calc shows instead. */
    static String answer(Activity screen) {
        View answer = screen.findViewById(R.id.etAnswer);
        // The refusal test relies on this null to show that Calc produced no answer.
        return answer.getVisibility() == View.VISIBLE ? text(screen, R.id.etAnswer).trim() : null;
    }

    /** Picks an item of the dialog on show. */
    static void pick(String item) {
        // Acts on the most recent alert dialog, so call it right after the tap that opens the
        // list. Items match by exact text, and a missing item fails the test.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        for (int i = 0; i < dialog.getListView().getCount(); i++) {
            if (dialog.getListView().getItemAtPosition(i).toString().equals(item)) {
                shadowOf(dialog).clickOnItem(i);
                return;
            }
        }
        throw new AssertionError("no item " + item);
    }

    static String[] items() {
        // Returns the labels of the latest alert dialog in list order, for comparison with an
        // expected array.
        CharSequence[] items = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
        String[] names = new String[items.length];
        for (int i = 0; i < items.length; i++) names[i] = items[i].toString();
        return names;
    }

    /** Types original, desired and ingredient amounts, each a list of keys, then taps Calc. */
    static String scale(recipe_calc calc, String[] original, String[] desired, String... ingredient) {
        // An empty array types nothing and leaves the field as it is, which convertsVolume uses
        // for a plain unit conversion.
        tap(calc, R.id.oPortion);
        keys(calc, original);
        tap(calc, R.id.dPortion);
        keys(calc, desired);
        tap(calc, R.id.oValue);
        keys(calc, ingredient);
        // Calc comes last, so the answer reflects all three fields.
        keys(calc, "Calc");
        return answer(calc);
    }

    /**
     * A portion of one on both sides makes the answer the ingredient amount itself, converted when
     * the units differ.
     */
    static final String[] ONE = {"1"};

    static void convert(recipe_calc calc, String from, String to) {
        tap(calc, R.id.btn_from);
        pick(from);
        tap(calc, R.id.btn_to);
        pick(to);
    }

    @Test
    public void scalesARecipe() {
        recipe_calc calc = startCalculator();

        // Scales 1 1/2 from 4 portions to 2: 1.5 × 2 / 4 = 0.75, shown as 3/4.
        assertEquals("3/4", scale(calc, new String[] {"4"}, new String[] {"2"}, "1", "1/2"));
    }

    @Test
    public void refusesAnEntryOfMoreThanTwoPartsOrAFractionItCannotRead() {
        recipe_calc calc = startCalculator();

        // An entry of three parts, 1 1/2 1/4, gives a toast and no answer.
        assertNull(scale(calc, ONE, ONE, "1", "1/2", "1/4"));
        assertEquals("Invalid value in Quantity", ShadowToast.getTextOfLatestToast());
        // Resetting the toast makes the next assertion see the toast raised by the second entry,
        // not the one left over from the first.
        ShadowToast.reset();
        // A whole number followed by a typed fraction, 1 2/4, is refused as well, although 2/8 on
        // its own is accepted elsewhere.
        assertNull(scale(calc, ONE, ONE, "1", "Space", "2", "/", "4"));
        assertEquals("Invalid value in Quantity", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void splitsATotalByARatio() {
        recipe_calc calc = startCalculator();
        // Tapping the title toggles between recipe and percent mode. The second tap at the end
        // restores recipe mode.
        tap(calc, R.id.llTitle);
        assertEquals("Percent Calculator", text(calc, R.id.tvTitle));

        tap(calc, R.id.oPortion);
        keys(calc, "1");
        tap(calc, R.id.dPortion);
        keys(calc, "3");
        tap(calc, R.id.etContainer);
        // The ratio 1:3 splits the total 8 into 8 × 1/4 = 2, written into oValue, and 8 × 3/4 = 6,
        // shown as the answer.
        keys(calc, "8", "Calc");

        assertEquals("2", text(calc, R.id.oValue).trim());
        assertEquals("6", answer(calc));
        tap(calc, R.id.llTitle);
        assertEquals("Recipe Calculator", text(calc, R.id.tvTitle));
    }

    @Test
    public void convertsVolume() {
        recipe_calc calc = startCalculator();
        convert(calc, "Cups", "Milliliter");

        // With empty portions this is a plain conversion: 1.5 cups × 240 ml = 360.0.
        assertEquals("360.0", scale(calc, new String[0], new String[0], "1", "1/2"));
        int white = calc.getColor(R.color.white);
        // The From button text is white while the two units differ and turns dark gray when they
        // are equal, as the last assertions check.
        assertEquals(white, ((Button) calc.findViewById(R.id.btn_from)).getCurrentTextColor());
        convert(calc, "Teaspoon", "Gallons");
        // 768 teaspoons convert to exactly 1 gallon.
        assertEquals("1", scale(calc, ONE, ONE, "7", "6", "8"));

        convert(calc, "Milliliter", "Milliliter");
        int gray = calc.getColor(R.color.dgray);
        assertEquals(gray, ((Button) calc.findViewById(R.id.btn_from)).getCurrentTextColor());
        assertEquals(gray, ((Button) calc.findViewById(R.id.btn_to)).getCurrentTextColor());
    }

    @Test
    public void convertsWeightAndButter() {
        recipe_calc calc = startCalculator();
        // Tapping tvMeasure flips between volume and weight. In weight mode the From list offers
        // six units, ending with butter.
        tap(calc, R.id.tvMeasure);
        assertEquals("weight", text(calc, R.id.tvMeasure));

        tap(calc, R.id.btn_from);
        assertArrayEquals(new String[] {"Pound", "Oz", "Kilogram", "Gram", "Milligram", "Stick of Butter"}, items());
        pick("Stick of Butter");
        assertEquals("To Cups", text(calc, R.id.btn_to));
        // Picking butter sets the target to Cups, and 2 sticks convert to 1 cup.
        assertEquals("1", scale(calc, ONE, ONE, "2"));

        tap(calc, R.id.btn_to);
        assertArrayEquals(new String[] {"Cup", "Tablespoon", "Teaspoon", "Pound", "Ounce", "Kilogram", "Gram",
                "Stick of Butter"}, items());
        pick("Gram");
        // Choosing Gram recomputes at once without Calc: 2 sticks give 226.800, which is 113.4 g a
        // stick.
        assertEquals("226.800", answer(calc));

        tap(calc, R.id.tvMeasure);
        assertEquals("volume", text(calc, R.id.tvMeasure));
        // Back in volume mode the From unit is Cups again, not butter.
        assertEquals("From Cups", text(calc, R.id.btn_from));
    }

    @Test
    public void parsesWholeNumbersFractionsAndSixteenths() {
        recipe_calc calc = startCalculator();
        String[] two = {"2"};

        // Each case doubles or keeps the amount: 1.5 × 2 = 3; 1/3 × 2 = 2/3; 12 with its last
        // digit deleted is 1; and 2/8 reduces to 1/4.
        assertEquals("3", scale(calc, ONE, two, "1", ".", "5"));
        assertEquals("2/3", scale(calc, ONE, two, "1/3"));
        assertEquals("1", scale(calc, ONE, ONE, "1", "2", "Delete"));
        assertEquals("1/4", scale(calc, ONE, ONE, "2", "/", "8"));
        // 8ths > relabels the fraction keys so that /16 and 1/8 exist. Then 1 5/16 × 2 = 2 10/16 =
        // 2 5/8, and 5 1/8 × 2 = 10 1/4.
        keys(calc, "8ths >");
        assertEquals("2 5/8", scale(calc, ONE, two, "1", "Space", "5", "/16"));
        assertEquals("10 1/4", scale(calc, ONE, two, "5", "1/8"));
        // < 4ths brings back the quarter keys, which the btn_1_4 label confirms.
        keys(calc, "< 4ths");
        assertEquals("1/4", text(calc, R.id.btn_1_4));
    }

    @Test
    public void showsTheFinestScaleThatTheInputsUsed() {
        recipe_calc calc = startCalculator();

        // 2.625 typed as a decimal comes out to the nearest third, 2 2/3. Once 5/8 is typed with
        // the eighths keys, the answer keeps eighths.
        assertEquals("2 2/3", scale(calc, ONE, ONE, "2", ".", "6", "2", "5"));
        keys(calc, "8ths >");
        assertEquals("2 5/8", scale(calc, ONE, ONE, "2", "5/8"));
        // The original 2 1/16 sets sixteenths: 3.38 × 16 / 33 ≈ 1.639, about 26.2 sixteenths,
        // shown as 26/16 = 1 5/8.
        assertEquals("1 5/8", scale(calc, new String[] {"2", "Space", "1", "/16"}, ONE, "3", ".", "3", "8"));
    }

    @Test
    public void roundsNearWholeNumbersAndMarksFractionsThatAreOff() {
        recipe_calc calc = startCalculator();

        // Values close to a whole number round to it: 2.97 and 3.01 both show 3.
        assertEquals("3", scale(calc, ONE, ONE, "2", ".", "9", "7"));
        assertEquals("3", scale(calc, ONE, ONE, "3", ".", "0", "1"));
        // Other values show the nearby fraction with a sign for the side they lie on: .4 is above
        // 1/3 and shows 1/3+, .44 is below 1/2 and shows 1/2-, .9 shows 3/4+, and 0 itself shows
        // 0+.
        assertEquals("1/3+", scale(calc, ONE, ONE, ".", "4"));
        assertEquals("1/2-", scale(calc, ONE, ONE, ".", "4", "4"));
        assertEquals("3/4+", scale(calc, ONE, ONE, ".", "9"));
        assertEquals("0+", scale(calc, ONE, ONE, "0"));
    }

    @Test
    public void metricCupFactorsFollowTheChosenCupSize() {
        // Stored before start, so the calculator opens with cup size 2, which the subtitle shows
        // as metric.
        store(R.string.S_CUPSIZE, "2");
        recipe_calc calc = startCalculator();
        assertEquals(" (Cup=Metric)", text(calc, R.id.tvSubTitle));

        convert(calc, "Cups", "Milliliter");
        // A metric cup is 250 ml, so 1000 ml is 4 cups, and 1 liter is also 4 cups.
        assertEquals("250.0", scale(calc, ONE, ONE, "1"));
        convert(calc, "Milliliter", "Cups");
        assertEquals("4", scale(calc, ONE, ONE, "1", "0", "0", "0"));
        convert(calc, "Liter", "Cups");
        assertEquals("4", scale(calc, ONE, ONE, "1"));
    }

    @Test
    public void milligramsConvertToPoundsAndOunces() {
        recipe_calc calc = startCalculator();
        tap(calc, R.id.tvMeasure);

        // 453592 mg give 1 pound and 28350 mg give 1 ounce, both shown as the whole number 1.
        convert(calc, "Milligram", "Pound");
        assertEquals("1", scale(calc, ONE, ONE, "4", "5", "3", "5", "9", "2"));
        convert(calc, "Milligram", "Oz");
        assertEquals("1", scale(calc, ONE, ONE, "2", "8", "3", "5", "0"));
    }

    @Test
    public void switchingBetweenVolumeAndWeightResetsBothUnits() {
        recipe_calc calc = startCalculator();
        convert(calc, "Cups", "Tablespoon");
        // 1 cup is 16 tablespoons.
        assertEquals("16", scale(calc, ONE, ONE, "1"));

        // Switching to weight resets both units to Pound, so the input 1 converts to 1. Switching
        // back resets both units to Cups.
        tap(calc, R.id.tvMeasure);
        assertEquals("To Pound", text(calc, R.id.btn_to));
        assertEquals("1", answer(calc));
        tap(calc, R.id.tvMeasure);
        assertEquals("To Cups", text(calc, R.id.btn_to));
        assertEquals("1", answer(calc));
    }

    @Test
    public void aCalculationLeavesEmptyFieldsEmpty() {
        // With Start in Milliliter stored, both unit buttons start on Milliliter.
        store(R.string.S_RCALC_START, "true");
        recipe_calc calc = startCalculator();
        assertEquals("From Milliliter", text(calc, R.id.btn_from));
        assertEquals("To Milliliter", text(calc, R.id.btn_to));

        // Typing before any field is tapped lands in oPortion, which then shows exactly 4, so the
        // field was empty.
        keys(calc, "4");
        assertEquals("4", text(calc, R.id.oPortion));
    }
}
