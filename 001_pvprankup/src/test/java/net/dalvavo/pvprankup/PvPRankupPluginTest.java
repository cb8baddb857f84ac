/*
 * Runs the rank-up plug-in by typing console lines and checks the exact text that the console and
 * players receive. Each test first calls start with YAML config text, or null for none, and the
 * classes to load. It then sends lines through type, in the syntax StandInServer.run reads (join,
 * kill, perm, as, group, reload, stop), and compares what type returns. With the default config
 * Soldier needs 10 kills and Knight 25, so ten kills give one rank-up and rankstat then reports 15
 * to go.
 */
package net.dalvavo.pvprankup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import net.milkbowl.vault.permission.Permission;

import org.junit.jupiter.api.Test;

import standin.ServerTranscript;

/** Runs the plug-in, with 003's RDPlayers, in the stand-in server, in target/run/, and reads what the console and players are told. */
class PvPRankupPluginTest extends ServerTranscript
{
	/**
	 * The whole output of a rank-up to Soldier: §a is green and §6 gold, and the bracketed name in
	 * front comes from Human.sendMessage.
	 */
	private static final String RANKED = "[Alice] \u00a7aYou ranked up to \u00a76Soldier\u00a7a!\n";
	/**
	 * A freshly joined Alice scores ten mob kills, which is exactly the 10 the default config asks
	 * for Soldier.
	 */
	private static final String TEN_KILLS = "join Alice\n" + "kill Alice zombie\n".repeat(10);

	private String start(String config) throws Exception
	{
		return start(config, PvPRankupPlugin.class, RDPlayers.class);
	}

	@Test
	void enableWritesDefaultsAndReloadKeepsOnlinePlayersCounts() throws Exception
	{
		// start returns the console output of enabling, and that output must include the plug-in's
		// log line.
		assertTrue(start(null).contains("RankupOnKills plugin enabled."));
		assertTrue(new File("plugins/RankupOnKills/players").isDirectory());
		// No config text was given, so this value can only come from the defaults written out on
		// enable.
		assertTrue(Files.readString(Path.of("plugins/RankupOnKills/config.yml")).contains("usePerms: false"));
		type("join Alice\n" + "kill Alice zombie\n".repeat(3));
		// reload disables the plug-in and builds a new instance through a new class loader, so
		// none of the old instance's fields or statics carry over. The count of 3 for Alice, who
		// is still online, has to be restored by the plug-in itself.
		assertTrue(type("reload").contains("RankupOnKills plugin disabled."));
		assertTrue(type("rankstat Alice").contains("Alice has a kill count of 3 "));
	}

	@Test
	void restartKeepsCountsAndJoinLoadsThem() throws Exception
	{
		start(null);
		// Bob joins with no kills, and the next assertion still expects his Bob.dat to exist after
		// the stop.
		type("join Alice\n" + "kill Alice zombie\n".repeat(3) + "join Bob\nstop");
		assertTrue(new File("plugins/RankupOnKills/players/Bob.dat").isFile());
		start(null);
		// Alice must join again before rankstat can find her, and her count of 3 comes back with
		// that join.
		assertTrue(type("join Alice\nrankstat Alice").contains("Alice has a kill count of 3 "));
	}

	@Test
	void killsByHandArrowAndWolfCountInTheDebugLine() throws Exception
	{
		start("debug: true\n");
		// Alice kills by hand, by an arrow shot into Bob and through her wolf, and each kill is
		// credited to her. That makes 2 mob kills (the zombies), 1 PvP kill (Bob) and 3 in total,
		// and the debug line is the last thing printed.
		assertTrue(type("join Alice\njoin Bob\nkill Alice zombie\nkill Alice Bob arrow\nkill Alice zombie wolf")
				.endsWith("[RankUpOnKills Debug] [Perm: false, Player: Alice, MobCount: 2, PvpCount: 1, TotalCount: 3]\n"));
	}

