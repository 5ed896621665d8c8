/*
 * Holds the beta flag, false here; it is not final, so code can change it at run time.
 */
package ss.supersync;

public class Version {
	public static boolean isBeta = false;
}
