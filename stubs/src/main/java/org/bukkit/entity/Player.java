/* Stand-in for the Bukkit API, written for this project: not the real one. */
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public interface Player extends LivingEntity, CommandSender, AnimalTamer {
}
