package com.tordeno.android.util;

import android.content.res.Resources;
import android.util.TypedValue;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** Unit and number helpers. */
public class Util {

    public static int pxFromDp(float dp, Resources resources) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics()));
    }

    public static BigDecimal round(double value, int places) {
        return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP);
    }

    /** A float rounded as it is written (4.35f gives 4.4; widened to double it would be 4.3499999 and give 4.3). */
    public static BigDecimal round(float value, int places) {
        return new BigDecimal(Float.toString(value)).setScale(places, RoundingMode.HALF_UP);
    }
}
