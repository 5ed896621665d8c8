/*
 * Logs a throwable at error level through SLF4J, with "error" as the default message.
 */
package ss.util.log;

import org.slf4j.LoggerFactory;

public class DebugLog {

	public static void report(Throwable th) {
		report(th, "error");
	}

	public static void report(Throwable th, String msg) {
		LoggerFactory.getLogger(DebugLog.class).error(msg, th);
	}
}
