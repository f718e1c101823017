/*
 * Scroll view that draws its vertical fading edges in one color. The color is copied from
 * recipe_calc.FadeColor in the constructor and returned by getSolidColor.
 */
package jalvevan.recipe_calc;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ColorFadeScrollView extends ScrollView {
    /**
     * Static, so every instance returns the value copied by the most recently constructed one.
     */
    private static int mFadeColor;

    public ColorFadeScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorFadeScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mFadeColor = recipe_calc.FadeColor;
        setVerticalFadingEdgeEnabled(true);
    }

    public int getSolidColor() {
        return (mFadeColor);
    }
}
