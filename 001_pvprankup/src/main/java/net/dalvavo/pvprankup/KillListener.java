/*
 * Credits kills to players and keeps the player registry in step with joins and quits. On each
 * death it takes the last damage cause, resolves the real killer through projectiles and tamed
 * wolves, bumps that player's PvP or mob count as the config allows, then has their RDPlayer
 * re-check their rank.
 */
package net.dalvavo.pvprankup;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.Wolf;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class KillListener implements Listener {
	@EventHandler(priority = EventPriority.HIGH)
	public void onEntityDeath(EntityDeathEvent event)
	{
		Entity victim = event.getEntity();
		// Only deaths whose last damage came from another entity are considered; falls, fire and
		// other causes end here.
		if (victim.getLastDamageCause() instanceof EntityDamageByEntityEvent) {
			EntityDamageByEntityEvent newEvent = (EntityDamageByEntityEvent) victim.getLastDamageCause();
			Entity damager = newEvent.getDamager();
			// A projectile is swapped for whoever shot it, so a bow kill is credited like a melee
			// kill.
			if ((damager instanceof Projectile)) {
				damager = ((Projectile) damager).getShooter();
			}
			if ((damager instanceof Wolf) || (damager instanceof Player))
			{
				// Kills by a tamed wolf count for its owner
				if ((damager instanceof Wolf)) {
					Wolf wolf = (Wolf)damager;
					if (wolf.getOwner() != null) {
						// If the owner cannot be cast to an entity, the exception is swallowed and
						// the damager stays the wolf, so no kill is credited below.
						try {
							damager = ((Entity)wolf.getOwner());
						} catch (Exception e) {}
					}
				}
				if ((damager instanceof Player)) {
					Player attacker = (Player)damager;
					RDPlayer rdPlayer = RDPlayers.getPlayer(attacker.getName());
					if ((victim instanceof Player))
					{
						if (PvPRankupPlugin.config.getBoolean("count.pvp")) {
							rdPlayer.incrementPvp();
						}
					}
					else if (PvPRankupPlugin.config.getBoolean("count.mobs")) {
						rdPlayer.incrementMob();
					}
					// Runs after every credited kill, even when neither count changed because both
					// config flags are off.
					rdPlayer.checkRankup();
					String perm = "false";
					if (PvPRankupPlugin.permissions.playerHas(attacker,"rankuponkills.count")) {
						perm = "true";
					}
					if (PvPRankupPlugin.config.getBoolean("debug")) {
						System.out.println("[RankUpOnKills Debug] [Perm: " + perm + ", Player: " + rdPlayer.getName() + ", MobCount: " + rdPlayer.getMobKillCount() + ", PvpCount: " + rdPlayer.getPvpKillCount() + ", TotalCount: " + rdPlayer.getTotalKillCount() + "]");
					}
				}
			}
		}
	}
	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent event)
	{
		RDPlayers.PlayerJoin(event);
	}
	@EventHandler
	public void onPlayerQuit(PlayerQuitEvent event)
	{
		RDPlayers.PlayerQuit(event);
	}
}
