// Stand-in for the Vault plug-in with an economy plug-in behind it: in-memory accounts offered as the Economy service.
package standin.plugins;

import java.io.File;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Accounts live in memory by player UUID and start at {@code Starting-Balance}; names come from
 * {@code plugins/Vault/config.yml} ({@code Currency-Singular}, {@code Currency-Plural}, defaults
 * Dollar/Dollars, 0). A withdrawal larger than the balance fails and changes nothing; negative
 * amounts fail.
 */
public class VaultPlugin extends JavaPlugin implements Economy {

    private final Map<UUID, Double> balances = new ConcurrentHashMap<>();
    private String singular = "Dollar";
    private String plural = "Dollars";
    private double startingBalance;

    @Override
    public void onEnable() {
        Map<String, Object> config = YamlFiles.read(new File(getDataFolder(), "config.yml"), getLogger());
        singular = String.valueOf(config.getOrDefault("Currency-Singular", singular));
        plural = String.valueOf(config.getOrDefault("Currency-Plural", plural));
        startingBalance = YamlFiles.number(config.get("Starting-Balance"), 0.0);
        getServer().getServicesManager().register(Economy.class, this, this, ServicePriority.Normal);
    }

    @Override
    public void onDisable() {
        getServer().getServicesManager().unregisterAll(this);
        balances.clear();
    }

    @Override
    public double getBalance(OfflinePlayer player) {
        return balances.getOrDefault(player.getUniqueId(), startingBalance);
    }

    @Override
    public boolean has(OfflinePlayer player, double amount) {
        return getBalance(player) >= amount;
    }

    @Override
    public synchronized EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
        double balance = getBalance(player);
        if (amount < 0 || Double.isNaN(amount) || Double.isInfinite(amount)) {
            return new EconomyResponse(amount, balance, EconomyResponse.ResponseType.FAILURE, "Cannot deposit " + amount);
        }
        balances.put(player.getUniqueId(), balance + amount);
        return new EconomyResponse(amount, balance + amount, EconomyResponse.ResponseType.SUCCESS, null);
    }

    @Override
    public synchronized EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
        double balance = getBalance(player);
        if (amount < 0 || Double.isNaN(amount) || Double.isInfinite(amount)) {
            return new EconomyResponse(amount, balance, EconomyResponse.ResponseType.FAILURE, "Cannot withdraw " + amount);
        }
        if (balance < amount) {
            return new EconomyResponse(amount, balance, EconomyResponse.ResponseType.FAILURE, "Insufficient funds");
        }
        balances.put(player.getUniqueId(), balance - amount);
        return new EconomyResponse(amount, balance - amount, EconomyResponse.ResponseType.SUCCESS, null);
    }

    @Override
    public String currencyNameSingular() {
        return singular;
    }

    @Override
    public String currencyNamePlural() {
        return plural;
    }
}
