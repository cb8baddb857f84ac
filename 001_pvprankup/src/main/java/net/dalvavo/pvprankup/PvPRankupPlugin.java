/*
 * Plugin entry point that sets up shared state, kill tracking and the rankstat command. On enable
 * it prepares the data folder and config, then publishes the config, the Vault permission service
 * and itself through static fields that KillListener and RDPlayer read. It then registers the
 * listener and every online player. On disable it saves each tracked player. The rankstat command
 * reports a player's kill total, how many kills remain and the name of the next rank.
 */
package net.dalvavo.pvprankup;

import java.io.File;
import java.util.Collection;
import java.util.logging.Logger;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class PvPRankupPlugin extends JavaPlugin
{
	static Logger log;
	
	/**
	 * Null until onEnable runs; other classes read it directly.
	 */
	public static FileConfiguration config;
	/**
	 * Relative to the server's working directory; player files go in its players subfolder.
	 */
	public static String filepath = "plugins" + File.separator + "RankupOnKills" + File.separator;
	public static Permission permissions;
	public static PvPRankupPlugin main;

	@Override
	public void onEnable()
	{
		try
		{
			File file = new File(filepath + "players" + File.separator);
			if(!file.exists()) {
				file.mkdirs();
				// Defaults are copied only when the players folder did not exist yet, so on a
				// first run saveConfig below writes them out.
				this.getConfig().options().copyDefaults(true);
				}
		}
			catch(Exception e){} 
		log = Logger.getLogger("Minecraft");
		config = getConfig();
		saveConfig();
		main = this;
		PluginManager pm = getServer().getPluginManager();
		Listener events = new KillListener();
		pm.registerEvents(events, this);
		setupPermissions();
		// Players who are already online, for example after a reload, fire no join event, so they
		// are registered here.
		for (Player p : getServer().getOnlinePlayers()) {
			RDPlayers.addPlayer(p.getName());
		}
		log.info("RankupOnKills plugin enabled.");
	}
	@Override
	public void onDisable()
	{
		Collection<RDPlayer> players = RDPlayers.getPlayers();
		// Writes each player's counts to its own file so they survive a restart.
		for (RDPlayer p : players) {
			p.save();
		}
		log.info("RankupOnKills plugin disabled.");
	}
	private boolean setupPermissions() {
		// Looks up the permission service that Vault registers; if there is none, permissions
		// stays null and false is returned.
		RegisteredServiceProvider<Permission> permissionProvider = getServer().getServicesManager().getRegistration(Permission.class);
		if (permissionProvider != null) {
			permissions = permissionProvider.getProvider();
		}
		return permissions != null;
	}

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args)
	{
		if (cmd.getName().equalsIgnoreCase("rankstat"))
		{
			int totalKills = 0;
			int rem = 0;
			String nextRank = "";
			String newname = "";
			if (sender instanceof Player) {
				if (args.length == 1)
				{
					String playername = args[0];
					// Only online players are found; the resolved player's own name is then used
					// as the RDPlayers key.
					Player player = Bukkit.getServer().getPlayer(playername);
					// Checking someone else needs rankuponkills.check.other; with zero or several
					// arguments a player falls to the self-check branch instead.
					if (permissions.playerHas((Player) sender,"rankuponkills.check.other")) {
						if (player != null)
						{
							newname = player.getName();
							RDPlayer rdp = RDPlayers.getPlayer(newname);
							totalKills = rdp.getTotalKillCount();
							rem = rdp.getRemaining();
							nextRank = rdp.getNextRank();
							sender.sendMessage(ChatColor.GREEN + newname + " has a kill count of " + totalKills + " and is " + rem + " away from " + nextRank);
						}
						else
						{
							sender.sendMessage(ChatColor.RED + "Player '" + playername + "' not found! Are they online?");
						}
					} else {
						sender.sendMessage(ChatColor.RED + "You do not have permission to check other players!");
					}
				} 
				else 
				{
					String playername = sender.getName();
					Player player = Bukkit.getServer().getPlayer(playername);
					if (permissions.playerHas(player,"rankuponkills.check")) {
						if (player != null)
						{
							newname = player.getName();
							RDPlayer rdp = RDPlayers.getPlayer(newname);
							totalKills = rdp.getTotalKillCount();
							rem = rdp.getRemaining();
							nextRank = rdp.getNextRank();
							sender.sendMessage(ChatColor.GREEN + "You have a kill count of " + totalKills + " and are " + rem + " away from " + nextRank);
						}
						else
						{
							sender.sendMessage(ChatColor.RED + "Player '" + playername + "' not found! Are they online?");
						}
					} else {
						sender.sendMessage(ChatColor.RED + "You do not have permission to check your remainder!");
					}
				}
			} else {
				// The console has no stats of its own, so it must name a player.
				if (args.length == 1)
					{
						String playername = args[0];
						Player player = Bukkit.getServer().getPlayer(playername);
						if (player != null)
						{
							newname = player.getName();
							RDPlayer rdp = RDPlayers.getPlayer(newname);
							totalKills = rdp.getTotalKillCount();
							rem = rdp.getRemaining();
							nextRank = rdp.getNextRank();
							sender.sendMessage(ChatColor.GREEN + newname + " has a kill count of " + totalKills + " and is " + rem + " away from " + nextRank);
						}
						else
						{
							sender.sendMessage(ChatColor.RED + "Player '" + playername + "' not found! Are they online?");
						}
					}
					else
					{
						sender.sendMessage(ChatColor.RED + "Please specify a player." + ChatColor.GRAY + "/rankstat <Player>");
					}
				}
		}
		return false;
	}
}
