/*
 * Formats timestamps as minute-precision local date strings and byte counts in binary units.
 */
package gui.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GuiUtil {
	public static String formatDate(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis));
	}

	public static String formatBytes(long bytes) {
		if(bytes < 1024)
			return bytes + " B";
		double size = bytes;
		int exp = 0;
		for(; size >= 1024; exp++)
			size /= 1024;
		// Example: 5000 bytes divides once to about 4.88 with exp 1, so the unit letter is K,
		// giving "4.9 KB".
		return String.format("%.1f %cB", size, "KMGTPE".charAt(exp-1));
	}
}
