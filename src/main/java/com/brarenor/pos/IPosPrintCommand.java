/*
 * Defines device-neutral methods that each return a fragment of printer command text for styling,
 * alignment, spacing, codes and images, so callers can join fragments without knowing the
 * terminal.
 */
package com.brarenor.pos;

import android.graphics.Bitmap;

public interface IPosPrintCommand {

    String init();

    String fontSize(int size);

    String fontGray(int scale);

    String left();

    String right();

    String center();

    String lineHeight(int height);

    String imaginaryLine();

    String goPage(int page);

    String scanCode(String content, int position, int width);

    String barCode(String content, int position);

    String image(Bitmap bitmap, int position);

    boolean getNlBuild();
}
