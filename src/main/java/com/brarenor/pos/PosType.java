/*
 * Integer codes for the supported terminal kinds, read by Pos to pick implementations; 4 is
 * unassigned.
 */
package com.brarenor.pos;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PosType {
    public static final int N900 = 1;
    public static final int LIANDI = 2;
    public static final int VIRTUAL = 3;
    public static final int KS8223 = 5;

    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
    }
}
