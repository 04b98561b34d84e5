/*
 * A Bukkit plugin that cancels every chat event and re-sends the text itself. Messages go out as
 * local chat (by distance, plus spies) or as global chat (chosen by a prefix, with @mentions and
 * an optional Discord copy). It also adds private messages, ignore lists, mutes, a sound picker
 * and custom join and leave lines. All configured text passes through parseMessage, which turns
 * '&#RRGGBB', '&' codes and MiniMessage tags into section-sign legacy text, and player-typed text
 * is substituted only after that step. Per-player state lives in maps keyed by Player: the inner
 * command classes fill them, the event handlers read them, and quitting clears all of them except
 * mutes.
 */
package lanrador.riseChat;

import github.scarsz.discordsrv.DiscordSRV;
import github.scarsz.discordsrv.dependencies.jda.api.entities.TextChannel;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.PlaceholderAPI;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.cacheddata.CachedMetaData;
import net.luckperms.api.model.user.User;
import net.luckperms.api.query.QueryOptions;
import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.Statistic;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

/**
 * Acts as plugin main class, event listener and outer instance for the command executors, which
 * are non-static inner classes so they reach the shared maps and helpers directly.
 */
public class RiseChat extends JavaPlugin implements Listener {

    /**
     * Cached config object; it must be reassigned after reloadConfig, because reloading makes
     * getConfig return a new object.
     */
    private FileConfiguration config;

    /**
     * Sound chosen per player in the menu; wherever it is read, a player without an entry falls
     * back to BLOCK_NOTE_BLOCK_PLING.
     */
    private final Map<Player, Sound> playerSounds = new ConcurrentHashMap<>();
    /**
     * Each player's most recent private-message partner, written in both directions by
     * PrivateMessageCommand and removed on quit.
     */
    private final Map<Player, Player> lastPM = new HashMap<>();
    /**
     * Players who turned /spy on; local chat also checks the risechat.spy permission at message
     * time before delivering to them.
     */
    private final Set<Player> spyEnabled = ConcurrentHashMap.newKeySet();
    /**
     * Maps a player to the set of players they ignore. Lookups are keyed by the listener, not the
     * speaker: isPlayerIgnored(sender, target) reads target's set.
     */
    private final Map<Player, Set<Player>> ignoredPlayers = new ConcurrentHashMap<>();
    /**
     * Mute end per player: -1 means permanent, and any other value is an epoch-millisecond expiry.
     * Entries leave through checkMutes, lazily through isPlayerMuted, or through /unmute.
     */
    private final Map<Player, Long> mutedPlayers = new ConcurrentHashMap<>();

    /**
     * Set only in onEnable; every PlaceholderAPI call below sits behind this flag.
     */
    private boolean placeholderAPIEnabled = false;
    /**
     * Needs both the plugin present and discordSRV.enabled true at startup; /risechat reload does
     * not re-evaluate it.
     */
    private boolean discordSRVEnabled = false;
    /**
     * The only integration flag that /risechat reload recomputes.
     */
    private boolean luckPermsEnabled = false;
    private DiscordSRV discordSRV;
    private LuckPerms luckPerms;

    /**
     * MiniMessage parses tag markup into a Component, and legacySection writes it back as a
     * §-coded string, the form that sendMessage and broadcastMessage take here.
     */
    private final MiniMessage miniMessage = MiniMessage.miniMessage();
    private final LegacyComponentSerializer legacySerializer = LegacyComponentSerializer.legacySection();

    @Override
    public void onEnable() {
        // Writes the bundled config.yml only when no file exists; the addDefault calls and
        // copyDefaults(true) then add keys missing from an older file, and saveConfig persists
        // them.
        saveDefaultConfig();
        config = getConfig();
        setupDefaultConfig();
        config.options().copyDefaults(true);
        saveConfig();

        registerCommands();
        getServer().getPluginManager().registerEvents(this, this);

        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            placeholderAPIEnabled = true;
            getLogger().info("PlaceholderAPI найден, включена поддержка плейсхолдеров.");
        }

        if (Bukkit.getPluginManager().getPlugin("DiscordSRV") != null && config.getBoolean("discordSRV.enabled", true)) {
            discordSRVEnabled = true;
            // Kept for getJda() lookups of the configured channel when the first-join and
            // global-chat copies are sent.
            discordSRV = DiscordSRV.getPlugin();
            getLogger().info("DiscordSRV найден, включена интеграция с Discord.");
        }

        if (Bukkit.getPluginManager().getPlugin("LuckPerms") != null) {
            // LuckPermsProvider.get throws IllegalStateException when the API is not loaded; the
            // flag then stays false and names are shown without prefix or suffix.
            try {
                luckPerms = LuckPermsProvider.get();
                luckPermsEnabled = true;
                getLogger().info("LuckPerms найден, включена поддержка префиксов и суффиксов.");
            } catch (IllegalStateException e) {
                getLogger().warning("LuckPerms найден, но API недоступен: " + e.getMessage());
            }
        }

