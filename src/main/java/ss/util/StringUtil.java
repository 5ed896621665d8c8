package ss.util;

public class StringUtil {

	/** Breaks each line at the last space before width characters. */
	public static String wrap(String text, int width) {
		StringBuilder out = new StringBuilder();
		// Limit -1 keeps trailing empty lines, so line breaks are kept as given.
		for (String line : text.split("\n", -1)) {
			// A word longer than width with no earlier space stays whole.
			while (line.length() > width && line.lastIndexOf(' ', width) > 0) {
				int i = line.lastIndexOf(' ', width);
				out.append(line, 0, i).append('\n');
				line = line.substring(i + 1);
			}
			out.append(line).append('\n');
		}
		return out.substring(0, out.length() - 1);
	}
}
