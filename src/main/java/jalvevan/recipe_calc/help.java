/*
 * Shows a help text from the app assets in a WebView, under a title bar with a back button. The
 * launching intent's "HFILE" and "HTITLE" extras choose the file and the title. run_help appends
 * ".hlp", reads the asset through readData into HTML lines joined by <br>, and swaps DEGF and DEGC
 * for degree symbols. It then wraps the text in white font on a black background. An unreadable
 * asset shows a fixed message instead.
 */
package jalvevan.recipe_calc;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;

public class help extends Activity implements AdapterView.OnItemSelectedListener {

    /**
     * Used only when the intent carries no extras.
     */
    private String helpFile = "h_nohelp";
    private String helpTitle = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle hInfo = this.getIntent().getExtras();

        if (hInfo != null) {
            helpFile = hInfo.getString("HFILE");
            helpTitle = hInfo.getString("HTITLE");
        }

        // An empty title becomes "Help", and run_help later prefixes "Help: " to it.
        if (helpTitle.length() == 0) {
            helpTitle = "Help";
        }
        run_help();
    }

    private void run_help() {
        helpFile = helpFile + ".hlp";

        // Called before setContentView, as the window feature must be requested before content is
        // added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.help);

        WebView webView = this.findViewById(R.id.WebView);
        Button backBtn = findViewById(R.id.btnLeft);

        backBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }});

        TextView textView = findViewById(R.id.btnTitle);

        webView.setBackgroundColor(getResources().getColor(R.color.black, null));
        helpTitle = "Help: " + helpTitle;
        textView.setText(helpTitle);

        String str = readData(this, helpFile).toString();
        // replaceAll takes a regex, but these patterns contain no special characters, so they
        // match literally.
        str = str.replaceAll("DEGF", "\u2109");
        str = str.replaceAll("DEGC", "\u2103");

        String newString = "<font color='white'>" + str + "</font>";

        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        webView.loadDataWithBaseURL(null, newString, "text/html", "utf-8", null);
    }

    /**
     * Appends "<br>" after each line, so a file with lines "a" and "b" becomes "a<br>b<br>". On
     * IOException it logs and returns the fixed message. The finally block closes the reader on
     * both paths.
     */
    private static CharSequence readData(Activity activity, String filename) {
        BufferedReader in = null;
        String data = null;

        try {
            in = new BufferedReader(
                    new InputStreamReader(activity.getAssets().open(filename)));
            StringBuilder buffer = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null)
                buffer.append(line).append("<br>");
            return buffer;
        } catch (IOException e) {
            Log.w("MIKE", "help file not found=" + filename);
            data = "Help not yet available for this option!";
        } finally {
            closeStream(in);
        }
        return data;
    }

    private static void closeStream(Closeable stream) {
        // Null means opening the asset failed, so there is nothing to close; errors on close are
        // dropped.
        if (null != stream) {
            try {
                stream.close();
            } catch (IOException e) {
                // ignore it
            }
        }
    }

    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }

    public void onNothingSelected(AdapterView<?> parent) {
    }
}
