/*
 * Plugin entry point that registers the two listeners, holds the shared list of live bosses, and
 * handles the admin command. The boss command dispatches on its first argument. setspawn saves the
 * sender's block position for a boss type. spawn builds a Boss from that type's config section at
 * the saved point and adds it to the list that DamageListener scans. reload rereads the config,
 * and currenttime reports the server clock.
 */
package com.telsalor.bosses;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {

	/**
	 * Live bosses, appended by the spawn subcommand and removed by DamageListener when one dies.
	 */
	public static List<Boss> bosses = new ArrayList<>();
	/**
	 * Static handle set in onEnable, which lets listeners read the config through Main.plugin.
	 */
	public static Main plugin;
	private BossController bossController;
	private SimpleDateFormat format = new SimpleDateFormat("HH:mm");
	
	@Override
	public void onEnable() {
		// saveDefaultConfig writes the bundled config.yml only if no file exists yet, so an edited
		// config is kept across restarts.
		loadConfig();
		getServer().getPluginManager().registerEvents(new DamageListener(), this);
		getServer().getPluginManager().registerEvents(new ChunkListener(), this);
		plugin = this;
		bossController = new BossController();
	}
	
	/**
	 * Returns true whenever the label is boss or bosses, even on bad input, and sends the
	 * configured usage message itself. For any other label it returns false, which lets Bukkit
	 * show the plugin.yml usage.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		if(label.equalsIgnoreCase("boss") || label.equalsIgnoreCase("bosses")) {
			if(!sender.hasPermission("infinitybosses.admin")) {
				String noPermission = ChatColor.translateAlternateColorCodes('&', getConfig().getString("messages.no-permission"));
				sender.sendMessage(noPermission);
				return true;
			}
			String prefix = ChatColor.translateAlternateColorCodes('&', getConfig().getString("messages.prefix"));
			String usage = ChatColor.translateAlternateColorCodes('&', getConfig().getString("messages.incorrect-usage"));
			if(args.length == 0) {
				sender.sendMessage(usage);
				return true;
			} else {
				// Only these four subcommands are accepted, ignoring case; anything else gets the
				// usage message.
				if(!(args[0].equalsIgnoreCase("setspawn")) && !(args[0].equalsIgnoreCase("spawn")) && !args[0].equalsIgnoreCase("reload") && !args[0].equalsIgnoreCase("currenttime")) {
					sender.sendMessage(usage);
					return true;
				} else {
					if(args[0].equalsIgnoreCase("setspawn")) {
						if(!(sender instanceof Player)) {
							String onlyPlayers = ChatColor.translateAlternateColorCodes('&', getConfig().getString("messages.only-players"));
							sender.sendMessage(prefix + onlyPlayers);
							return true;
						}
						// Expects exactly a subcommand and a boss type, for example "boss setspawn
						// dragon".
						if(args.length != 2) {
							sender.sendMessage(usage);
							return true;
						}
						// A type counts as known only if a bosses.<type> section exists in the
						// config.
						if(!getConfig().contains("bosses." + args[1])) {
							String noBossType = ChatColor.translateAlternateColorCodes('&', getConfig().getString("messages.no-boss-type")).replace("%boss_type%", args[1]);
							sender.sendMessage(prefix + noBossType);
							return true;
						} else {
							Player player = (Player)sender;
							Location loc = player.getLocation();
							getConfig().set("bosses." + args[1] + ".spawn-point.World", loc.getWorld().getName());
							// Whole block coordinates are stored, so a position of X 10.7 is saved
							// as 10. The spawn subcommand later reads it back as 10.0, the block's
							// corner.
							getConfig().set("bosses." + args[1] + ".spawn-point.X", loc.getBlockX());
							getConfig().set("bosses." + args[1] + ".spawn-point.Y", loc.getBlockY());
							getConfig().set("bosses." + args[1] + ".spawn-point.Z", loc.getBlockZ());
							saveConfig();
							String setSpawnMsg = ChatColor.translateAlternateColorCodes('&', getConfig().getString("messages.set-spawn")).replace("%boss_type%", args[1]);
							player.sendMessage(prefix + setSpawnMsg);
						}
					} else if(args[0].equalsIgnoreCase("spawn")) {
						if(args.length != 2) {
							sender.sendMessage(usage);
							return true;
						}
						if(!getConfig().contains("bosses." + args[1])) {
							String noBossType = ChatColor.translateAlternateColorCodes('&', getConfig().getString("messages.no-boss-type")).replace("%boss_type%", args[1]);
							sender.sendMessage(prefix + noBossType);
							return true;
						}
						String world = getConfig().getString("bosses." + args[1] + ".spawn-point.World");
						double x = getConfig().getDouble("bosses." + args[1] + ".spawn-point.X");
						double y = getConfig().getDouble("bosses." + args[1] + ".spawn-point.Y");
						double z = getConfig().getDouble("bosses." + args[1] + ".spawn-point.Z");
						// Bukkit.getWorld returns null if no loaded world has the saved name.
						Location loc = new Location(Bukkit.getWorld(world), x, y, z);
						int health = getConfig().getInt("bosses." + args[1] + ".health");
						String name = getConfig().getString("bosses." + args[1] + ".name");
						name = ChatColor.translateAlternateColorCodes('&', name);
						// EntityType.valueOf needs the exact enum constant name, such as ZOMBIE,
						// and throws IllegalArgumentException otherwise.
						EntityType type = EntityType.valueOf(getConfig().getString("bosses." + args[1] + ".type"));
						Boss boss = new Boss(health, name, type, args[1]);
						boss.spawn(loc);
						// Adding the boss to the shared list is what lets DamageListener scale its
						// damage and handle its death.
						bosses.add(boss);
					} else if (args[0].equalsIgnoreCase("reload")){
						reloadConfig();
						// Runs after reloadConfig, so any config reads it makes see the reloaded
						// file.
						bossController.configReload();
						String reloadConfig = ChatColor.translateAlternateColorCodes('&', getConfig().getString("messages.reload"));
						sender.sendMessage(prefix + reloadConfig);
					} else if (args[0].equalsIgnoreCase("currenttime")) {
						// The formatter uses a 24-hour clock, so a quarter past two in the
						// afternoon shows as 14:15.
						sender.sendMessage("§aThe current time is: §c" + format.format(new Date()));
					}
				}
				return true;
			}
		}
		return false;
	}
	
	public void loadConfig() {
		saveDefaultConfig();
	}
	
}
