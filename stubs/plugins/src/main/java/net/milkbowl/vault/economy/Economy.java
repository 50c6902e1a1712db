// Stand-in for the Vault API: an economy plug-in's accounts, as other plug-ins reach them.
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

/**
 * Registered with Bukkit's services manager by an economy plug-in.
 */
public interface Economy {

    double getBalance(OfflinePlayer player);

    boolean has(OfflinePlayer player, double amount);

    EconomyResponse depositPlayer(OfflinePlayer player, double amount);

    EconomyResponse withdrawPlayer(OfflinePlayer player, double amount);

    /** May be null or blank when the economy names none. */
    String currencyNameSingular();

    /** May be null or blank when the economy names none. */
    String currencyNamePlural();
}
