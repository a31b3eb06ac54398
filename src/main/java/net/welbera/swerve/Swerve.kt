package net.welbera.swerve

import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.net.URL
import org.bukkit.ChatColor
import org.bukkit.Location
import org.bukkit.command.Command
import org.bukkit.command.CommandSender
import org.bukkit.command.ConsoleCommandSender
import org.bukkit.configuration.file.YamlConfiguration
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.player.AsyncPlayerChatEvent
import org.bukkit.event.player.PlayerChangedWorldEvent
import org.bukkit.event.player.PlayerCommandPreprocessEvent
import org.bukkit.event.player.PlayerJoinEvent
import org.bukkit.event.player.PlayerQuitEvent
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.ItemStack
import org.bukkit.plugin.PluginManager
import org.bukkit.plugin.java.JavaPlugin

class Swerve : JavaPlugin(), Listener {

    private val console: ConsoleCommandSender = server.consoleSender!!
    private val pm: PluginManager = server.pluginManager!!
    private val separator = File.separator
    /**
     * dataFolder is plugins/<name>, so two levels up is the server root, which holds the world
     * folders and spigot.yml.
     */
    private val serverDirectory = File(dataFolder.toString() + separator + ".." + separator + "..")
    private val dataConfigFile = File(dataFolder.toString() + separator + "data.yml")
    private lateinit var dataConfig: YamlConfiguration
    /**
     * Compared with "version" in config.yml on enable. Raising it makes every older config.yml get
     * replaced by the bundled default.
     */
    private val configVersion = 13
    private val msg = mutableMapOf<String, String>()
    private lateinit var prefix: String

    override fun onEnable() {
        val consolePrefix = "${ChatColor.DARK_AQUA}${ChatColor.BOLD}SW ${ChatColor.AQUA}»${ChatColor.GRAY}"

        console.sendMessage("$consolePrefix Enabling Swerve version ${description.version}...")

        // Register the plugin listeners.
        pm.registerEvents(this, this)

        // Initialize configuration files.
        console.sendMessage("$consolePrefix Loading configuration files...")
        // Copies the bundled config.yml only when none exists yet.
        saveDefaultConfig()

        // Config migration.
        if (config.getInt("version") < 13) {
            // This must run before the config.yml rewrite below, since both checks read the old
            // "version" value and that block resets it. It removes the worlds folder and
            // messages.yml and drops the "version" key from data.yml.
            console.sendMessage("$consolePrefix Migrating to Swerve 1.0.1...")
            File("$dataFolder${separator}worlds").deleteRecursively()
            File("$dataFolder${separator}messages.yml").delete()
            val tempDataConfig = loadYaml(dataConfigFile)
            tempDataConfig.set("version", null)
            tempDataConfig.save(dataConfigFile)
        }

        // Deleting the file first makes saveDefaultConfig write the bundled copy again, which
        // discards every admin edit. reloadConfig is needed because the in-memory config still
        // holds the old values. While configVersion is 13, this runs together with the migration
        // above.
        if (config.getInt("version") < configVersion) {
            console.sendMessage("$consolePrefix Updating config.yml...")
            File("$dataFolder${separator}config.yml").delete()
            saveDefaultConfig()
            reloadConfig()
        }

        if (!dataConfigFile.exists()) {
            console.sendMessage("$consolePrefix Creating data.yml...")
            dataConfigFile.createNewFile()
            dataConfig = loadYaml(dataConfigFile)
        }
        // Always assigned here, so the lateinit dataConfig is set before any command or event can
        // use it.
        dataConfig = loadYaml(dataConfigFile)

        // Generate the message variables.
        console.sendMessage("$consolePrefix Reading messages from config.yml...")
        // config.yml must contain a "messages" section, or getKeys on the null section throws and
        // enabling fails.
        val messages = config.getConfigurationSection("messages").getKeys(false)
        prefix = ChatColor.translateAlternateColorCodes('&', config.getString("messages.prefix"))
        for (key in messages) {
            // Every message already carries the prefix. The "prefix" key is itself in the section,
            // so msg["prefix"] holds the prefix twice: "&bSW " gives "§bSW §bSW ".
            val unformattedString = prefix + config.getString("messages.$key")
            msg[key] = ChatColor.translateAlternateColorCodes('&', unformattedString)
        }

        // Update the configuration for all the worlds on the server.
        console.sendMessage("$consolePrefix Plugin ready, preparing world configuration files...")
        console.sendMessage("$consolePrefix Creating new world and updating old world configuration sections...")
        // A folder counts as a world only if it has level.dat and Bukkit has it loaded. Worlds
        // that already have a section are left alone, so admin edits survive a restart.
        for (file in serverDirectory.listFiles().filter({file -> file.isDirectory})) {
            if (File("${file.path}${separator}level.dat").exists()
                    // Is Bukkit loading the world?
                    && server.getWorld(file.name) != null
                    // There's no configuration section for this world.
                    && config.getConfigurationSection("worlds.${file.name}") == null) {
                // Create the world's configuration section and populate it with the default values.
                console.sendMessage("$consolePrefix Creating config.yml/worlds.${file.name}...")
                // Mode 1 with placeholder names blocks nothing real until an admin edits the list.
                config.set("worlds.${file.name}.perworld.commands.mode", 1)
                config.set("worlds.${file.name}.perworld.commands.commands", listOf("command1", "command2"))
                // Writes the whole config.yml once for each new world.
                saveConfig()
            }
        }

        // Print the startup message.
        console.sendMessage("$consolePrefix Swerve version ${description.version} has been enabled.")

        if (config.getBoolean("options.update-checking")) {
            console.sendMessage("$consolePrefix Checking for updates...")
            try {
                if (updateAvailable()) {
                    console.sendMessage("$consolePrefix A Swerve update is available. (${description.version} -> ${latestVersion()})")
                } else {
                    console.sendMessage("$consolePrefix You're using the latest version of Swerve.")
                }
            } catch (e: IOException) {
                console.sendMessage("$consolePrefix Could not check for updates: $e")
            }
        }
    }

