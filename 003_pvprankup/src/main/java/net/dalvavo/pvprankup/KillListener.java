/*
 * Turns Bukkit damage events into kill counts and passes join and quit events to the player store.
 * A hit counts only when the defender is not a living entity or its health is no more than the
 * damage. The kill goes to the shooter of a projectile or the owner of a tamed wolf. The counter
 * allowed by the config flags count.pvp and count.mobs is raised on the attacker's RDPlayer, and
 * checkRankup then runs even if no counter changed.
 */
package net.dalvavo.pvprankup;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.Wolf;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class KillListener implements Listener
{
	@EventHandler(priority = EventPriority.MONITOR)
	public void onEntityDamageByEntity(EntityDamageByEntityEvent event)
	{
		// MONITOR handlers run after all other priorities, so a cancel set by any other handler is
		// seen here and the hit is not counted.
		if (event.isCancelled())
		{
			return;
		}
		Object attacker = event.getDamager();
		Entity defender = event.getEntity();
		// Only a blow that kills counts
		if ((defender instanceof LivingEntity) && ((LivingEntity) defender).getHealth() > event.getDamage())
		{
			return;
		}
		if (attacker instanceof Projectile)
		{
			// The shooter replaces the projectile as attacker; if it is not a Player, the check
			// below ignores the hit.
			attacker = ((Projectile)attacker).getShooter();
		}
		// Damage dealt by a tamed wolf counts for its owner
		if (event.getDamager() instanceof Wolf)
		{
			Wolf wolf = (Wolf) event.getDamager();
			if (wolf.getOwner() != null)
			{
				try
				{
					// If this cast fails, attacker stays the wolf and then fails the Player check.
					attacker = (Entity) wolf.getOwner();
				} catch (Exception e)
				{
				}
			}
		}
		if ((attacker != null) && (attacker instanceof Player))
		{
			Player atkplayer = (Player) attacker;
			RDPlayer rdPlayer = RDPlayers.getPlayer(atkplayer.getName());
			if ((defender != null) && (defender instanceof Player))
			{
				if (PvPRankupPlugin.config.getBoolean("count.pvp"))
				{
					rdPlayer.incrementPvp();
				}
			}
			else if (PvPRankupPlugin.config.getBoolean("count.mobs"))
			{
				rdPlayer.incrementMob();
			}

			rdPlayer.checkRankup();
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
