// Stand-in for the LuckPerms plug-in: the real net.luckperms.api interfaces on RiseChat's path, through a Proxy, registered with LuckPermsProvider; per-player prefix and suffix set by the host.
package standin;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class LuckPermsStandIn extends JavaPlugin {
    private final Map<String, String> meta = new HashMap<>();

    /** Sets a player's "prefix" or "suffix". */
    public void set(String kind, UUID player, String value) {
        meta.put(kind + player, value);
    }

    @Override
    public void onEnable() {
        try {
            Method register = LuckPermsProvider.class.getDeclaredMethod("register", LuckPerms.class);
            register.setAccessible(true);
            register.invoke(null, proxy(LuckPerms.class, null));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot register the LuckPerms API", e);
        }
    }

    /** An object of the API type; user is the player that a User and its data belong to. */
    private Object proxy(Class<?> type, UUID user) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (self, method, args) -> switch (method.getName()) {
            case "getUserManager", "getQueryOptionsRegistry", "defaultContextualOptions", "getCachedData", "getMetaData" ->
                    proxy(method.getReturnType(), user);
            // getUser never gives null here, unlike LuckPerms, which gives null for a user that is
            // not loaded.
            case "getUser" -> proxy(method.getReturnType(), (UUID) args[0]);
            case "getPrefix" -> meta.get("prefix" + user);
            case "getSuffix" -> meta.get("suffix" + user);
            default -> throw new UnsupportedOperationException(type.getSimpleName() + "." + method.getName() + " is not in the stand-in");
        });
    }
}
