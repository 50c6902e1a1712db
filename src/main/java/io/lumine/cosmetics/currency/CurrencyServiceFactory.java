/*
 * Picks the currency backend from the configured currency type and builds a new Vault-backed or
 * profile-backed service on every call.
 */
package io.lumine.cosmetics.currency;

import io.lumine.cosmetics.MCCosmeticsPlugin;

public final class CurrencyServiceFactory {

    private CurrencyServiceFactory() {
    }

    public static CosmeticCurrencyService create(MCCosmeticsPlugin plugin) {
        return switch (plugin.getConfiguration().getCurrencyType()) {
            case VAULT -> new VaultCurrencyService(plugin);
                        case NATIVE -> new NativeCurrencyService(plugin);
        };
    }
}
