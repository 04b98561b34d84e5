// Stand-in for the Spigot 1.20 API enum org.bukkit.ChatColor: only getLastColors, which RiseChat calls.
package org.bukkit;

public final class ChatColor {
    private ChatColor() {
    }

    /** The colour (a §x hex colour too) and formats in force at the end of a §-coded text. */
    public static String getLastColors(String input) {
        String result = "";
        for (int i = input.length() - 2; i >= 0; i--) {
            if (input.charAt(i) != '§') {
                continue;
            }
            if (i >= 12 && input.substring(i - 12, i + 2).matches("§[xX](§[0-9a-fA-F]){6}")) {
                return input.substring(i - 12, i + 2) + result;
            }
            char code = Character.toLowerCase(input.charAt(i + 1));
            if ("0123456789abcdefklmnor".indexOf(code) >= 0) {
                result = "§" + code + result;
                if ("klmno".indexOf(code) < 0) {
                    return result;
                }
            }
        }
        return result;
    }
}
