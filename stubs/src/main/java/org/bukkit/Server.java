// Stand-in for a Minecraft server: loads the plug-ins in plugins/, keeps one world and a scheduler, and reads console lines.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.world.ChunkUnloadEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.yaml.snakeyaml.Yaml;

public class Server {

	private final File folder;
	private final PrintStream out;
	private final World world = new World("world");
	private final PluginManager pluginManager = new PluginManager();
	private final Map<String, Command> commands = new HashMap<>();
	private final Map<BukkitRunnable, long[]> tasks = new LinkedHashMap<>();
	private long tick;
	private final CommandSender console = new CommandSender() {
		public boolean hasPermission(String permission) { return true; }
		public void sendMessage(String message) { log("to CONSOLE: " + message); }
		public String getName() { return "CONSOLE"; }
	};

	public Server(File folder, PrintStream out) {
		this.folder = folder;
		this.out = out;
		Bukkit.setServer(this);
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("."), System.out);
		server.start();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null && !line.trim().equals("stop");) {
			try {
				server.console(line);
			} catch (RuntimeException e) {
				e.printStackTrace(System.out);
			}
		}
	}

	public static void log(String line) {
		Bukkit.getServer().out.println(line);
	}

	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		File[] files = new File(folder, "plugins").listFiles(f -> f.isDirectory() || f.getName().endsWith(".jar"));
		if (files == null) return;
		// Plug-ins are enabled in file-name order, and plugin.yml depend and softdepend entries
		// are not read, unlike Bukkit, which orders loading by dependencies.
		Arrays.sort(files);
		for (File file : files) {
			URLClassLoader loader = new URLClassLoader(new URL[] { file.toURI().toURL() }, getClass().getClassLoader());
			URL descriptionFile = loader.findResource("plugin.yml");
			if (descriptionFile == null) continue;
			Map<String, Object> description;
			try (InputStream in = descriptionFile.openStream()) {
				description = new Yaml().load(in);
			}
			String name = (String) description.get("name");
			JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
			plugin.init(this, new File(folder, "plugins/" + name));
			Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of());
			declared.forEach((label, spec) -> {
				Command command = new Command(plugin);
				commands.put(label.toLowerCase(), command);
				for (Object alias : (List<?>) (spec == null ? List.of() : spec.getOrDefault("aliases", List.of()))) commands.put(alias.toString().toLowerCase(), command);
			});
			log("enabling " + name);
			plugin.onEnable();
		}
	}

	public void console(String line) {
		String[] words = line.trim().split(" +");
		switch (words[0]) {
		case "join" -> world.add(new Player(words[1], new Location(world, number(words[2]), number(words[3]), number(words[4]))));
		case "as" -> dispatchCommand((Player) entity(words[1]), line.trim().split(" +", 3)[2]);
		case "tick" -> {
			for (long i = Long.parseLong(words[1]); i > 0; i--) tick();
		}
		case "attack" -> {
			EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(entity(words[1]), entity(words[2]), number(words[3]));
			pluginManager.callEvent(event);
			((LivingEntity) event.getEntity()).damage(event.getDamage(), event.getDamager());
		}
		case "damage" -> ((LivingEntity) entity(words[1])).damage(number(words[2]));
		case "unload" -> {
			Chunk chunk = world.getChunkAt(Integer.parseInt(words[1]), Integer.parseInt(words[2]));
			pluginManager.callEvent(new ChunkUnloadEvent(chunk));
			log(chunk + (chunk.isForceLoaded() ? " stays loaded" : " unloaded"));
		}
		default -> dispatchCommand(console, line);
		}
	}

	public boolean dispatchCommand(CommandSender sender, String line) {
		log(sender.getName() + " issued: " + line.trim());
		String[] words = line.trim().split(" +");
		Command command = commands.get(words[0].toLowerCase());
		if (command != null) return command.getPlugin().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
		// Besides plug-in commands, only op with a player name is handled, and any unknown label
		// still returns true, where Bukkit returns false when no command matches.
		if (words[0].equals("op")) ((Player) entity(words[1])).setOp(true);
		return true;
	}

	public void tick() {
		tick++;
		for (Map.Entry<BukkitRunnable, long[]> task : new ArrayList<>(tasks.entrySet())) {
			long[] times = task.getValue();
			if (times[0] > tick || tasks.get(task.getKey()) != times) continue;
			if (times[1] > 0) times[0] += times[1];
			else tasks.remove(task.getKey());
			task.getKey().run();
		}
	}

	public void schedule(BukkitRunnable task, long delay, long period) {
		tasks.put(task, new long[] { tick + Math.max(1, delay), period });
	}

	public void cancel(BukkitRunnable task) {
		tasks.remove(task);
	}

	public Entity entity(String reference) {
		for (Entity entity : world.getEntities()) {
			if (entity instanceof Player ? reference.equals(entity.getName()) : reference.equals("" + entity.getEntityId())) return entity;
		}
		throw new IllegalArgumentException("no such player or entity: " + reference);
	}

	private static double number(String text) {
		return Double.parseDouble(text);
	}

	public World getWorld(String name) {
		return world.getName().equals(name) ? world : null;
	}

	public List<Player> getOnlinePlayers() {
		return world.getPlayers();
	}

	public CommandSender getConsoleSender() {
		return console;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}
}
