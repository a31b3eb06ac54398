// Stand-in for the Bukkit API's YamlConfiguration: a configuration read from and written to a YAML
// file by SnakeYAML. An item stack is written as a map marked by the key "==".
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends ConfigurationSection {

    /** A missing or unreadable file gives an empty configuration. */
    public static YamlConfiguration loadConfiguration(File file) {
        // Only IOException is caught, so malformed YAML throws SnakeYAML's exception out of here,
        // whereas Bukkit logs it and returns an empty configuration.
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            return loadConfiguration(reader);
        } catch (IOException e) {
            return new YamlConfiguration();
        }
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        if (new Yaml().load(reader) instanceof Map<?, ?> map) {
            map.forEach((key, value) -> config.set(String.valueOf(key), fromYaml(value)));
        }
        return config;
    }

    public void save(File file) throws IOException {
        file.getAbsoluteFile().getParentFile().mkdirs();
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            new Yaml(options).dump(toYaml(this), writer);
        }
    }

    private static Object fromYaml(Object value) {
        if (!(value instanceof Map<?, ?> map)) {
            return value;
        }
        // Any map with "==" becomes an ItemStack here, whatever type that key names, whereas
        // Bukkit deserializes the class that the value names.
        if (map.containsKey("==")) {
            return ItemStack.deserialize(map);
        }
        ConfigurationSection section = new ConfigurationSection();
        map.forEach((key, child) -> section.set(String.valueOf(key), fromYaml(child)));
        return section;
    }

    private static Object toYaml(Object value) {
        Map<String, Object> map = new LinkedHashMap<>();
        if (value instanceof ItemStack item) {
            map.put("==", "ItemStack");
            map.putAll(item.serialize());
        } else if (value instanceof ConfigurationSection section) {
            for (String key : section.getKeys(false)) {
                map.put(key, toYaml(section.get(key)));
            }
        } else {
            return value;
        }
        return map;
    }
}
