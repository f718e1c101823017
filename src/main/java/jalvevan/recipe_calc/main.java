/*
 * Launch screen showing the splash layout. If the stored splash setting is "true" it goes straight
 * to main_pt2. Otherwise a background thread waits 2.5 seconds, finishes this activity and starts
 * main_pt2. A touch ends the wait early by calling notifyAll on the same thread object the wait is
 * locked on.
 */
package jalvevan.recipe_calc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;

public class main extends Activity {
    private Thread mSplashThread;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.splash);

        myjdb mDbHelper = new myjdb(this);
        mDbHelper.open();

        if (mDbHelper.isset_settings(getString(R.string.S_SPLASH), "C")) {
            start_program();
        } else {
            show_splash();
        }
    }

    private void start_program() {
        Intent i = new Intent(this, main_pt2.class);
        startActivity(i);
        finish();
    }

    private void show_splash() {
        // Captured so the anonymous thread can reach the activity's finish and isFinishing.
        final main splashScreen = this;

        mSplashThread = new Thread() {
            @Override
            public void run() {
                try {
                    // Locks the thread object itself, the same monitor onTouchEvent notifies,
                    // which is what lets a touch cut the wait short.
                    synchronized (this) {
                        // Wait given period of time or exit on touch
                        wait(2500);
                    }
                } catch (InterruptedException ex) {
                }
                // Back during the wait has already closed the splash, so nothing follows it.
                if (splashScreen.isFinishing()) return;

                splashScreen.finish();
                // Run next activity
                start_program();
            }
        };
        mSplashThread.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        // Only a press wakes the waiting thread; every touch event is reported as consumed.
        if (evt.getAction() == MotionEvent.ACTION_DOWN) {
            synchronized (mSplashThread) {
                mSplashThread.notifyAll();
            }
        }
        return true;
    }
}
