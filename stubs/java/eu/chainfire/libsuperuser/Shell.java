// Stand-in for libsuperuser's Shell (not served by any registry here): runs a command in a root
// shell started with su.
package eu.chainfire.libsuperuser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public class Shell {

	public static class SU {
		private static final String END = "-- end of command --";

		/** The command's output lines, or null when no root shell can be had. */
		public static List<String> run(String command) {
			try {
				Process su = Runtime.getRuntime().exec("su");
				Writer in = new OutputStreamWriter(su.getOutputStream());
				in.write(command + "\necho '" + END + "'\nexit\n");
				in.close();
				BufferedReader out = new BufferedReader(new InputStreamReader(su.getInputStream()));
				List<String> lines = new ArrayList<String>();
				for (String line; (line = out.readLine()) != null;) {
					// the marker shows that the root shell ran the command
					if (line.equals(END))
						return lines;
					lines.add(line);
				}
				return null;
			} catch (Exception e) {
				return null;
			}
		}
	}
}
