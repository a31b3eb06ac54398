// Stand-in for the Bukkit API's World: a loaded world, known by its folder's name.
package org.bukkit;

public class World {
    private final String name;

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