    override fun onDisable() {
        val consolePrefix = "${ChatColor.DARK_AQUA}${ChatColor.BOLD}SW ${ChatColor.AQUA}»${ChatColor.GRAY}"

        console.sendMessage("$consolePrefix Swerve version ${description.version} has been disabled.")
    }

    // Override the command execution method.
    override fun onCommand(sender: CommandSender, cmd: Command, label: String, args: Array<String>): Boolean {
        // Defined needed variables.
        val command = cmd.label
        // The sender is cast to Player only on paths where isPlayer holds or where argument counts
        // force a player, and world is null for console senders.
        val isPlayer = sender is Player
        val world = if (isPlayer) (sender as Player).world else null
        // onCommand is only called for commands declared in plugin.yml, so the lookup by label
        // finds one. cmd.label is the registered name, not the alias typed.
        val pluginCommand = server.getPluginCommand(command)
        val usage = pluginCommand.usage
        val permission = "swerve.cmd.$command"
        val otherPermission = "$permission.others"

        // Does the sender not have permission to use the command?
        if (!sender.hasPermission("swerve.cmd.$command")) {
            // Send the player the no-permission message.
            sender.sendMessage(msg["no-permission"])
            // Send the player the permission.
            sender.sendMessage("$prefix$permission")
            // Return true.
            return true
        }

        // Extra arguments print the usage, but the version line is still sent afterwards.
        if (command == "swerve") {
            // Has the player specified invalid arguments?
            if (args.isNotEmpty()) {
                // Send the player the invalid-arguments message.
                sender.sendMessage(msg["invalid-arguments"])
                // Send the player the command usage.
                sender.sendMessage("$prefix$usage")
            }
            // Send the player the Swerve version text.
            sender.sendMessage("${prefix}Swerve version ${description.version} by ExampleAuthor.")
            // Return true;
            return true
        }

        if (command == "spawn") {
            // Has the player specified invalid arguments or is the sender not a player and did not specify a player?
            if (0 > args.size || 1 < args.size || (!isPlayer && args.size != 1)) {
                // Send the player the invalid-arguments message.
                sender.sendMessage(msg["invalid-arguments"])
                // Send the player the command usage.
                sender.sendMessage("$prefix$usage")
                // Return true.
                return true
            }

            // Has the player specified someone else but doesn't have permission to teleport someone?
            if (args.size == 1 && !sender.hasPermission("swerve.cmd.spawn.others")) {
                // Send the player the no-permission-others message.
                sender.sendMessage(msg["no-permission-others"])
                // Send the player the permission.
                sender.sendMessage("$prefix$otherPermission")
                // Return true.
                return true
            }

            // Each branch of the when below assigns these once. The nullable pair is needed
            // because the when has no else, but other argument counts have already returned.
            val x: Double
            val y: Double
            val z: Double
            val yaw: Float
            val pitch: Float
            var destination: Location? = null
            var destinationPlayer: Player? = null
            when (args.size) {
                0 -> {
                    destinationPlayer = sender as Player
                    // Is the teleport module disabled?
                    if (!config.getBoolean("perworld.teleports")) {
                        // Send the player the teleports-not-enabled message.
                        sender.sendMessage(msg["teleports-not-enabled"])
                        // Return true.
                        return true
                    }
                    // Define the spawn point path in the data.yml file.
                    val dataPath = "data.worlds.${world!!.name}.teleports.spawn"
                    // Has the spawn not been defined for this world?
                    if (!dataConfig.contains(dataPath)) {
                        // Send the player the spawn-not-defined message.
                        sender.sendMessage(msg["spawn-not-defined"])
                        // Return true.
                        return true
                    }
                    // Set the spawn values to the appropriate YAML values.
                    x = dataConfig.getDouble("$dataPath.x")
                    // getDouble gives 0.0 for a missing key. Only the parent spawn path is checked
                    // for existence.
                    y = dataConfig.getDouble("$dataPath.y")
                    z = dataConfig.getDouble("$dataPath.z")
                    yaw = dataConfig.getDouble("$dataPath.yaw").toFloat()
                    pitch = dataConfig.getDouble("$dataPath.pitch").toFloat()
                    // Define the destination with the spawn values.
                    destination = Location(world, x, y, z, yaw, pitch)
                }
                // Uses the spawn of the target's current world, not the sender's world.
                1 -> {
                    // Try to get the specified player and set it to destinationPlayer.
                    destinationPlayer = server.getPlayer(args[0])
                    // Does the player not exist or isn't online?
                    if (destinationPlayer == null) {
                        // Send the player the player-not-online message.
                        sender.sendMessage(msg["player-not-online"])
                        // Return true.
                        return true
                    }
                    // Is the teleport module disabled?
                    if (!config.getBoolean("perworld.teleports")) {
                        // Send the player the teleports-not-enabled message.
                        sender.sendMessage(msg["teleports-not-enabled"])
                        // Return true.
                        return true
                    }
                    // Define the spawn point path in the data.yml file.
                    val dataPath = "data.worlds.${destinationPlayer.world.name}.teleports.spawn"
                    // Has the spawn not been defined for this world?
                    if (!dataConfig.contains(dataPath)) {
                        // Send the player the spawn-not-defined message.
                        sender.sendMessage(msg["spawn-not-defined"])
                        // Return true.
                        return true
                    }
                    // Set the spawn values to the appropriate YAML values.
                    x = dataConfig.getDouble("$dataPath.x")
                    y = dataConfig.getDouble("$dataPath.y")
                    z = dataConfig.getDouble("$dataPath.z")
                    yaw = dataConfig.getDouble("$dataPath.yaw").toFloat()
                    pitch = dataConfig.getDouble("$dataPath.pitch").toFloat()
                    // Define the destination with the spawn values.
                    destination = Location(destinationPlayer.world, x, y, z, yaw, pitch)
                }
            }
            // Teleport the player to the destination.
            destinationPlayer!!.teleport(destination!!)
            // Return true.
            return true
        }

        if (command == "setspawn") {
            // Is the sender a player?
            if (!isPlayer) {
                // Send the player the must-be-player message.
                sender.sendMessage(msg["must-be-player"])
                // Return true.
                return true
            }
            // Has the player specified invalid arguments?
            if (args.isNotEmpty()) {
                // Send the player the invalid-arguments message.
                sender.sendMessage(msg["invalid-arguments"])
                // Send the player the command usage.
                sender.sendMessage("$prefix$usage")
                // Return true.
                return true
            }
            // Set the location to the player's location.
            val location = (sender as Player).location
            // Set the spawn values to the location's values.
            val dataPath = "data.worlds.${sender.world.name}.teleports.spawn"
            // setspawn writes these five keys together, and that is what spawn reads back. Yaw and
            // pitch are floats stored as numbers and read back through getDouble.
            dataConfig.set("$dataPath.x", location.x)
            dataConfig.set("$dataPath.y", location.y)
            dataConfig.set("$dataPath.z", location.z)
            dataConfig.set("$dataPath.yaw", location.yaw)
            dataConfig.set("$dataPath.pitch", location.pitch)
            // Save the data configuration file.
            dataConfig.save(dataConfigFile)
            // Send the player the spawn-set message.
            sender.sendMessage(msg["spawn-set"])
            // Return true.
            return true
        }

        if (command == "warp") {
            // Has the player specified invalid arguments or is the sender not a player and did not specify a player?
            if (1 > args.size || 2 < args.size || (!isPlayer && args.size != 2)) {
                // Send the player the invalid-arguments message.
                sender.sendMessage(msg["invalid-arguments"])
                // Send the player the command usage.
                sender.sendMessage("$prefix$usage")
                // Return true.
                return true
            }

            // Has the player specified someone else but doesn't have permission to teleport someone?
            if (args.size == 2 && !sender.hasPermission("swerve.cmd.warp.others")) {
                // Send the player the no-permission-others message.
                sender.sendMessage(msg["no-permission-others"])
                // Send the player the permission.
                sender.sendMessage("$prefix$otherPermission")
                // Return true.
                return true
            }

            val x: Double
            val y: Double
            val z: Double
            val yaw: Float
            val pitch: Float
            var destination: Location? = null
            var destinationPlayer: Player? = null
            when (args.size) {
                // The warp name becomes part of a YAML path, and '.' is the path separator, so a
                // name like "a.b" is stored as nested sections.
                1 -> {
                    destinationPlayer = sender as Player
                    // Is the teleport module disabled?
                    if (!config.getBoolean("perworld.teleports")) {
                        // Send the player the teleports-not-enabled message.
                        sender.sendMessage(msg["teleports-not-enabled"])
                        // Return true.
                        return true
                    }
                    // Define the warp point path in the data.yml file.
                    val dataPath = "data.worlds.${world!!.name}.teleports.warps.${args[0]}"
                    // Has the warp not been defined for this world?
                    if (!dataConfig.contains(dataPath)) {
                        // Send the player the warp-not-defined message.
                        sender.sendMessage(msg["warp-not-defined"])
                        // Return true.
                        return true
                    }
                    // Define the warp permission.
                    val warpPermission = "swerve.warps.${args[0]}"
                    // Is the warp-permissions option enabled and the sender doesn't have it?
                    if (config.getBoolean("options.warp-permissions") && !sender.hasPermission(warpPermission)) {
                        // Send the player the no-permission message.
                        sender.sendMessage(msg["no-permission"])
                        // Send the player the permission.
                        sender.sendMessage("$prefix$warpPermission")
                        // Return true.
                        return true
                    }
                    // Set the warp values to the appropriate YAML values.
                    x = dataConfig.getDouble("$dataPath.x")
                    y = dataConfig.getDouble("$dataPath.y")
                    z = dataConfig.getDouble("$dataPath.z")
                    yaw = dataConfig.getDouble("$dataPath.yaw").toFloat()
                    pitch = dataConfig.getDouble("$dataPath.pitch").toFloat()
                    // Define the destination with the warp values.
                    destination = Location(world, x, y, z, yaw, pitch)
                }
                // The warp is looked up in the target's current world, so the same name can lead
                // to different places in different worlds.
                2 -> {
                    // Try to get the specified player and set it to destinationPlayer.
                    destinationPlayer = server.getPlayer(args[1])
                    // Does the player not exist or isn't online?
                    if (destinationPlayer == null) {
                        // Send the player the player-not-online message.
                        sender.sendMessage(msg["player-not-online"])
                        // Return true.
                        return true
                    }
                    // Is the teleport module disabled?
                    if (!config.getBoolean("perworld.teleports")) {
                        // Send the player the teleports-not-enabled message.
                        sender.sendMessage(msg["teleports-not-enabled"])
                        // Return true.
                        return true
                    }
                    // Define the warp point path in the data.yml file.
                    val dataPath = "data.worlds.${destinationPlayer.world.name}.teleports.warps.${args[0]}"
                    // Has the warp not been defined for this world?
                    if (!dataConfig.contains(dataPath)) {
                        // Send the player the warp-not-defined message.
                        sender.sendMessage(msg["warp-not-defined"])
                        // Return true.
                        return true
                    }
                    // Define the warp permission.
                    val warpPermission = "swerve.warps.${args[0]}"
                    // Is the warp-permissions option enabled and the sender doesn't have it?
                    if (config.getBoolean("options.warp-permissions") && !sender.hasPermission(warpPermission)) {
                        // Send the player the no-permission message.
                        sender.sendMessage(msg["no-permission"])
                        // Send the player the permission.
                        sender.sendMessage("$prefix$warpPermission")
                        // Return true.
                        return true
                    }
                    // Set the warp values to the appropriate YAML values.
                    x = dataConfig.getDouble("$dataPath.x")
                    y = dataConfig.getDouble("$dataPath.y")
                    z = dataConfig.getDouble("$dataPath.z")
                    yaw = dataConfig.getDouble("$dataPath.yaw").toFloat()
                    pitch = dataConfig.getDouble("$dataPath.pitch").toFloat()
                    // Define the destination with the warp values.
                    destination = Location(destinationPlayer.world, x, y, z, yaw, pitch)
                }
            }
            // Teleport the player to the destination.
            destinationPlayer!!.teleport(destination!!)
            // Return true.
            return true
        }

        if (command == "setwarp") {
            // Is the sender a player?
            if (!isPlayer) {
                // Send the player the must-be-player message.
                sender.sendMessage(msg["must-be-player"])
                // Return true.
                return true
            }
            // Has the player specified invalid arguments?
            if (args.size != 1) {
                // Send the player the invalid-arguments message.
                sender.sendMessage(msg["invalid-arguments"])
                // Send the player the command usage.
                sender.sendMessage("$prefix$usage")
                // Return true.
                return true
            }
            // Set the location to the player's location.
            val location = (sender as Player).location
            // Set the warp values to the location's values.
            val dataPath = "data.worlds.${sender.world.name}.teleports.warps.${args[0]}"
            // An existing warp with the same name in this world is overwritten without warning.
            dataConfig.set("$dataPath.x", location.x)
            dataConfig.set("$dataPath.y", location.y)
            dataConfig.set("$dataPath.z", location.z)
            dataConfig.set("$dataPath.yaw", location.yaw)
            dataConfig.set("$dataPath.pitch", location.pitch)
            // Save the data configuration file.
            dataConfig.save(dataConfigFile)
            // Send the player the warp-set message.
            sender.sendMessage(msg["warp-set"])
            // Return true.
            return true
        }

        if (command == "delwarp") {
            // Is the sender a player?
            if (!isPlayer) {
                // Send the player the must-be-player message.
                sender.sendMessage(msg["must-be-player"])
                // Return true.
                return true
            }
            // Has the player specified invalid arguments?
            if (args.size != 1) {
                // Send the player the invalid-arguments message.
                sender.sendMessage(msg["invalid-arguments"])
                // Send the player the command usage.
                sender.sendMessage("$prefix$usage")
                // Return true.
                return true
            }
            // Warps are keyed by world, so a name is only unique within the sender's world.
            val dataPath = "data.worlds.${(sender as Player).world.name}.teleports.warps.${args[0]}"
            // Does the warp not exist for the player's world?
            if (!dataConfig.contains(dataPath)) {
                // Send the player the warp-not-defined message.
                sender.sendMessage(msg["warp-not-defined"])
                // Return true.
                return true
            }
            // Delete the warp and save the data configuration file.
            dataConfig.set(dataPath, null)
            dataConfig.save(dataConfigFile)
            // Send the player the warp-deleted message.
            sender.sendMessage(msg["warp-deleted"])
            // Return true.
            return true
        }

        if (command == "warps") {
            // Is the sender a player?
            if (!isPlayer) {
                // Send the player the must-be-player message.
                sender.sendMessage(msg["must-be-player"])
                // Return true.
                return true
            }
            // Has the player specified invalid arguments?
            if (args.isNotEmpty()) {
                // Send the player the invalid-arguments message.
                sender.sendMessage(msg["invalid-arguments"])
                // Send the player the command usage.
                sender.sendMessage("$prefix$usage")
                // Return true.
                return true
            }
            val dataPath = "data.worlds.${(sender as Player).world.name}.teleports.warps"
            val warpSection = dataConfig.getConfigurationSection(dataPath)
            // Does the warps section not exist?
            if (warpSection == null) {
                // Send the player the no-warps message.
                sender.sendMessage(msg["no-warps"])
                // Return true.
                return true
            }
            // When warp-permissions is on, warps the sender lacks swerve.warps.<name> for are left
            // out. If none remain, the no-warps message is sent, as for a missing section.
            val warps = warpSection.getKeys(false)
            var warpString = ""
            var warpCount = 0
            for (key in warps) {
                // Is the warp-permissions option enabled and the sender doesn't have it?
                if (config.getBoolean("options.warp-permissions") && !sender.hasPermission("swerve.warps.$key")) {
                    // Continue the loop.
                    continue
                }
                // Every entry gets a leading ", ", and the first one is stripped when sending:
                // keys a and b give ", a, b", which becomes "a, b".
                warpString += ", $key"
                warpCount++
            }
            // If warpCount 0, return no warps to list.
            if (warpCount == 0) {
                // Send the player the no-warps message.
                sender.sendMessage(msg["no-warps"])
                // Return true.
                return true
            }
            // Send the warp string.
            sender.sendMessage("$prefix${warpString.removePrefix(", ")}")
            return true
        }

        return false
    }

