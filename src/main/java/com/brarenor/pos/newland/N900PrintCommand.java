/*
 * Builds the text fragments of a print script, each method returning one piece for a caller to
 * concatenate. Style lines start with "!" and end in a newline, while content lines start with
 * "*". Style setters map a few input levels to fixed settings and send all other levels to a
 * default. Content builders put an l, c or r alignment before text, QR codes, barcodes and images.
 * getNlBuild separately reads the firmware version string to choose a boolean.
 */
package com.brarenor.pos.newland;

import android.graphics.Bitmap;
import android.newland.os.NlBuild;
import android.text.TextUtils;
import android.util.Base64;

import com.brarenor.pos.IPosPrintCommand;

import java.io.ByteArrayOutputStream;
import java.util.Locale;

public class N900PrintCommand implements IPosPrintCommand {

	@Override
	public String init() {
		return "";
	}

	@Override
	public String fontSize(int size) {
		String style = null;
		if (size <= 0) {
			throw new RuntimeException("Style size must be greater than 0");
		}

		// Only 1 and 3 get their own settings; any other positive size, such as 2 or 5, gets the
		// "n" setting, and the hz and asc lines always change together.
		switch (size) {
			case 1:
				style = "!hz sn\n!asc sn\n";
				break;
			case 3:
				style = "!hz l\n!asc l\n";
				break;
			default:
				style = "!hz n\n!asc n\n";
				break;
		}
		return style;
	}

	@Override
	public String fontGray(int gray) {
		String style = null;
		// Only 4 and 6 are mapped, so 5 or 0 falls through to "!gray 6".
		switch (gray) {
			case 4:
				style = "!gray 2\n";
				break;
			case 6:
				style = "!gray 10\n";
				break;
			default:
				style = "!gray 6\n";
				break;
		}
		return style;
	}

	@Override
	public String left() {
		// Alignment prefixes end in a space with no newline, so the caller appends the text and
		// its line end.
		return "*text l ";
	}

	@Override
	public String right() {
		return "*text r ";
	}

	@Override
	public String center() {
		return "*text c ";
	}

	@Override
	public String lineHeight(int height) {
		//Line height should larger than 0
		if (height <= 0) {
			throw new RuntimeException("Line height must be greater than 0");
		}

		String style = null;
		// Only 7 and 8 get their own spacing; any other positive height gets 40.
		switch (height) {
			case 7:
				style = "!yspace 6\n";
				break;
			case 8:
				style = "!yspace 20\n";
				break;
			default:
				style = "!yspace 40\n";
				break;
		}
		return style;
	}

	@Override
	public String imaginaryLine() {
		return "*line\n";
	}

	@Override
	public String goPage(int page) {
		String command = "";
		// Each page adds one left-aligned line of four spaces, so 3 gives three lines and 0 or
		// less gives "".
		while (page > 0) {
			page--;
			command += left() + "    \n";
		}
		return command;
	}

	@Override
	public String scanCode(String code, final int position, int size) {
		String command = "";

		// Positions other than 0 to 2 return "", unlike barCode, which falls back to centre.
		switch (position) {
			case 0:
				command = "!qrcode " + size + " 2\n *qrcode l " + code + "\n";
				break;
			case 1:
				command = "!qrcode " + size + " 2\n *qrcode c " + code + "\n";
				break;
			case 2:
				command = "!qrcode " + size + " 2\n *qrcode r " + code + "\n";
				break;
		}
		return command;
	}

	@Override
	public String barCode(String code, int gravity) {
		String command = "";
		switch (gravity) {
			case 0:
				command = "*barcode l " + code + "\n";
				break;
			case 1:
				command = "*barcode c " + code + "\n";
				break;
			case 2:
				command = "*barcode r " + code + "\n";
				break;
			default:
				command = "*barcode c " + code + "\n";
				break;
		}
		return command;
	}

	@Override
	public String image(Bitmap image, int gravity) {

		int width   = image.getWidth();
		int height  = image.getHeight();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.PNG, 100, baos);
		String align = "l";
		// Gravity values outside 0 to 2 keep the left default.
		switch (gravity) {
			case 0:
				align = "l";
				break;
			case 1:
				align = "c";
				break;
			case 2:
				align = "r";
				break;
		}
		String base64 = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
		return String.format(Locale.getDefault(), "*image %s %d*%d data:base64;%s\n", align, width, height, base64);
	}

	@Override
	public boolean getNlBuild(){
		String firmwareVersion = NlBuild.VERSION.NL_FIRMWARE;
		if(TextUtils.isEmpty(firmwareVersion)){
			return false;
		}
		String lastTwo = firmwareVersion.substring(firmwareVersion.length() - 2); // 末尾两位
		String dateStr = firmwareVersion.substring(firmwareVersion.length() - 4, firmwareVersion.length());// 末尾四位
		String firstDigit = dateStr.substring(0, 1);
		int dateZeroFirst = Integer.parseInt(firstDigit);

		// For "0127", the first digit is 0, so the last two digits, 27, decide and the result is
		// true; "0126" gives false and "1003" gives true.
		if (dateZeroFirst > 0) {
			return true;
		} else {
			int printVersion = Integer.parseInt(lastTwo);
			if (printVersion < 27) {
				return false;
			} else {
				return true;
			}
		}
	}
}
