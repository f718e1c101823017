/*
 * Settings store over the "recipe_calc" SharedPreferences file, keeping values as strings.
 * put_settings writes, pop_settings reads, isset_settings tests for exactly "true", and
 * pop_isettings parses the stored string through rInt. open and close have empty bodies. A key
 * written as a boolean by put_settingsBoolean is still readable through the string methods, which
 * turn it into "true" or "false".
 */
package jalvevan.recipe_calc;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.util.Log;

public class myjdb {
    private final Context mCtx;

    myjdb(Context ctx) {
        mCtx = ctx;
    }

    void open() throws SQLException {

    }

    public void close() {

    }


    /**
     * Missing keys read as "", so anything other than exactly "true" is false.
     */
    boolean isset_settings(String skey, String type) {
        boolean sret = false;
        String s = LoadPreferences(skey);

        if (s != null) {
            if (s.equals("true")) {
                sret = true;
            }
        }

        return (sret);
    }

    void put_settings(String skey, String val, String type) {
        SavePreferences(skey, val);
    }

    String pop_settings(String skey, String type) {
        return (LoadPreferences(skey));
    }

    int pop_isettings(String skey, String type) {
        String s = LoadPreferences(skey);
        int iconv = rInt(s);

        return (iconv);
    }

    /**
     * commit writes synchronously, so a read right after, even from another activity, sees the new
     * value.
     */
    private void SavePreferences(String key, String value) {
        SharedPreferences settings = mCtx.getSharedPreferences("recipe_calc", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Missing keys yield "" rather than null. getString throws ClassCastException when the key
     * holds a non-string, so the boolean reading is tried instead.
     */
    private String LoadPreferences(String key) {
        String sVal = "";

        SharedPreferences settings = mCtx.getSharedPreferences("recipe_calc", 0);
        try {
            sVal = settings.getString(key, "");
        } catch (ClassCastException e) { // stored by put_settingsBoolean, so read as "true" or "false"
            Log.w("MIKE", "in crash catch");
            sVal = String.valueOf(LoadPreferencesBoolean(key));
        }

        if (sVal == null) {
            sVal = "";
        }

        return (sVal);
    }

	/* boolean */

    void put_settingsBoolean(String skey, String val, String type) {
        // Only exactly "true" becomes true; any other string stores false.
        boolean bval = false;

        if (val.equals("true")) {
            bval = true;
        }

        SavePreferencesBoolean(skey, bval);
    }

    private void SavePreferencesBoolean(String key, boolean value) {
        SharedPreferences settings = mCtx.getSharedPreferences("recipe_calc", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    private boolean LoadPreferencesBoolean(String key) {
        SharedPreferences settings = mCtx.getSharedPreferences("recipe_calc", 0);
        return (settings.getBoolean(key, false));
    }


    /**
     * Same parse as main_pt2.rInt: null or "" give 0, and unparsable text gives -1.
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