        getLogger().info("RiseChat загружен с поддержкой RGB цветов (MiniMessage)!");
        // Sweeps expired mutes right away and then every 1200 ticks, about one minute at 20 ticks
        // per second; runTaskTimer runs it on the main thread.
        Bukkit.getScheduler().runTaskTimer(this, this::checkMutes, 0L, 1200L);
    }

    /**
     * Registers in-memory defaults for the keys the plugin reads so that copyDefaults can write
     * them out; message values use MiniMessage tags and {…} placeholders that are replaced at send
     * time.
     */
    private void setupDefaultConfig() {
        config.addDefault("newPlayersChat.restrict", true);
        // Milliseconds; 3600000 is one hour, which onChat shows to players as 60 minutes.
        config.addDefault("newPlayersChat.minPlayTime", 3600000);
        config.addDefault("newPlayersChat.restrictMessage", "<red>Вы не можете писать в чат, пока не отыграете {время} минут!");
        config.addDefault("useLuckPermsPrefix", true);
        config.addDefault("discordSRV.enabled", true);
        // Discord text channel id, looked up on every send; when no channel matches, a warning is
        // logged and that Discord copy is dropped.
        config.addDefault("discordSRV.channelID", "123456789012345678");
        config.addDefault("discordSRV.global_format", "{игрок}: {сообщение}");

        // Настройки для join, first join и leave сообщений
        config.addDefault("joinMessages.enabled", true);
        config.addDefault("joinMessages.suppressDefault", true);
        config.addDefault("joinMessages.format", "<yellow>{игрок} <green>присоединился к серверу!");
        config.addDefault("firstJoinMessages.enabled", true);
        config.addDefault("firstJoinMessages.suppressDefault", true);
        config.addDefault("firstJoinMessages.format", "<yellow>{игрок} <aqua>присоединился к серверу впервые! Добро пожаловать!");
        config.addDefault("leaveMessages.enabled", true);
        config.addDefault("leaveMessages.suppressDefault", true);
        config.addDefault("leaveMessages.format", "<yellow>{игрок} <red>покинул сервер!");

        // Настройки для локального и глобального чата
        config.addDefault("globalChatEnabled", true);
        config.addDefault("localChatEnabled", true);
        // Compared against Location.distance, so the range is a sphere of this many blocks, not a
        // flat circle.
        config.addDefault("localChatRadius", 100);
        config.addDefault("noPlayersMessageEnabled", true);
        // A message starting with this goes global with the prefix cut off; any other message is
        // local.
        config.addDefault("globalChatPrefix", "!");

        // Сообщения для чата
        config.addDefault("messages.chat.global_format", "<aqua>[G] <white>{игрок}: {сообщение}");
        config.addDefault("messages.chat.local_format", "<blue>[L] <white>{игрок}: {сообщение}");
        config.addDefault("messages.chat.no_players_nearby", "<gray>Никто вас не услышал!");

        // Сообщения для приватных сообщений (PM)
        config.addDefault("messages.pm.usage", "<gray>Использование: /pm <игрок> <сообщение>");
        config.addDefault("messages.pm.sender", "<gray>Вы прошептали {получатель}: <white>{сообщение}");
        config.addDefault("messages.pm.recipient", "<gray>Игрок {отправитель} прошептал вам: <white>{сообщение}");

        // Сообщения для меню звуков
        config.addDefault("messages.menu.sound_selection", "<blue>Выберите звук личных сообщений");
        config.addDefault("messages.menu.sound_selected", "<green>Вы выбрали звук: {звук}");

        // Сообщения для команды spy
        config.addDefault("messages.spy.usage", "<gray>Использование: /spy <on|off>");
        config.addDefault("messages.spy.enabled", "<green>Режим шпиона включен!");
        config.addDefault("messages.spy.disabled", "<green>Режим шпиона отключен!");
        config.addDefault("messages.spy.already_enabled", "<red>Режим шпиона уже включен!");
        config.addDefault("messages.spy.already_disabled", "<red>Режим шпиона уже отключен!");

        // Сообщения для команды ignore
        config.addDefault("messages.ignore.added", "<green>Вы добавили игрока {игрок} в список игнорируемых!");
        config.addDefault("messages.ignore.removed", "<green>Вы убрали игрока {игрок} из списка игнорируемых!");
        config.addDefault("messages.ignore.already_ignored", "<red>Игрок {игрок} уже в списке игнорируемых!");
        config.addDefault("messages.ignore.not_ignored", "<red>Игрок {игрок} не находится в списке игнорируемых!");
        config.addDefault("messages.ignore.self", "<red>Вы не можете игнорировать самого себя!");
        config.addDefault("messages.ignore.usage", "<gray>Использование: /ignore <игрок>");

        // Сообщения для команд мута
        config.addDefault("messages.mute.muted", "<red>Вы замучены! Срок окончания: {время}");
        config.addDefault("messages.mute.muted_permanent", "<red>Вы замучены навсегда!");
        config.addDefault("messages.mute.player_muted", "<green>Игрок {игрок} замучен на {время}!");
        config.addDefault("messages.mute.player_muted_permanent", "<green>Игрок {игрок} замучен навсегда!");
        config.addDefault("messages.mute.player_unmuted", "<green>Игрок {игрок} размучен!");
        config.addDefault("messages.mute.unmuted", "<green>Вы были размучены!");
        config.addDefault("messages.mute.mute_expired", "<green>Ваш мут истек!");
        config.addDefault("messages.mute.not_muted", "<red>Игрок {игрок} не замучен!");
        config.addDefault("messages.mute.usage", "<gray>Использование: /mute <игрок> [причина]");
        config.addDefault("messages.mute.tempmute_usage", "<gray>Использование: /tempmute <игрок> <время> [причина]");
        config.addDefault("messages.mute.unmute_usage", "<gray>Использование: /unmute <игрок>");

        // Общие сообщения об ошибках
        config.addDefault("messages.errors.only_players", "<red>Только игроки могут использовать эту команду!");
        config.addDefault("messages.errors.player_not_found", "<red>Игрок не найден или оффлайн!");
        config.addDefault("messages.errors.no_permission", "<red>У вас нет прав для использования этой команды!");
        config.addDefault("messages.errors.pm_self", "<red>Вы не можете отправить сообщение самому себе!");
    }

    /**
     * The three PM aliases each get their own executor instance; the executors have no fields, so
     * all state stays in the outer maps.
     */
    private void registerCommands() {
        getCommand("pm").setExecutor(new PrivateMessageCommand());
        getCommand("msg").setExecutor(new PrivateMessageCommand());
        getCommand("m").setExecutor(new PrivateMessageCommand());
        getCommand("pmsound").setExecutor(new PmSoundCommand());
        getCommand("spy").setExecutor(new SpyCommand());
        getCommand("risechat").setExecutor(new RiseChatCommand());
        getCommand("ignore").setExecutor(new IgnoreCommand());
        getCommand("mute").setExecutor(new MuteCommand());
        getCommand("tempmute").setExecutor(new TempMuteCommand());
        getCommand("unmute").setExecutor(new UnmuteCommand());
    }

    /**
     * Removes each timed mute whose expiry has passed and tells the player if they are still
     * online; -1 entries are kept. removeIf on the concurrent map's entry set deletes while
     * iterating. Example: an entry at now-5000 is removed and messaged, while one at now+60000
     * waits for a later run.
     */
    private void checkMutes() {
        long currentTime = System.currentTimeMillis();
        mutedPlayers.entrySet().removeIf(entry -> {
            if (entry.getValue() != -1L && entry.getValue() <= currentTime) {
                Player player = entry.getKey();
                if (player.isOnline()) {
                    String unmuteMsg = getMessage("messages.mute.mute_expired", "<green>Ваш мут истек!");
                    if (placeholderAPIEnabled) {
                        unmuteMsg = PlaceholderAPI.setPlaceholders(player, unmuteMsg);
                    }
                    player.sendMessage(parseMessage(unmuteMsg));
                }
                return true;
            }
            return false;
        });
    }

    /**
     * Runs three passes in order: '&#RRGGBB' to BungeeCord hex, '&' codes to section signs, then
     * MiniMessage tags to a Component serialized back to legacy text. If MiniMessage throws, the
     * string from the first two passes is returned, so bad tags never stop a message from being
     * sent.
     */
    private String parseMessage(String message) {
        message = translateBirdflopHex(message);
        message = ChatColor.translateAlternateColorCodes('&', message);
        try {
            Component component = miniMessage.deserialize(message);
            return legacySerializer.serialize(component);
        } catch (Exception e) {
            return message;
        }
    }

    /**
     * Replaces each '&#' followed by exactly six hex digits with ChatColor.of's legacy form, e.g.
     * '&#ff8800' becomes §x§f§f§8§8§0§0; shorter runs and other text are left as they are.
     */
    private String translateBirdflopHex(String message) {
        Pattern hexPattern = Pattern.compile("&#([A-Fa-f0-9]{6})");
        Matcher matcher = hexPattern.matcher(message);
        StringBuffer buffer = new StringBuffer();

        while (matcher.find()) {
            String hexCode = matcher.group(1);
            String replacement = ChatColor.of("#" + hexCode).toString();
            matcher.appendReplacement(buffer, replacement);
        }
        matcher.appendTail(buffer);
        return buffer.toString();
    }

    /**
     * Absent means not muted, and -1 means muted forever. A past expiry deletes the entry and
     * reports not muted, so the mute ends at once instead of waiting for the minute sweep.
     */
    private boolean isPlayerMuted(Player player) {
        Long muteTime = mutedPlayers.get(player);
        if (muteTime == null) return false;
        if (muteTime == -1L) return true;
        if (muteTime <= System.currentTimeMillis()) {
            mutedPlayers.remove(player);
            return false;
        }
        return true;
    }

    /**
     * True when sender is on target's own ignore list. Argument order matters: swapping the two
     * asks whether the sender ignores the target.
     */
    private boolean isPlayerIgnored(Player sender, Player target) {
        Set<Player> ignored = ignoredPlayers.get(target);
        return ignored != null && ignored.contains(sender);
    }

    /**
     * Builds prefix + name + suffix from LuckPerms cached meta for the default contextual options,
     * running each part through parseMessage so it arrives as legacy-coded text. It falls back to
     * the plain name when the integration is off, useLuckPermsPrefix is false, getUser returns
     * null for a user that is not loaded, or a lookup throws (logged as a warning).
     */
    private String getPlayerDisplayName(Player player) {
        String displayName = player.getName();

        if (luckPermsEnabled && config.getBoolean("useLuckPermsPrefix", true)) {
            try {
                User user = luckPerms.getUserManager().getUser(player.getUniqueId());
                if (user != null) {
                    CachedMetaData metaData = user.getCachedData().getMetaData(QueryOptions.defaultContextualOptions());
                    String prefix = metaData.getPrefix();
                    String suffix = metaData.getSuffix();

                    StringBuilder nameBuilder = new StringBuilder();
                    if (prefix != null) {
                        nameBuilder.append(parseMessage(prefix));
                    }
                    nameBuilder.append(player.getName());
                    if (suffix != null) {
                        nameBuilder.append(parseMessage(suffix));
                    }
                    displayName = nameBuilder.toString();
                }
            } catch (Exception e) {
                getLogger().warning("Ошибка при получении данных LuckPerms для игрока " + player.getName() + ": " + e.getMessage());
            }
        }

        return displayName;
    }

    /**
     * Returns the configured string, or the fallback when the key has no value; the result is
     * still raw and needs parseMessage before it is sent.
     */
    private String getMessage(String path, String defaultMessage) {
        return config.getString(path, defaultMessage);
    }

    /**
     * First-time joiners get the first-join line plus a Discord copy. When that branch is off or
     * the player has played before, the ordinary join line applies instead. Each branch clears the
     * vanilla join message only when its own suppressDefault is true, so with it false both lines
     * appear.
     */
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        String displayName = getPlayerDisplayName(player);

        if (config.getBoolean("firstJoinMessages.enabled", true) && !player.hasPlayedBefore()) {
            if (config.getBoolean("firstJoinMessages.suppressDefault", true)) {
                event.setJoinMessage(null);
            }

            String firstJoinMessage = getMessage("firstJoinMessages.format", "<yellow>{игрок} <aqua>присоединился к серверу впервые! Добро пожаловать!")
                    .replace("{игрок}", displayName);
            if (placeholderAPIEnabled) {
                firstJoinMessage = PlaceholderAPI.setPlaceholders(player, firstJoinMessage);
            }
            Bukkit.broadcastMessage(parseMessage(firstJoinMessage));

            if (discordSRVEnabled) {
                // The Discord copy starts again from the raw format with a colour-stripped name,
                // and the result is parsed and stripped again, so neither MiniMessage tags nor §
                // codes reach Discord.
                String discordMessage = config.getString("firstJoinMessages.format", "{игрок} присоединился к серверу впервые! Добро пожаловать!").replace("{игрок}", ChatColor.stripColor(displayName));
                if (placeholderAPIEnabled) {
                    discordMessage = PlaceholderAPI.setPlaceholders(player, discordMessage);
                }
                discordMessage = ChatColor.stripColor(parseMessage(discordMessage));
                String channelID = config.getString("discordSRV.channelID", "123456789012345678");
                TextChannel channel = discordSRV.getJda().getTextChannelById(channelID);
                if (channel != null) {
                    // queue() hands the send to JDA asynchronously, so the join handler does not
                    // wait on Discord.
                    channel.sendMessage(discordMessage).queue();
                } else {
                    getLogger().warning("Discord канал с ID " + channelID + " не найден!");
                }
            }
        } else if (config.getBoolean("joinMessages.enabled", true)) {
            if (config.getBoolean("joinMessages.suppressDefault", true)) {
                event.setJoinMessage(null);
            }

            String joinMessage = getMessage("joinMessages.format", "<yellow>{игрок} <green>присоединился к серверу!")
                    .replace("{игрок}", displayName);
            if (placeholderAPIEnabled) {
                joinMessage = PlaceholderAPI.setPlaceholders(player, joinMessage);
            }
            Bukkit.broadcastMessage(parseMessage(joinMessage));
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        // Per-player state is dropped first, including the leaving player's place in everyone
        // else's ignore sets, so these maps don't keep departed Player objects; mutedPlayers is
        // left alone.
        ignoredPlayers.remove(player);
        ignoredPlayers.values().forEach(set -> set.remove(player));
        spyEnabled.remove(player);
        lastPM.remove(player);
        playerSounds.remove(player);

        if (config.getBoolean("leaveMessages.enabled", true)) {
            // Computed only when the leave line is enabled, while the player's LuckPerms data is
            // still reachable.
            String displayName = getPlayerDisplayName(player);

            if (config.getBoolean("leaveMessages.suppressDefault", true)) {
                event.setQuitMessage(null);
            }

            String leaveMessage = getMessage("leaveMessages.format", "<yellow>{игрок} <red>покинул сервер!")
                    .replace("{игрок}", displayName);
            if (placeholderAPIEnabled) {
                leaveMessage = PlaceholderAPI.setPlaceholders(player, leaveMessage);
            }
            Bukkit.broadcastMessage(parseMessage(leaveMessage));
        }
    }

    /**
     * Always cancels the vanilla broadcast and delivers the text itself; for normal chat this
     * handler can run off the main thread. Checks run in order: mute, new-player limit, then
     * global or local routing by prefix. A prefixed message while global chat is off, or an
     * unprefixed one while local chat is off, is cancelled and reaches nobody.
     */
    @EventHandler
    public void onChat(AsyncPlayerChatEvent event) {
        event.setCancelled(true);

        Player player = event.getPlayer();
        String message = event.getMessage();

        if (isPlayerMuted(player)) {
            // getOrDefault covers the entry vanishing between isPlayerMuted and this read, for
            // instance when checkMutes removes it on the main thread; the default then gives a
            // remainder of 0 minutes.
            Long muteTime = mutedPlayers.getOrDefault(player, System.currentTimeMillis());
            String muteMsg;
            if (muteTime == -1L) {
                muteMsg = getMessage("messages.mute.muted_permanent", "<red>Вы замучены навсегда!");
            } else {
                // Whole minutes left, truncated: 150000 ms left gives 2.
                long remainingTime = (muteTime - System.currentTimeMillis()) / 1000 / 60;
                muteMsg = getMessage("messages.mute.muted", "<red>Вы замучены! Срок окончания: {время}").replace("{время}", remainingTime + " мин");
            }
            if (placeholderAPIEnabled) {
                muteMsg = PlaceholderAPI.setPlaceholders(player, muteMsg);
            }
            player.sendMessage(parseMessage(muteMsg));
            return;
        }

        if (config.getBoolean("newPlayersChat.restrict", true)) {
            long minPlayTime = config.getLong("newPlayersChat.minPlayTime", 3600000L);
            // PLAY_ONE_MINUTE counts ticks despite its name; at 50 ms per tick, 72000 ticks become
            // 3600000 ms, exactly the default limit.
            long playTime = player.getStatistic(Statistic.PLAY_ONE_MINUTE) * 50L;
            if (playTime < minPlayTime && !player.hasPermission("risechat.bypassnewplayer")) {
                String restrictMessage = getMessage("newPlayersChat.restrictMessage", "<red>Вы не можете писать в чат, пока не отыграете {время} минут!")
                        .replace("{время}", String.valueOf(minPlayTime / 60000));
                if (placeholderAPIEnabled) {
                    restrictMessage = PlaceholderAPI.setPlaceholders(player, restrictMessage);
                }
                player.sendMessage(parseMessage(restrictMessage));
                return;
            }
        }

        boolean globalChatEnabled = config.getBoolean("globalChatEnabled", true);
        boolean localChatEnabled = config.getBoolean("localChatEnabled", true);
        int localChatRadius = config.getInt("localChatRadius", 100);
        boolean noPlayersMessageEnabled = config.getBoolean("noPlayersMessageEnabled", true);
        String displayName = getPlayerDisplayName(player);
        String globalChatPrefix = config.getString("globalChatPrefix", "!");

        if (message.startsWith(globalChatPrefix)) {
            if (globalChatEnabled) {
                // Cuts only the prefix, e.g. '!hello' becomes 'hello'.
                String globalMessage = message.substring(globalChatPrefix.length());
                String formattedMessage = getMessage("messages.chat.global_format", "<aqua>[G] <white>{игрок}: {сообщение}")
                        .replace("{игрок}", displayName);
                if (placeholderAPIEnabled) {
                    formattedMessage = PlaceholderAPI.setPlaceholders(player, formattedMessage);
                }
                String parsedFormat = parseMessage(formattedMessage);
                // Takes the colour codes in effect just before {сообщение} in the parsed format,
                // e.g. §f for the default global format. They are re-applied after each yellow
                // mention so the rest of the text keeps its colour.
                String messageColors = org.bukkit.ChatColor.getLastColors(parsedFormat.split("\\{сообщение}")[0]);

                // A mention is '@' plus word characters. The matcher scans the unchanged
                // globalMessage, so rebuilding finalMessage does not disturb match positions.
                Pattern pattern = Pattern.compile("@(\\w+)");
                Matcher matcher = pattern.matcher(globalMessage);
                StringBuilder finalMessage = new StringBuilder(globalMessage);

                while (matcher.find()) {
                    String mentionedPlayerName = matcher.group(1);
                    // getPlayerExact needs the whole name, not the name prefix that getPlayer
                    // accepts.
                    Player mentionedPlayer = Bukkit.getPlayerExact(mentionedPlayerName);
                    // A mentioned player who ignores the sender gets neither the highlight nor the
                    // sound.
                    if (mentionedPlayer != null && mentionedPlayer.isOnline() && !isPlayerIgnored(player, mentionedPlayer)) {
                        String replacement = ChatColor.YELLOW + "@" + mentionedPlayerName + messageColors;
                        finalMessage = new StringBuilder(finalMessage.toString().replace("@" + mentionedPlayerName, replacement));
                        Sound sound = playerSounds.getOrDefault(mentionedPlayer, Sound.BLOCK_NOTE_BLOCK_PLING);
                        mentionedPlayer.playSound(mentionedPlayer.getLocation(), sound, 1.0f, 1.0f);
                    }
                }

                // Player text is inserted after parseMessage, so tags or '&' codes typed in chat
                // show literally instead of formatting the line.
                String parsedMessage = parsedFormat.replace("{сообщение}", finalMessage.toString());
                // Every online player who does not ignore the sender receives it, the sender
                // included.
                for (Player p : Bukkit.getOnlinePlayers()) {
                    if (!isPlayerIgnored(player, p)) {
                        p.sendMessage(parsedMessage);
                    }
                }

                if (discordSRVEnabled) {
                    String discordMessage = config.getString("discordSRV.global_format", "{игрок}: {сообщение}")
                            .replace("{игрок}", ChatColor.stripColor(displayName));
                    if (placeholderAPIEnabled) {
                        discordMessage = PlaceholderAPI.setPlaceholders(player, discordMessage);
                    }
                    // The Discord format is parsed and stripped before the raw message goes in, so
                    // typed text reaches Discord exactly as written.
                    discordMessage = ChatColor.stripColor(parseMessage(discordMessage));
                    discordMessage = discordMessage.replace("{сообщение}", globalMessage);
                    String channelID = config.getString("discordSRV.channelID", "123456789012345678");
                    TextChannel channel = discordSRV.getJda().getTextChannelById(channelID);
                    if (channel != null) {
                        channel.sendMessage(discordMessage).queue();
                    } else {
                        getLogger().warning("Discord канал с ID " + channelID + " не найден!");
                    }
                }
            }
        } else {
            if (localChatEnabled) {
                // This fallback uses '&' codes, which parseMessage handles just like tags.
                String formattedMessage = getMessage("messages.chat.local_format", "&9[L] &f{игрок}: {сообщение}")
                        .replace("{игрок}", displayName);
                if (placeholderAPIEnabled) {
                    formattedMessage = PlaceholderAPI.setPlaceholders(player, formattedMessage);
                }
                // As with global chat, the typed message is inserted after parsing so it stays
                // literal.
                String parsedMessage = parseMessage(formattedMessage).replace("{сообщение}", message);

                boolean playerHeard = false;
                for (Player p : Bukkit.getOnlinePlayers()) {
                    // World equality is tested first because Location.distance throws for
                    // locations in different worlds; && skips that call in such cases.
                    boolean inRange = p.getWorld().equals(player.getWorld()) && p.getLocation().distance(player.getLocation()) <= localChatRadius;
                    // Spies hear local chat from any distance and any world, but only while they
                    // hold both the toggle and the permission.
                    boolean isSpying = spyEnabled.contains(p) && p.hasPermission("risechat.spy");
                    if ((inRange || isSpying) && !isPlayerIgnored(player, p)) {
                        p.sendMessage(parsedMessage);
                        // Only other players in range count as listeners; the sender and
                        // out-of-range spies do not, so a message heard only by spies still
                        // triggers the notice.
                        if (!p.equals(player) && inRange) {
                            playerHeard = true;
                        }
                    }
                }
                if (!playerHeard && noPlayersMessageEnabled) {
                    String noPlayersMessage = getMessage("messages.chat.no_players_nearby", "<gray>Никто вас не услышал!");
                    if (placeholderAPIEnabled) {
                        noPlayersMessage = PlaceholderAPI.setPlaceholders(player, noPlayersMessage);
                    }
                    player.sendMessage(parseMessage(noPlayersMessage));
                }
            }
        }
    }

    /**
     * Builds a 9-slot chest titled with the colour-stripped configured text and holding one
     * NOTE_BLOCK per sound, named §f plus the enum name. onInventoryClick recognises the menu by
     * computing the same title and reads the sound back from the item name, so the title and
     * naming here must stay in step with it.
     */
    private void openSoundMenu(Player player) {
        String menuTitle = getMessage("messages.menu.sound_selection", "&9Выберите звук личных сообщений");
        if (placeholderAPIEnabled) {
            menuTitle = PlaceholderAPI.setPlaceholders(player, menuTitle);
        }
        menuTitle = ChatColor.stripColor(parseMessage(menuTitle));
        Inventory inventory = Bukkit.createInventory(null, 9, menuTitle);
        Sound[] sounds = {Sound.BLOCK_NOTE_BLOCK_PLING, Sound.ENTITY_EXPERIENCE_ORB_PICKUP, Sound.BLOCK_ANVIL_USE};
        for (Sound sound : sounds) {
            ItemStack item = new ItemStack(Material.NOTE_BLOCK);
            ItemMeta meta = item.getItemMeta();
            meta.setDisplayName(ChatColor.WHITE + sound.name());
            item.setItemMeta(meta);
            inventory.addItem(item);
        }
        player.openInventory(inventory);
    }

    /**
     * Any click in a view whose title equals the menu title is cancelled, including clicks in the
     * player's own inventory below the chest. Item names that are not Sound constants, an empty
     * name for example, make valueOf throw and are ignored.
     */
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;
        Player player = (Player) event.getWhoClicked();
        String menuTitle = getMessage("messages.menu.sound_selection", "&9Выберите звук личных сообщений");
        if (placeholderAPIEnabled) {
            menuTitle = PlaceholderAPI.setPlaceholders(player, menuTitle);
        }
        menuTitle = ChatColor.stripColor(parseMessage(menuTitle));
        if (event.getView().getTitle().equals(menuTitle)) {
            event.setCancelled(true);
            if (event.getCurrentItem() == null || event.getCurrentItem().getItemMeta() == null) return;
            // Removing the §f prefix recovers the enum name, e.g. '§fBLOCK_ANVIL_USE' gives
            // BLOCK_ANVIL_USE.
            String soundName = event.getCurrentItem().getItemMeta().getDisplayName().replace(ChatColor.WHITE.toString(), "");
            try {
                Sound sound = Sound.valueOf(soundName);
                playerSounds.put(player, sound);
                player.closeInventory();
                String successMsg = getMessage("messages.menu.sound_selected", "&aВы выбрали звук: {звук}")
                        .replace("{звук}", sound.name());
                if (placeholderAPIEnabled) {
                    successMsg = PlaceholderAPI.setPlaceholders(player, successMsg);
                }
                player.sendMessage(parseMessage(successMsg));
            } catch (IllegalArgumentException e) {
                // Ignore invalid sound names
            }
        }
    }

    /**
     * Adds up every number-plus-unit pair, ignoring case and any other text: '1h30m' gives 3600000
     * + 1800000 = 5400000 ms, and '2d' gives 172800000. Input with no valid pair returns 0, which
     * TempMuteCommand rejects.
     */
    private long parseTimeString(String timeStr) {
        long time = 0;
        Pattern pattern = Pattern.compile("(\\d+)([smhd])");
        Matcher matcher = pattern.matcher(timeStr.toLowerCase());

        while (matcher.find()) {
            int value = Integer.parseInt(matcher.group(1));
            String unit = matcher.group(2);

            switch (unit) {
                case "s": time += value * 1000L; break;
                case "m": time += value * 60 * 1000L; break;
                case "h": time += value * 60 * 60 * 1000L; break;
                case "d": time += value * 24 * 60 * 60 * 1000L; break;
            }
        }
        return time;
    }

    /**
     * Shows at most the two largest units, truncated: 5400000 ms gives '1 ч. 30 мин.', 90000000 ms
     * (25 hours) gives '1 дн. 1 ч.', and 45000 gives '45 сек.'. The -1 permanent marker gets its
     * own word.
     */
    private String formatTime(long millis) {
        if (millis == -1) return "навсегда";
        long seconds = millis / 1000;
        long minutes = seconds / 60;
        long hours = minutes / 60;
        long days = hours / 24;

        if (days > 0) return days + " дн. " + (hours % 24) + " ч.";
        if (hours > 0) return hours + " ч. " + (minutes % 60) + " мин.";
        if (minutes > 0) return minutes + " мин.";
        return seconds + " сек.";
    }

    /**
     * Checks run in order: sender is a player, at least two args, recipient online, not self,
     * sender not muted, sender not ignored by the recipient. Each failure sends one message and
     * stops. Being ignored is reported as player not found, so the sender can't tell the two
     * apart.
     */
    public class PrivateMessageCommand implements CommandExecutor {
        @Override
        public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
            if (!(sender instanceof Player)) {
                sender.sendMessage(parseMessage(getMessage("messages.errors.only_players", "&cТолько игроки могут использовать эту команду!")));
                return true;
            }
            if (args.length < 2) {
                String usageMsg = getMessage("messages.pm.usage", "&cИспользование: /pm <игрок> <сообщение>");
                if (placeholderAPIEnabled) {
                    usageMsg = PlaceholderAPI.setPlaceholders((Player) sender, usageMsg);
                }
                sender.sendMessage(parseMessage(usageMsg));
                return true;
            }

            Player senderPlayer = (Player) sender;
            // Bukkit.getPlayer also accepts a unique name prefix, so '/pm Ste hi' can reach Steve;
            // the message slice below still uses the typed argument's length.
            Player recipient = Bukkit.getPlayer(args[0]);
            if (recipient == null || !recipient.isOnline()) {
                String errorMsg = getMessage("messages.errors.player_not_found", "&c>Игрок не найден или оффлайн!");
                if (placeholderAPIEnabled) {
                    errorMsg = PlaceholderAPI.setPlaceholders(senderPlayer, errorMsg);
                }
                sender.sendMessage(parseMessage(errorMsg));
                return true;
            }

            if (recipient.equals(senderPlayer)) {
                String errorMsg = getMessage("messages.errors.pm_self", "&c>Вы не можете отправить сообщение самому себе!");
                if (placeholderAPIEnabled) {
                    errorMsg = PlaceholderAPI.setPlaceholders(senderPlayer, errorMsg);
                }
                sender.sendMessage(parseMessage(errorMsg));
                return true;
            }

            if (isPlayerMuted(senderPlayer)) {
                Long muteTime = mutedPlayers.get(senderPlayer);
                String muteMsg;
                if (muteTime == -1L) {
                    muteMsg = getMessage("messages.mute.muted_permanent", "&cВы замучены навсегда!");
                } else {
                    long remainingTime = (muteTime - System.currentTimeMillis()) / 1000 / 60;
                    muteMsg = getMessage("messages.mute.muted", "&cВы замучены! Срок окончания: {время}")
                            .replace("{время}", remainingTime + " мин");
                }
                if (placeholderAPIEnabled) {
                    muteMsg = PlaceholderAPI.setPlaceholders(senderPlayer, muteMsg);
                }
                senderPlayer.sendMessage(parseMessage(muteMsg));
                return true;
            }

            // Reuses the not-found text so the recipient's ignore list stays hidden from the
            // sender.
            if (isPlayerIgnored(senderPlayer, recipient)) {
                String errorMsg = getMessage("messages.errors.player_not_found", "<red>Игрок не найден или оффлайн!");
                if (placeholderAPIEnabled) {
                    errorMsg = PlaceholderAPI.setPlaceholders(senderPlayer, errorMsg);
                }
                sender.sendMessage(parseMessage(errorMsg));
                return true;
            }

            // Drops the recipient argument and one space: args ['Steve','hi','there'] join to
            // 'Steve hi there', and substring(6) leaves 'hi there'.
            String message = String.join(" ", args).substring(args[0].length() + 1);
            String pmFormatSender = getMessage("messages.pm.sender", "<gray>Вы прошептали {получатель}: <white>{сообщение}")
                    .replace("{получатель}", recipient.getName());
            String pmFormatRecipient = getMessage("messages.pm.recipient", "<gray>Игрок {отправитель} прошептал вам: <white>{сообщение}")
                    .replace("{отправитель}", senderPlayer.getName());

            if (placeholderAPIEnabled) {
                // Each format is resolved against the player who will read it.
                pmFormatSender = PlaceholderAPI.setPlaceholders(senderPlayer, pmFormatSender);
                pmFormatRecipient = PlaceholderAPI.setPlaceholders(recipient, pmFormatRecipient);
            }
            sender.sendMessage(parseMessage(pmFormatSender).replace("{сообщение}", message));
            recipient.sendMessage(parseMessage(pmFormatRecipient).replace("{сообщение}", message));

            // Stored both ways so each side's latest partner is the other.
            lastPM.put(recipient, senderPlayer);
            lastPM.put(senderPlayer, recipient);

            // Plays the recipient's own chosen sound, not the sender's.
            Sound sound = playerSounds.getOrDefault(recipient, Sound.BLOCK_NOTE_BLOCK_PLING);
            recipient.playSound(recipient.getLocation(), sound, 1.0f, 1.0f);
            return true;
        }
    }

    public class PmSoundCommand implements CommandExecutor {
        @Override
        public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
            if (!(sender instanceof Player)) {
                sender.sendMessage(parseMessage(getMessage("messages.errors.only_players", "&cТолько игроки могут использовать эту команду!")));
                return true;
            }
            openSoundMenu((Player) sender);
            return true;
        }
    }

    /**
     * Needs risechat.spy and then 'on' or 'off' in any case; each branch reports when the state
     * already matches the request. onChat checks the permission again, so losing it stops delivery
     * even if the toggle stays on.
     */
    public class SpyCommand implements CommandExecutor {
        @Override
        public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
            if (!(sender instanceof Player)) {
                sender.sendMessage(parseMessage(getMessage("messages.errors.only_players", "&cТолько игроки могут использовать эту команду!")));
                return true;
            }
            Player player = (Player) sender;

            if (!player.hasPermission("risechat.spy")) {
                String errorMsg = getMessage("messages.errors.no_permission", "<red>У вас нет прав для использования этой команды!");
                if (placeholderAPIEnabled) {
                    errorMsg = PlaceholderAPI.setPlaceholders(player, errorMsg);
                }
                player.sendMessage(parseMessage(errorMsg));
                return true;
            }

            if (args.length == 0 || (!args[0].equalsIgnoreCase("on") && !args[0].equalsIgnoreCase("off"))) {
                String usageMsg = getMessage("messages.spy.usage", "<gray>Использование: /spy <on|off>");
                if (placeholderAPIEnabled) {
                    usageMsg = PlaceholderAPI.setPlaceholders(player, usageMsg);
                }
                player.sendMessage(parseMessage(usageMsg));
                return true;
            }

            if (args[0].equalsIgnoreCase("on")) {
                if (spyEnabled.contains(player)) {
                    String alreadyEnabledMsg = getMessage("messages.spy.already_enabled", "<red>Режим шпиона уже включен!");
                    if (placeholderAPIEnabled) {
                        alreadyEnabledMsg = PlaceholderAPI.setPlaceholders(player, alreadyEnabledMsg);
                    }
                    player.sendMessage(parseMessage(alreadyEnabledMsg));
                } else {
                    spyEnabled.add(player);
                    String enabledMsg = getMessage("messages.spy.enabled", "<green>Режим шпиона включен!");
                    if (placeholderAPIEnabled) {
                        enabledMsg = PlaceholderAPI.setPlaceholders(player, enabledMsg);
                    }
                    player.sendMessage(parseMessage(enabledMsg));
                }
            } else {
                if (!spyEnabled.contains(player)) {
                    String alreadyDisabledMsg = getMessage("messages.spy.already_disabled", "<red>Режим шпиона уже отключен!");
                    if (placeholderAPIEnabled) {
                        alreadyDisabledMsg = PlaceholderAPI.setPlaceholders(player, alreadyDisabledMsg);
                    }
                    player.sendMessage(parseMessage(alreadyDisabledMsg));
                } else {
                    spyEnabled.remove(player);
                    String disabledMsg = getMessage("messages.spy.disabled", "<green>Режим шпиона отключен!");
                    if (placeholderAPIEnabled) {
                        disabledMsg = PlaceholderAPI.setPlaceholders(player, disabledMsg);
                    }
                    player.sendMessage(parseMessage(disabledMsg));
                }
            }
            return true;
        }
    }

    /**
     * Only 'reload' from a sender with risechat.reload changes anything; any other input shows
     * usage. Reload swaps in the new config object and probes LuckPerms again, clearing the flag
     * first so a failed lookup leaves it off. PlaceholderAPI and DiscordSRV keep their startup
     * state.
     */
    public class RiseChatCommand implements CommandExecutor {
        @Override
        public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
            if (args.length == 1 && args[0].equalsIgnoreCase("reload")) {
                if (!sender.hasPermission("risechat.reload")) {
                    sender.sendMessage(parseMessage("<red>У вас нет прав для этой команды!"));
                    return true;
                }
                reloadConfig();
                config = getConfig();
                luckPermsEnabled = false;
                if (Bukkit.getPluginManager().getPlugin("LuckPerms") != null) {
                    try {
                        luckPerms = LuckPermsProvider.get();
                        luckPermsEnabled = true;
                        getLogger().info("LuckPerms переподключен после перезагрузки.");
                    } catch (IllegalStateException e) {
                        getLogger().warning("LuckPerms найден, но API недоступен: " + e.getMessage());
                    }
                }
                sender.sendMessage(parseMessage("<green>RiseChat успешно перезагружен!"));
                return true;
            }
            sender.sendMessage(parseMessage("<aqua>Использование: /risechat reload"));
            return true;
        }
    }

    /**
     * Toggles the target in the sender's ignore set: the first call adds, the next one removes.
     * computeIfAbsent creates a concurrent set, matching the map it sits in, since async chat
     * reads these sets while commands change them.
     */
    public class IgnoreCommand implements CommandExecutor {
        @Override
        public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
            if (!(sender instanceof Player)) {
                sender.sendMessage(parseMessage(getMessage("messages.errors.only_players", "&cТолько игроки могут использовать эту команду!")));
                return true;
            }
            if (args.length != 1) {
                String usageMsg = getMessage("messages.ignore.usage", "&cИспользование: /ignore <игрок>");
                if (placeholderAPIEnabled) {
                    usageMsg = PlaceholderAPI.setPlaceholders((Player) sender, usageMsg);
                }
                sender.sendMessage(parseMessage(usageMsg));
                return true;
            }

            Player player = (Player) sender;
            // Prefix matching applies here too, so a partial name can select a different online
            // player.
            Player target = Bukkit.getPlayer(args[0]);
            if (target == null || !target.isOnline()) {
                String errorMsg = getMessage("messages.errors.player_not_found", "&cИгрок не найден или оффлайн!");
                if (placeholderAPIEnabled) {
                    errorMsg = PlaceholderAPI.setPlaceholders(player, errorMsg);
                }
                sender.sendMessage(parseMessage(errorMsg));
                return true;
            }

            if (target.equals(player)) {
                String errorMsg = getMessage("messages.ignore.self", "&cВы не можете игнорировать самого себя!");
                if (placeholderAPIEnabled) {
                    errorMsg = PlaceholderAPI.setPlaceholders(player, errorMsg);
                }
                sender.sendMessage(parseMessage(errorMsg));
                return true;
            }

            Set<Player> ignored = ignoredPlayers.computeIfAbsent(player, k -> ConcurrentHashMap.newKeySet());
            if (ignored.contains(target)) {
                ignored.remove(target);
                String msg = getMessage("messages.ignore.removed", "&aВы убрали игрока {игрок} из списка игнорируемых!")
                        .replace("{игрок}", target.getName());
                if (placeholderAPIEnabled) {
                    msg = PlaceholderAPI.setPlaceholders(player, msg);
                }
                sender.sendMessage(parseMessage(msg));
            } else {
                ignored.add(target);
                String msg = getMessage("messages.ignore.added", "&aВы добавили игрока {игрок} в список игнорируемых!")
                        .replace("{игрок}", target.getName());
                if (placeholderAPIEnabled) {
                    msg = PlaceholderAPI.setPlaceholders(player, msg);
                }
                sender.sendMessage(parseMessage(msg));
            }
            return true;
        }
    }

    /**
     * Only the permission is checked, so the console can mute too. Storing -1 replaces any timed
     * mute the target already had.
     */
    public class MuteCommand implements CommandExecutor {
        @Override
        public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
            if (!sender.hasPermission("risechat.mute")) {
                sender.sendMessage(parseMessage(getMessage("messages.errors.no_permission", "&cУ вас нет прав для использования этой команды!")));
                return true;
            }
            if (args.length < 1) {
                sender.sendMessage(parseMessage(getMessage("messages.mute.usage", "&cИспользование: /mute <игрок> [причина]")));
                return true;
            }

            Player target = Bukkit.getPlayer(args[0]);
            if (target == null || !target.isOnline()) {
                sender.sendMessage(parseMessage(getMessage("messages.errors.player_not_found", "&cИгрок не найден или оффлайн!")));
                return true;
            }

            mutedPlayers.put(target, -1L);
            String msg = getMessage("messages.mute.player_muted_permanent", "&aИгрок {игрок} замучен навсегда!")
                    .replace("{игрок}", target.getName());
            sender.sendMessage(parseMessage(msg));

            String muteMsg = getMessage("messages.mute.muted_permanent", "&cВы замучены навсегда!");
            if (placeholderAPIEnabled) {
                muteMsg = PlaceholderAPI.setPlaceholders(target, muteMsg);
            }
            target.sendMessage(parseMessage(muteMsg));
            return true;
        }
    }

    /**
     * The expiry is the current time plus the parsed duration, and both messages show the duration
     * through formatTime, not the end time. Example: '/tempmute Steve 90m' stores now+5400000 and
     * shows '1 ч. 30 мин.'.
     */
    public class TempMuteCommand implements CommandExecutor {
        @Override
        public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
            if (!sender.hasPermission("risechat.mute")) {
                sender.sendMessage(parseMessage(getMessage("messages.errors.no_permission", "&cУ вас нет прав для использования этой команды!")));
                return true;
            }
            if (args.length < 2) {
                sender.sendMessage(parseMessage(getMessage("messages.mute.tempmute_usage", "&cИспользование: /tempmute <игрок> <время> [причина]")));
                return true;
            }

            Player target = Bukkit.getPlayer(args[0]);
            if (target == null || !target.isOnline()) {
                sender.sendMessage(parseMessage(getMessage("messages.errors.player_not_found", "&cИгрок не найден или оффлайн!")));
                return true;
            }

            long duration = parseTimeString(args[1]);
            // Zero means parseTimeString found no number-plus-unit pair, e.g. '90' or 'abc'.
            if (duration == 0) {
                sender.sendMessage(parseMessage("&cНеверный формат времени! Используйте: 1s, 1m, 1h, 1d"));
                return true;
            }

            long muteUntil = System.currentTimeMillis() + duration;
            mutedPlayers.put(target, muteUntil);

            String timeStr = formatTime(duration);
            String msg = getMessage("messages.mute.player_muted", "&aИгрок {игрок} замучен на {время}!")
                    .replace("{игрок}", target.getName())
                    .replace("{время}", timeStr);
            sender.sendMessage(parseMessage(msg));

            String muteMsg = getMessage("messages.mute.muted", "&cВы замучены! Срок окончания: {время}").replace("{время}", timeStr);
            if (placeholderAPIEnabled) {
                muteMsg = PlaceholderAPI.setPlaceholders(target, muteMsg);
            }
            target.sendMessage(parseMessage(muteMsg));
            return true;
        }
    }

    /**
     * isPlayerMuted also removes an expired entry, so a mute that has just run out is reported as
     * not muted rather than being removed here.
     */
    public class UnmuteCommand implements CommandExecutor {
        @Override
        public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
            if (!sender.hasPermission("risechat.mute")) {
                sender.sendMessage(parseMessage(getMessage("messages.errors.no_permission", "&cУ вас нет прав для использования этой команды!")));
                return true;
            }
            if (args.length != 1) {
                sender.sendMessage(parseMessage(getMessage("messages.mute.unmute_usage", "&cИспользование: /unmute <игрок>")));
                return true;
            }

            Player target = Bukkit.getPlayer(args[0]);
            if (target == null || !target.isOnline()) {
                sender.sendMessage(parseMessage(getMessage("messages.errors.player_not_found", "&cИгрок не найден или оффлайн!")));
                return true;
            }

            if (!isPlayerMuted(target)) {
                String msg = getMessage("messages.mute.not_muted", "&cИгрок {игрок} не замучен!")
                        .replace("{игрок}", target.getName());
                sender.sendMessage(parseMessage(msg));
                return true;
            }

            // Clearing the entry is enough, because every check reads mutedPlayers afresh.
            mutedPlayers.remove(target);
            String msg = getMessage("messages.mute.player_unmuted", "&aИгрок {игрок} размучен!")
                    .replace("{игрок}", target.getName());
            sender.sendMessage(parseMessage(msg));

            String unmuteMsg = getMessage("messages.mute.unmuted", "&aВы были размучены!");
            if (placeholderAPIEnabled) {
                unmuteMsg = PlaceholderAPI.setPlaceholders(target, unmuteMsg);
            }
            target.sendMessage(parseMessage(unmuteMsg));
            return true;
        }
    }
}
