/*
 * Drives the chat plug-in end to end. Each test may first write RiseChat/config.yml, then starts a
 * fresh StandInServer in the JUnit temp folder with the named optional plug-ins, and feeds it
 * script lines through server.handle. A line such as "Alice: text" is that player chatting or
 * running a command, and a bare "/..." line runs from the console. Checks then read the tail of
 * what a player, the console, RiseChat's log or the DiscordSRV object received, so they rely on
 * messages arriving in order.
 */
package lanrador.riseChat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import github.scarsz.discordsrv.DiscordSRV;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInServer;

/** Drives RiseChat as the stand-in server loads it from plugin.yml, the way the console start does. */
class RiseChatTest {
    /**
     * JUnit gives each test a new folder, which is the parent of every plug-in's data folder, so
     * one test's config.yml never reaches another.
     */
    @TempDir
    File dir;
    private StandInServer server;
    /**
     * Filled by the handler that start attaches to RiseChat's logger, and read for warnings such
     * as an unknown Discord channel.
     */
    private final List<String> log = new ArrayList<>();

    /**
     * Must come after config(...), because loading enables RiseChat, which reads or writes
     * config.yml at that point. standIns names the optional plug-ins to load alongside it, and
     * with none given they are absent.
     */
    private void start(String... standIns) throws Exception {
        server = new StandInServer(dir);
        server.load(standIns);
        ((JavaPlugin) server.getPlugin("RiseChat")).getLogger().addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                log.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
    }

    /**
     * The data folder is created first because Files.writeString makes no parent directories.
     * Overwriting the file is what a later /risechat reload picks up.
     */
    private void config(String yaml) throws IOException {
        new File(dir, "RiseChat").mkdirs();
        Files.writeString(new File(dir, "RiseChat/config.yml").toPath(), yaml);
    }

    private void run(String... lines) {
        for (String line : lines) {
            server.handle(line);
        }
    }

    private List<String> got(String player) {
        return player == null ? server.console : server.online(player).messages;
    }

    /** The last n messages a player (null: the console) got. */
    private List<String> tail(String player, int n) {
        // subList covers the end of the list: with 5 messages and n 2 it returns indices 3 and 4.
        // An n larger than the list gives a negative start and throws, failing the test.
        List<String> got = got(player);
        return got.subList(got.size() - n, got.size());
    }

    private String last(String player) {
        // An empty list throws here too, since tail asks for one element.
        return tail(player, 1).get(0);
    }

    /** Runs each step's line and checks the last message the player (null: the console) got. */
    private void steps(String player, String[][] steps) {
        for (String[] step : steps) {
            run(step[0]);
            // The step's line doubles as the assertion message, so a failure names the step. Only
            // the last message is compared, so a step that sends the player nothing still sees the
            // previous message.
            assertEquals(step[1], last(player), step[0]);
        }
    }

    /** Players that have played long enough to chat. */
    private void players(String... joins) {
        run(joins);
        // 72000 ticks at 20 per second are 3600 s, the 60 minutes the chat gate asks for, so
        // running this after the joins lets those players chat.
        run("tick 72000");
    }

    @Test
    void enableWritesDefaultsAndAnswersEveryCommand() throws Exception {
        start();
        String saved = Files.readString(new File(dir, "RiseChat/config.yml").toPath());
        // One setting and one message key from the defaults written on first enable.
        assertTrue(saved.contains("localChatRadius: 100") && saved.contains("tempmute_usage"), saved);
        // Each of these run from the console must add exactly one console line that is not the
        // unknown-command reply, which shows an executor answers every one of them.
        for (String command : new String[] {"pm", "msg", "m", "pmsound", "spy", "risechat", "ignore", "mute", "tempmute", "unmute"}) {
            int before = server.console.size();
            run("/" + command);
            assertEquals(before + 1, server.console.size(), command);
            assertFalse(server.console.get(before).contains("Unknown command"), command);
        }
    }