	@Test
	void killsCountOnlyWhileTheirOptionIsOn() throws Exception
	{
		// Only mobs is off, so the debug line after the PvP kill shows the zombie kill left out.
		start("debug: true\ncount:\n  mobs: false\n");
		assertTrue(type("join Alice\njoin Bob\nkill Alice zombie\nkill Alice Bob").endsWith("MobCount: 0, PvpCount: 1, TotalCount: 1]\n"));
		type("stop");
		// Carol takes Alice's place, so no count Alice saved in the first run can enter these
		// totals.
		start("debug: true\ncount:\n  pvp: false\n");
		assertTrue(type("join Carol\njoin Bob\nkill Carol Bob\nkill Carol zombie").endsWith("MobCount: 1, PvpCount: 0, TotalCount: 1]\n"));
	}

	@Test
	void rankUpOnceTellsThePlayerAndLeavesTheOldGroup() throws Exception
	{
		start(null);
		assertEquals(RANKED, type(TEN_KILLS));
		// The eleventh kill prints nothing, so the rank-up message comes only once. group prints
		// the primary group, which is the group added last and still held.
		assertEquals("Alice is in group Soldier\n", type("kill Alice zombie\ngroup Alice"));
		Permission permission = server.getServicesManager().getRegistration(Permission.class).getProvider();
		// Permission.playerRemoveGroup returns false when the group is not held, so false means
		// the plug-in took Alice out of default.
		assertFalse(permission.playerRemoveGroup(server.getPlayer("Alice"), "default"));
	}

	@Test
	void setRankOffKeepsTheOldGroup() throws Exception
	{
		start("setRank: false\n");
		assertEquals(RANKED, type(TEN_KILLS));
		Permission permission = server.getServicesManager().getRegistration(Permission.class).getProvider();
		// true means Alice still held default: with setRank off she gets the message but her
		// groups stay as they were.
		assertTrue(permission.playerRemoveGroup(server.getPlayer("Alice"), "default"));
	}

	@Test
	void usePermsRanksUpOnlyWithTheCountPermission() throws Exception
	{
		start("usePerms: true\n");
		// Without the count node, ten kills bring no message.
		assertEquals("", type(TEN_KILLS));
		// One kill after the node is granted reaches Soldier's 10. That works only because the
		// earlier ten kills were kept; the rank-up itself waited on the node.
		assertEquals(RANKED, type("perm Alice rankuponkills.count\nkill Alice zombie"));
	}

	@Test
	void playerChecksOwnCountWithPermission() throws Exception
	{
		start(null);
		type(TEN_KILLS);
		// A player needs rankuponkills.check to see their own count, even with usePerms off.
		assertEquals("[Alice] \u00a7cYou do not have permission to check your remainder!\n", type("as Alice rankstat"));
		// Knight's 25 minus 10 kills leaves 15.
		assertEquals("[Alice] \u00a7aYou have a kill count of 10 and are 15 away from Knight\n",
				type("perm Alice rankuponkills.check\nas Alice rankstat"));
	}

	@Test
	void playerChecksAnotherWithPermission() throws Exception
	{
		start(null);
		type(TEN_KILLS + "join Bob");
		assertEquals("[Bob] \u00a7cYou do not have permission to check other players!\n", type("as Bob rankstat Alice"));
		type("perm Bob rankuponkills.check.other");
		// Lower-case alice still finds Alice, because StandInServer looks players up by their
		// lower-cased name.
		assertEquals("[Bob] \u00a7aAlice has a kill count of 10 and is 15 away from Knight\n", type("as Bob rankstat alice"));
		// Carol never joined, so the lookup fails and Bob gets the not-found reply.
		assertEquals("[Bob] \u00a7cPlayer 'Carol' not found! Are they online?\n", type("as Bob rankstat Carol"));
	}

	@Test
	void consoleNamesAPlayer() throws Exception
	{
		start(null);
		type("join Alice");
		// Console messages carry no name prefix, and 0 kills leaves the full 10 to Soldier.
		assertEquals("\u00a7aAlice has a kill count of 0 and is 10 away from Soldier\n", type("rankstat Alice"));
		assertEquals("\u00a7cPlayer 'Carol' not found! Are they online?\n", type("rankstat Carol"));
		// With no argument the console gets the usage line, in which §7 is gray.
		assertEquals("\u00a7cPlease specify a player.\u00a77/rankstat <Player>\n", type("rankstat"));
	}
}
