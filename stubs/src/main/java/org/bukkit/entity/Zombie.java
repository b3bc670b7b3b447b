// Stand-in for a zombie.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.Server;

public class Zombie extends LivingEntity {

	public Zombie(Location location) {
		super("ZOMBIE", location);
	}

	/**
	 * Only logs; Bukkit makes the zombie a baby.
	 */
	public void setBaby(boolean baby) {
		Server.log("baby " + baby + ": " + this);
	}
}
