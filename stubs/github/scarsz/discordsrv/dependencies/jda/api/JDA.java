// Stand-in for DiscordSRV's relocated JDA interface: looks a text channel up by id.
package github.scarsz.discordsrv.dependencies.jda.api;

import github.scarsz.discordsrv.dependencies.jda.api.entities.TextChannel;

public interface JDA {
    TextChannel getTextChannelById(String id);
}
