// Stand-in for the Bukkit API's ItemStack: an amount of one item type, which a YAML file can hold.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;

public class ItemStack {
    private final String type;
    private final int amount;

    public ItemStack(String type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("type", type);
        map.put("amount", amount);
        return map;
    }

    public static ItemStack deserialize(Map<?, ?> map) {
        return new ItemStack(String.valueOf(map.get("type")), ((Number) map.get("amount")).intValue());
    }

    @Override
    public String toString() {
        return amount + " " + type;
    }
}
