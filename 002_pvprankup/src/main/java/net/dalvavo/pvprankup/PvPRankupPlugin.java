/*
 * Runs the RankupOnKills plugin on a Bukkit server: enabling prepares the player data folder and
 * config, registers KillListener, looks up the Vault permission service and creates a record for
 * every online player through RDPlayers, while disabling saves each loaded record. The static
 * fields config, permissions and main are set during enable and read by RDPlayer, so they depend
 * on onEnable running first. The rankstat command shows kill counts and the next rank for yourself
 * or a named player, or reloads the config.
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

/**
 * RankupOnKills
 */
public class PvPRankupPlugin extends JavaPlugin {

	static Logger log;
	public static FileConfiguration config;
	public static String filepath = "plugins" + File.separator
			+ "RankupOnKills" + File.separator;
	public static Permission permissions;
	public static PvPRankupPlugin main;

	public void onEnable() {
		// If there is no player serialization directory found, create one and copy the default config file
		try {
			File checkPlayerDir = new File(filepath + "players"
					+ File.separator);
			// Only a missing folder triggers copyDefaults, so the saveConfig below writes the
			// bundled default values into the file on a first run.
			if (!(checkPlayerDir.exists())) {
				checkPlayerDir.mkdirs();
				getConfig().options().copyDefaults(true);
			}
		} catch (Exception e) {
		}

		// The static log is also used by onDisable, which therefore depends on this assignment.
		log = Logger.getLogger("Minecraft");
		config = this.getConfig();
		saveConfig();
		// RDPlayer reaches the server through this static reference.
		main = this;
		// Register the listeners
		PluginManager pm = getServer().getPluginManager();
		Listener events = new KillListener();
		pm.registerEvents(events, this);
		// Set up permissions
		setupPermissions();
		// Load all online player data in the server
		Player[] players = this.getServer().getOnlinePlayers();
		// Players who were already online at enable time, for example after a reload, get records
		// here.
		for (Player p : players) {
			RDPlayers.addPlayer(p.getName());
		}
		log.info("RankupOnKills plugin enabled.");
	}

	public void onDisable() {
		// Save every loaded player
		Collection<RDPlayer> players = RDPlayers.getPlayers();
		// Each record is written to players/<name>.dat under filepath.
		for (RDPlayer p : players) {
			p.save();
		}
		log.info("RankupOnKills plugin disabled.");
	}

	/**
	 * The permissions field stays null when no Vault Permission provider is registered.
	 */
	private boolean setupPermissions() {
		RegisteredServiceProvider<Permission> permissionProvider = getServer()
				.getServicesManager().getRegistration(
						net.milkbowl.vault.permission.Permission.class);
		if (permissionProvider != null) {
			permissions = permissionProvider.getProvider();
		}
		return (permissions != null);
	}

