// Stand-in for a Minecraft world: its entities and chunks; effects and lightning are only printed.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Zombie;

public class World {

	private final String name;
	private final List<Entity> entities = new ArrayList<>();
	private final Map<String, Chunk> chunks = new HashMap<>();

	public World(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Entity spawnEntity(Location location, EntityType type) {
		// Only ZOMBIE gets its own class; any other type becomes a plain LivingEntity, where
		// Bukkit spawns that type's entity class.
		return add(type == EntityType.ZOMBIE ? new Zombie(location) : new LivingEntity(type.name(), location));
	}

	public <T extends Entity> T add(T entity) {
		entities.add(entity);
		Server.log("spawned: " + entity);
		return entity;
	}

	public List<Entity> getEntities() {
		return entities;
	}

	public List<Player> getPlayers() {
		return entities.stream().filter(Player.class::isInstance).map(Player.class::cast).toList();
	}

	public Chunk getChunkAt(int x, int z) {
		return chunks.computeIfAbsent(x + "," + z, key -> new Chunk(x, z));
	}

	public void playEffect(Location location, Effect effect, int data) {
		Server.log("effect " + effect + " at " + location);
	}

	public void strikeLightningEffect(Location location) {
		Server.log("lightning at " + location);
	}
}
