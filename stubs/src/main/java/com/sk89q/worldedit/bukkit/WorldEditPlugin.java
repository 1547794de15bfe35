package com.sk89q.worldedit.bukkit;

import java.util.HashMap;
import java.util.Map;

import com.sk89q.worldedit.LocalSession;
import com.sk89q.worldedit.math.BlockVector3;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for WorldEdit's Bukkit plug-in (not the real one): a player's //pos1 x y z and
 * //pos2 x y z set the corners of the selection.
 */
public class WorldEditPlugin extends JavaPlugin {
    private final Map<Player, LocalSession> sessions = new HashMap<>();

    public LocalSession getSession(Player player) {
        return sessions.computeIfAbsent(player, key -> new LocalSession());
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player) || args.length != 3) {
            return false;
        }
        BlockVector3 point = BlockVector3.at(Integer.parseInt(args[0]), Integer.parseInt(args[1]), Integer.parseInt(args[2]));
        if (label.equals("/pos1")) {
            getSession(player).pos1 = point;
        } else {
            getSession(player).pos2 = point;
        }
        sender.sendMessage("Position " + label.charAt(4) + " set to " + point + ".");
        return true;
    }
}
