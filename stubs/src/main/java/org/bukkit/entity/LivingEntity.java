// Stand-in for a living Minecraft entity: health, damage, death and its killer.
package org.bukkit.entity;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.event.entity.EntityDeathEvent;

public class LivingEntity extends Entity {

	private double health = 20;
	private Player killer;

	public LivingEntity(String type, Location location) {
		super(type, location);
	}

	/**
	 * Ignores the value, unlike Bukkit, which sets the maximum health.
	 */
	public void setMaxHealth(double maxHealth) {
	}

	public void setHealth(double value) {
		health = value;
		Server.log("health set: " + this);
	}

	public double getHealth() {
		return health;
	}

	public void damage(double amount) {
		damage(amount, null);
	}

	public void damage(double amount, Entity source) {
		health = Math.max(0, health - amount);
		Server.log("damaged " + amount + ": " + this);
		if (health > 0 || dead) return;
		killer = source instanceof Player player ? player : null;
		dead = true;
		Server.log("died: " + this + ", killer: " + (killer == null ? "none" : killer.getName()));
		Bukkit.getServer().getPluginManager().callEvent(new EntityDeathEvent(this));
		getWorld().getEntities().remove(this);
	}

	public Player getKiller() {
		return killer;
	}

	public <T extends Entity> T launchProjectile(Class<? extends T> projectile) {
		// Always creates a Fireball, whatever class is asked for.
		return projectile.cast(getWorld().add(new Fireball(getLocation())));
	}

	@Override
	public String toString() {
		return super.toString() + " health " + health;
	}
}
