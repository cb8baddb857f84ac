/*
 * Static cache of RDPlayer objects keyed by player name, backed by the per-player .dat files. On
 * join, an existing file is loaded or a new empty record is saved. On quit, the cached record is
 * saved and removed from the map.
 */
package net.dalvavo.pvprankup;

import java.io.File;
import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class RDPlayers implements Serializable
{
	private static final long serialVersionUID = 1L;
	private static Map<String, RDPlayer> players = new HashMap<String, RDPlayer>();

	public static RDPlayer getPlayer(String name)
	{
		// The cached entry is used only when the player's file also exists. Otherwise a new record
		// replaces any cached one and is loaded from disk if the file exists.
		if (check(name) && players.containsKey(name))
		{
			return players.get(name);
		}
		RDPlayer pd = new RDPlayer(name);
		if (check(name))
			pd.load();
		players.put(name, pd);
		return pd;
	}

	public static boolean check(String name)
	{
		File file = new File(PvPRankupPlugin.filepath + "players" + File.separator + name + ".dat");
		return file.exists();
	}

	public static void PlayerJoin(PlayerJoinEvent event)
	{
		addPlayer(event.getPlayer().getName());
	}

	public static void addPlayer(String name)
	{
		if (check(name))
		{
			RDPlayer pd = new RDPlayer(name);
			pd.load();
			players.put(name, pd);
		}
		else
		{
			RDPlayer pd = new RDPlayer(name);
			pd.save();
			players.put(name, pd);
		}
	}

	public static void PlayerQuit(PlayerQuitEvent event)
	{
		String name = event.getPlayer().getName();
		getPlayer(name).save();
		players.remove(name);
	}

	public static Collection<RDPlayer> getPlayers()
	{
		return players.values();
	}
}
