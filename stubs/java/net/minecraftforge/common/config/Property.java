// Stand-in for Forge's config Property: one value of a Configuration, kept as text.
package net.minecraftforge.common.config;

public class Property {
	String value;
	String defaultValue;
	String comment;

	Property(String value) {
		this.value = value;
	}

	public int getInt() {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return Integer.parseInt(defaultValue);
		}
	}

	public boolean getBoolean() {
		if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false"))
			return Boolean.parseBoolean(value);
		return Boolean.parseBoolean(defaultValue);
	}
}
