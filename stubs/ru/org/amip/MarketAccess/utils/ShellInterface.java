package ru.org.amip.MarketAccess.utils;

import java.io.DataOutputStream;
import java.io.InputStream;

/**
 * Small replacement for the ShellInterface utility (not the original code): it runs commands
 * through su, the way a rooted device would.
 */
public class ShellInterface {

	/** True only where su runs a command as uid 0. */
	public static boolean isSuAvailable() {
		String out = run("id -u");
		return out != null && out.trim().equals("0");
	}

	/** Runs the command through su; true when it exits with 0. */
	public static boolean runCommand(String command) {
		return run(command) != null;
	}

	/** Output of the command run through su, or null when su can't run it or it fails. */
	private static String run(String command) {
		try {
			Process p = new ProcessBuilder("su").redirectErrorStream(true).start();
			DataOutputStream in = new DataOutputStream(p.getOutputStream());
			in.writeBytes(command + "\nexit\n");
			in.flush();
			in.close();
			InputStream out = p.getInputStream();
			String text = new String(out.readAllBytes());
			return p.waitFor() == 0 ? text : null;
		} catch (Exception e) {
			return null;
		}
	}
}