    /**
     * Runs off the main thread. A sender with the bypass permission reaches every world, and a
     * recipient with it hears every world.
     */
    @EventHandler
    fun onAsyncPlayerChat(e: AsyncPlayerChatEvent) {
        // Does the player have permission to bypass perworld chatting?
        if (e.player.hasPermission("swerve.perworld.chat.bypass")) return
        // Loop through all online players.
        for (p in server.onlinePlayers) {
            // Is the online player's world not the sender's world and doesn't have permission to bypass perworld chatting?
            if (p.world != e.player.world && !p.hasPermission("swerve.perworld.chat.bypass")) {
                // Remove the online player from the recipients.
                e.recipients.remove(p)
            }
        }
    }

    /**
     * The old world's inventory is saved before the bypass and module checks, so it is recorded
     * even when switching is off. If no inventory is stored for the new world, the player's
     * inventory is cleared, so a player's first visit to a world starts empty.
     */
    @EventHandler
    fun onPlayerChangedWorld(e: PlayerChangedWorldEvent) {
        // By the time this event fires the player is already in the new world, so the old world
        // only comes from e.from.
        val toName = e.player.world.name
        val fromName = e.from.name
        // The visibility reset is gated on perworld.players, as in onPlayerJoin.
        if (config.getBoolean("perworld.players")) {
            // Loop through all online players.
            for (p in server.onlinePlayers) {
                // Show the player in question to the online player.
                e.player.showPlayer(this, p)
                // Show the online player to the player in question.
                p.showPlayer(this, e.player)
                // Everyone is shown first so that hides left over from the previous world are
                // cleared. Only pairs in different worlds are then hidden again. A bypass on
                // either side keeps both visible.
                if (e.player.world != p.world) {
                    // Define the permission.
                    val permission = "swerve.perworld.players.bypass"
                    // Neither of the players have permission to bypass the perworld.players and teleports modules?
                    if (!e.player.hasPermission(permission) && !p.hasPermission(permission)) {
                        // Hide the player in question from the online player.
                        e.player.hidePlayer(this, p)
                        // Hide the online player from the player in question.
                        p.hidePlayer(this, e.player)
                    }
                }
            }
        }
        // Defines an object that refers to the player's inventory.
        val inventory = e.player.inventory
        // Defines the path to the inventory contents in the data.yml file.
        var dataPath = "data.worlds.${fromName}.players.${e.player.uniqueId}.inventory.contents"
        // Save the contents of the inventory to the data configuration file.
        saveInventoryContentsToYaml(inventory, dataConfigFile, dataPath)
        // Does the player have permission to bypass the perworld inventories module?
        val hasInvBypass = e.player.hasPermission("swerve.perworld.inventories.bypass")
        // Does have permission to bypass the perworld inventories module?
        if (hasInvBypass) return
        // Is the perworld inventories module not enabled?
        if (!config.getBoolean("perworld.inventories")) return
        // Defines the path to the inventory contents in the data.yml file.
        dataPath = "data.worlds.$toName.players.${e.player.uniqueId}.inventory.contents"
        // Set savedContents to the inventory contents in the data.yml file if they exist.
        val savedContents = getInventoryContentsFromYaml(dataConfigFile, dataPath)
        // There were no contents in the data.yml file?
        if (savedContents == null) {
            // Clear the player's inventory.
            e.player.inventory.clear()
        } else {
            // The player's inventory contents are the contents fetched from the data.yml file.
            e.player.inventory.contents = savedContents
        }
    }