    @Test
    void localChatReachesRadiusSameWorldAndSpies() throws Exception {
        start();
        // Bob is 10 blocks from Alice, inside the default radius of 100. Carol at 500 is outside
        // it and hears only as an op spy. Dave stands at the same coordinates but in another
        // world, so distance alone would not shut him out.
        players("join Alice", "join Bob world 10 0", "join Carol world 500 0", "join Dave nether 0 0", "op Carol", "Carol: /spy on");
        run("Alice: hello");
        assertEquals("§9[L] §fAlice: hello", last("Alice"));
        assertEquals("§9[L] §fAlice: hello", last("Bob"));
        assertEquals("§9[L] §fAlice: hello", last("Carol"));
        assertFalse(got("Dave").contains("§9[L] §fAlice: hello"));
        run("Dave: anyone?");
        // Alone in his world, Dave last gets the no-listener notice, while spy Carol in another
        // world still sees his line.
        assertEquals("§7Никто вас не услышал!", last("Dave"));
        assertEquals("§9[L] §fDave: anyone?", last("Carol"));
        // Five blocks from Alice puts Dave in range, so his own line replaces the notice.
        run("move Dave world 0 5", "Dave: now?");
        assertEquals("§9[L] §fDave: now?", last("Dave"));
        // Markup a player types stays literal; only the configured format is colour-parsed.
        run("Alice: <red>hi &cthere");
        assertEquals("§9[L] §fAlice: <red>hi &cthere", last("Bob"));
    }

    @Test
    void globalChatSkipsIgnorersMentionsAndGoesToDiscord() throws Exception {
        config("discordSRV:\n  channelID: '42'\n");
        start("DiscordSRV");
        // Bob at x 5000 is far outside any local radius, so Alice hearing him shows the "!" prefix
        // made the message global. Carol ignores Bob before he speaks.
        players("channel 42", "join Alice", "join Bob world 5000 0", "join Carol", "Carol: /ignore Bob");
        run("Bob: !hi @Alice <b>rock&roll</b>");
        // The mentioned player gets the sound before the line. In game the mention is highlighted,
        // while Discord receives a plain @Alice, and "!" is stripped from both.
        assertEquals(List.of("sound BLOCK_NOTE_BLOCK_PLING", "§b[G] §fBob: hi §e@Alice§f <b>rock&roll</b>"), tail("Alice", 2));
        assertEquals("§b[G] §fBob: hi §e@Alice§f <b>rock&roll</b>", last("Bob"));
        assertFalse(last("Carol").contains("hi"));
        assertEquals("[discord 42] Bob: hi @Alice <b>rock&roll</b>", DiscordSRV.getPlugin().sent.get(DiscordSRV.getPlugin().sent.size() - 1));

        config("discordSRV:\n  channelID: '7'\n");
        // Channel 7 was never added, so after the reload the message still reaches players but
        // nothing new goes to Discord, and a warning naming ID 7 is logged.
        run("/risechat reload", "Bob: !again");
        assertEquals("§b[G] §fBob: again", last("Alice"));
        assertFalse(DiscordSRV.getPlugin().sent.get(DiscordSRV.getPlugin().sent.size() - 1).contains("again"));
        assertTrue(log.contains("Discord канал с ID 7 не найден!"), log.toString());
    }

    @Test
    void chatGateHoldsMutedAndNewPlayers() throws Exception {
        start();
        // No tick has run yet, so Alice has no play time and is refused. Making her op lets the
        // same fresh account through.
        run("join Alice", "join Bob", "Alice: too early");
        assertEquals("§cВы не можете писать в чат, пока не отыграете 60 минут!", last("Alice"));
        assertFalse(got("Bob").contains("§9[L] §fAlice: too early"));
        run("op Alice", "Alice: op may");
        assertEquals("§9[L] §fAlice: op may", last("Bob"));
        // The tick lifts the time gate for both players, so Bob's refusal comes from the mute
        // alone.
        run("tick 72000", "/mute Bob", "Bob: muted?");
        assertEquals("§cВы замучены навсегда!", last("Bob"));
        assertFalse(got("Alice").contains("§9[L] §fBob: muted?"));
    }

