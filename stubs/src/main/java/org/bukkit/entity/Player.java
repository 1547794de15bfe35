package org.bukkit.entity;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.StandInServer;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.command.CommandSender;

/**
 * Stand-in for Bukkit's Player (not the real one): the one player online. Block changes sent to
 * it go to what its client shows, never to the world.
 */
public class Player implements CommandSender {
    public final Map<Location, BlockData> client = new HashMap<>();
    private final StandInServer server;

    public Player(StandInServer server) {
        this.server = server;
    }

    public World getWorld() {
        return server.world;
    }

    @Override
    public void sendMessage(String message) {
        server.print("[player] " + message);
    }

    public void sendBlockChange(Location location, BlockData data) {
        client.put(location, data);
        server.print("[player client] " + (int) location.x() + " " + (int) location.y() + " " + (int) location.z()
                + " " + data.getAsString());
    }
}
