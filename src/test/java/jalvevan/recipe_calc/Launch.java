package jalvevan.recipe_calc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

/**
 * The host's part of a start, with Robolectric standing in for the device: it launches the app's
 * launcher activity, starts each activity the app asks for in turn, and prints every screen.
 * Run it alone with `mvn -q test -Dtest=Launch`.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        run(System.out);
    }

    /**
     * main, then main_pt2 once the splash ends by itself, then the help it opens, Back on help,
     * whose result goes to main_pt2, then recipe_calc. Returns the screens in that order.
     */
    static List<Activity> run(PrintStream out) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Activity main = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), out);
        Activity pt2 = open(next(main), out);
        Intent helpIntent = next(pt2);
        Activity help = open(helpIntent, out);
        help.findViewById(R.id.btnLeft).performClick();
        shadowOf(pt2).receiveResult(helpIntent, shadowOf(help).getResultCode(), shadowOf(help).getResultIntent());
        return Arrays.asList(main, pt2, help, open(next(pt2), out));
    }

    /** The activity that `from` asked for, waiting up to 5 s for one that a timer starts. */
    static Intent next(Activity from) throws InterruptedException {
        for (int waited = 0; waited < 5000; waited += 50) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(from).getNextStartedActivity();
            if (intent != null) return intent;
            Thread.sleep(50);
        }
        throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
    }

    static Activity open(Intent intent, PrintStream out) throws ClassNotFoundException {
        Class<? extends Activity> screen =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        out.println("== " + screen.getSimpleName() + ": " + activity.getTitle());
        print(activity.getWindow().getDecorView(), out);
        return activity;
    }

    private static void print(View view, PrintStream out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.println("   " + ((TextView) view).getText());
        } else if (view instanceof WebView) {
            out.println("   " + shadowOf((WebView) view).getLastLoadDataWithBaseURL().data.replace("<br>", "\n   "));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
