// Stand-in for the Minecraft server that hosts a Bukkit plug-in. Started in a folder as
// `java -jar <this jar> WORLD...`, it loads the worlds named and every jar in plugins/, then reads
// console lines from standard input until `stop` or the end of input:
//   join NAME WORLD | quit NAME | op NAME | perm NAME PERMISSION | move NAME WORLD X Y Z
//   give NAME ITEM AMOUNT | say NAME TEXT (a command when it begins with /, else chat) | list
// Any other line is a command typed at the console. What a player is sent prints as [NAME] message.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Keeps worlds, known and online players and plug-in commands, and turns each console line that
 * main reads into player state changes, plug-in events and command calls. Plug-ins are enabled
 * before any line runs and disabled once input ends or reads stop. Only plug-in commands exist, so
 * any other command name, whether from a player or the console, gets spigot.yml's unknown-command
 * message, whereas a real server also has built-in commands.
 */
public class StandInServer extends Server {
    private final File root;
    private final String unknownCommand;
    private final Map<String, Player> known = new HashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();

    /** Loads each world named from its folder in root, making the folder and level.dat when missing. */
    public StandInServer(File root, PrintStream out, String... worldNames) throws IOException {
        super(out);
        this.root = root;
        for (String name : worldNames) {
            File folder = new File(root, name);
            folder.mkdirs();
            new File(folder, "level.dat").createNewFile();
            worlds.put(name, new World(name));
        }
        File spigotFile = new File(root, "spigot.yml");
        YamlConfiguration spigot = YamlConfiguration.loadConfiguration(spigotFile);
        if (!spigotFile.exists()) {
            spigot.set("messages.unknown-command", "Unknown command. Type \"/help\" for help.");
            spigot.save(spigotFile);
        }
        unknownCommand = ChatColor.translateAlternateColorCodes('&', spigot.getString("messages.unknown-command"));
    }

    /** Loads a plug-in jar or class folder by its plugin.yml, registers its commands and enables it. */
    public void enable(File file) throws Exception {
        JavaPlugin plugin = JavaPlugin.load(this, file, new File(root, "plugins"));
        ConfigurationSection declared = plugin.getDescription().getCommands();
        for (String name : declared.getKeys(false)) {
            commands.put(name, new PluginCommand(name, declared.getString(name + ".usage"), plugin));
        }
        plugins.add(plugin);
        plugin.onEnable();
    }

    public void stop() {
        plugins.forEach(JavaPlugin::onDisable);
        plugins.clear();
    }

    /** Runs one console line. */
    public void run(String line) {
        String[] words = line.trim().split(" +");
        switch (words[0]) {
            case "" -> { }
            case "join" -> {
                Player player = known.computeIfAbsent(words[1], name -> new Player(this, name));
                // A joining player always lands at 0, 64, 0 in the named world, not at that
                // world's spawn point as on a real server.
                player.teleport(new Location(world(words[2]), 0, 64, 0, 0, 0));
                players.put(player.getName(), player);
                pluginManager.callEvent(new PlayerJoinEvent(player));
            }
            case "quit" -> {
                pluginManager.callEvent(new PlayerQuitEvent(online(words[1])));
                players.remove(words[1]);
            }
            case "op" -> known.computeIfAbsent(words[1], name -> new Player(this, name)).setOp(true);
            case "perm" -> known.computeIfAbsent(words[1], name -> new Player(this, name)).addPermission(words[2]);
            case "move" -> online(words[1]).teleport(new Location(world(words[2]), Double.parseDouble(words[3]),
                    Double.parseDouble(words[4]), Double.parseDouble(words[5]), 0, 0));
            case "give" -> {
                Inventory inventory = online(words[1]).getInventory();
                ItemStack[] contents = inventory.getContents();
                contents[Arrays.asList(contents).indexOf(null)] = new ItemStack(words[2], Integer.parseInt(words[3]));
                inventory.setContents(contents);
            }
            case "say" -> say(online(words[1]), line.trim().split(" +", 3)[2]);
            case "list" -> {
                for (Player player : players.values()) {
                    Location at = player.getLocation();
                    console.sendMessage(player.getName() + " in " + at.getWorld().getName() + " at " + at.getX() + " "
                            + at.getY() + " " + at.getZ() + " holds "
                            + Arrays.stream(player.getInventory().getContents()).filter(Objects::nonNull).toList()
                            + " sees " + players.values().stream()
                                    .filter(other -> other != player && player.canSee(other)).map(Player::getName).toList());
                }
            }
            default -> dispatch(console, line.trim());
        }
    }

    private void say(Player player, String text) {
        if (text.startsWith("/")) {
            PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, text);
            pluginManager.callEvent(event);
            if (!event.isCancelled()) {
                dispatch(player, text.substring(1));
            }
        } else {
            AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, new LinkedHashSet<>(players.values()));
            pluginManager.callEvent(event);
            // Every online player is a recipient and the line is always sent as <name> text, and
            // the event's cancellation is not checked, unlike a real server, which drops a
            // cancelled chat message.
            event.getRecipients().forEach(recipient -> recipient.sendMessage("<" + player.getName() + "> " + text));
        }
    }

    private void dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" +");
        PluginCommand command = getPluginCommand(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage(unknownCommand);
        } else {
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }

    private World world(String name) {
        return Objects.requireNonNull(getWorld(name), "no world " + name);
    }

    private Player online(String name) {
        return Objects.requireNonNull(getPlayer(name), name + " is not online");
    }

    public static void main(String[] args) throws Exception {
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        StandInServer server = new StandInServer(new File("."), out, args);
        File[] jars = new File("plugins").listFiles((folder, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            server.enable(jar);
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            try {
                server.run(line);
            } catch (RuntimeException e) {
                out.println(e);
            }
        }
        server.stop();
    }
}
