/*
 * Holds the settings for a minion and, after spawn, the baby zombie that represents it; getEntity
 * returns null until spawn has run.
 */
package com.telsalor.bosses;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Zombie;

public class Minion {

	private int health;
	private String name;
	private Entity owner;
	private Zombie entity;
	
	public Minion(int health, String name, Entity owner) {
		this.health = health;
		this.name = name;
		this.owner = owner;
	}
	
	public int getHealth() {
		return health;
	}
	
	public String getName() {
		return name;
	}
	
	public Entity getOwner() {
		return owner;
	}
	
	public Entity getEntity() {
		return entity;
	}
	
	public void spawn(Location loc) {
		entity = (Zombie) loc.getWorld().spawnEntity(loc, EntityType.ZOMBIE);
		// The maximum is set before the health, because current health cannot exceed the maximum.
		entity.setMaxHealth(health);
		entity.setHealth(health);
		entity.setCustomName(name);
		entity.setCustomNameVisible(true);
		entity.setBaby(true);
	}
	
}
