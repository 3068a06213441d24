// Stand-in for libsuperuser's Shell (not served by any registry here): runs a command in a root
// shell started with su, through the RootTools stand-in beside it.
package eu.chainfire.libsuperuser;

import com.stericson.RootTools.RootTools;

import java.util.List;

public class Shell {

	public static class SU {
		/** The command's output lines, or null when no root shell can be had. */
		public static List<String> run(String command) {
			try {
				return RootTools.sendShell(command, Integer.MAX_VALUE);
			} catch (Exception e) {
				return null;
			}
		}
	}
}
