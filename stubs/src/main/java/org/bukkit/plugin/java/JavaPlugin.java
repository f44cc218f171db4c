// Stand-in for the Bukkit API, not the real one.
package org.bukkit.plugin.java;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

public abstract class JavaPlugin {
	private Server server;

	public void init(Server server) {
		this.server=server;
	}

	public Server getServer() {
		return server;
	}

	public void onEnable() {
	}

	public boolean onCommand(CommandSender sender,Command cmd,String label,String[] args) {
		return false;
	}
}
