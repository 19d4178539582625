/*
 * Defines an uncaught-exception handler with a private constructor; its callback renders the
 * throwable's full stack trace into a string.
 */
package cc.obnovo.app;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private CrashHandler() {
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter sw = new StringWriter();
		ex.printStackTrace(new PrintWriter(sw));
		String crashString = sw.toString();
	}

}
