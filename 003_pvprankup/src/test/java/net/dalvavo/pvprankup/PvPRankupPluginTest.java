package net.dalvavo.pvprankup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.plugin.Plugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.StandInServer;

/** Runs the plug-in in the stand-in server, in target/run/, and reads what the console and players are told. */
class PvPRankupPluginTest
{
	private static final String RANKED = "[Alice] \u00a7aYou ranked up to \u00a76Soldier\u00a7a!";

	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private final PrintStream console = System.out;
	private StandInServer server;

	@BeforeEach
	void clean() throws Exception
	{
		if (Files.exists(Path.of("plugins")))
		{
			try (Stream<Path> files = Files.walk(Path.of("plugins")))
			{
				files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
			}
		}
		System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
	}

	@AfterEach
	void restore()
	{
		System.setOut(console);
	}

	/** Starts the plug-in over the given lines of config.yml, if any. */
	private String start(String config) throws Exception
	{
		if (config != null)
		{
			Files.createDirectories(Path.of("plugins/RankupOnKills"));
			Files.writeString(Path.of("plugins/RankupOnKills/config.yml"), config);
		}
		out.reset();
		server = new StandInServer(PvPRankupPlugin.class.getProtectionDomain().getCodeSource().getLocation());
		return out.toString(StandardCharsets.UTF_8);
	}

	private String type(String lines) throws Exception
	{
		out.reset();
		for (String line : lines.split("\n"))
		{
			server.run(line);
		}
		return out.toString(StandardCharsets.UTF_8);
	}

	@Test
	void enableWritesDefaultsAndDisableLogs() throws Exception
	{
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
		assertTrue(new File("plugins/RankupOnKills/players/Alice.dat").isFile());
	}

	@Test
	void mobKillsRankUpAndTellThePlayer() throws Exception
	{
		start(null);
		assertFalse(type("join Alice\n" + "kill Alice zombie\n".repeat(9)).contains("ranked up"));
		assertEquals(RANKED + "\nAlice is in group Soldier\n", type("kill Alice zombie\ngroup Alice"));
	}

	@Test
	void rejoinAfterRestartKeepsTheCounts() throws Exception
	{
		start(null);
		type("join Alice\n" + "kill Alice zombie\n".repeat(10) + "quit Alice\nstop");
		start(null);
		assertTrue(type("join Alice\nkill Alice zombie").contains(RANKED));
	}

	@Test
	void killsCountOnlyWhileTheirOptionIsOn() throws Exception
	{
		start("count:\n  mobs: false\n");
		assertFalse(type("join Alice\njoin Bob\n" + "kill Alice zombie\n".repeat(10)).contains("ranked up"));
		assertTrue(type("kill Alice Bob\n".repeat(10)).contains(RANKED));
		type("stop");
		start("count:\n  pvp: false\n");
		assertFalse(type("join Carol\njoin Bob\n" + "kill Carol Bob\n".repeat(10)).contains("ranked up"));
	}

	@Test
	void arrowsCountForTheShooterAndWolvesForTheOwner() throws Exception
	{
		start(null);
		assertTrue(type("join Alice\n" + "kill Alice zombie arrow\n".repeat(5) + "kill Alice zombie wolf\n".repeat(5)).contains(RANKED));
	}

	@Test
	void cancelledBlowsCountNothing() throws Exception
	{
		start(null);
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
		assertFalse(type("join Alice\n" + "kill Alice zombie\n".repeat(10)).contains("ranked up"));
	}
}
