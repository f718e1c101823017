/*
 * Runs the full launch chain from Launch with its printout discarded, then checks the four screens
 * it returns: the splash, main_pt2, the Initial Help, and the calculator.
 */
package jalvevan.recipe_calc;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstRunGoesFromTheSplashThroughInitialHelpToTheCalculator() throws Exception {
        // Launch still builds and walks every screen, but the null stream keeps the test quiet.
        List<Activity> screens = Launch.run(new PrintStream(OutputStream.nullOutputStream()));

        assertEquals(main.class, screens.get(0).getClass());
        assertEquals(main_pt2.class, screens.get(1).getClass());
        assertEquals("Help: Initial Help", ((TextView) screens.get(2).findViewById(R.id.btnTitle)).getText());
        assertEquals(recipe_calc.class, screens.get(3).getClass());
    }
}
