// Stand-in for the Bukkit API's Command: a command's name and usage line.
package org.bukkit.command;

public class Command {
    private final String label;
    private final String usage;

    public Command(String label, String usage) {
        this.label = label;
        this.usage = usage;
    }

    public String getLabel() {
        return label;
    }

    public String getUsage() {
        return usage;
    }
}
