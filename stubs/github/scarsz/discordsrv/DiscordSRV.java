// Stand-in for the DiscordSRV plug-in: its JDA knows the text channels the host adds; a sent message is printed and kept.
package github.scarsz.discordsrv;

import github.scarsz.discordsrv.dependencies.jda.api.JDA;
import github.scarsz.discordsrv.dependencies.jda.api.entities.TextChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.bukkit.plugin.java.JavaPlugin;

public class DiscordSRV extends JavaPlugin {
    private static DiscordSRV plugin;
    private final Map<String, TextChannel> channels = new HashMap<>();
    /** Every message sent to Discord, as printed: {@code [discord <id>] text}. */
    public final List<String> sent = new ArrayList<>();

    @Override
    public void onEnable() {
        plugin = this;
    }

    public static DiscordSRV getPlugin() {
        return plugin;
    }

    public JDA getJda() {
        return channels::get;
    }

    public void addChannel(String id) {
        // Here queue() records the message at once, while JDA's queue() sends asynchronously.
        channels.put(id, text -> () -> {
            String line = "[discord " + id + "] " + text;
            System.out.println(line);
            sent.add(line);
        });
    }
}
