// Stand-in for the Bukkit API's Player, as the stand-in server makes one for each name it sees.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.Plugin;

public class Player implements CommandSender {
    private final Server server;
    private final String name;
    private final UUID uniqueId;
    private final Inventory inventory = new Inventory(36);
    private final Set<String> permissions = new HashSet<>();
    private final Set<Player> hidden = new HashSet<>();
    private boolean op;
    private Location location;

    public Player(Server server, String name) {
        this.server = server;
        this.name = name;
        // As on an offline-mode server, the UUID comes from the name, so it is the same after a restart.
        uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public Location getLocation() {
        return location;
    }

    public World getWorld() {
        return location.getWorld();
    }

    public Inventory getInventory() {
        return inventory;
    }

    public boolean isOp() {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    public void addPermission(String permission) {
        permissions.add(permission);
    }

    @Override
    public boolean hasPermission(String permission) {
        return op || permissions.contains(permission);
    }

    @Override
    public void sendMessage(String message) {
        server.getConsoleSender().sendMessage("[" + name + "] " + message);
    }

    /** Moves the player; a change of world while it is online fires PlayerChangedWorldEvent. */
    public boolean teleport(Location to) {
        Location from = location;
        location = to;
        if (server.getPlayer(name) == this && from.getWorld() != to.getWorld()) {
            server.getPluginManager().callEvent(new PlayerChangedWorldEvent(this, from.getWorld()));
        }
        return true;
    }

    public void hidePlayer(Plugin plugin, Player player) {
        hidden.add(player);
    }

    public void showPlayer(Plugin plugin, Player player) {
        hidden.remove(player);
    }

    public boolean canSee(Player player) {
        return !hidden.contains(player);
    }
}
