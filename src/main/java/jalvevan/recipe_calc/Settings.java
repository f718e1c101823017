/*
 * Settings screen built as a chain of dialogs rather than a list layout. onCreate opens myjdb and
 * caches the stored flags, then popup_list offers four entries. Each entry opens a single-choice
 * dialog preselected from the cached flags or a stored index. Picking an option writes a string
 * under the same key with put_settings and finishes the activity, and Cancel also finishes it.
 * Flags are read only once, so each dialog reflects the stored state at launch.
 */
package jalvevan.recipe_calc;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;

public class Settings extends ListActivity implements AdapterView.OnItemSelectedListener {

    /**
     * Store through which onCreate reads the flags and every set_ method writes the chosen value.
     */
    private myjdb mDbHelper;
    /**
     * Each flag is true only when its stored string is exactly "true", as tested by
     * isset_settings.
     */
    private boolean bfStartMetric = false;
    private boolean bfVibrate = false;
    private boolean bfHideSplash = false;
    private boolean bfSmallKB = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede any content being set; no content view follows because the activity only
        // shows dialogs.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mDbHelper = new myjdb(this);
        mDbHelper.open();

        bfVibrate = mDbHelper.isset_settings(getString(R.string.S_VIBRATE), "C");
        bfStartMetric = mDbHelper.isset_settings(getString(R.string.S_RCALC_START), "C");
        bfHideSplash = mDbHelper.isset_settings(getString(R.string.S_SPLASH), "C");
        bfSmallKB = mDbHelper.isset_settings(getString(R.string.S_KEYBOARD), "C");

