/*
 * Holds one player's PvP, mob and combined kill counts and maps the combined count to a rank from
 * the config's ranks section. It moves the player into that permission group through Vault.
 * checkRankup recomputes the total and applies the rank. getRemaining and getNextRank compare the
 * stored total against the same section, walking its keys in the order the config lists them. save
 * and load persist the counts by Java serialization to one file per player name.
 */
package net.dalvavo.pvprankup;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class RDPlayer implements Serializable{
	private static final long serialVersionUID = 1L;
	public String name;
	/**
	 * save serializes this set with the object itself inside it, and load reads back its first
	 * element.
	 */
	public HashSet<RDPlayer> data = new HashSet<RDPlayer>();
	public int pvpKillCount;
	public int mobKillCount;
	public int totalKillCount;
	
	public RDPlayer(String name)
	{
		this.name = name;
	}
	public void incrementPvp()
	{
		pvpKillCount += 1;
	} 
	public void incrementMob() {
		mobKillCount += 1;
	}
	public void checkRankup()
	{
		// Ranks are applied only when the player has rankuponkills.count or usePerms is off.
		if ((PvPRankupPlugin.permissions.playerHas(Bukkit.getServer().getPlayer(this.name), "rankuponkills.count")) || (!PvPRankupPlugin.config.getBoolean("usePerms")))
		{
			int totalKills = 0;
			int match = 0;
			String newRank = "";
			if (PvPRankupPlugin.config.getBoolean("count.mobs")) {
				totalKills += this.mobKillCount;
			}
			if (PvPRankupPlugin.config.getBoolean("count.pvp")) {
				totalKills += this.pvpKillCount;
			}
			// Only kill kinds enabled in the config go into the total, so changing count.mobs
			// changes the total at the next check.
			totalKillCount = totalKills;
			for (String key : PvPRankupPlugin.config.getConfigurationSection("ranks").getKeys(false)) {
				int rankVal = PvPRankupPlugin.config.getInt("ranks." + key);
				// match never exceeds totalKills, so the last listed rank whose threshold is
				// reached wins: with ranks a: 10 and b: 25 and 30 kills, newRank ends as b.
				if ((totalKills >= rankVal) && (totalKills >= match)) {
					match = rankVal;
					newRank = key;
				}
			}
			// No rank is applied when no threshold is reached or when the reached threshold is 0.
			if (match > 0)
			{
				Player player = PvPRankupPlugin.main.getServer().getPlayer(this.name);
				if (!PvPRankupPlugin.permissions.getPrimaryGroup(player).equalsIgnoreCase(newRank))
				{
					if (PvPRankupPlugin.config.getBoolean("setRank")) {
						// With setRank on, the current primary group is removed first, so the
						// player is moved rather than given an extra group.
						PvPRankupPlugin.permissions.playerRemoveGroup(player, PvPRankupPlugin.permissions.getPrimaryGroup(player));
					}	
					PvPRankupPlugin.permissions.playerAddGroup(player, newRank);
					if (PvPRankupPlugin.config.getBoolean("options.tellplayer"))
					{
						player.sendMessage(convertColours(PvPRankupPlugin.config.getString("options.message").replace("%rank%", newRank)));
						save();
					}
				}
			}
		}
	}
	public int getRemaining()
	{
		int totalKills = getTotalKillCount();
		int match = 0;
		for (String key : PvPRankupPlugin.config.getConfigurationSection("ranks").getKeys(false)) {
			int rankVal = PvPRankupPlugin.config.getInt("ranks." + key);
			// First rank above the kill count is the next rank
			if (rankVal > totalKills) {
				// Example: ranks a: 10, b: 25 and c: 50, listed in that order, with 30 kills give
				// 50 - 30 = 20.
				return rankVal - totalKills;
			}
			if ((totalKills >= rankVal) && (totalKills >= match)) {
				match = rankVal;
			}
		}
		// Reached only when no listed rank is above the total.
		return match - totalKills;
	}
	public String getNextRank()
	{
		int totalKills = getTotalKillCount();
		int match = 0;
		String rankName = "";
		for (String key : PvPRankupPlugin.config.getConfigurationSection("ranks").getKeys(false)) {
			int rankVal = PvPRankupPlugin.config.getInt("ranks." + key);
			// Follows the same walk as getRemaining, so the example there returns c.
			if (rankVal > totalKills) {
				return key;
			}
			if ((totalKills >= rankVal) && (totalKills >= match)) {
				match = rankVal;
				rankName = key;
			}
		}
		return rankName;
	}
	public void save()
	{
		try
		{
				// Adding this again leaves the set unchanged, since RDPlayer keeps Object's
				// identity-based equals and hashCode.
				data.add(this);
				String path = PvPRankupPlugin.filepath + "players" + File.separator + name + ".dat";
				ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(path));
				oos.writeObject(data);
				oos.flush();
				oos.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	@SuppressWarnings("unchecked")
	public void load()
	{
		try
		{
				HashSet<RDPlayer> loaded = null;
				String path = PvPRankupPlugin.filepath + "players" + File.separator + name + ".dat";
				// A missing file throws here; the stack trace is printed and the counts keep their
				// current values.
				ObjectInputStream ois = new ObjectInputStream(new FileInputStream(path));
				Object result = ois.readObject();
				if(result instanceof HashSet<?>) { loaded = (HashSet<RDPlayer>)result; }
				if(loaded != null)
				{
					RDPlayer saved = loaded.iterator().next();
					this.mobKillCount = saved.getMobKillCount();
					this.pvpKillCount = saved.getPvpKillCount();
					this.totalKillCount = saved.getTotalKillCount();
				}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	public static String convertColours(String str)
	{
		// Turns & codes such as &a or &l into the section-sign form. The matcher is rebuilt after
		// each replaceFirst because the string has changed, so "&aHi &lX" takes two passes, one
		// per code.
		Pattern colorCodePattern = Pattern.compile("&([0-9A-Fa-fkKLlOoMmNn])");
		Matcher matcher = colorCodePattern.matcher(str);
		while (matcher.find()) {
			str = matcher.replaceFirst('\u00a7' + matcher.group(1));
			matcher = colorCodePattern.matcher(str);
		}
		return str;
	}
//Getters
	public String getName()
	{
		return this.name;
	}
	public int getPvpKillCount()
	{
		return this.pvpKillCount;
	}
	public int getMobKillCount()
	{
		return this.mobKillCount;
	}
	public int getTotalKillCount()
	{
		return this.totalKillCount;
	}
}
