/*
 * Starts a server whose cosmetics config sets Shop.CurrencyType to VAULT and whose Vault config
 * gives a starting balance of 40, then checks that the hascosmeticcurrency and
 * takecosmeticcurrency mechanics and the currency command work on the Vault balance. Steve joins
 * once and is shared by all tests.
 */
package io.lumine.cosmetics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import standin.server.StandinServer;

import java.nio.file.Files;
import java.nio.file.Path;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * With Shop.CurrencyType VAULT the cosmetic currency is the Vault economy's balance; a reload
 * takes up an edited currency type and name.
 */
class CurrencyIT {

    static StandinServer server;
    static Path config;

    @BeforeAll
    static void start() throws Exception {
        Path folder = PluginServer.newFolder();
        config = PluginServer.mythic(folder).resolve("config/config-cosmetics.yml");
        Files.createDirectories(config.getParent());
        // Written before the server starts so the plug-in reads VAULT on its first load.
        Files.writeString(config, "Configuration:\n  Shop:\n    CurrencyType: VAULT\n");
        Path vault = folder.resolve("plugins/Vault/config.yml");
        Files.createDirectories(vault.getParent());
        Files.writeString(vault, "Starting-Balance: 40\n");
        server = PluginServer.start(folder);
        server.run("join Steve");
    }

    @AfterAll
    static void stop() {
        if (server != null) server.stop();
    }

    @Test
    void balanceIsReadFromTheVaultEconomy() {
        // 40 passes and 41 fails, so the check compares against the Vault starting balance itself.
        assertEquals("true", server.run("check Steve hascosmeticcurrency{amount=40}").trim());
        assertEquals("false", server.run("check Steve hascosmeticcurrency{amount=41}").trim());
        // Deposits through the registered Vault Economy provider directly, bypassing every
        // cosmetics command.
        server.call(() -> Bukkit.getServicesManager().getRegistration(Economy.class).getProvider()
                .depositPlayer(server.getPlayer("Steve"), 10));
        assertEquals("true", server.run("check Steve hascosmeticcurrency{amount=50}").trim());
    }

    @Test
    void nativeOnlyActionsLeaveTheVaultBalance() {
        String out = server.run("myc currency add Steve 5");
        assertTrue(out.contains("only works when Configuration.Shop.CurrencyType is NATIVE"), out);
        server.run("cast Steve takecosmeticcurrency{amount=40}");
        // Whether or not the deposit test ran first, the balance is at least 40, so this passes
        // only if the take left the Vault balance alone.
        assertEquals("true", server.run("check Steve hascosmeticcurrency{amount=40}").trim());
    }

    @Test
    void reloadAppliesTheEditedCurrencyTypeAndName() throws Exception {
        String original = Files.readString(config);
        try {
            // NATIVE with a custom name switches the currency command back on and renames the unit
            // to Tokens.
            Files.writeString(config, "Configuration:\n  Shop:\n    CurrencyType: NATIVE\n    DefaultCurrencyName: Tokens\n");
            server.run("myc reload");
            String out = server.run("myc currency set Steve 4");
            assertTrue(out.contains("Steve now has 4 Tokens cosmetic currency."), out);
        } finally {
            // Restores VAULT and reloads so later tests see the Vault economy again.
            Files.writeString(config, original);
            server.run("myc reload");
        }
    }
}
