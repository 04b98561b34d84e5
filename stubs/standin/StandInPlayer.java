// Stand-in for a Minecraft server's player: prints and keeps every message and sound it gets.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.Statistic;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class StandInPlayer implements Player {
    /** Every message and sound ("sound NAME") the player got, in order. */
    public final List<String> messages = new ArrayList<>();
    private final String name;
    Location location;
    boolean op;
    boolean online;
    int joins;
    int ticksPlayed;
    InventoryView view;

    StandInPlayer(String name) {
        this.name = name;
    }

    /** The UUID an offline-mode server gives a name. */
    static UUID uuidOf(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    private void receive(String line) {
        System.out.println("[" + name + "] " + line);
        messages.add(line);
    }

    @Override
    public void sendMessage(String message) {
        receive(message);
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        receive("sound " + sound);
    }

    @Override
    public boolean hasPermission(String permission) {
        // Any permission is granted exactly when op is set, while Bukkit checks the player's
        // permission settings, where op only decides permissions that default to op.
        return op;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uuidOf(name);
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public boolean hasPlayedBefore() {
        return joins > 1;
    }

    @Override
    public int getStatistic(Statistic statistic) {
        // The statistic argument is ignored, so every statistic reads as ticks played.
        return ticksPlayed;
    }

    @Override
    public Location getLocation() {
        return location;
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public InventoryView openInventory(Inventory inventory) {
        StandInServer.Chest chest = (StandInServer.Chest) inventory;
        view = new InventoryView() {
            @Override
            public Inventory getTopInventory() {
                return chest;
            }

            @Override
            public String getTitle() {
                return chest.title;
            }
        };
        receive("inventory " + chest);
        return view;
    }

    @Override
    public void closeInventory() {
        view = null;
    }
}
