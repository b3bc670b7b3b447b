// Stand-in for Bukkit's sounds.
package org.bukkit;

public enum Sound {
	ENTITY_ENDERMAN_TELEPORT, ENTITY_WITCH_DRINK
}
