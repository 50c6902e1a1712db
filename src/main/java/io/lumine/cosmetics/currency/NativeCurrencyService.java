/*
 * Keeps currency on the player's Profile itself, passing each operation to the profile's own
 * currency methods once a null profile has been ruled out. Rejected input returns false rather
 * than throwing. The currency name comes from configuration and does not change with the amount.
 */
package io.lumine.cosmetics.currency;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.players.Profile;

public class NativeCurrencyService implements CosmeticCurrencyService {

    private final String currencyName;

    public NativeCurrencyService(MCCosmeticsPlugin plugin) {
        this.currencyName = plugin.getConfiguration().getDefaultCurrencyName();
    }

    @Override
    public CurrencyType getType() {
        return CurrencyType.NATIVE;
    }

    @Override
    public double getBalance(Profile profile) {
        return profile == null ? 0.0 : profile.getCurrency();
    }

    @Override
    public boolean has(Profile profile, double amount) {
        return profile != null && profile.hasCurrency(amount);
    }

    @Override
    public boolean deposit(Profile profile, double amount) {
        // Zero and negative deposits are refused, so depositing 0 reports false even though the
        // balance would be unchanged.
        if (profile == null || amount <= 0) {
            return false;
        }

        profile.depositCurrency(amount);
        return true;
    }

    @Override
    public boolean withdraw(Profile profile, double amount) {
        // There is no amount check here; whether a negative or too-large withdrawal fails is
        // decided by Profile.withdrawCurrency.
        return profile != null && profile.withdrawCurrency(amount);
    }

    @Override
    public boolean set(Profile profile, double amount) {
        // Zero is accepted, which lets a balance be cleared; only negative targets are refused.
        if (profile == null || amount < 0) {
            return false;
        }

        profile.setCurrency(amount);
        return true;
    }

    @Override
    public boolean supportsMutation() {
        return true;
    }

    @Override
    public String getCurrencyName(double amount) {
        return this.currencyName;
    }
}