    @Test
    void privateMessagesAndTheirRefusals() throws Exception {
        start();
        // As in public chat, markup typed into a private message passes through unparsed.
        players("join Alice", "join Bob", "Alice: /pm Bob <gold>psst &6now");
        assertEquals("§7Вы прошептали Bob: §f<gold>psst &6now", last("Alice"));
        // The recipient gets the line first and the sound second, the reverse of a global mention.
        assertEquals(List.of("§7Игрок Alice прошептал вам: §f<gold>psst &6now", "sound BLOCK_NOTE_BLOCK_PLING"), tail("Bob", 2));
        // The lower-case partial name "bo" still reaches Bob, and /m acts like /pm.
        run("Alice: /msg bo hi", "Alice: /m Bob yo");
        assertEquals("§7Вы прошептали Bob: §fyo", last("Alice"));
        assertTrue(got("Bob").contains("§7Игрок Alice прошептал вам: §fhi"));

        run("Alice: /pm Bob");
        assertEquals("§7Использование: /pm <игрок> <сообщение>", last("Alice"));
        run("Alice: /pm Zed hi");
        assertEquals("§cИгрок не найден или оффлайн!", last("Alice"));
        run("Alice: /pm Alice hi");
        assertEquals("§cВы не можете отправить сообщение самому себе!", last("Alice"));
        // A recipient who ignores the sender is reported as not found or offline, the same text as
        // for an unknown name.
        run("Bob: /ignore Alice", "Alice: /pm Bob ignored");
        assertEquals("§cИгрок не найден или оффлайн!", last("Alice"));
        // A console /mute with no time mutes for good, and it blocks private messages too.
        run("/mute Alice", "Alice: /pm Bob muted");
        assertEquals("§cВы замучены навсегда!", last("Alice"));
    }

    @Test
    void soundMenuPicksThePmSound() throws Exception {
        start();
        players("join Alice", "join Bob", "Alice: /pmsound");
        assertEquals("inventory Выберите звук личных сообщений: §fBLOCK_NOTE_BLOCK_PLING, §fENTITY_EXPERIENCE_ORB_PICKUP, §fBLOCK_ANVIL_USE", last("Alice"));
        // Slot 2 holds the third listed sound, BLOCK_ANVIL_USE, and the click event must come back
        // cancelled.
        assertTrue(server.click(server.online("Alice"), 2).isCancelled());
        assertEquals("§aВы выбрали звук: BLOCK_ANVIL_USE", last("Alice"));
        run("Bob: /pm Alice hi");
        // The chosen sound belongs to the recipient: Alice picked it, so a message to her plays
        // it.
        assertEquals("sound BLOCK_ANVIL_USE", last("Alice"));
    }

    @Test
    void spyCommandRules() throws Exception {
        start();
        run("join Alice", "Alice: /spy on");
        assertEquals("§cУ вас нет прав для использования этой команды!", last("Alice"));
        run("op Alice");
        steps("Alice", new String[][] {
            {"Alice: /spy", "§7Использование: /spy <on|off>"},
            {"Alice: /spy on", "§aРежим шпиона включен!"},
            {"Alice: /spy on", "§cРежим шпиона уже включен!"},
            {"Alice: /spy off", "§aРежим шпиона отключен!"},
            {"Alice: /spy off", "§cРежим шпиона уже отключен!"},
        });
    }

    @Test
    void ignoreTogglesAndRefuses() throws Exception {
        start();
        players("join Alice", "join Bob");
        // The "Bob: ignored" step passes with the previous confirmation still last, which means
        // Bob's line never reached Alice.
        steps("Alice", new String[][] {
            {"Alice: /ignore Bob", "§aВы добавили игрока Bob в список игнорируемых!"},
            {"Bob: ignored", "§aВы добавили игрока Bob в список игнорируемых!"},
            {"Alice: /ignore Bob", "§aВы убрали игрока Bob из списка игнорируемых!"},
            {"Bob: heard", "§9[L] §fBob: heard"},
            {"Alice: /ignore Alice", "§cВы не можете игнорировать самого себя!"},
            {"Alice: /ignore", "§7Использование: /ignore <игрок>"},
            {"Alice: /ignore Zed", "§cИгрок не найден или оффлайн!"},
        });
    }

