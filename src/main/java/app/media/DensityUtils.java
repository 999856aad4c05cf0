/*
 * Converts density-independent pixels to whole screen pixels with the display's current density.
 */
package app.media;

import android.content.Context;

public class DensityUtils {
    /**
     * Rounds to the nearest pixel: 2 dp at density 2.75 is 5.5, which gives 6.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