        popup_list();
    }

    private void popup_list() {
        // Order must match the index checks in set_list: 0 splash, 1 start mode, 2 cup size, 3
        // vibrate.
        String[] items = {
                getString(R.string.S_SPLASH),
                getString(R.string.S_RCALC_START),
                getString(R.string.S_CUPSIZE),
                getString(R.string.S_VIBRATE),};

        // Not cancelable, so Back cannot close it; only an item, which opens the next dialog, or
        // Cancel, which finishes, leaves it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setIcon(null).setCancelable(false).setTitle("Settings");

        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                set_list(which);
                dialog.dismiss();
            }});

        builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                finish();
            }});
        builder.create().show();
    }

    /**
     * Routes a list position to its sub-dialog; any index outside 0 to 3 just finishes the
     * activity.
     */
    private void set_list(int which) {
        if (which == 0) {
            popup_splash();
        } else if (which == 1) {
            popup_start_mode();
        } else if (which == 2) {
            popup_base_cup();
        } else if (which == 3) {
            popup_vibrate();
        } else {
            finish();
        }
    }

    private void popup_start_mode() {
        String[] items = {"Start in Cups", "Start in Milliliter"};
        int curSel = 0;

        // Index 1 (milliliters) is preselected when the stored flag is "true", matching
        // set_start_mode, which writes "true" for index 1.
        if (this.bfStartMetric) {
            curSel = 1;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setIcon(null).setCancelable(false).setTitle("Startup Mode");

        builder.setSingleChoiceItems(items, curSel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                set_start_mode(which);
                dialog.dismiss();
            }});
        builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }});
        builder.create().show();
    }

    /**
     * Writes "false" or "true" as strings so isset_settings can read them back; other indexes
     * write nothing but still finish.
     */
    private void set_start_mode(int which) {
        if (which == 0) {
            mDbHelper.put_settings(getString(R.string.S_RCALC_START), "false", "C");
        } else if (which == 1) {
            mDbHelper.put_settings(getString(R.string.S_RCALC_START), "true", "C");
        }
        finish();
    }

    private void popup_splash() {
        String items[] = new String[2];

        items[0] = "Show";
        items[1] = "Hide";
        int x = 0;
        // A stored "true" preselects index 1, "Hide", the same index set_splash turns into "true".
        if (bfHideSplash) {
            x = 1;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setIcon(null).setCancelable(false).setTitle(getString(R.string.S_SPLASH));

        builder.setSingleChoiceItems(items, x, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                set_splash(which);
                dialog.dismiss();
            }});
        builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }});
        builder.create().show();
    }

    private void set_splash(int which) {
        if (which == 0) {
            mDbHelper.put_settings(getString(R.string.S_SPLASH), "false", "C");
        } else if (which == 1) {
            mDbHelper.put_settings(getString(R.string.S_SPLASH), "true", "C");
        }
        finish();

    }

    private void popup_vibrate() {
        String items[] = new String[2];

        items[0] = "On";
        items[1] = "Off";
        // Mapping is inverted here: index 0 "On" means "true", so index 0 is checked when the flag
        // is set and index 1 otherwise.
        int x = 1;
        if (bfVibrate) {
            x = 0;
        }
        // Unlike the other builders, this one leaves the dialog cancelable.
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setIcon(null).setTitle("Vibrate Settings");


        builder.setSingleChoiceItems(items, x, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                set_vibrate(which);
                dialog.dismiss();
            }});
        builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }});
        builder.create().show();
    }

    /**
     * Index 0 stores "true" and index 1 stores "false", mirroring the preselection in
     * popup_vibrate.
     */
    private void set_vibrate(int which) {
        if (which == 0) {
            mDbHelper.put_settings(getString(R.string.S_VIBRATE), "true", "C");
        } else if (which == 1) {
            mDbHelper.put_settings(getString(R.string.S_VIBRATE), "false", "C");
        }
        finish();
    }

    private void popup_base_cup() {
        Resources res = getResources();
        String[] items = res.getStringArray(R.array.cup_sizes);
        String title = getResources().getString(R.string.S_CUPSIZE);

        // The stored index is parsed by rInt: unset ("") gives 0, while unparsable text gives -1,
        // which checks no item.
        int curSel = mDbHelper.rInt(mDbHelper.pop_settings(getString(R.string.S_CUPSIZE), "C"));

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setIcon(null).setCancelable(false).setTitle(title);

        builder.setSingleChoiceItems(items, curSel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                set_base_cup(which);
                dialog.dismiss();
            }});
        builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }});
        builder.create().show();
    }

    /**
     * Stores the index as "0", "1" or "2"; a higher index from a longer cup_sizes array stores
     * nothing but still finishes.
     */
    private void set_base_cup(int which) {
        if (which == 0) {
            mDbHelper.put_settings(getString(R.string.S_CUPSIZE), "0", "C");
        } else if (which == 1) {
            mDbHelper.put_settings(getString(R.string.S_CUPSIZE), "1", "C");
        } else if (which == 2) {
            mDbHelper.put_settings(getString(R.string.S_CUPSIZE), "2", "C");
        }
        finish();
    }

    /**
     * Empty callbacks required by OnItemSelectedListener; the screen uses only dialog click
     * listeners.
     */
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    public void onNothingSelected(AdapterView<?> parent) {
    }


    /**
     * Same pattern as popup_base_cup but for the keyboard-size key, listing the screen_size
     * entries.
     */
    private void popup_keyboard() {
        Resources res = getResources();
        String[] items = res.getStringArray(R.array.screen_size);
        int curSel = mDbHelper.rInt(mDbHelper.pop_settings(getString(R.string.S_KEYBOARD), "C"));

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setIcon(null).setTitle("Size");

        builder.setSingleChoiceItems(items, curSel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                set_keyboard(which);
                dialog.dismiss();
            }});
        builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }});
        builder.create().show();
    }

    private void set_keyboard(int which) {
        // The index is stored as its decimal string, for example 2 becomes "2", which rInt parses
        // back when the dialog opens again.
        String sval = Integer.toString(which);
        mDbHelper.put_settings(getString(R.string.S_KEYBOARD), sval, "C");

        finish();
    }
}
