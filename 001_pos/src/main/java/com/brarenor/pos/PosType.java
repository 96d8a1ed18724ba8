/*
 * Integer codes for POS terminal models; Pos builds components only for N900.
 */
package com.brarenor.pos;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * POS机的类型
 */
public class PosType {
    public static final int N900 = 0x01;
    public static final int LIANDI = 0x02;


    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {}
}
