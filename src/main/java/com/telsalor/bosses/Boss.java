/*
 * Runs one boss mob. spawn creates the entity from the constructor's health, name and type,
 * announces it, and starts scheduler tasks that read settings under "bosses.<id>" in the plugin
 * config. Each timed ability uses an outer timer that queues one inner task at a random delay per
 * interval, and that task acts on the nearest player in the boss's world. The dead flag is the
 * shared stop signal: every repeating task checks it and cancels itself, and the entity-check task
 * sets it once the entity is gone. Per-player damage totals become rewards through getDamagers and
 * then giveRewards.
 */
package com.telsalor.bosses;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Fireball;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class Boss {

    /**
     * Used as both the entity's maximum and starting health at spawn and as %boss_health%; it is
     * not updated when the entity takes damage.
     */
    private int health;
    private String name;
    private EntityType type;
    /**
     * Null until spawn runs; every task is started from spawn after this is assigned.
     */
    private LivingEntity entity;
    private String id;
    /**
     * Running damage total per player name, filled by addDamage; it is unordered, and getDamagers
     * produces the ranking.
     */
    private HashMap<String, Double> damagers = new HashMap<>();
    /**
     * Never cleared once set, so a Boss instance is not reusable after death.
     */
    private boolean dead = false;
    /**
     * Filled once by spawnMinions at spawn; killMinions removes their entities but does not clear
     * the list.
     */
    private List<Minion> minions = new ArrayList<>();

    public Boss(int health, String name, EntityType type, String id) {
        this.health = health;
        this.name = name;
        this.type = type;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public int getHealth() {
        return health;
    }

    public String getName() {
        return name;
    }

    public LivingEntity getEntity() {
        return entity;
    }

    public boolean isDead() {
        return dead;
    }

    public void setDead() {
        dead = true;
    }

    public void killMinions() {
        minions.forEach(m -> m.getEntity().remove());
    }

    /**
     * The entity is created before the broadcast and before startActions, so every task sees it
     * set. The config keys messages.prefix and messages.boss-spawn must exist.
     */
    public void spawn(Location loc) {
        entity = (LivingEntity) loc.getWorld().spawnEntity(loc, type);
        // Max health is raised first because Bukkit rejects a health value above the current
        // maximum.
        entity.setMaxHealth(health);
        entity.setHealth(health);
        entity.setCustomName(name);
        entity.setCustomNameVisible(true);
        String prefix = ChatColor.translateAlternateColorCodes('&', Main.plugin.getConfig().getString("messages.prefix"));
        String bossSpawn = ChatColor.translateAlternateColorCodes('&', Main.plugin.getConfig().getString("messages.boss-spawn")).replace("%boss_name%", getName()).replace("%boss_health%", getHealth() + "");
        Bukkit.broadcastMessage(prefix + bossSpawn);
        startActions();
    }

    /**
     * For example, hits of 4.5 and then 6.0 by the same name leave a total of 10.5.
     */
    public void addDamage(String player, double damage) {
        if (damagers.containsKey(player)) {
            damagers.put(player, damagers.get(player) + damage);
        } else {
            damagers.put(player, damage);
        }
    }

    /**
     * Sorts players by total damage in descending order, keeps at most three, and collects them
     * into a LinkedHashMap so iteration follows rank. For example, {A=10, B=30, C=20, D=5} gives
     * B, C, A. Each call builds a new map.
     */
    public Map<String, Double> getDamagers() {
        return damagers.entrySet().stream()
                .sorted(Map.Entry.<String, Double>comparingByValue().reversed())
                .limit(3)
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (e1, e2) -> e1, LinkedHashMap::new));
    }

    /**
     * Every reward is a console command with %player% replaced. The damagers map is read by
     * position, so it must be rank-ordered as getDamagers returns it. The killer and everyone
     * lists always run, and the top, second and third lists need at least one, two and three
     * entries. A missing list reads as empty.
     */
    public void giveRewards(String killer, Map<String, Double> damagers) {
        List<String> killerCommands = Main.plugin.getConfig().getStringList("bosses." + id + ".rewards.killer");
        List<String> topDamageCommands = Main.plugin.getConfig().getStringList("bosses." + id + ".rewards.top-damage");
        List<String> secondDamageCommands = Main.plugin.getConfig().getStringList("bosses." + id + ".rewards.second-damage");
        List<String> thirdDamageCommands = Main.plugin.getConfig().getStringList("bosses." + id + ".rewards.third-damage");
        List<String> everyoneCommands = Main.plugin.getConfig().getStringList("bosses." + id + ".rewards.everyone");

        killerCommands.forEach(cmd -> Bukkit.dispatchCommand(Bukkit.getConsoleSender(), cmd.replace("%player%", killer)));
        if (!damagers.isEmpty()) {
            String topDamager = (String) damagers.keySet().toArray()[0];
            topDamageCommands.forEach(cmd -> Bukkit.dispatchCommand(Bukkit.getConsoleSender(), cmd.replace("%player%", topDamager)));
        }
        if (damagers.size() >= 2) {
            String secondDamager = (String) damagers.keySet().toArray()[1];
            secondDamageCommands.forEach(cmd -> Bukkit.dispatchCommand(Bukkit.getConsoleSender(), cmd.replace("%player%", secondDamager)));
        }
        if (damagers.size() >= 3) {
            String thirdDamager = (String) damagers.keySet().toArray()[2];
            thirdDamageCommands.forEach(cmd -> Bukkit.dispatchCommand(Bukkit.getConsoleSender(), cmd.replace("%player%", thirdDamager)));
        }
        // Commands form the outer loop and players the inner one, so two commands with three
        // players online dispatch six commands, grouped command by command.
        everyoneCommands.forEach(cmd -> {
            for (Player p : Bukkit.getOnlinePlayers()) {
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), cmd.replace("%player%", p.getName()));
            }
        });
    }

    /**
     * An ability whose enabled flag is missing reads as false. Minions are spawned once here
     * rather than on a timer, and the particle and entity-check tasks always start.
     */
    private void startActions() {
        if (Main.plugin.getConfig().getBoolean("bosses." + id + ".abilities.fireball.enabled")) {
            scheduleFireball();
        }
        if (Main.plugin.getConfig().getBoolean("bosses." + id + ".abilities.teleport.enabled")) {
            scheduleTeleport();
        }
        if (Main.plugin.getConfig().getBoolean("bosses." + id + ".abilities.lightning.enabled")) {
            scheduleLightning();
        }
        if (Main.plugin.getConfig().getBoolean("bosses." + id + ".abilities.potion-effect.enabled")) {
            schedulePotionEffect();
        }
        if (Main.plugin.getConfig().getBoolean("bosses." + id + ".abilities.minions.enabled")) {
            spawnMinions();
        }
        scheduleParticles();
        scheduleCheckEntity();
    }

    /**
     * All four timed abilities use this pattern. The outer timer runs at tick 0 and then every
     * max-interval seconds (times 20 ticks), and each run queues one action after a random delay
     * in [0, period). With max-interval 10 the period is 200 ticks, so consecutive actions land
     * between 1 and 399 ticks apart. max-interval must be positive because nextLong needs a
     * positive bound.
     */
    private void schedulePotionEffect() {
        long maxInterval = Main.plugin.getConfig().getLong("bosses." + id + ".abilities.potion-effect.max-interval");
        new BukkitRunnable() {
            @Override
            public void run() {
                if (isDead()) {
                    cancel();
                    return;
                }
                long delay = ThreadLocalRandom.current().nextLong(maxInterval * 20L);
                new BukkitRunnable() {
                    @Override
                    public void run() {
                        if (isDead()) {
                            cancel();
                            return;
                        }
                        // The inner task rechecks the flag because the boss can die during the
                        // random delay.
                        Player closest = getClosestPlayer(getEntity().getLocation());
                        // Nothing happens when the world has no players (closest is null), or when
                        // the entity is already dead but the check task, which runs once a second,
                        // has not yet set the flag.
                        if (closest != null && !getEntity().isDead() && closest.getWorld() == getEntity().getWorld()) {
                            // If max-height is set, a player is targeted only when strictly below
                            // it, so with 80 a player at Y 80.0 is spared. Without the key there
                            // is no height limit.
                            if (Main.plugin.getConfig().contains("bosses." + id + ".abilities.potion-effect.max-height")) {
                                Double y = Main.plugin.getConfig().getDouble("bosses." + id + ".abilities.potion-effect.max-height");
                                if (closest.getLocation().getY() < y) {
                                    playPotionEffect(closest);
                                }
                            } else {
                                playPotionEffect(closest);
                            }
                        }
                    }
                }.runTaskLater(Main.plugin, delay);
            }
        }.runTaskTimer(Main.plugin, 0, maxInterval * 20L);
    }

    /**
     * Same timing as the potion ability, driven by fireball.max-interval; the shot is aimed at the
     * player's location.
     */
    private void scheduleFireball() {
        long maxInterval = Main.plugin.getConfig().getLong("bosses." + id + ".abilities.fireball.max-interval");
        new BukkitRunnable() {
            @Override
            public void run() {
                if (isDead()) {
                    cancel();
                    return;
                }
                long delay = ThreadLocalRandom.current().nextLong(maxInterval * 20L);
                new BukkitRunnable() {
                    @Override
                    public void run() {
                        if (isDead()) {
                            cancel();
                            return;
                        }
                        Player closest = getClosestPlayer(getEntity().getLocation());
                        if (closest != null && !getEntity().isDead() && closest.getWorld() == getEntity().getWorld()) {
                            if (Main.plugin.getConfig().contains("bosses." + id + ".abilities.fireball.max-height")) {
                                Double y = Main.plugin.getConfig().getDouble("bosses." + id + ".abilities.fireball.max-height");
                                if (closest.getLocation().getY() < y) {
                                    shootFireball(getEntity(), closest.getLocation());
                                }
                            } else {
                                shootFireball(getEntity(), closest.getLocation());
                            }
                        }
                    }
                }.runTaskLater(Main.plugin, delay);
            }
        }.runTaskTimer(Main.plugin, 0, maxInterval * 20L);
    }

    /**
     * Same timing; the boss moves onto the nearest player's exact location, then the teleport
     * sound plays.
     */
    private void scheduleTeleport() {
        long maxInterval = Main.plugin.getConfig().getLong("bosses." + id + ".abilities.teleport.max-interval");
        new BukkitRunnable() {
            @Override
            public void run() {
                if (isDead()) {
                    cancel();
                    return;
                }
                long delay = ThreadLocalRandom.current().nextLong(maxInterval * 20L);
                new BukkitRunnable() {
                    @Override
                    public void run() {
                        if (isDead()) {
                            cancel();
                            return;
                        }
                        Player closest = getClosestPlayer(getEntity().getLocation());
                        if (closest != null && !getEntity().isDead() && closest.getWorld() == getEntity().getWorld()) {
                            if (Main.plugin.getConfig().contains("bosses." + id + ".abilities.teleport.max-height")) {
                                Double y = Main.plugin.getConfig().getDouble("bosses." + id + ".abilities.teleport.max-height");
                                if (closest.getLocation().getY() < y) {
                                    getEntity().teleport(closest.getLocation());
                                    playTeleportSound();
                                }
                            } else {
                                getEntity().teleport(closest.getLocation());
                                playTeleportSound();
                            }
                        }
                    }
                }.runTaskLater(Main.plugin, delay);
            }
        }.runTaskTimer(Main.plugin, 0, maxInterval * 20L);
    }

    /**
     * Same timing, driven by lightning.max-interval.
     */
    private void scheduleLightning() {
        long maxInterval = Main.plugin.getConfig().getLong("bosses." + id + ".abilities.lightning.max-interval");
        new BukkitRunnable() {
            @Override
            public void run() {
                if (isDead()) {
                    cancel();
                    return;
                }
                long delay = ThreadLocalRandom.current().nextLong(maxInterval * 20L);
                new BukkitRunnable() {
                    @Override
                    public void run() {
                        if (isDead()) {
                            cancel();
                            return;
                        }
                        Player closest = getClosestPlayer(getEntity().getLocation());
                        if (closest != null && !getEntity().isDead() && closest.getWorld() == getEntity().getWorld()) {
                            if (Main.plugin.getConfig().contains("bosses." + id + ".abilities.lightning.max-height")) {
                                Double y = Main.plugin.getConfig().getDouble("bosses." + id + ".abilities.lightning.max-height");
                                if (closest.getLocation().getY() < y) {
                                    strikeLightning(closest);
                                }
                            } else {
                                strikeLightning(closest);
                            }
                        }
                    }
                }.runTaskLater(Main.plugin, delay);
            }
        }.runTaskTimer(Main.plugin, 0, maxInterval * 20L);
    }

    /**
     * The count is uniform from 0 to max-amount inclusive, so 3 gives 0 to 3 minions, each spawned
     * at the boss's location. A negative max-amount makes nextInt throw.
     */
    private void spawnMinions() {
        int max = Main.plugin.getConfig().getInt("bosses." + id + ".abilities.minions.max-amount");
        int amount = ThreadLocalRandom.current().nextInt(max + 1);
        String name = ChatColor.translateAlternateColorCodes('&', Main.plugin.getConfig().getString("bosses." + id + ".abilities.minions.name"));
        int health = Main.plugin.getConfig().getInt("bosses." + id + ".abilities.minions.health");
        for (int i = 0; i < amount; i++) {
            Minion minion = new Minion(health, name, getEntity());
            minion.spawn(getEntity().getLocation());
            minions.add(minion);
        }
    }

    /**
     * Runs every 10 ticks and looks up the particle-effect name with Effect.valueOf on each run,
     * so the name must exactly match an Effect constant.
     */
    private void scheduleParticles() {
        new BukkitRunnable() {
            @Override
            public void run() {
                if (isDead()) {
                    cancel();
                    return;
                }
                Effect effect = Effect.valueOf(Main.plugin.getConfig().getString("bosses." + id + ".particle-effect"));
                getEntity().getWorld().playEffect(getEntity().getLocation(), effect, 0);
            }
        }.runTaskTimer(Main.plugin, 0L, 10L);
    }

    /**
     * Once a second, this task turns entity death or removal into the dead flag, which stops every
     * other task on its next run. It then removes the minions and cancels itself.
     */
    private void scheduleCheckEntity() {
        new BukkitRunnable() {
            @Override
            public void run() {
                if (getEntity() == null || getEntity().isDead() || isDead()) {
                    setDead();
                    killMinions();
                    cancel();
                }
            }
        }.runTaskTimer(Main.plugin, 0L, 20L);
    }

    /**
     * Only players in loc's world are considered; squared distance keeps the ordering without
     * square roots. Returns null for an empty world.
     */
    private Player getClosestPlayer(Location loc) {
        return loc.getWorld().getPlayers().stream()
                .min((o1, o2) -> Double.compare(o1.getLocation().distanceSquared(loc), o2.getLocation().distanceSquared(loc)))
                .orElse(null);
    }

    /**
     * The sound plays at each listener's own location, so every player in the boss's world hears
     * it at full volume; pitch is 2.0.
     */
    private void playTeleportSound() {
        Sound sound = Sound.valueOf(Main.plugin.getConfig().getString("bosses." + id + ".abilities.teleport.sound"));
        getEntity().getWorld().getPlayers().forEach(p -> p.playSound(p.getLocation(), sound, 1.0f, 2.0f));
    }

    private void playPotionSound() {
        Sound sound = Sound.valueOf(Main.plugin.getConfig().getString("bosses." + id + ".abilities.potion-effect.sound"));
        getEntity().getWorld().getPlayers().forEach(p -> p.playSound(p.getLocation(), sound, 1.0f, 2.0f));
    }

    /**
     * The fireball launches from getEntity() but is aimed from the entity argument, which is the
     * boss at both call sites. The direction is the unit vector from boss to target: a boss at
     * (0,64,0) and a target at (3,64,4) give (0.6, 0, 0.8).
     */
    private void shootFireball(LivingEntity entity, Location target) {
        Fireball fireball = getEntity().launchProjectile(Fireball.class);
        float yield = (float) Main.plugin.getConfig().getDouble("bosses." + id + ".abilities.fireball.yield");
        fireball.setYield(yield);
        Location bossLoc = entity.getLocation();
        Vector bossVector = new Vector(bossLoc.getX(), bossLoc.getY(), bossLoc.getZ());
        Vector playerVector = new Vector(target.getX(), target.getY(), target.getZ());
        Vector targetVector = playerVector.subtract(bossVector).normalize();
        fireball.setDirection(targetVector);
    }

    /**
     * strikeLightningEffect is visual only, with no damage or fire, so lightning.damage is applied
     * separately before the prefixed message is sent.
     */
    private void strikeLightning(Player closest) {
        closest.getWorld().strikeLightningEffect(closest.getLocation());
        double damage = Main.plugin.getConfig().getDouble("bosses." + id + ".abilities.lightning.damage");
        closest.damage(damage);
        String prefix = ChatColor.translateAlternateColorCodes('&', Main.plugin.getConfig().getString("messages.prefix"));
        String strikeMsg = ChatColor.translateAlternateColorCodes('&', Main.plugin.getConfig().getString("messages.lightning-strike")).replace("%boss_name%", getName());
        closest.sendMessage(prefix + strikeMsg);
    }

    /**
     * Picks a random name from potion-effects, which must be non-empty since nextInt needs a
     * positive bound. duration is in seconds and converted to ticks, so 5 becomes 100.
     */
    private void playPotionEffect(Player closest) {
        List<String> types = Main.plugin.getConfig().getStringList("bosses." + id + ".abilities.potion-effect.potion-effects");
        int random = ThreadLocalRandom.current().nextInt(types.size());
        if (random > types.size() - 1) random -= 1;
        String typeToUse = types.get(random);
        PotionEffectType type = PotionEffectType.getByName(typeToUse);
        int duration = Main.plugin.getConfig().getInt("bosses." + id + ".abilities.potion-effect.duration");
        int amplifier = Main.plugin.getConfig().getInt("bosses." + id + ".abilities.potion-effect.amplifier");
        closest.addPotionEffect(new PotionEffect(type, duration * 20, amplifier));
        Effect effect = Effect.valueOf(Main.plugin.getConfig().getString("bosses." + id + ".abilities.potion-effect.particle-effect"));
        closest.getWorld().playEffect(closest.getLocation(), effect, 0);
        playPotionSound();
    }
}