    @EventHandler
    fun onPlayerCommandPreprocess(e: PlayerCommandPreprocessEvent) {
        // Does the player have permission to bypass the perworld commands module?
        if (e.player.hasPermission("swerve.perworld.commands.bypass")) return
        // Is the perworld commands module not enabled?
        if (!config.getBoolean("perworld.commands")) return
        val commands = config.getStringList("worlds.${e.player.world.name}.perworld.commands.commands")
        // The command name is the first word with the slash removed, so "/home set" becomes
        // "home". The match is exact and case-sensitive, so "minecraft:tp" does not match "tp".
        val command = e.message.split(" ")[0].removePrefix("/")
        val mode = config.getInt("worlds.${e.player.world.name}.perworld.commands.mode")
        // Mode 1 blocks the listed commands and mode 2 allows only the listed ones. Any other mode
        // value blocks nothing.
        if ((mode == 1 && commands.contains(command)) || (mode == 2 && !commands.contains(command))) {
            // Cancel the event.
            e.isCancelled = true
            // Load the Spigot YAML file.
            val spigotYml = loadYaml(File(serverDirectory.path + separator + "spigot.yml"))
            // Gets the message for an unknown command.
            val unknownMessage = spigotYml.getString("messages.unknown-command")
            // Send the message to the player.
            e.player.sendMessage(ChatColor.translateAlternateColorCodes('&', unknownMessage))
        }
    }

