/* Stand-in for the Bukkit API, written for this project: not the real one. */
package org.bukkit.event;

/** Handlers are called from the lowest priority to MONITOR. */
public enum EventPriority {
	/**
	 * LOW and HIGHEST are absent here; Bukkit has both.
	 */
	LOWEST, NORMAL, HIGH, MONITOR
}
