/* Stand-in for Vault's permission service, written for this project: not the real one. */
package net.milkbowl.vault.permission;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.entity.Player;

/** Permission nodes and groups held in memory, by player name. */
public class Permission {
	private final Map<String, Set<String>> nodes = new HashMap<>();
	private final Map<String, List<String>> groups = new HashMap<>();

	private List<String> groups(Player player) {
		// Unknown players start in group default; Vault asks a permission plug-in instead.
		return groups.computeIfAbsent(player.getName(), name -> new ArrayList<>(List.of("default")));
	}

	public boolean playerHas(Player player, String node) {
		return nodes.getOrDefault(player.getName(), Set.of()).contains(node);
	}

	public boolean playerAdd(Player player, String node) {
		return nodes.computeIfAbsent(player.getName(), name -> new HashSet<>()).add(node);
	}

	/** The group added last and still held; a player starts in group default. */
	public String getPrimaryGroup(Player player) {
		List<String> held = groups(player);
		return held.get(held.size() - 1);
	}

	public boolean playerAddGroup(Player player, String group) {
		return groups(player).add(group);
	}

	public boolean playerRemoveGroup(Player player, String group) {
		return groups(player).remove(group);
	}
}