    @EventHandler
    fun onPlayerJoin(e: PlayerJoinEvent) {
        // The update check is evaluated before isOp, so the network lookup runs on every join,
        // including for players who never see the message. A failed lookup only skips the message.
        try {
            if (config.getBoolean("options.update-checking") && updateAvailable()) {
                if (e.player.isOp) {
                    e.player.sendMessage("${prefix}A Swerve update is available. (${description.version} -> ${latestVersion()})")
                }
            }
        } catch (ex: IOException) {
        }
        // The joining player and each player in another world are hidden from each other unless
        // either one has the bypass permission.
        if (config.getBoolean("perworld.players")) {
            // Loop through all online players.
            for (p in server.onlinePlayers) {
                // Is the player in question not in the same world as the online player?
                if (e.player.world != p.world) {
                    val permission = "swerve.perworld.players.bypass"
                    // Neither of the players have permission to bypass the perworld.players and teleports modules?
                    if (!e.player.hasPermission(permission) && !p.hasPermission(permission)) {
                        // Hide the player in question from the online player.
                        e.player.hidePlayer(this, p)
                        // Hide the online player from the player in question.
                        p.hidePlayer(this, e.player)
                    }
                }
            }
        }
        // Does have permission to bypass the perworld inventories module?
        val hasInvBypass = e.player.hasPermission("swerve.perworld.inventories.bypass")
        // Does the player have permission to bypass the perworld inventories module?
        if (hasInvBypass) return
        // Is the perworld inventories module not enabled?
        if (!config.getBoolean("perworld.inventories")) return
        // Defines the path to the inventory contents in the data.yml file.
        val dataPath = "data.worlds.${e.player.world.name}.players.${e.player.uniqueId}.inventory.contents"
        // Set savedContents to the inventory contents in the data.yml file if they exist.
        val savedContents = getInventoryContentsFromYaml(dataConfigFile, dataPath)
        // There were no contents in the data.yml file?
        if (savedContents == null) {
            // Clear the player's inventory.
            e.player.inventory.clear()
        } else {
            // The player's inventory contents are the contents fetched from the data.yml file.
            e.player.inventory.contents = savedContents
        }
    }

