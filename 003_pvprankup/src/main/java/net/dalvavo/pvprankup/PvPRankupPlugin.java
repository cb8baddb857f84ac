/*
 * Plugin entry point that creates the players data folder, loads the config with its defaults and
 * publishes shared state through static fields. onEnable must run before any listener code, since
 * KillListener, RDPlayer and RDPlayers read config, filepath, main and permissions from here. The
 * kill listener is registered before the Vault Permission provider is looked up, and permissions
 * stays null when no provider is registered.
 */
package net.dalvavo.pvprankup;

import java.io.File;
import java.util.logging.Logger;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.event.Listener;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class PvPRankupPlugin extends JavaPlugin
{
	static Logger log;

	public static FileConfiguration config;

	public static String filepath = "plugins" + File.separator + "RankupOnKills" + File.separator;

	public static Permission permissions;
	
	public static PvPRankupPlugin main;

	@Override
	public void onEnable()
	{
		try
		{
			File datafolder = new File(filepath + "players" + File.separator);
			datafolder.mkdirs();
		}
		catch (Exception e)
		{
		}

		log = Logger.getLogger("Minecraft");

		// Calling copyDefaults and then saveConfig writes any missing default keys into the config
		// file on disk.
		this.getConfig().options().copyDefaults(true);
		config = this.getConfig();
		this.saveConfig();
		
		main = this;

		PluginManager pm = this.getServer().getPluginManager();

		Listener events = new KillListener();
		pm.registerEvents(events, this);

		setupPermissions();

		log.info("RankupOnKills plugin enabled.");
	}

	@Override
	public void onDisable()
	{
		log.info("RankupOnKills plugin disabled.");
	}

	private boolean setupPermissions()
	{
		RegisteredServiceProvider<Permission> permissionProvider = getServer().getServicesManager()
				.getRegistration(Permission.class);
		if (permissionProvider != null)
		{
			permissions = permissionProvider.getProvider();
		}
		return (permissions != null);
	}
}
