/*
 * Exercises the rank-up plug-in alone: its files, mob and PvP kill counting, kills by arrow and
 * wolf, and keeping counts across quit, reload and restart. start takes config text or null, and
 * type sends lines in StandInServer.run's syntax and returns the printed output. Most checks only
 * look for RANKED or the words ranked up in that output, so other lines may appear around them.
 */
package net.dalvavo.pvprankup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.plugin.Plugin;
import org.junit.jupiter.api.Test;

import standin.ServerTranscript;

/** Runs the plug-in in the stand-in server, in target/run/, and reads what the console and players are told. */
class PvPRankupPluginTest extends ServerTranscript
{
	/**
	 * There is no trailing newline, because the tests search for this text or put it in front of
	 * further output.
	 */
	private static final String RANKED = "[Alice] \u00a7aYou ranked up to \u00a76Soldier\u00a7a!";

	private String start(String config) throws Exception
	{
		return start(config, PvPRankupPlugin.class);
	}

	@Test
	void enableWritesDefaultsAndDisableLogs() throws Exception
	{
		// Enabling must log the plug-in's line.
		assertTrue(start(null).contains("RankupOnKills plugin enabled."));
		assertTrue(new File("plugins/RankupOnKills/players").isDirectory());
		assertTrue(Files.readString(Path.of("plugins/RankupOnKills/config.yml")).contains("Soldier: 10"));
		assertTrue(type("stop").contains("RankupOnKills plugin disabled."));
	}

	@Test
	void joinWritesTheNewPlayersFile() throws Exception
	{
		start(null);
		type("join Alice");
		// Joining alone is enough for Alice's file to appear.
		assertTrue(new File("plugins/RankupOnKills/players/Alice.dat").isFile());
	}

	@Test
	void mobKillsRankUpAndTellThePlayer() throws Exception
	{
		start(null);
		// Nine kills stay one short of Soldier's 10.
		assertFalse(type("join Alice\n" + "kill Alice zombie\n".repeat(9)).contains("ranked up"));
		assertEquals(RANKED + "\nAlice is in group Soldier\n", type("kill Alice zombie\ngroup Alice"));
		// An eleventh kill prints nothing, so the rank-up is not repeated.
		assertEquals("", type("kill Alice zombie"));
	}

	@Test
	void rejoinAfterRestartKeepsTheCounts() throws Exception
	{
		start(null);
		type("join Alice\n" + "kill Alice zombie\n".repeat(10) + "quit Alice\nstop");
		start(null);
		// One kill after rejoining ranks Alice up, which a count starting again from 0 could not
		// do.
		assertTrue(type("join Alice\nkill Alice zombie").contains(RANKED));
	}

	@Test
	void quitAndReloadKeepTheCounts() throws Exception
	{
		start(null);
		// Five kills before quitting and five after rejoining add up to 10 only if quitting keeps
		// the count.
		assertTrue(type("join Alice\n" + "kill Alice zombie\n".repeat(5) + "quit Alice\njoin Alice\n" + "kill Alice zombie\n".repeat(5)).contains(RANKED));
		// After the reload, 15 more kills bring the count to 25, Knight's threshold.
		assertTrue(type("reload\n" + "kill Alice zombie\n".repeat(15)).contains("Knight"));
	}

	@Test
	void killsCountOnlyWhileTheirOptionIsOn() throws Exception
	{
		start("count:\n  mobs: false\n");
		assertFalse(type("join Alice\njoin Bob\n" + "kill Alice zombie\n".repeat(10)).contains("ranked up"));
		// With mobs off, ten PvP kills still rank Alice up.
		assertTrue(type("kill Alice Bob\n".repeat(10)).contains(RANKED));
		type("stop");
		start("count:\n  pvp: false\n");
		// With pvp off, ten kills of Bob leave Carol unranked.
		assertFalse(type("join Carol\njoin Bob\n" + "kill Carol Bob\n".repeat(10)).contains("ranked up"));
	}

	@Test
	void arrowsCountForTheShooterAndWolvesForTheOwner() throws Exception
	{
		start(null);
		// Five arrow kills and five wolf kills make 10 for Alice, as shooter and as owner.
		assertTrue(type("join Alice\n" + "kill Alice zombie arrow\n".repeat(5) + "kill Alice zombie wolf\n".repeat(5)).contains(RANKED));
	}

	@Test
	void blowsThatDoNotKillCountNothing() throws Exception
	{
		start(null);
		// A hit deals 1 damage and fires no death event, so nothing is counted.
		assertFalse(type("join Alice\n" + "hit Alice zombie\n".repeat(10)).contains("ranked up"));
		// This listener cancels every damage-by-entity event, and StandInServer.blow fires no
		// death event for a cancelled blow, so the kills below never count. An empty Plugin
		// suffices because registerEvents ignores that argument.
		server.getPluginManager().registerEvents(new Listener()
		{
			@EventHandler(priority = EventPriority.LOWEST)
			public void cancel(EntityDamageByEntityEvent event)
			{
				event.setCancelled(true);
			}
		}, new Plugin()
		{
		});
		assertFalse(type("kill Alice zombie\n".repeat(10)).contains("ranked up"));
	}
}
