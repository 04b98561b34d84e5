// Stand-in for the Spigot 1.20 API abstract class org.bukkit.command.Command.
package org.bukkit.command;

public abstract class Command {
    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);
}
