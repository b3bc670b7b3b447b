/*
 * Scales melee damage to and from tracked bosses and announces boss deaths. Both handlers scan the
 * shared Main.bosses list and match entities by reference. On damage, a per-boss percentage from
 * the config rescales the hit, and for player hits the scaled amount is credited to the attacker.
 * On death, the boss's minions are killed, the killer and a per-player damage list are broadcast,
 * rewards are handed out, and the boss is marked dead and removed from the list.
 */
package com.telsalor.bosses;

import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;

public class DamageListener implements Listener {

	/**
	 * A player hitting a boss uses that boss's by-player percentage. A non-player damager that is
	 * itself a boss uses its against-player percentage on whatever it strikes. Hits where neither
	 * side is a tracked boss keep their damage unchanged.
	 */
	@EventHandler
	public void onEntityDamage(EntityDamageByEntityEvent event) {
		// With no live bosses there is nothing to match, so the config lookups are skipped.
		if(Main.bosses.isEmpty()) return;
		
		if(event.getDamager() instanceof Player) {
			Player player = (Player)event.getDamager();
			for(int i = 0; i < Main.bosses.size(); i++) {
				if(event.getEntity() == Main.bosses.get(i).getEntity()) {
					String damagePercent = Main.plugin.getConfig().getString("bosses." + Main.bosses.get(i).getId() + ".melee-damage.by-player");
					// The last character of the configured value is cut off before parsing, so
					// "50%" becomes "50" and parses to 50.0.
					String damageExtract = damagePercent.substring(0, damagePercent.length() - 1);
					Double damage = Double.parseDouble(damageExtract);
					// Treats the value as a percentage of the incoming hit: with 50.0, a 10-point
					// hit becomes 10 / 100 * 50 = 5.
					event.setDamage(((event.getDamage() / 100.0) * damage));
					// Credits the already scaled amount, so the damage list and rewards use
					// post-scaling totals.
					Main.bosses.get(i).addDamage(player.getName(), event.getDamage());
				}
			}
		} else {
			for(int i = 0; i < Main.bosses.size(); i++) {
				if(event.getDamager() == Main.bosses.get(i).getEntity()) {
					String damagePercent = Main.plugin.getConfig().getString("bosses." + Main.bosses.get(i).getId() + ".melee-damage.against-player");
					String damageExtract = damagePercent.substring(0, damagePercent.length() - 1);
					Double damage = Double.parseDouble(damageExtract);
					// Same scaling as for player hits, but nothing is recorded, because the
					// damager is the boss.
					event.setDamage(((event.getDamage() / 100.0) * damage));
				}
			}
		}
	}
	
	@SuppressWarnings("deprecation")
	@EventHandler
	public void onEntityDeath(EntityDeathEvent event) {
		if(Main.bosses.isEmpty()) return;
		
		String prefix = ChatColor.translateAlternateColorCodes('&', Main.plugin.getConfig().getString("messages.prefix"));
		for(int i = 0; i < Main.bosses.size(); i++) {
			if(event.getEntity() == Main.bosses.get(i).getEntity()) {
				Main.bosses.get(i).killMinions();
				String name = Main.bosses.get(i).getName();
				Map<String, Double> damagers = Main.bosses.get(i).getDamagers();
				String damagersHeader = ChatColor.translateAlternateColorCodes('&', Main.plugin.getConfig().getString("messages.damagers-header"));
				String damagersFooter = ChatColor.translateAlternateColorCodes('&', Main.plugin.getConfig().getString("messages.damagers-footer"));
				// If the server records no player killer, the kill is attributed from the damage
				// map instead. An empty map gives the mysterious-death message. Otherwise the
				// first key the map yields when iterated is named as killer and gets the rewards.
				if(!(event.getEntity().getKiller() instanceof Player)) {
					if(damagers.isEmpty()) {
						String mysteriousDeath = ChatColor.translateAlternateColorCodes('&', Main.plugin.getConfig().getString("messages.boss-death-mysterious")).replace("%boss_name%", name);
						Bukkit.broadcastMessage(prefix + mysteriousDeath);
					} else {
						String killer = damagers.entrySet().iterator().next().getKey();
						String playerDeath = ChatColor.translateAlternateColorCodes('&', Main.plugin.getConfig().getString("messages.boss-death-player")).replace("%boss_name%", name).replace("%player%", killer);
						Bukkit.broadcastMessage(prefix + playerDeath);
						Bukkit.broadcastMessage(damagersHeader);
						damagers.forEach((key, value) -> {
							// Each line shows the damager's total with two decimals, for example
							// 7.5 prints as 7.50.
							String damage = String.format("%.2f", value);
							String damagersList = ChatColor.translateAlternateColorCodes('&', Main.plugin.getConfig().getString("messages.damagers-list")).replace("%player%", key).replace("%damage%", damage);
							Bukkit.broadcastMessage(damagersList);
						});
						Bukkit.broadcastMessage(damagersFooter);
						Main.bosses.get(i).giveRewards(killer, damagers);
					}
				} else {
					Player player = event.getEntity().getKiller();
					String playerDeath = ChatColor.translateAlternateColorCodes('&', Main.plugin.getConfig().getString("messages.boss-death-player")).replace("%boss_name%", name).replace("%player%", player.getName());
					Bukkit.broadcastMessage(prefix + playerDeath);
					Bukkit.broadcastMessage(damagersHeader);
					damagers.forEach((key, value) -> {
						String damage = String.format("%.2f", value);
						String damagersList = ChatColor.translateAlternateColorCodes('&', Main.plugin.getConfig().getString("messages.damagers-list")).replace("%player%", key).replace("%damage%", damage);
						Bukkit.broadcastMessage(damagersList);
					});
					Bukkit.broadcastMessage(damagersFooter);
					Main.bosses.get(i).giveRewards(player.getName(), damagers);
				}
				// Marks the boss dead and removes it, so later damage and death events no longer
				// match it.
				Main.bosses.get(i).setDead();
				Main.bosses.remove(i);
			}
		}
	}
	
}
