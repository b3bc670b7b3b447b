// Stand-in for a player on the server: an operator has every permission.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.potion.PotionEffect;

public class Player extends LivingEntity implements CommandSender {

	private boolean op;

	public Player(String name, Location location) {
		super("PLAYER", location);
		this.name = name;
	}

	public void setOp(boolean value) {
		op = value;
	}

	public boolean hasPermission(String permission) {
		// Only the op flag counts, whereas Bukkit also grants non-operators the permissions whose
		// default allows them.
		return op;
	}

	public void sendMessage(String message) {
		Server.log("to " + name + ": " + message);
	}

	public void playSound(Location location, Sound sound, float volume, float pitch) {
		Server.log("sound " + sound + " to " + name);
	}

	public void addPotionEffect(PotionEffect effect) {
		Server.log("potion " + effect + " on " + name);
	}
}
