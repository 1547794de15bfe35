package org.bukkit.command;

/**
 * Stand-in for Bukkit's PluginCommand (not the real one): a command from plugin.yml, run by its
 * owning plug-in until another executor is set.
 */
public class PluginCommand extends Command {
    private final String usage;
    private CommandExecutor executor;

    public PluginCommand(String usage, CommandExecutor owner) {
        this.usage = usage;
        this.executor = owner;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    /**
     * Runs the executor; when it returns false the sender is shown the usage.
     */
    public void execute(CommandSender sender, String label, String[] args) {
        // There is no permission or plugin-enabled check here, unlike Bukkit's execute, which does
        // both before running the executor.
        if (!executor.onCommand(sender, this, label, args) && usage != null) {
            sender.sendMessage(usage.replace("<command>", label));
        }
    }
}
