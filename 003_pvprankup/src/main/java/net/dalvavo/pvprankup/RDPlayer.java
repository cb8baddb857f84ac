/*
 * Holds one player's pvp and mob kill counts, maps the enabled total onto a rank from the config's
 * ranks section and moves the player between permission groups through Vault. Counts are stored as
 * a serialized HashSet in players/<name>.dat under filepath. save writes that set, and load copies
 * the counts back from the set's first element. RDPlayers creates and caches these objects, and
 * KillListener raises a counter and then calls checkRankup.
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

import org.bukkit.entity.Player;

public class RDPlayer implements Serializable
{
	private static final long serialVersionUID = 1L;
	public String name;
	public HashSet<RDPlayer> data = new HashSet<RDPlayer>();
	public int pvpKillCount;
	public int mobKillCount;

	public RDPlayer(String name)
	{
		this.name = name;
	}

	public void incrementPvp()
	{
		this.pvpKillCount++;
	}
	public void incrementMob()
	{
		this.mobKillCount++;
	}
	public void checkRankup()
	{
		int totalKills = 0;
		int match = 0;
		String newRank = "";
		
		if (PvPRankupPlugin.config.getBoolean("count.mobs"))
		{
			totalKills = totalKills + mobKillCount;
		}
		if (PvPRankupPlugin.config.getBoolean("count.pvp"))
		{
			totalKills = totalKills + pvpKillCount;
		}

		// Pick the highest rank whose threshold has been reached
		for (String key : PvPRankupPlugin.config.getConfigurationSection("ranks").getKeys(false))
		{
			// Each key under ranks is a group name and its int value is a kill threshold. With
			// A=10 and B=50, a total of 60 picks B and a total of 30 picks A. Because the test is
			// >=, the later key wins when thresholds are equal.
			int rankVal = PvPRankupPlugin.config.getInt("ranks." + key);
			
			if (totalKills >= rankVal)
			{
				if (rankVal >= match)
				{
					match = rankVal;
					newRank = key;
				}
			}
		}

		// match starts at 0, so no group change happens until a threshold above 0 is reached.
		if (match > 0)
		{
			Player player = PvPRankupPlugin.main.getServer().getPlayer(name);
			// If the player's primary group is already the new rank, nothing is removed, added or
			// sent.
			if (newRank.equalsIgnoreCase(PvPRankupPlugin.permissions.getPrimaryGroup(player)))
			{
				return;
			}
			PvPRankupPlugin.permissions.playerRemoveGroup(player, PvPRankupPlugin.permissions.getPrimaryGroup(player));
			PvPRankupPlugin.permissions.playerAddGroup(player, newRank);
			if (PvPRankupPlugin.config.getBoolean("options.tellplayer"))
			{
				player.sendMessage(convertColours(PvPRankupPlugin.config.getString("options.message").replace("%rank%", newRank)));
				save();
			}
		}

	}

	public void save()
	{
		try
		{
			data.add(this);
			String path = PvPRankupPlugin.filepath + "players" + File.separator + name + ".dat";

			ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(path));
			oos.writeObject(data);
			oos.flush();
			oos.close();

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void load()
	{
		try
		{
			String path = PvPRankupPlugin.filepath + "players" + File.separator + name + ".dat";
			ObjectInputStream ois = new ObjectInputStream(new FileInputStream(path));
			Object result = ois.readObject();
			HashSet<RDPlayer> inputhashset = null;
			if (result instanceof HashSet<?>)
			{
				inputhashset = (HashSet<RDPlayer>) result;
			}
			if (inputhashset != null)
			{
				// Only the first element of the stored set is read, and its counts overwrite the
				// ones here.
				RDPlayer saved = inputhashset.iterator().next();
				pvpKillCount = saved.pvpKillCount;
				mobKillCount = saved.mobKillCount;
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static String convertColours(String text)
	{
		Pattern color_codes = Pattern.compile("&([0-9A-Fa-fkKLlOoMmNn])");
		Matcher find_colors = color_codes.matcher(text);

		// '\u00a7' is the Minecraft formatting code prefix
		while (find_colors.find())
		{
			// Each pass replaces one &-code with the prefix plus the same character and then
			// rescans the new string until no code is left.
			text = find_colors.replaceFirst('\u00a7' + find_colors.group(1));
			find_colors = color_codes.matcher(text);
		}
		return text;
	}
}
