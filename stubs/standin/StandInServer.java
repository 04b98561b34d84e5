// Stand-in for a Minecraft (Spigot/Paper) server: loads RiseChat from plugin.yml and runs players, chat, commands, events and ticks in memory. Its main is the console start.
package standin;

import github.scarsz.discordsrv.DiscordSRV;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, PluginManager, BukkitScheduler {
    /** Every message the console got, in order. */
    public final List<String> console = new ArrayList<>();
    private final CommandSender consoleSender = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            System.out.println("[console] " + message);
            console.add(message);
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }
    };
    private final File pluginsDir;
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<Map.Entry<Listener, Method>> handlers = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final Map<String, World> worlds = new HashMap<>();
    private long currentTick;

    public StandInServer(File pluginsDir) {
        this.pluginsDir = pluginsDir;
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        StandInServer server = new StandInServer(new File("plugins"));
        server.load(args);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            server.handle(line.trim());
        }
    }

    /** Enables the named stand-in plug-ins, then the plug-in that plugin.yml on the classpath declares. */
    @SuppressWarnings("unchecked")
    public void load(String... standIns) throws Exception {
        for (String name : standIns) {
            enable(switch (name) {
                case "PlaceholderAPI" -> new JavaPlugin() {
                };
                case "DiscordSRV" -> new DiscordSRV();
                case "LuckPerms" -> new LuckPermsStandIn();
                default -> throw new IllegalArgumentException("No stand-in plug-in named " + name);
            }, name, Map.of());
        }
        Map<String, Object> description;
        try (InputStream in = StandInServer.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        Map<String, PluginCommand> own = new HashMap<>();
        ((Map<String, Object>) description.get("commands")).keySet().forEach(name -> own.put(name, new PluginCommand()));
        commands.putAll(own);
        Object main = Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        enable((JavaPlugin) main, (String) description.get("name"), own);
    }

    private void enable(JavaPlugin plugin, String name, Map<String, PluginCommand> own) {
        plugin.init(this, name, new File(pluginsDir, name), own);
        plugins.put(name, plugin);
        plugin.onEnable();
    }

    /** Carries out one console line (see README). */
    public void handle(String line) {
        try {
            String[] words = line.split(" ");
            int colon = line.indexOf(": ");
            if (line.isEmpty()) {
                return;
            } else if (line.startsWith("/")) {
                dispatch(consoleSender, line.substring(1));
            } else if (colon > 0 && !line.substring(0, colon).contains(" ")) {
                chat(online(line.substring(0, colon)), line.substring(colon + 2));
            } else {
                switch (words[0]) {
                    case "join" -> join(words[1], words.length > 2 ? words[2] : "world",
                            words.length > 3 ? Double.parseDouble(words[3]) : 0, words.length > 4 ? Double.parseDouble(words[4]) : 0);
                    case "quit" -> quit(online(words[1]));
                    case "move" -> online(words[1]).location = new Location(world(words[2]), Double.parseDouble(words[3]), 0, Double.parseDouble(words[4]));
                    case "op" -> online(words[1]).op = true;
                    case "click" -> click(online(words[1]), Integer.parseInt(words[2]));
                    case "tick" -> tick(Long.parseLong(words[1]));
                    case "prefix", "suffix" -> ((LuckPermsStandIn) enabled("LuckPerms"))
                            .set(words[0], StandInPlayer.uuidOf(words[1]), line.substring(words[0].length() + words[1].length() + 2));
                    case "channel" -> ((DiscordSRV) enabled("DiscordSRV")).addChannel(words[1]);
                    default -> throw new IllegalArgumentException("unknown line");
                }
            }
        } catch (RuntimeException e) {
            System.out.println("Cannot do '" + line + "': " + e.getMessage());
        }
    }

    private Plugin enabled(String name) {
        Plugin plugin = plugins.get(name);
        if (plugin == null) {
            throw new IllegalStateException(name + " is not enabled");
        }
        return plugin;
    }

    public StandInPlayer online(String name) {
        StandInPlayer player = players.get(name);
        if (player == null || !player.online) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    private World world(String name) {
        return worlds.computeIfAbsent(name, n -> () -> n);
    }

    private void join(String name, String world, double x, double z) {
        StandInPlayer player = players.computeIfAbsent(name, StandInPlayer::new);
        player.online = true;
        player.joins++;
        player.location = new Location(world(world), x, 0, z);
        PlayerJoinEvent event = new PlayerJoinEvent(player, "§e" + name + " joined the game");
        fire(event);
        if (event.getJoinMessage() != null) {
            broadcastMessage(event.getJoinMessage());
        }
    }

    private void quit(StandInPlayer player) {
        PlayerQuitEvent event = new PlayerQuitEvent(player, "§e" + player.getName() + " left the game");
        fire(event);
        if (event.getQuitMessage() != null) {
            broadcastMessage(event.getQuitMessage());
        }
        player.online = false;
        player.view = null;
    }

    private void chat(StandInPlayer player, String text) {
        if (text.startsWith("/")) {
            dispatch(player, text.substring(1));
            return;
        }
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, text);
        fire(event);
        if (!event.isCancelled()) {
            // The original text goes to every online player and the console, and the event's
            // message, format and recipients are not read. The event also fires on the calling
            // thread, where Bukkit fires it asynchronously and builds the line from those fields.
            broadcastMessage("<" + player.getName() + "> " + text);
        }
    }

    /** The player clicks a slot of the open inventory; a click left uncancelled would move the item. */
    public InventoryClickEvent click(StandInPlayer player, int slot) {
        if (player.view == null) {
            throw new IllegalStateException(player.getName() + " has no inventory open");
        }
        InventoryClickEvent event = new InventoryClickEvent(player, player.view, player.view.getTopInventory().getItem(slot));
        fire(event);
        return event;
    }

    private void dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command");
            return;
        }
        command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    private void fire(Object event) {
        for (Map.Entry<Listener, Method> handler : handlers) {
            // Every handler whose parameter type matches runs, in registration order, and
            // EventPriority and ignoreCancelled are not read here, while Bukkit orders handlers by
            // priority and skips cancelled events for handlers that ignore them.
            if (handler.getValue().getParameterTypes()[0].isInstance(event)) {
                try {
                    handler.getValue().invoke(handler.getKey(), event);
                } catch (InvocationTargetException | IllegalAccessException e) {
                    // A handler's exception stops the remaining handlers and reaches the caller,
                    // whereas Bukkit logs it and goes on with the others.
                    throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName() + ": " + e.getCause(), e);
                }
            }
        }
    }

    /** n server ticks pass: play time grows and due scheduler tasks run. */
    private void tick(long n) {
        for (long i = 0; i < n; i++) {
            currentTick++;
            players.values().stream().filter(p -> p.online).forEach(p -> p.ticksPlayed++);
            for (Task task : tasks) {
                if (currentTick >= task.next) {
                    task.next += task.period;
                    task.runnable.run();
                }
            }
        }
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are scanned and the plugin argument is unused, while Bukkit also
        // finds non-public handler methods declared on the listener's class.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
                handlers.add(Map.entry(listener, method));
            }
        }
    }

    @Override
    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable runnable, long delay, long period) {
        Task task = new Task(runnable, currentTick + delay, period);
        tasks.add(task);
        return task;
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public Player getPlayer(String name) {
        Player exact = getPlayerExact(name);
        return exact != null ? exact : getOnlinePlayers().stream()
                .filter(p -> p.getName().toLowerCase().startsWith(name.toLowerCase()))
                .min(Comparator.comparingInt(p -> p.getName().length())).orElse(null);
    }

    @Override
    public Player getPlayerExact(String name) {
        return getOnlinePlayers().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    @Override
    public Collection<StandInPlayer> getOnlinePlayers() {
        return players.values().stream().filter(p -> p.online).collect(Collectors.toList());
    }

    @Override
    public int broadcastMessage(String message) {
        Collection<StandInPlayer> online = getOnlinePlayers();
        online.forEach(p -> p.sendMessage(message));
        consoleSender.sendMessage(message);
        return online.size();
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        // The owner is dropped and any size is accepted, while Bukkit keeps the holder and
        // requires a size that is a multiple of 9 from 9 to 54.
        return new Chest(size, title);
    }

    private static final class Task implements BukkitTask {
        private final Runnable runnable;
        private final long period;
        private long next;

        private Task(Runnable runnable, long next, long period) {
            this.runnable = runnable;
            this.next = next;
            this.period = period;
        }
    }

    /** An inventory created by createInventory: its title and items. */
    static final class Chest implements Inventory {
        final String title;
        private final int size;
        private final List<ItemStack> items = new ArrayList<>();

        private Chest(int size, String title) {
            this.size = size;
            this.title = title;
        }

        @Override
        public HashMap<Integer, ItemStack> addItem(ItemStack... added) {
            HashMap<Integer, ItemStack> left = new HashMap<>();
            // Items fill slots in order and never merge into matching stacks as Bukkit's addItem
            // does. An item that finds no room comes back under its argument index, as in Bukkit.
            for (int i = 0; i < added.length; i++) {
                if (items.size() < size) {
                    items.add(added[i]);
                } else {
                    left.put(i, added[i]);
                }
            }
            return left;
        }

        @Override
        public ItemStack getItem(int index) {
            // An index past the filled slots gives null, even at or beyond size, where Bukkit
            // throws.
            return index < items.size() ? items.get(index) : null;
        }

        @Override
        public String toString() {
            return title + ": " + items.stream().map(item -> item.getItemMeta().getDisplayName()).collect(Collectors.joining(", "));
        }
    }
}
