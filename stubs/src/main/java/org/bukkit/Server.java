/* Stand-in for the Bukkit API, written for this project: not the real one. */
package org.bukkit;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;

public interface Server {
	PluginManager getPluginManager();

	ServicesManager getServicesManager();

	/** An online player by name, ignoring case, else null. */
	Player getPlayer(String name);

	Player[] getOnlinePlayers();
}
