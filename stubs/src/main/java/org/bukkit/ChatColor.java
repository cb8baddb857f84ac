/* Stand-in for the Bukkit API, written for this project: not the real one. */
package org.bukkit;

public enum ChatColor {
	/**
	 * Only three colours here; Bukkit's ChatColor has the full set.
	 */
	GREEN('a'), RED('c'), GRAY('7');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00a7" + code;
	}
}
