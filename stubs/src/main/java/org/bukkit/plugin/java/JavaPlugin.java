// Stand-in for the Bukkit API's JavaPlugin, with the part of a server's plug-in loader that makes
// one: a plug-in's constructor already has its server, description and data folder.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

/**
 * Gives each plug-in its server, description, data folder and class loader from static fields that
 * load sets just before it calls the main class's no-argument constructor, so the constructor can
 * already use them.
 */
public abstract class JavaPlugin implements Plugin {
    private static Server nextServer;
    private static PluginDescriptionFile nextDescription;
    private static File nextDataFolder;
    private static URLClassLoader nextLoader;

    private final Server server = nextServer;
    private final PluginDescriptionFile description = nextDescription;
    private final File dataFolder = nextDataFolder;
    private final URLClassLoader loader = nextLoader;
    private final File configFile = new File(dataFolder, "config.yml");
    private YamlConfiguration config;

    /** Loads the plug-in in a jar or class folder from its plugin.yml, with its data folder in pluginsFolder. */
    public static synchronized JavaPlugin load(Server server, File file, File pluginsFolder) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, JavaPlugin.class.getClassLoader());
        try (Reader reader = new InputStreamReader(loader.findResource("plugin.yml").openStream(), StandardCharsets.UTF_8)) {
            nextDescription = new PluginDescriptionFile(reader);
        }
        nextServer = server;
        nextDataFolder = new File(pluginsFolder, nextDescription.getName());
        nextLoader = loader;
        return (JavaPlugin) loader.loadClass(nextDescription.getMain()).getDeclaredConstructor().newInstance();
    }

    public Server getServer() {
        return server;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    @Override
    public PluginDescriptionFile getDescription() {
        return description;
    }

    public YamlConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    /**
     * Only the config.yml in the data folder is read, whereas Bukkit also takes the config.yml
     * bundled in the jar as defaults.
     */
    public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(configFile);
    }

    public void saveConfig() {
        try {
            getConfig().save(configFile);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Copies the config.yml bundled in the plug-in to its data folder, unless one is there. */
    public void saveDefaultConfig() {
        if (configFile.exists()) {
            return;
        }
        dataFolder.mkdirs();
        try (InputStream in = loader.findResource("config.yml").openStream()) {
            Files.copy(in, configFile.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }
}
