/*
 * Launcher step that shows a help screen once per release number before opening recipe_calc.
 * show_releaseNotes compares R.string.version_num with the "RELEASE" int saved in the
 * "recipe_calc" preferences. On a mismatch it saves the new number and starts help with request
 * code START, and onActivityResult then opens recipe_calc. When the numbers match, recipe_calc
 * opens at once.
 */
package jalvevan.recipe_calc;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

public class main_pt2 extends Activity {

    final private int START = 1;
    int currentRelease = 4;

    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        if (!show_releaseNotes()) {
            start_program();
        }
    }

    private void start_program() {
        Intent i = new Intent(this, recipe_calc.class);
        // This activity finishes right after launching, so it does not stay in the back stack.
        startActivityForResult(i, 91);

        finish();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == START) {
            start_program();
        }
    }

    /**
     * Example: a saved 0 (first run) opens "h_calc_help" titled "Initial Help", while a saved 3
     * with version 4 opens "h_release_blurb". The number is saved before launching, so each
     * version shows its notes once. A non-numeric version string parses to -1.
     */
    private boolean show_releaseNotes() {
        SharedPreferences settings = getSharedPreferences("recipe_calc", 0);
        String ver = this.getResources().getString(R.string.version_num);
        int curRelease = rInt(ver);
        int preRelease = settings.getInt("RELEASE", 0);
        if (preRelease != curRelease) {
            settings.edit().putInt("RELEASE", curRelease).apply();

            // launch help screen
            Intent i = new Intent(this, help.class);

            i.putExtra("HHOW", 1);

            if (preRelease == 0) {
                i.putExtra("HFILE", "h_calc_help");
                i.putExtra("HTITLE", "Initial Help");
            } else {
                i.putExtra("HFILE", "h_release_blurb");
                i.putExtra("HTITLE", "New Release");
            }

            startActivityForResult(i, START);

            return true;
        }

        return false;
    }

    /**
     * Null or "" give 0, and unparsable text gives -1; for example "4" gives 4 and "4.1" gives -1.
     */
    public int rInt(String sVal) {
        int iconv;

        if (sVal == null || sVal.length() == 0) {
            sVal = "0";
        }

        try {
            iconv = Integer.parseInt(sVal);
        } catch (NumberFormatException nFE) {
            iconv = -1;
        }

        return (iconv);
    }

}
