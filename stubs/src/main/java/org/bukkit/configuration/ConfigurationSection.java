/* Stand-in for the Bukkit API, written for this project: not the real one. */
package org.bukkit.configuration;

import java.util.Map;
import java.util.Set;

public class ConfigurationSection {
	protected final Map<String, Object> values;
	protected final ConfigurationSection defaults;

	/** A path missing from the values is looked up in the defaults, if any. */
	public ConfigurationSection(Map<String, Object> values, ConfigurationSection defaults) {
		this.values = values;
		this.defaults = defaults;
	}

	/** A dotted path such as count.mobs goes into nested sections. */
	private Object get(String path) {
		Object value = values;
		for (String key : path.split("\\.")) {
			value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
		}
		return value == null && defaults != null ? defaults.get(path) : value;
	}

	public boolean getBoolean(String path) {
		// A value that is not a boolean gives false; Bukkit falls back to the default's boolean.
		return Boolean.TRUE.equals(get(path));
	}

	public int getInt(String path) {
		return get(path) instanceof Number number ? number.intValue() : 0;
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	@SuppressWarnings("unchecked")
	public ConfigurationSection getConfigurationSection(String path) {
		Object value = get(path);
		return value instanceof Map ? new ConfigurationSection((Map<String, Object>) value, null) : null;
	}

	public Map<String, Object> getValues(boolean deep) {
		return values;
	}

	/** The keys in the order of the file. */
	public Set<String> getKeys(boolean deep) {
		return values.keySet();
	}
}
