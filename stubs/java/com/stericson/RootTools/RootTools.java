// Stand-in for RootTools (not served by any registry here): runs commands in a root shell started
// with su.
package com.stericson.RootTools;

import com.stericson.RootTools.exceptions.RootToolsException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class RootTools {
	private static final String END = "-- end of command --";

	/** True only when a root shell answers as uid 0. */
	public static boolean isAccessGiven() {
		try {
			return sendShell("id -u", 5000).contains("0");
		} catch (Exception e) {
			return false;
		}
	}

	/** Runs the command in a root shell and returns its output lines, waiting at most timeout ms. */
	public static List<String> sendShell(String command, int timeout)
			throws IOException, RootToolsException, TimeoutException {
		Process su = Runtime.getRuntime().exec("su");
		Writer in = new OutputStreamWriter(su.getOutputStream());
		in.write(command + "\necho '" + END + "'\nexit\n");
		in.close();
		try {
			if (!su.waitFor(timeout, TimeUnit.MILLISECONDS)) {
				su.destroy();
				throw new TimeoutException(command);
			}
		} catch (InterruptedException e) {
			throw new TimeoutException(command);
		}
		BufferedReader out = new BufferedReader(new InputStreamReader(su.getInputStream()));
		List<String> lines = new ArrayList<String>();
		for (String line; (line = out.readLine()) != null;) {
			if (line.equals(END))
				return lines;
			lines.add(line);
		}
		throw new RootToolsException("root access refused");
	}
}
