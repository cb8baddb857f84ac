/* Stand-in for the Bukkit API, written for this project: not the real one. */
package org.bukkit.entity;

import org.bukkit.event.entity.EntityDamageEvent;

public interface Entity {
	EntityDamageEvent getLastDamageCause();
}
