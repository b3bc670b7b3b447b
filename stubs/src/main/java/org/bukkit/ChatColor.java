// Stand-in for Bukkit's chat colours: only the translation of alternate colour codes.
package org.bukkit;

import java.util.regex.Pattern;

public final class ChatColor {

	/**
	 * Keeps the code's case; Bukkit lowercases it.
	 */
	public static String translateAlternateColorCodes(char alternate, String text) {
		return text.replaceAll(Pattern.quote(String.valueOf(alternate)) + "(?=[0-9A-Fa-fK-Ok-oRr])", "\u00a7");
	}
}
