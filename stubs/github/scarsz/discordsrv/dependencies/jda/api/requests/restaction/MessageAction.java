// Stand-in for DiscordSRV's relocated JDA MessageAction interface: queue() sends the message.
package github.scarsz.discordsrv.dependencies.jda.api.requests.restaction;

public interface MessageAction {
    void queue();
}
