// Stand-in for the Bukkit API's PluginCommand: a command declared in a plug-in's plugin.yml, run by
// that plug-in's onCommand.
package org.bukkit.command;

import org.bukkit.plugin.java.JavaPlugin;

public class PluginCommand extends Command {
    private final JavaPlugin owner;

    public PluginCommand(String label, String usage, JavaPlugin owner) {
        super(label, usage);
        this.owner = owner;
    }

    public boolean execute(CommandSender sender, String label, String[] args) {
        return owner.onCommand(sender, this, label, args);
    }
}