    /**
     * Visibility set by this plugin is undone for every pair. The inventory is then saved under
     * the world the player left from, whatever the module settings are.
     */
    @EventHandler
    fun onPlayerQuit(e: PlayerQuitEvent) {
        // Loop through all online players.
        for (p in server.onlinePlayers) {
            // Show the player in question to the online player.
            e.player.showPlayer(this, p)
            // Show the online player to the player in question.
            p.showPlayer(this, e.player)
        }
        // Defines an object that refers to the player's inventory.
        val inventory = e.player.inventory
        // Defines the path to the inventory contents in the data.yml file.
        val dataPath = "data.worlds.${e.player.world.name}.players.${e.player.uniqueId}.inventory.contents"
        // Save the contents of the inventory to the data configuration file.
        saveInventoryContentsToYaml(inventory, dataConfigFile, dataPath)
    }

    // Save the items in the inventory to the data configuration file.
    private fun saveInventoryContentsToYaml(inventory: Inventory, yamlConfigFile: File, yamlContentsPath: String) {
        // Writes into the loaded dataConfig, which the commands save too, so neither write drops the other's data.
        // Defines an object that refers to the individual inventory items.
        val contents = inventory.contents
        // Sets slot to 0.
        var slot = 0
        // Loops through all the inventory items with the item as the name.
        for (item in contents) {
            // Defines the path to the current item in the data.yml file.
            val path = "$yamlContentsPath.$slot"
            // Save the item in the contents to the data configuration.
            dataConfig.set(path, item ?: "null")
            // Increment 1 to slot for the next item.
            slot++
        }
        // Save the config to the data configuration file.
        dataConfig.save(yamlConfigFile)
    }

