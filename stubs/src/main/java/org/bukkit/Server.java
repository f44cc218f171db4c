// Stand-in for the Bukkit server and plugin manager, not Minecraft: it prints broadcasts and
// console commands instead of running a world.
package org.bukkit;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
	private final PrintStream out;
	private final Map<String,Player> players=new HashMap<>();
	private final List<Listener> listeners=new ArrayList<>();
	private final Map<?,?> commands;
	private final JavaPlugin plugin;

	/** Loads and enables the plug-in that plugin.yml names. */
	public Server(PrintStream out) throws Exception {
		this.out=out;
		Map<?,?> yml=new Yaml().load(Server.class.getClassLoader().getResourceAsStream("plugin.yml"));
		commands=(Map<?,?>) yml.get("commands");
		plugin=(JavaPlugin) Class.forName((String) yml.get("main")).getConstructor().newInstance();
		plugin.init(this);
		plugin.onEnable();
	}

	/** "join NAME" brings a player online; "NAME /COMMAND ARGS..." sends a command as that player. */
	public synchronized void line(String line) throws Exception {
		String[] words=line.trim().split(" +");
		if (words[0].equals("join")) {
			Player player=new Player(words[1],out);
			players.put(words[1],player);
			for (Listener listener:listeners) {
				for (Method method:listener.getClass().getMethods()) {
					if (method.isAnnotationPresent(EventHandler.class)) {
						method.invoke(listener,new PlayerJoinEvent(player));
					}
				}
			}
			return;
		}
		Player player=players.get(words[0]);
		String name=words[1].substring(1);
		if (player==null) {
			out.println(words[0]+" is not online");
		} else if (commands.containsKey(name)) {
			plugin.onCommand(player,new Command(name),name,Arrays.copyOfRange(words,2,words.length));
		} else {
			out.println("Unknown command");
		}
	}

	/**
	 * Returns the server itself, where Bukkit returns a separate plugin manager.
	 */
	public Server getPluginManager() {
		return this;
	}

	public void registerEvents(Listener listener,JavaPlugin plugin) {
		listeners.add(listener);
	}

	public Server getScheduler() {
		return this;
	}

	/**
	 * Unlike Bukkit, which runs the task on the main server thread and returns a task id, this
	 * starts a new thread on each call, counts 50 ms per tick and locks on the server.
	 */
	public void scheduleSyncRepeatingTask(JavaPlugin plugin,Runnable task,long delay,long period) {
		Executors.newSingleThreadScheduledExecutor().scheduleAtFixedRate(() -> {
			synchronized (this) {
				task.run();
			}
		},delay*50,period*50,TimeUnit.MILLISECONDS);
	}

	public void broadcastMessage(String message) {
		out.println("broadcast "+message);
	}

	public Player getPlayer(String name) {
		return players.get(name);
	}

	public CommandSender getConsoleSender() {
		return () -> "CONSOLE";
	}

	/**
	 * Only prints the command; unlike Bukkit it runs nothing and returns no result.
	 */
	public void dispatchCommand(CommandSender sender,String command) {
		out.println("command "+command);
	}

	public static void main(String[] args) throws Exception {
		Server server=new Server(System.out);
		BufferedReader in=new BufferedReader(new InputStreamReader(System.in));
		for (String line=in.readLine(); line!=null; line=in.readLine()) {
			server.line(line);
		}
		// Else the scheduler's thread keeps running.
		System.exit(0);
	}
}
