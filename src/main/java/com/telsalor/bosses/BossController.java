/*
 * Spawns configured bosses once a day at fixed clock times. The constructor records an "HH:mm"
 * time and a spawned flag for each boss with spawn-daily enabled, then starts two timers. One
 * polls the clock every 100 ticks, and on a matching minute spawns the boss at its spawn-point,
 * adds it to Main.bosses, and schedules a forced despawn. The other, every 6000 ticks, resets the
 * flag after the hour moves past the spawn hour. The plugin config must be loaded before
 * construction.
 */
package com.telsalor.bosses;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.EntityType;
import org.bukkit.scheduler.BukkitRunnable;

public class BossController {

    /**
     * Produces zero-padded 24-hour text such as "09:05", so a configured time only matches when
     * written in exactly this form.
     */
    private SimpleDateFormat format = new SimpleDateFormat("HH:mm");
    private HashMap<String, String> spawnTimes = new HashMap<>();
    /**
     * Needed because the 100-tick poll (5 seconds) sees the same matching minute about 12 times;
     * the flag lets only the first poll spawn.
     */
    private HashMap<String, Boolean> spawnedToday = new HashMap<>();

    public BossController() {
        ConfigurationSection bosses = Main.plugin.getConfig().getConfigurationSection("bosses");
        for (String boss : bosses.getKeys(false)) {
            if (bosses.getBoolean(boss + ".spawn-daily.enabled")) {
                spawnTimes.put(boss, bosses.getString(boss + ".spawn-daily.time"));
                spawnedToday.put(boss, false);
            }
        }
        startActions();
    }

    /**
     * Only keys present in the reloaded section are visited. Each of them loses its old time and,
     * if still enabled, gets the new one with its flag reset to false.
     */
    public void configReload() {
        ConfigurationSection bosses = Main.plugin.getConfig().getConfigurationSection("bosses");
        for (String boss : bosses.getKeys(false)) {
            if (spawnTimes.containsKey(boss)) {
                spawnTimes.remove(boss);
            }
            if (bosses.getBoolean(boss + ".spawn-daily.enabled")) {
                spawnTimes.put(boss, bosses.getString(boss + ".spawn-daily.time"));
                spawnedToday.put(boss, false);
            }
        }
    }

    private void startActions() {
        spawnBosses();
        checkSpawned();
    }

    private void spawnBosses() {
        new BukkitRunnable() {
            public void run() {
                for (Map.Entry<String, String> set : spawnTimes.entrySet()) {
                    if (format.format(new Date()).equals(set.getValue())) {
                        if (!spawnedToday.get(set.getKey())) {
                            String world = Main.plugin.getConfig().getString("bosses." + set.getKey() + ".spawn-point.World");
                            double x = Main.plugin.getConfig().getDouble("bosses." + set.getKey() + ".spawn-point.X");
                            double y = Main.plugin.getConfig().getDouble("bosses." + set.getKey() + ".spawn-point.Y");
                            double z = Main.plugin.getConfig().getDouble("bosses." + set.getKey() + ".spawn-point.Z");
                            // The World, X, Y and Z keys use capitalised names under spawn-point.
                            Location loc = new Location(Bukkit.getWorld(world), x, y, z);
                            int health = Main.plugin.getConfig().getInt("bosses." + set.getKey() + ".health");
                            String name = Main.plugin.getConfig().getString("bosses." + set.getKey() + ".name");
                            name = ChatColor.translateAlternateColorCodes('&', name);
                            EntityType type = EntityType.valueOf(Main.plugin.getConfig().getString("bosses." + set.getKey() + ".type"));
                            Boss boss = new Boss(health, name, type, set.getKey());
                            boss.spawn(loc);
                            Main.bosses.add(boss);
                            spawnedToday.put(set.getKey(), true);
                            scheduleDurationKill(boss);
                        }
                    }
                }
            }
        }.runTaskTimer(Main.plugin, 0L, 100L);
    }

    private void checkSpawned() {
        new BukkitRunnable() {
            public void run() {
                for (Map.Entry<String, String> set : spawnTimes.entrySet()) {
                    if (spawnedToday.get(set.getKey())) {
                        // Once the clock has left the spawn hour, the boss may spawn again
                        String currentHour = format.format(new Date()).substring(0, 2);
                        String spawnHour = set.getValue().substring(0, 2);
                        // Example: with spawn time "14:30", the flag set at 14:30 stays true until
                        // the first check at or after 15:00, so the next spawn is the following
                        // day's 14:30. Configured times need a two-digit hour for substring(0, 2).
                        if (Integer.parseInt(currentHour) != Integer.parseInt(spawnHour)) {
                            spawnedToday.remove(set.getKey());
                            spawnedToday.put(set.getKey(), false);
                        }
                    }
                }
            }
        }.runTaskTimer(Main.plugin, 0L, 6000L);
    }

    /**
     * Minutes become ticks as minutes × 20 × 60, so 30 gives 36000. A boss already dead or removed
     * is skipped. Otherwise the entity is removed and marked dead so its tasks stop, the minions
     * are removed, and the boss leaves Main.bosses.
     */
    private void scheduleDurationKill(Boss boss) {
        int delay = Main.plugin.getConfig().getInt("bosses." + boss.getId() + ".spawn-daily.max-duration-minutes");
        new BukkitRunnable() {
            public void run() {
                if (boss.getEntity() != null && !boss.isDead()) {
                    if (!boss.getEntity().isDead()) {
                        String message = ChatColor.translateAlternateColorCodes('&',
                                Main.plugin.getConfig().getString("messages.max-duration-death")
                                        .replace("%boss_name%", boss.getName())
                                        .replace("%duration%", delay + ""));
                        Bukkit.broadcastMessage(message);
                        boss.getEntity().remove();
                        boss.setDead();
                        boss.killMinions();
                        Main.bosses.remove(boss);
                    }
                }
            }
        }.runTaskLater(Main.plugin, delay * 20 * 60L);
    }

}
