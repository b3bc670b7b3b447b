/*
 * Runs the built plug-in inside the stub Server, starting a fresh one in a temporary folder for
 * each test, and drives it with console lines such as join, as, attack, damage, tick and unload.
 * The checks read the printed text and the static Main.bosses list. Each test must call start
 * before run, spawn or printed. color turns the expected '&' codes into the '§' form the server
 * prints.
 */
package com.telsalor.bosses;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Fireball;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Zombie;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InfinityBossesTest {

	/**
	 * Expected in front of most plug-in messages, but not every one: the currenttime answer and
	 * the daily-leave broadcast come without it.
	 */
	private static final String PREFIX = "&8[&cBosses&8] ";

	@TempDir
	Path folder;
	/**
	 * Collects everything the server prints for the whole test; output.reset() is the only way to
	 * drop earlier lines.
	 */
	private final ByteArrayOutputStream output = new ByteArrayOutputStream();
	private Server server;
	private Path configFile;

	/** Starts the server with target/classes as its plug-in; replacements (regex, replacement, ...) make its config.yml beforehand. */
	private void start(String... replacements) throws Exception {
		// Main.bosses is static, so it would otherwise still hold bosses from the previous test in
		// the same JVM.
		Main.bosses.clear();
		Path plugins = Files.createDirectories(folder.resolve("plugins"));
		// The link makes the compiled target/classes act as the plug-in, so the project must be
		// built and the file system must allow symbolic links.
		Files.createSymbolicLink(plugins.resolve("InfinityBosses.classes"), Path.of("target/classes").toAbsolutePath());
		// This path is set even without replacements; enableSavesTheDefaultConfig expects the
		// plug-in to write its default config here.
		configFile = plugins.resolve("InfinityBosses/config.yml");
		if (replacements.length > 0) {
			String config = Files.readString(Path.of("target/classes/config.yml"));
			// Replacements are regex and replacement pairs applied in order with replaceAll; an
			// odd count throws at replacements[i + 1].
			for (int i = 0; i < replacements.length; i += 2) config = config.replaceAll(replacements[i], replacements[i + 1]);
			Files.createDirectories(configFile.getParent());
			Files.writeString(configFile, config);
		}
		server = new Server(folder.toFile(), new PrintStream(output, true, StandardCharsets.UTF_8));
		server.start();
	}

	private void run(String... lines) {
		for (String line : lines) server.console(line);
	}

	private List<String> printed() {
		return output.toString(StandardCharsets.UTF_8).lines().toList();
	}

	private void assertPrinted(String line) {
		assertTrue(printed().contains(line), "not printed: " + line);
	}

	private static String color(String text) {
		return ChatColor.translateAlternateColorCodes('&', text);
	}

	/**
	 * It only has minute precision, so callers compare against a time taken before and another
	 * taken after the action.
	 */
	private static String now() {
		return new SimpleDateFormat("HH:mm").format(new Date());
	}

	private Boss spawn(String type) {
		run("boss spawn " + type);
		// This relies on the new boss being added last; if the spawn fails, it returns an older
		// boss or throws on an empty list.
		return Main.bosses.get(Main.bosses.size() - 1);
	}

	private LivingEntity player(String name) {
		return (LivingEntity) server.entity(name);
	}

	@Test
	void enableSavesTheDefaultConfig() throws Exception {
		start();
		assertEquals(Files.readString(Path.of("target/classes/config.yml")), Files.readString(configFile));
	}

	@Test
	void setSpawnSavesThePlayersBlockPosition() throws Exception {
		start();
		run("join Steve 10.7 70.2 -3.5", "op Steve", "as Steve boss setspawn zombie-lord");
		ConfigurationSection saved = ConfigurationSection.loadConfiguration(configFile.toFile());
		// The floor of each coordinate gives the block: 10.7 becomes 10, 70.2 becomes 70 and -3.5
		// becomes -4, not -3.
		assertEquals(Map.of("World", "world", "X", 10, "Y", 70, "Z", -4), saved.get("bosses.zombie-lord.spawn-point"));
		assertPrinted("to Steve: " + color(PREFIX + "&aSpawn point of zombie-lord set."));
	}

	@Test
	void spawnPutsTheConfiguredBossAtItsSpawnPoint() throws Exception {
		start();
		LivingEntity entity = spawn("zombie-lord").getEntity();
		assertTrue(entity instanceof Zombie);
		assertEquals(color("&2&lZombie Lord"), entity.getName());
		assertEquals(300, entity.getHealth());
		assertEquals("world(100.0, 64.0, 100.0)", entity.getLocation().toString());
		assertPrinted("broadcast: " + color(PREFIX + "&e&2&lZombie Lord &ehas spawned with &c300 &ehealth!"));
	}

	@Test
	void reloadReadsTheChangedConfig() throws Exception {
		start();
		Files.writeString(configFile, Files.readString(configFile).replace("Zombie Lord", "Undead Lord"));
		run("bosses reload");
		assertPrinted("to CONSOLE: " + color(PREFIX + "&aConfig reloaded."));
		assertEquals(color("&2&lUndead Lord"), spawn("zombie-lord").getName());
	}

	@Test
	void currentTimeAnswersWithTheClock() throws Exception {
		start();
		String before = now();
		run("boss currenttime");
		String answer = printed().get(printed().size() - 1);
		assertTrue(List.of(before, now()).stream().anyMatch(time -> answer.equals("to CONSOLE: §aThe current time is: §c" + time)), answer);
	}

	@Test
	void commandChecksAnswerWithTheirMessages() throws Exception {
		start();
		String usage = "to CONSOLE: " + color("&cUsage: /boss <spawn|setspawn|reload|currenttime> [boss type]");
		run("join Alex 0 64 0", "as Alex boss spawn zombie-lord", "boss", "boss fly", "boss spawn dragon", "boss setspawn zombie-lord");
		assertPrinted("to Alex: " + color("&cYou do not have permission to do that."));
		// The usage line is printed once for the bare "boss" and once for "boss fly".
		assertEquals(2, printed().stream().filter(usage::equals).count());
		assertPrinted("to CONSOLE: " + color(PREFIX + "&cThere is no boss type dragon."));
		assertPrinted("to CONSOLE: " + color(PREFIX + "&cOnly players can do that."));
		assertTrue(Main.bosses.isEmpty());
	}

	@Test
	void dailySpawnComesOnceAndLeavesAfterItsMaxDuration() throws Exception {
		// After second 50 it waits 11 seconds into the next minute, so the configured HH:mm still
		// matches when the first tick runs.
		if (LocalTime.now().getSecond() > 50) Thread.sleep(11_000);
		// The boss's daily time becomes the current minute and its stay becomes 1 minute.
		start("time: '20:00'", "time: '" + now() + "'", "max-duration-minutes: 30", "max-duration-minutes: 1");
		run("tick 1");
		assertEquals(1, Main.bosses.size());
		Boss boss = Main.bosses.get(0);
		// At 20 ticks a second, 200 ticks is 10 seconds and 1201 ticks in all is just over 60,
		// which is past the one-minute limit.
		run("tick 200");
		assertEquals(List.of(boss), Main.bosses);
		run("tick 1000");
		assertTrue(boss.getEntity().isDead());
		assertTrue(Main.bosses.isEmpty());
		assertPrinted("broadcast: " + color("&e&6&lSkeleton King &eleft after 1 minutes."));
	}

	@Test
	void meleeDamageIsScaledAndTallied() throws Exception {
		start();
		run("join Steve 1 64 0");
		Boss boss = spawn("skeleton-king");
		int id = boss.getEntity().getEntityId();
		run("attack Steve " + id + " 10", "attack " + id + " Steve 4");
		// Steve's hit of 10 counts as 5, so the boss falls from 500 to 495. Steve ends on 14 of
		// 20, so the boss's hit of 4 was dealt as 6.
		assertEquals(495, boss.getEntity().getHealth());
		assertEquals(Map.of("Steve", 5.0), boss.getDamagers());
		assertEquals(14, player("Steve").getHealth());
	}

	@Test
	void killingHitRewardsTheKillerAndTopDamagers() throws Exception {
		start();
		run("join Alex 1 64 0", "join Bob 2 64 0", "join Steve 3 64 0", "join Dan 4 64 0");
		Boss boss = spawn("skeleton-king");
		int id = boss.getEntity().getEntityId();
		// Halved, the hits give Alex 300, Bob 100 and Steve 50 + 80 = 130, and Dan 10. Steve's
		// last hit brings the total to 540, past 500, so Steve is the killer.
		run("attack Alex " + id + " 600", "attack Bob " + id + " 200", "attack Steve " + id + " 100", "attack Dan " + id + " 20", "attack Steve " + id + " 160");
		// The killer gets 5 diamonds, and the top three get 3, 2 and 1 in damage order; a gold
		// ingot goes to every damager, Dan included, in the order of their first hit.
		List<String> expected = new ArrayList<>(List.of("broadcast: " + color(PREFIX + "&e&6&lSkeleton King &ewas slain by &aSteve&e!"),
				"broadcast: " + color("&7--- Top damagers ---"), "broadcast: " + color("&aAlex&7: &c300.00"), "broadcast: " + color("&aSteve&7: &c130.00"),
				"broadcast: " + color("&aBob&7: &c100.00"), "broadcast: " + color("&7--------------------"), "CONSOLE issued: give Steve diamond 5",
				"CONSOLE issued: give Alex diamond 3", "CONSOLE issued: give Steve diamond 2", "CONSOLE issued: give Bob diamond 1"));
		for (String name : List.of("Alex", "Bob", "Steve", "Dan")) expected.add("CONSOLE issued: give " + name + " gold_ingot 1");
		// If the kill broadcast is missing, indexOf gives -1 and subList throws instead of failing
		// on a message.
		int first = printed().indexOf(expected.get(0));
		assertEquals(expected, printed().subList(first, first + expected.size()));
		assertTrue(boss.isDead());
		assertTrue(Main.bosses.isEmpty());
	}

	@Test
	void bossKilledWithoutDamagersDiesMysteriouslyWithItsMinions() throws Exception {
		start();
		Boss boss = null;
		List<Entity> minions = List.of();
		// Only skeleton-king is spawned here, so any Zombie in the world is a minion; up to 40
		// spawns try for a nonzero minion count.
		for (int i = 0; i < 40 && minions.isEmpty(); i++) { // the boss brings a random number of minions, none included
			boss = spawn("skeleton-king");
			minions = Bukkit.getWorld("world").getEntities().stream().filter(Zombie.class::isInstance).toList();
		}
		// The damage has no source entity, so there is no player killer and the boss "died
		// mysteriously".
		run("damage " + boss.getEntity().getEntityId() + " 1000");
		assertPrinted("broadcast: " + color(PREFIX + "&e&6&lSkeleton King &edied mysteriously."));
		assertTrue(!minions.isEmpty() && minions.stream().allMatch(Entity::isDead));
	}

	@Test
	void abilitiesStrikeTheNearestPlayerBelowMaxHeightUntilTheBossDies() throws Exception {
		// The interval of 1 lets the abilities fire within the 40 ticks.
		start("max-interval: \\d+", "max-interval: 1");
		run("join Steve 3 80 4"); // above the teleport's max-height of 70, below the others'
		Boss boss = spawn("skeleton-king");
		run("tick 40");
		Fireball fireball = (Fireball) Bukkit.getWorld("world").getEntities().stream().filter(Fireball.class::isInstance).findFirst().get();
		// Steve at (3, 80, 4) minus the boss at (0, 64, 0) is (3, 16, 4), and the fireball is
		// aimed along that, normalised.
		assertEquals(new Vector(3, 16, 4).normalize().toString(), fireball.getDirection().toString());
		// At y 80 Steve is above the teleport's limit of 70, so the boss has not moved.
		assertEquals("world(0.0, 64.0, 0.0)", boss.getEntity().getLocation().toString());
		assertTrue(player("Steve").getHealth() < 20);
		assertPrinted("to Steve: " + color(PREFIX + "&e&6&lSkeleton King &estruck you with lightning!"));
		assertTrue(printed().stream().anyMatch(line -> line.matches("potion (SLOW|POISON|BLINDNESS) for 100 ticks, amplifier 1 on Steve")));
		run("join Alex 1 64 1", "tick 40");
		// Alex at y 64 is nearer and below 70, so the boss teleports onto him.
		assertEquals(player("Alex").getLocation(), boss.getEntity().getLocation());
		run("damage " + boss.getEntity().getEntityId() + " 1000");
		// The reset keeps only what happens after the boss's death, so any ability output after
		// this point fails the test.
		output.reset();
		run("tick 100");
		assertTrue(printed().stream().noneMatch(line -> line.matches("(spawned: #\\d+ FIREBALL|teleported|lightning|potion).*")), printed()::toString);
	}

	@Test
	void chunkOfALivingBossStaysLoaded() throws Exception {
		start();
		spawn("zombie-lord");
		// zombie-lord stands at block 100, 64, 100; 100 >> 4 is 6, so chunk 6,6 holds a living
		// boss and chunk 0,0 holds none.
		run("unload 6 6", "unload 0 0");
		assertPrinted("chunk 6,6 stays loaded");
		assertPrinted("chunk 0,0 unloaded");
	}
}
