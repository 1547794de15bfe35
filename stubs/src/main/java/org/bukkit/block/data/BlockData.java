package org.bukkit.block.data;

import java.util.Locale;

import org.bukkit.Material;

/**
 * Stand-in for Bukkit's BlockData (not the real one): text such as
 * "minecraft:chest[facing=east]" and the material it names.
 */
public class BlockData {
    private final Material material;
    private final String text;

    /**
     * Reads the material from the text, which may leave out "minecraft:" and the states.
     */
    public BlockData(String data) {
        // The states are kept as text without being checked, unlike Bukkit, which rejects unknown
        // ones with IllegalArgumentException.
        String states = data.contains("[") ? data.substring(data.indexOf('[')) : "";
        material = Material.valueOf(data.substring(0, data.length() - states.length())
                .replace("minecraft:", "").toUpperCase(Locale.ROOT));
        text = "minecraft:" + material.name().toLowerCase(Locale.ROOT) + states;
    }

    public Material getMaterial() {
        return material;
    }

    public String getAsString() {
        return text;
    }
}
