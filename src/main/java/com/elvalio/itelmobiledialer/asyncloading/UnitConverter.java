/*
 * Scales dp by display density and rounds: 10 dp at density 1.5 gives 15 px.
 */
package com.elvalio.itelmobiledialer.asyncloading;

import android.content.Context;

/**
 * Converts density-independent pixels to pixels.
 */
public final class UnitConverter {
    private UnitConverter() {
    }

    public static int dpToPx(float dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
