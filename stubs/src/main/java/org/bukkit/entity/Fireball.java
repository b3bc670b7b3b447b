// Stand-in for a fireball: it only holds where it is aimed.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.util.Vector;

public class Fireball extends Entity {

	private float yield;
	private Vector direction;

	public Fireball(Location location) {
		super("FIREBALL", location);
	}

	public void setYield(float value) {
		yield = value;
	}

	public Vector getDirection() {
		return direction;
	}

	public void setDirection(Vector value) {
		direction = value;
		Server.log("aimed " + direction + ", yield " + yield + ": " + this);
	}
}
