/*
 * Declares integer constants for print font size, scale and line settings, with each group in its
 * own range (1–3, 4–6 and 7–9). The source-retained IntDef annotations let lint check that a
 * parameter takes only values from its own group.
 */
package com.brarenor.pos.util;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 打印样式
 */

public class Style {

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({FontSmall, FontMiddle, FontLarge})
    public @interface Size {
    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({ScaleLow, ScaleMiddle, ScaleHigh})
    public @interface Scale {
    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({LineLow, LineMiddle, LineHigh})
    public @interface Line {
    }

    public static final int FontSmall = 1;
    public static final int FontMiddle = 2;
    public static final int FontLarge = 3;

    public static final int ScaleLow = 4;
    public static final int ScaleMiddle = 5;
    public static final int ScaleHigh = 6;

    public static final int LineLow = 7;
    public static final int LineMiddle = 8;
    public static final int LineHigh = 9;
}
