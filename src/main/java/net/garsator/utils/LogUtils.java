/*
 * Renders a throwable's full stack trace, causes included, into a String by running
 * printStackTrace against a StringWriter.
 */
package net.garsator.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

public class LogUtils {

	public static String stackTraceToString(final Throwable throwable) {
		final StringWriter writer = new StringWriter();
		throwable.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}
}
