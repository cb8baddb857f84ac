/* Stand-in for the Bukkit API, written for this project: not the real one. */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration extends ConfigurationSection {
	private final FileConfigurationOptions options = new FileConfigurationOptions();

	public FileConfiguration(Map<String, Object> values, ConfigurationSection defaults) {
		super(values, defaults);
	}

	/** Reads the YAML of the stream, and closes it; null gives an empty configuration. */
	public static FileConfiguration loadConfiguration(InputStream in, ConfigurationSection defaults) {
		Map<String, Object> values = null;
		if (in != null) {
			try (in) {
				values = new Yaml().load(in);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return new FileConfiguration(values == null ? new LinkedHashMap<>() : values, defaults);
	}

	public FileConfigurationOptions options() {
		return options;
	}

	/** Writes the values; with copyDefaults on, the defaults that they lack too. */
	public void save(File file) throws IOException {
		if (options.copyDefaults && defaults != null) {
			merge(values, defaults.getValues(false));
		}
		file.getParentFile().mkdirs();
		DumperOptions style = new DumperOptions();
		style.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try (Writer out = new FileWriter(file)) {
			new Yaml(style).dump(values, out);
		}
	}

	@SuppressWarnings("unchecked")
	private static void merge(Map<String, Object> into, Map<String, Object> from) {
		for (Map.Entry<String, Object> entry : from.entrySet()) {
			Object own = into.putIfAbsent(entry.getKey(), entry.getValue());
			if (own instanceof Map && entry.getValue() instanceof Map) {
				merge((Map<String, Object>) own, (Map<String, Object>) entry.getValue());
			}
		}
	}
}
