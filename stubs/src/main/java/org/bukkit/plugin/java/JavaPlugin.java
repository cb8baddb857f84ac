/* Stand-in for the Bukkit API, written for this project: not the real one. */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
	/** plugins/NAME/ under the working folder, NAME as the plug-in's plugin.yml gives it. */
	private final File dataFolder = new File("plugins", resource("plugin.yml").getString("name"));
	private FileConfiguration config;

	private FileConfiguration resource(String name) {
		return FileConfiguration.loadConfiguration(getClass().getClassLoader().getResourceAsStream(name), null);
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}

	public Server getServer() {
		return Bukkit.getServer();
	}

	/** plugins/NAME/config.yml over the defaults of the plug-in's own config.yml. */
	public FileConfiguration getConfig() {
		if (config == null) {
			reloadConfig();
		}
		return config;
	}

	public void reloadConfig() {
		File file = new File(dataFolder, "config.yml");
		try {
			config = FileConfiguration.loadConfiguration(file.exists() ? new FileInputStream(file) : null, resource("config.yml"));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void saveConfig() {
		try {
			getConfig().save(new File(dataFolder, "config.yml"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
