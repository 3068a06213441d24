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
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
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
		final Process su = Runtime.getRuntime().exec("su");
		Writer in = new OutputStreamWriter(su.getOutputStream());
		in.write(command + "\necho '" + END + "'\nexit\n");
		in.close();
		FutureTask<List<String>> output = new FutureTask<List<String>>(() -> {
			BufferedReader out = new BufferedReader(new InputStreamReader(su.getInputStream()));
			List<String> lines = new ArrayList<String>();
			for (String line; (line = out.readLine()) != null;) {
				// the marker shows that the root shell ran the command
				if (line.equals(END))
					return lines;
				lines.add(line);
			}
			return null;
		});
		new Thread(output).start();
		try {
			List<String> lines = output.get(timeout, TimeUnit.MILLISECONDS);
			if (lines == null)
				throw new RootToolsException("root access refused");
			return lines;
		} catch (InterruptedException | ExecutionException e) {
			throw new IOException(e);
		} finally {
			su.destroy();
		}
	}
}
