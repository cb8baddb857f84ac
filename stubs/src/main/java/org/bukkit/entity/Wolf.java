/* Stand-in for the Bukkit API, written for this project: not the real one. */
package org.bukkit.entity;

public interface Wolf extends LivingEntity {
	/** The player that tamed this wolf, or null. */
	AnimalTamer getOwner();
}