    @Test
    void muteCommandsAndTheMuteTimer() throws Exception {
        start();
        players("join Alice", "join Bob", "Bob: /mute Alice");
        assertEquals("§cУ вас нет прав для использования этой команды!", last("Bob"));
        // Console steps. Units can be combined, so "1d2h" reads back as one day and two hours, and
        // an unknown unit such as "x" is refused.
        steps(null, new String[][] {
            {"/mute", "§7Использование: /mute <игрок> [причина]"},
            {"/tempmute Alice", "§7Использование: /tempmute <игрок> <время> [причина]"},
            {"/tempmute Alice 1x", "§cНеверный формат времени! Используйте: 1s, 1m, 1h, 1d"},
            {"/unmute Alice", "§cИгрок Alice не замучен!"},
            {"/tempmute Alice 1d2h", "§aИгрок Alice замучен на 1 дн. 2 ч.!"},
            {"/unmute Alice", "§aИгрок Alice размучен!"},
            {"/unmute", "§7Использование: /unmute <игрок>"},
        });
        run("/tempmute Alice 1s");
        // Alice is told the remaining time as soon as the one-second mute is set.
        assertEquals("§cВы замучены! Срок окончания: 1 сек.", last("Alice"));
        // The expiry is measured in wall-clock time, so the mute must really be over before the
        // tick step lets the scheduled check run and report it.
        Thread.sleep(1100);
        run("tick 1200");
        assertEquals("§aВаш мут истек!", last("Alice"));
        run("Alice: free");
        assertEquals("§9[L] §fAlice: free", last("Bob"));
    }

    @Test
    void reloadTakesTheEditedConfig() throws Exception {
        start();
        players("join Alice", "Alice: /risechat reload");
        // A non-op player is refused, while the console may reload.
        assertEquals("§cУ вас нет прав для этой команды!", last("Alice"));
        // Only this one key is written. After the reload its <gold> tag becomes §6, and the reload
        // reply shows other messages still fall back to defaults.
        config("messages:\n  chat:\n    no_players_nearby: <gold>Тишина\n");
        run("/risechat reload", "Alice: hi");
        assertEquals("§aRiseChat успешно перезагружен!", last(null));
        assertEquals("§6Тишина", last("Alice"));
    }

    @Test
    void joinFirstJoinAndLeaveMessages() throws Exception {
        // Keeping the server's default join text means a returning player yields two lines to
        // others, while a first join gives Alice only the welcome line.
        config("joinMessages:\n  suppressDefault: false\n");
        start();
        run("join Alice");
        assertEquals(List.of("§eAlice §bприсоединился к серверу впервые! Добро пожаловать!"), got("Alice"));
        run("join Bob", "quit Alice");
        assertEquals("§eAlice §cпокинул сервер!", last("Bob"));
        run("join Alice");
        assertEquals(List.of("§eAlice §aприсоединился к серверу!", "§eAlice joined the game"), tail("Bob", 2));
    }

    @Test
    void formatsMiniMessageAmpersandAndHexColours() throws Exception {
        // "&c" becomes §c, and "&#FF8800" becomes §x followed by each hex digit as its own § pair.
        // Alice alone gets the no-listener notice after her local line and before the global one.
        config("messages:\n  chat:\n    local_format: '&c{игрок}: {сообщение}'\n    global_format: '&#FF8800{игрок}: {сообщение}'\n");
        start();
        players("join Alice");
        run("Alice: local", "Alice: !global");
        assertEquals(List.of("§cAlice: local", "§7Никто вас не услышал!", "§x§F§F§8§8§0§0Alice: global"), tail("Alice", 3));
    }

    @Test
    void luckPermsAndPlaceholderApiWhenPresentOnly() throws Exception {
        String format = "messages:\n  chat:\n    local_format: '{игрок} (%player_name%): {сообщение}'\n";
        config(format);
        start("LuckPerms", "PlaceholderAPI");
        // Prefix and suffix are set before the join. They are read through LuckPerms and placed
        // around the name, and %player_name% is filled only when PlaceholderAPI is loaded.
        players("prefix Alice &c[A]", "suffix Alice &7*", "join Alice");
        run("Alice: hi");
        // Alice is alone, so get(0) skips the no-listener notice that follows her own line.
        assertEquals("§c[A]Alice§7* (Alice): hi", tail("Alice", 2).get(0));

        // A subfolder gives the second server its own config.yml, and the same format without the
        // optional plug-ins leaves the placeholder untouched.
        dir = new File(dir, "without");
        config(format);
        start();
        players("join Alice");
        run("Alice: hi");
        assertEquals("Alice (%player_name%): hi", tail("Alice", 2).get(0));
    }
}
