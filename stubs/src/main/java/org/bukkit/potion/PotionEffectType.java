// Stand-in for Bukkit's potion effect types.
package org.bukkit.potion;

public enum PotionEffectType {
	SLOW, POISON, BLINDNESS;

	public static PotionEffectType getByName(String name) {
		for (PotionEffectType type : values()) {
			if (type.name().equalsIgnoreCase(name)) return type;
		}
		return null;
	}
}
