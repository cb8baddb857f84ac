/* Stand-in for a Minecraft server, written for this project: it plays the host's part for one plug-in. */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.AnimalTamer;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.Wolf;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Loads a plug-in, enables it and turns typed lines into players, kills and commands:
 * join NAME, quit NAME, op NAME, perm NAME NODE, group NAME, kill|hit KILLER VICTIM [arrow|wolf],
 * as NAME COMMAND [ARGS...], reload, stop; any other line is a console command.
 */
public class StandInServer implements Server {
	/** The plug-in's log lines go to the console, as on a server. */
	private static final Logger LOG = Logger.getLogger("Minecraft");

	static {
		LOG.setUseParentHandlers(false);
		LOG.addHandler(new Handler() {
			public void publish(LogRecord record) {
				System.out.println(record.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		});
	}

	private final URL[] pluginPath;
	private final Map<String, Human> players = new LinkedHashMap<>();
	private final ServicesManager servicesManager = new ServicesManager();
	private final Permission permission = new Permission();
	private final CommandSender console = new Console();
	private PluginManager pluginManager;
	private FileConfiguration description;
	private JavaPlugin plugin;

	/** Starts with the plug-in whose classes and plugin.yml the path holds, the first class of a name winning. */
	public StandInServer(URL... pluginPath) throws ReflectiveOperationException {
		this.pluginPath = pluginPath;
		Bukkit.setServer(this);
		servicesManager.register(Permission.class, permission);
		enable();
	}

	public static void main(String[] args) throws Exception {
		StandInServer server = new StandInServer(new File(args[0]).toURI().toURL());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		do {
			line = in.readLine();
			line = line == null ? "stop" : line.trim();
			try {
				server.run(line);
			} catch (IllegalArgumentException e) {
				System.out.println(e.getMessage());
			} catch (IndexOutOfBoundsException e) {
				System.out.println("A word is missing: " + line);
			} catch (Exception e) {
				System.out.println(e);
			}
		} while (!line.equals("stop"));
	}

	private void enable() throws ReflectiveOperationException {
		ClassLoader loader = new PluginClassLoader(pluginPath);
		description = FileConfiguration.loadConfiguration(loader.getResourceAsStream("plugin.yml"), null);
		pluginManager = new PluginManager();
		plugin = (JavaPlugin) loader.loadClass(description.getString("main")).getConstructor().newInstance();
		plugin.onEnable();
	}

	public void run(String line) throws ReflectiveOperationException {
		String[] words = line.split(" +");
		switch (words[0]) {
		case "join" -> {
			Human player = new Human(words[1]);
			players.put(player.name.toLowerCase(), player);
			pluginManager.callEvent(new PlayerJoinEvent(player));
		}
		case "quit" -> {
			pluginManager.callEvent(new PlayerQuitEvent(online(words[1])));
			players.remove(words[1].toLowerCase());
		}
		case "op" -> online(words[1]).op = true;
		case "perm" -> permission.playerAdd(online(words[1]), words[2]);
		case "group" -> System.out.println(online(words[1]).name + " is in group " + permission.getPrimaryGroup(online(words[1])));
		case "kill", "hit" -> blow(online(words[1]), words[2], words.length > 3 ? words[3] : "", words[0].equals("kill"));
		case "as" -> command(online(words[1]), Arrays.copyOfRange(words, 2, words.length));
		case "reload" -> {
			plugin.onDisable();
			enable();
		}
		case "stop" -> plugin.onDisable();
		default -> command(console, words);
		}
	}

	/** A killing blow takes all the victim's health: it is the last damage cause, then the victim dies, unless a handler cancelled it. */
	private void blow(Human killer, String victimName, String weapon, boolean kills) {
		Mob victim = players.containsKey(victimName.toLowerCase()) ? players.get(victimName.toLowerCase()) : new Mob(victimName);
		Entity damager = switch (weapon) {
		case "arrow" -> new Arrow(killer);
		case "wolf" -> new TamedWolf(killer);
		default -> killer;
		};
		// Every kill here takes the victim's whole health in one blow and every hit deals 1,
		// whereas on a Bukkit server damage comes from the game.
		EntityDamageByEntityEvent blow = new EntityDamageByEntityEvent(damager, victim, kills ? victim.getHealth() : 1);
		pluginManager.callEvent(blow);
		if (kills && !blow.isCancelled()) {
			victim.lastDamageCause = blow;
			pluginManager.callEvent(new EntityDeathEvent(victim));
		}
	}

	private void command(CommandSender sender, String[] words) {
		if (description.getConfigurationSection("commands." + words[0]) == null) {
			sender.sendMessage("Unknown command.");
		} else {
			plugin.onCommand(sender, new Command(words[0]), words[0], Arrays.copyOfRange(words, 1, words.length));
		}
	}

	private Human online(String name) {
		Human player = players.get(name.toLowerCase());
		if (player == null) {
			throw new IllegalArgumentException(name + " is not online.");
		}
		return player;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public ServicesManager getServicesManager() {
		return servicesManager;
	}

	public Player getPlayer(String name) {
		return players.get(name.toLowerCase());
	}

	public Player[] getOnlinePlayers() {
		return players.values().toArray(new Player[0]);
	}

	/** Finds a class or resource in the plug-in's own path before the server's. */
	private static class PluginClassLoader extends URLClassLoader {
		PluginClassLoader(URL[] path) {
			super(path, StandInServer.class.getClassLoader());
		}

		@Override
		protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
			synchronized (getClassLoadingLock(name)) {
				Class<?> found = findLoadedClass(name);
				if (found != null) {
					return found;
				}
				try {
					return findClass(name);
				} catch (ClassNotFoundException e) {
					return super.loadClass(name, resolve);
				}
			}
		}

		@Override
		public URL getResource(String name) {
			URL url = findResource(name);
			return url != null ? url : super.getResource(name);
		}
	}

	private static class Console implements CommandSender {
		public void sendMessage(String message) {
			System.out.println(message);
		}

		public String getName() {
			return "CONSOLE";
		}

		public boolean isOp() {
			return true;
		}
	}

	private static class Mob implements LivingEntity {
		final String name;
		EntityDamageEvent lastDamageCause;

		Mob(String name) {
			this.name = name;
		}

		public EntityDamageEvent getLastDamageCause() {
			return lastDamageCause;
		}

		/**
		 * Health stays 20 whatever blows land, unlike Bukkit, where it falls as the entity is
		 * hurt.
		 */
		public int getHealth() {
			return 20;
		}
	}

	private static class Human extends Mob implements Player {
		boolean op;

		Human(String name) {
			super(name);
		}

		/**
		 * Messages go to standard output behind the bracketed name, not to a game client as a
		 * Bukkit player's do.
		 */
		public void sendMessage(String message) {
			System.out.println("[" + name + "] " + message);
		}

		public String getName() {
			return name;
		}

		public boolean isOp() {
			return op;
		}
	}

	private static class Arrow implements Projectile {
		private final LivingEntity shooter;

		Arrow(LivingEntity shooter) {
			this.shooter = shooter;
		}

		public LivingEntity getShooter() {
			return shooter;
		}

		public EntityDamageEvent getLastDamageCause() {
			return null;
		}
	}

	private static class TamedWolf extends Mob implements Wolf {
		private final AnimalTamer owner;

		TamedWolf(AnimalTamer owner) {
			super("wolf");
			this.owner = owner;
		}

		public AnimalTamer getOwner() {
			return owner;
		}
	}
}
