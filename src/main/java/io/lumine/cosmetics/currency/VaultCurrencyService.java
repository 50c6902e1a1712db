/*
 * Sends currency operations to the Economy provider registered with Vault in Bukkit's services
 * manager, which is looked up once during construction. Each operation first resolves the profile
 * to its Player. If either the player or the provider is missing, the operation returns false, or
 * a balance of 0, so the service keeps running when no economy plugin is installed.
 * supportsMutation reports whether a provider was found.
 */
package io.lumine.cosmetics.currency;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.players.Profile;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;

public class VaultCurrencyService implements CosmeticCurrencyService {

    private final Economy economy;
    private final String fallbackCurrencyName;

    public VaultCurrencyService(MCCosmeticsPlugin plugin) {
        // The lookup happens only here, and the field is final, so a provider registered after
        // this service is built is never used.
        RegisteredServiceProvider<Economy> registration = Bukkit.getServicesManager().getRegistration(Economy.class);
        this.economy = registration == null ? null : registration.getProvider();
        this.fallbackCurrencyName = plugin.getConfiguration().getDefaultCurrencyName();
    }

    @Override
    public CurrencyType getType() {
        return CurrencyType.VAULT;
    }

    @Override
    public double getBalance(Profile profile) {
        Player player = this.getPlayer(profile);
        return player == null || this.economy == null ? 0.0 : this.economy.getBalance(player);
    }

    @Override
    public boolean has(Profile profile, double amount) {
        Player player = this.getPlayer(profile);
        return amount >= 0 && player != null && this.economy != null && this.economy.has(player, amount);
    }

    @Override
    public boolean deposit(Profile profile, double amount) {
        // Zero is refused for deposits but allowed for withdrawals. The lambda dereferences
        // economy only after transactionSucceeded has checked it for null.
        return amount > 0 && this.transactionSucceeded(profile, player -> this.economy.depositPlayer(player, amount));
    }

    @Override
    public boolean withdraw(Profile profile, double amount) {
        return amount >= 0 && this.transactionSucceeded(profile, player -> this.economy.withdrawPlayer(player, amount));
    }

    @Override
    public boolean set(Profile profile, double amount) {
        if (amount < 0 || this.economy == null) {
            return false;
        }

        Player player = this.getPlayer(profile);
        if (player == null) {
            return false;
        }

        // Vault has no absolute set, so the target is reached by moving the difference. With a
        // balance of 30 and a target of 50, 20 is deposited; with a balance of 80 and a target of
        // 50, 30 is withdrawn.
        double balance = this.economy.getBalance(player);
        if (balance == amount) {
            return true;
        }

        if (balance < amount) {
            return this.economy.depositPlayer(player, amount - balance).transactionSuccess();
        }

        return this.economy.withdrawPlayer(player, balance - amount).transactionSuccess();
    }

    @Override
    public boolean supportsMutation() {
        return this.economy != null;
    }

    @Override
    public String getCurrencyName(double amount) {
        if (this.economy == null) {
            return this.fallbackCurrencyName;
        }

        // Only exactly 1.0 takes the singular name, so 0, 0.5 and 2 all take the plural. A null or
        // blank name from the provider falls back to the configured one.
        String currencyName = amount == 1.0 ? this.economy.currencyNameSingular() : this.economy.currencyNamePlural();
        return currencyName == null || currencyName.isBlank() ? this.fallbackCurrencyName : currencyName;
    }

    private Player getPlayer(Profile profile) {
        return profile == null ? null : profile.getPlayer();
    }

    /**
     * Holds the null checks shared by deposit and withdraw; the transaction runs only when both
     * the player and the provider exist.
     */
    private boolean transactionSucceeded(Profile profile, Transaction transaction) {
        Player player = this.getPlayer(profile);
        return player != null && this.economy != null && transaction.run(player).transactionSuccess();
    }

    @FunctionalInterface
    private interface Transaction {
        EconomyResponse run(Player player);
    }
}