	/**
	 * Pass in the command arguments
	 */
	public boolean onCommand(CommandSender sender, Command cmd,
			String commandLabel, String[] args) {
		// Process command "rankstat"
		if (cmd.getName().equalsIgnoreCase("rankstat")) {
			// If sender is a player, check permissions first before
			// proceeding
			if (sender instanceof Player) {
				// If the player specified another player as a parameter
				// check their status
				if (args.length == 1) {
					// The single argument is either a player name or the word reload. Reload runs
					// only when no online player matches, so if a player named reload is online,
					// /rankstat reload shows their stats instead.
					String playername = args[0];
					// Retrieve player object corresponding to username given
					Player player = Bukkit.getServer().getPlayer(playername);
					// In the check below, && binds tighter than ||. Access is granted if the
					// sender has the node, or if usePerms is false and the sender is an op.
					Player senderPlayer = (Player) sender;
					// Check permissions
					if (permissions.playerHas(senderPlayer, "rankuponkills.check.other")
							|| (!(config.getBoolean("usePerms"))) && sender.isOp()) {
						// If player was found, get info
						if (player != null) {
							String newname = player.getName();
							// getPlayer may resolve a partial name, so the record is looked up by
							// the player's full name.
							RDPlayer rdp = RDPlayers.getPlayer(newname);
							int totalKills = rdp.getTotalKillCount();
							// Both values are computed from the stored totalKillCount, which
							// checkRankup refreshes.
							int rem = rdp.getRemaining();
							String nextRank = rdp.getNextRank();
							sender.sendMessage(ChatColor.GREEN + newname
									+ " has a kill count of " + totalKills
									+ " and is " + rem + " away from "
									+ nextRank);
						} else {
							if (playername.equalsIgnoreCase("reload")) {
								// Reloading needs its own node, separate from checking other
								// players.
								if (permissions.playerHas(senderPlayer, "rankuponkills.reload") || (!(config.getBoolean("usePerms"))) && sender.isOp()) {
									this.reloadConfig();
									// reloadConfig replaces the configuration object, so the
									// static field must be reassigned or RDPlayer keeps reading
									// the old values.
									config = this.getConfig();
									saveConfig();
									sender.sendMessage(ChatColor.GREEN
											+ "RankupOnKills Config Reloaded.");
								} else {
									sender.sendMessage(ChatColor.RED + "You do not have permission to reload RankupOnKills config.");
								}
							} else {
								sender.sendMessage(ChatColor.RED + "Player '"
										+ playername
										+ "' not found! Are they online?");
							}
						}
					}
					else {
						sender.sendMessage(ChatColor.RED + "You do not have permission to check other players!");
					}
					
					// Returning true keeps Bukkit from printing the command usage.
					return true;
					
				} else {
					String playername = sender.getName();
					Player player = Bukkit.getServer().getPlayer(playername);
					// Check if they have permission to check their own
					// progress
					if (permissions.playerHas(player, "rankuponkills.check") || (!(config.getBoolean("usePerms")))) {
						// If player was found, get info
						if (player != null) {
							String newname = player.getName();
							RDPlayer rdp = RDPlayers.getPlayer(newname);
							int totalKills = rdp.getTotalKillCount();
							int rem = rdp.getRemaining();
							String nextRank = rdp.getNextRank();
							sender.sendMessage(ChatColor.GREEN
									+ "You have a kill count of "
									+ totalKills
									+ " and are " + rem + " away from "
									+ nextRank);
						} else {
							sender.sendMessage(ChatColor.RED + "Player '"
									+ playername
									+ "' not found! Are they online?");
						}
					} else {
						sender.sendMessage(ChatColor.RED + "You do not have permission to check your remainder!");
					}
						return true;
				}
			}
			// If sender is not a player then continue
			else {
				// The console skips every permission check, both for lookups and for reload.
				if (args.length == 1) {
					String playername = args[0];
					// Retrieve player object corresponding to username given
					Player player = Bukkit.getServer().getPlayer(playername);
					// If player was found, get info
					if (player != null) {
						String newname = player.getName();
						RDPlayer rdp = RDPlayers.getPlayer(newname);
						int totalKills = rdp.getTotalKillCount();
						int rem = rdp.getRemaining();
						String nextRank = rdp.getNextRank();
						sender.sendMessage(ChatColor.GREEN + newname
								+ " has a kill count of " + totalKills
								+ " and is " + rem + " away from " + nextRank);
					} else {
						if (playername.equalsIgnoreCase("reload")) {
							this.reloadConfig();
							config = this.getConfig();
							saveConfig();
							sender.sendMessage(ChatColor.GREEN
									+ "RankupOnKills Config Reloaded.");
						} else {
							sender.sendMessage(ChatColor.RED + "Player '"
									+ playername
									+ "' not found! Are they online?");
						}
					}
				} else {
					// Any argument count other than one gets this usage hint.
					sender.sendMessage(ChatColor.RED
							+ "Please specify a player."
							+ ChatColor.GRAY
							+ "/rankstat <Player>");
				}
				return true;
			}
		}
		// Returning false for other commands lets Bukkit show their usage text.
		return false;
	}
}
