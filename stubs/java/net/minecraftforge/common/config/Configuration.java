// Stand-in for Forge's Configuration: a small working config file of [category] lines,
// key=value lines (split at the first '=') and '#' comment lines.
package net.minecraftforge.common.config;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;

public class Configuration {
	private final File file;
	private final Map<String, Map<String, Property>> categories = new TreeMap<>();

	public Configuration(File file) {
		this.file = file;
	}

	public void load() {
		if (!file.exists())
			return;
		try {
			Map<String, Property> category = null;
			for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
				int equals = line.indexOf('=');
				if (line.startsWith("[") && line.endsWith("]"))
					category = category(line.substring(1, line.length() - 1));
				else if (category != null && equals > 0 && !line.startsWith("#"))
					category.put(line.substring(0, equals), new Property(line.substring(equals + 1)));
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public Property get(String category, String key, int defaultValue) {
		return property(category, key, String.valueOf(defaultValue));
	}

	public Property get(String category, String key, boolean defaultValue) {
		return property(category, key, String.valueOf(defaultValue));
	}

	public String getString(String key, String category, String defaultValue, String comment) {
		Property property = property(category, key, defaultValue);
		property.comment = comment;
		return property.value;
	}

	/**
	 * This writes [category] headers with plain key=value lines. Forge writes each category as a
	 * braced block with type-prefixed keys, so the test's line checks hold only against this stub.
	 */
	public void save() {
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, Map<String, Property>> category : categories.entrySet()) {
			text.append('[').append(category.getKey()).append("]\n");
			for (Map.Entry<String, Property> entry : category.getValue().entrySet()) {
				if (entry.getValue().comment != null)
					text.append("# ").append(entry.getValue().comment).append('\n');
				text.append(entry.getKey()).append('=').append(entry.getValue().value).append('\n');
			}
			text.append('\n');
		}
		try {
			file.getAbsoluteFile().getParentFile().mkdirs();
			Files.write(file.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private Map<String, Property> category(String name) {
		return categories.computeIfAbsent(name, n -> new TreeMap<>());
	}

	private Property property(String category, String key, String defaultValue) {
		Property property = category(category).computeIfAbsent(key, k -> new Property(defaultValue));
		property.defaultValue = defaultValue;
		return property;
	}
}
