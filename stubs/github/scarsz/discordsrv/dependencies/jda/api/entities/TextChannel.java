// Stand-in for DiscordSRV's relocated JDA TextChannel interface.
package github.scarsz.discordsrv.dependencies.jda.api.entities;

import github.scarsz.discordsrv.dependencies.jda.api.requests.restaction.MessageAction;

public interface TextChannel {
    MessageAction sendMessage(CharSequence text);
}
