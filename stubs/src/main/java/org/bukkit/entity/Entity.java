// Stand-in for a Minecraft entity: a numbered thing in a world.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;

public class Entity {

	private static int count;
	private final int id = ++count;
	private final String type;
	private Location location;
	protected String name;
	protected boolean dead;

	public Entity(String type, Location location) {
		this.type = type;
		this.location = location;
	}

	public int getEntityId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Location getLocation() {
		return location;
	}

	public World getWorld() {
		return location.getWorld();
	}

	public void teleport(Location to) {
		location = to;
		Server.log("teleported: " + this);
	}

	public boolean isDead() {
		return dead;
	}

	public void remove() {
		dead = true;
		getWorld().getEntities().remove(this);
		Server.log("removed: " + this);
	}

	public void setCustomName(String customName) {
		name = customName;
		Server.log("named: " + this);
	}

	/**
	 * Ignored, since nothing stores the flag, whereas Bukkit shows or hides the entity's name tag.
	 */
	public void setCustomNameVisible(boolean visible) {
	}

	@Override
	public String toString() {
		return "#" + id + " " + type + (name == null ? "" : " '" + name + "'") + " " + location;
	}
}
