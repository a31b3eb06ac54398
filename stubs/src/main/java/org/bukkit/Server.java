// Stand-in for the Bukkit API's Server: the worlds, online players, commands and plug-in manager
// that a plug-in reaches through it. The stand-in server (standin.StandInServer) fills them.
package org.bukkit;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

public class Server {
    protected final ConsoleCommandSender console;
    protected final PluginManager pluginManager = new PluginManager();
    protected final Map<String, World> worlds = new LinkedHashMap<>();
    protected final Map<String, Player> players = new LinkedHashMap<>();
    protected final Map<String, PluginCommand> commands = new HashMap<>();

    public Server(PrintStream out) {
        console = new ConsoleCommandSender(out);
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public World getWorld(String name) {
        return worlds.get(name);
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }

    /** The online player of that name, or null. */
    public Player getPlayer(String name) {
        return players.get(name);
    }

    public Collection<Player> getOnlinePlayers() {
        return new ArrayList<>(players.values());
    }
}