    // Fetch a list of items from the data.yml config.
    private fun getInventoryContentsFromYaml(yamlConfigFile: File, yamlContentsPath: String): Array<ItemStack?>? {
        // Reads data.yml fresh from disk, not the cached dataConfig, so it sees what
        // saveInventoryContentsToYaml just wrote. The expected layout is keys "0", "1", ...
        // holding either an ItemStack or the "null" marker, read back in stored order. It returns
        // null when the path is absent, and callers treat that as an empty inventory.
        val yamlConfig = loadYaml(yamlConfigFile)
        val contents = ArrayList<ItemStack?>()
        val configurationSection = yamlConfig.getConfigurationSection(yamlContentsPath)

        if (configurationSection != null) {
            val savedItems = configurationSection.getKeys(false)
            for (key in savedItems) {
                val path = "$yamlContentsPath.$key"
                val savedValue = yamlConfig.get(path)
                // Empty slots are stored as the string "null" rather than a YAML null, because
                // setting a path to null deletes the key, and the numbered slots would then lose
                // their place.
                contents.add(if (savedValue is String && savedValue == "null") {
                    null
                } else {
                    yamlConfig.getItemStack(path)
                })
            }
            return contents.toTypedArray()
        } else {
            return null
        }
    }

    /**
     * Compares the dot-separated parts as integers from the left, a missing part counting as 0, so
     * "1.0.10" is newer than "1.0.9". It returns true when testVersion is at least currentVersion.
     * A version holding anything other than digits and dots throws NumberFormatException.
     */
    private fun stringUpToDate(testVersion: String, currentVersion: String): Boolean {
        val testInts = testVersion.split(".").map { it.toInt() }
        val currentInts = currentVersion.split(".").map { it.toInt() }
        for (i in 0 until maxOf(testInts.size, currentInts.size)) {
            val testInt = testInts.getOrElse(i) { 0 }
            val currentInt = currentInts.getOrElse(i) { 0 }
            if (testInt != currentInt) return testInt > currentInt
        }
        return true
    }

    private fun latestVersion(): String {
        // A blocking request to options.update-url (the update server by default) on the calling
        // thread. Only the first line of the response is used as the version string.
        val checkURL = URL(config.getString("options.update-url") ?: "https://api.spigotmc.org/legacy/update.php?resource=58279")
        val connection = checkURL.openConnection()
        return BufferedReader(InputStreamReader(connection.inputStream)).use { it.readLine() }
    }

    /**
     * True when the installed version compares lower than the fetched one. Each call makes a new
     * network request, and onEnable and onPlayerJoin call latestVersion again to print it.
     */
    private fun updateAvailable(): Boolean {
        return !stringUpToDate(description.version, latestVersion())
    }

    /**
     * A missing file gives an empty configuration rather than an exception, and the migration
     * above relies on this on first run.
     */
    private fun loadYaml(file: File): YamlConfiguration {
        return YamlConfiguration.loadConfiguration(file)
    }

}
