/*
 * Parses the /arena arguments, checks their count and form, and passes each subcommand to
 * ArenaManager, or to ConfigManager for autoreset off and reload. The create and border
 * subcommands need a Player, so they answer the console with the player-only message rather than
 * the usage.
 */
package dev.beltatix.conicArena;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Runs /arena and hands each subcommand on to the manager that does the work. Returning false
 * makes the server show the usage from plugin.yml.
 */
public class ArenaCommand implements CommandExecutor {
    private final ArenaManager arenaManager;
    private final ConfigManager configManager;

    public ArenaCommand(ArenaManager arenaManager, ConfigManager configManager) {
        this.arenaManager = arenaManager;
        this.configManager = configManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) {
            return false;
        }

        // Only the subcommand word is lower-cased, so "RESET" works, while the arena name in
        // args[1] is passed on as typed.
        switch (args[0].toLowerCase()) {
            case "create":
                if (args.length != 2) return false;
                if (!(sender instanceof Player)) {
                    sender.sendMessage(configManager.getMessage("player-only"));
                    return true;
                }
                arenaManager.createArena((Player) sender, args[1]);
                return true;

            case "delete":
                if (args.length != 2 && args.length != 3) return false;
                // Only a third word of exactly "confirm" deletes; "/arena delete a" or any other
                // third word passes false instead.
                arenaManager.deleteArena(sender, args[1], args.length == 3 && args[2].equals("confirm"));
                return true;

            case "reset":
                if (args.length != 2 && args.length != 3) return false;
                ResetSpeed speed;
                try {
                    // The speed word is upper-cased to match the enum, so "fast" gives FAST, an
                    // unknown word such as "warp" throws and shows the usage, and no third word
                    // means NORMAL.
                    speed = args.length == 3 ? ResetSpeed.valueOf(args[2].toUpperCase()) : ResetSpeed.NORMAL;
                } catch (IllegalArgumentException e) {
                    return false;
                }
                arenaManager.resetArena(sender, args[1], speed);
                return true;

            case "autoreset":
                if (args.length != 3) return false;
                // "off" is checked in any letter case before parseLong, which would reject it.
                if (args[2].equalsIgnoreCase("off")) {
                    configManager.removeAutoResetTime(args[1]);
                    sender.sendMessage(configManager.getMessage("autoreset-removed", "%name%", args[1]));
                    return true;
                }
                long seconds;
                try {
                    // Any long parses, 0 and negative numbers included, while "soon" lands in the
                    // catch and shows the usage.
                    seconds = Long.parseLong(args[2]);
                } catch (NumberFormatException e) {
                    return false;
                }
                arenaManager.setAutoReset(sender, args[1], seconds);
                return true;

            case "border":
                // String.matches must match the whole word, so "on" and "OFF" pass and "only" does
                // not.
                if (args.length != 3 || !args[2].matches("(?i)on|off")) return false;
                if (!(sender instanceof Player)) {
                    sender.sendMessage(configManager.getMessage("player-only"));
                    return true;
                }
                arenaManager.toggleBorder((Player) sender, args[1], args[2].equalsIgnoreCase("on"));
                return true;

            case "list":
                sender.sendMessage(configManager.getMessage("arena-list",
                        "%arenas%", String.join(", ", arenaManager.getArenaNames())));
                return true;

            case "reload":
                configManager.reload();
                // This class holds no reference to the auto-reset system, so it is looked up
                // through the running plug-in instance.
                ConicArena.getPlugin(ConicArena.class).getAutoResetSystem().reload();
                sender.sendMessage(configManager.getMessage("config-reloaded"));
                return true;

            default:
                return false;
        }
    }
}
