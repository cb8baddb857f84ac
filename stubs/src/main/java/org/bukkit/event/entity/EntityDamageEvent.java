/* Stand-in for the Bukkit API, written for this project: not the real one. */
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

public class EntityDamageEvent extends Event {
	private final Entity entity;
	private final int damage;
	private boolean cancelled;

	public EntityDamageEvent(Entity entity, int damage) {
		this.entity = entity;
		this.damage = damage;
	}

	public int getDamage() {
		return damage;
	}

	public Entity getEntity() {
		return entity;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
}
