package net.dalvavo.pvprankup;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Stored per player as a serialized HashSet holding this object.
 */
public class RDPlayer implements Serializable {
	/**
	 * Changing this makes existing .dat files fail to load, so players restart from zero.
	 */
	private static final long serialVersionUID = 1L;
	public String name;
	// Holds this player when it is serialized
	public HashSet<RDPlayer> data = new HashSet<RDPlayer>();
	// Kill counters
	public int pvpKillCount;
	public int mobKillCount;
	public int totalKillCount;

	public RDPlayer(String name) {
		this.name = name;
	}

	public void incrementPvp() {
		pvpKillCount ++;
	}

	public void incrementMob() {
		mobKillCount ++;
	}

	/**
	 * This is the only place totalKillCount is recomputed, from whichever counters count.mobs and
	 * count.pvp enable. For example, 5 mob kills and 3 PvP kills with both enabled give 8.
	 */
	public void checkRankup() {
		if ((PvPRankupPlugin.permissions.playerHas(Bukkit.getServer()
				.getPlayer(this.name), "rankuponkills.count"))
				|| (!(PvPRankupPlugin.config.getBoolean("usePerms")))) {
			int totalKills = 0;
			int match = 0;
			String newRank = "";
			if (PvPRankupPlugin.config.getBoolean("count.mobs")) {
				totalKills = totalKills + mobKillCount;
			}
			if (PvPRankupPlugin.config.getBoolean("count.pvp")) {
				totalKills = totalKills + pvpKillCount;
			}
			totalKillCount = totalKills;

			for (String key : PvPRankupPlugin.config.getConfigurationSection(
					"ranks").getKeys(false)) {

				int rankVal = PvPRankupPlugin.config.getInt("ranks." + key);
				
				if (totalKills >= rankVal) {
					// match never exceeds totalKills, so this always holds and the last reached
					// rank in config order wins. Ranks must be listed in ascending order for that
					// to be the highest.
					if (totalKills >= match) {
						match = rankVal;
						newRank = key;
					}
				}
			}
			// If we have a match > 0 and not same as previous, rank up
			if (match > 0) {
				Player player = PvPRankupPlugin.main.getServer().getPlayer(
						name);

				// Nothing changes when the primary group already equals the rank, ignoring case.
				if (!PvPRankupPlugin.permissions.getPrimaryGroup(player)
						.equalsIgnoreCase(newRank)) {
					// If setRank is enabled, remove the player from their primary group
					if (PvPRankupPlugin.config.getBoolean("setRank")) {
						PvPRankupPlugin.permissions.playerRemoveGroup(player,
								PvPRankupPlugin.permissions
										.getPrimaryGroup(player));
					}

					PvPRankupPlugin.permissions.playerAddGroup(player, newRank);
					
					// If tell on rankup is enabled, do this
					if (PvPRankupPlugin.config.getBoolean("options.tellplayer")) {
						String msg = convertColours(PvPRankupPlugin.config.getString("options.message").replace("%rank%", newRank));
							player.sendMessage(msg);
						save();
					}
				}
			}
		}
	}
	
	/**
	 * Uses the stored total from the last checkRankup. Ranks are walked in config order. For
	 * example, with A:10 and B:25, 12 kills give 13.
	 */
	public int getRemaining() {
		// Calc kill count to see which landmark we have left from
		int totalKills = this.getTotalKillCount();
		
		// Calculate what is left to reach the next ranking
		// First check the minimum value possible to compare against
		int match = 0;
		Iterator<String> keys = PvPRankupPlugin.config.getConfigurationSection("ranks").getKeys(false).iterator();
		while (keys.hasNext()) {
			String key = keys.next();
			
			int rankVal = PvPRankupPlugin.config.getInt("ranks." + key);
			
			if (totalKills >= rankVal && totalKills >= match) {
				if (!(keys.hasNext())) {
					return rankVal - totalKills;
				}
				else {
					match = rankVal;
				}
			}
			else
				// Report what is left to reach this rank
				return rankVal - totalKills;
		}
		// No ranks configured
		return 0;
	}
	
	/**
	 * Returns the first rank not yet reached in config order, or the last key when all are
	 * reached. "None" is returned only for an empty ranks section. For example, with A:10, B:25
	 * and 12 kills, this gives B.
	 */
	public String getNextRank() {
		// Calc kill count to see which landmark we have left from
		int totalKills = this.getTotalKillCount();
		
		// The first configured rank not yet reached is the next one
		int match = 0;
		Iterator<String> keys = PvPRankupPlugin.config.getConfigurationSection("ranks").getKeys(false).iterator();
		while (keys.hasNext()) {
			String key = keys.next();
			
			int rankVal = PvPRankupPlugin.config.getInt("ranks." + key);
			
			if (PvPRankupPlugin.config.getBoolean("debug")) {
				System.out.println("[RankUpOnKills Debug] Iterator: " + key + " :: " + rankVal);
			}
			
			if (totalKills >= rankVal && totalKills >= match) {
					
				if (PvPRankupPlugin.config.getBoolean("debug")) {
					System.out.println("[RankUpOnKills Debug] Iterator: " + key + " :: " + rankVal + " -- Match");
				}
				
				match = rankVal;

				if (keys.hasNext()) {
					continue;
				}
				return key;
			}
			return key;
		}
		return "None";
	}

	public void save() {
		try {
			// RDPlayer does not override equals or hashCode, so repeated saves keep a single
			// entry.
			data.add(this);
			String path = PvPRankupPlugin.filepath + "players" + File.separator
					+ name + ".dat";
			ObjectOutputStream oos = new ObjectOutputStream(
					new FileOutputStream(path));
			oos.writeObject(data);
			oos.flush();
			oos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unchecked")
	public void load() {
		try {
			String path = PvPRankupPlugin.filepath + "players" + File.separator
					+ name + ".dat";
			ObjectInputStream ois = new ObjectInputStream(new FileInputStream(path));
			Object result = ois.readObject();
			HashSet<RDPlayer> inputhashset = null;
			if (result instanceof HashSet)
				inputhashset = (HashSet<RDPlayer>) result;
			// Get the RDPlayer out of the HashSet
			if (inputhashset != null) {
				// Only the counters are copied. The name is kept from the constructor.
				RDPlayer p = inputhashset.iterator().next();
				mobKillCount = p.getMobKillCount();
				pvpKillCount = p.getPvpKillCount();
				totalKillCount = p.getTotalKillCount();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String convertColours(String str)
	{
		//Pattern for the colour codes. The prefix should be escaped in the matcher if using a custom prefix
		final Pattern color_codes = Pattern.compile("&([0-9A-Fa-fkKLlOoMmNn])");
		
		//the matcher used to match color_codes in str
		Matcher find_colors = color_codes.matcher(str);
		
		// replaceFirst returns a new string, so the matcher is rebuilt after each swap. For
		// example, "&aHi &lYou" becomes "§aHi §lYou".
		while (find_colors.find()) { //loop through the colour codes
		    str = find_colors.replaceFirst('\u00a7' + find_colors.group(1)); //swap out the code for the proper colour char
		    find_colors = color_codes.matcher(str); //relocate the new code in str for find_colors
		}
		
		return str;
	}
	
	public String getName() {
		return name;
	}

	public int getPvpKillCount() {
		return pvpKillCount;
	}

	public int getMobKillCount() {
		return mobKillCount;
	}

	public int getTotalKillCount() {
		return totalKillCount;
	}
}
