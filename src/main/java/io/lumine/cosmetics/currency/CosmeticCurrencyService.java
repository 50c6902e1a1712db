/*
 * Defines the currency operations the cosmetics code runs against a player profile: balance
 * checks, deposits, withdrawals and absolute sets, each reporting success as a boolean, plus
 * shared formatting of amounts with a currency name.
 */
package io.lumine.cosmetics.currency;

import io.lumine.cosmetics.players.Profile;

import java.text.DecimalFormat;

public interface CosmeticCurrencyService {

    /**
     * Prints at most two decimals and drops trailing zeros, so 5.0 shows as "5" and 2.5 as "2.5".
     */
    DecimalFormat FORMAT = new DecimalFormat("0.##");

    CurrencyType getType();

    double getBalance(Profile profile);

    boolean has(Profile profile, double amount);

    boolean deposit(Profile profile, double amount);

    boolean withdraw(Profile profile, double amount);

    boolean set(Profile profile, double amount);

    boolean supportsMutation();

    String getCurrencyName(double amount);

    default boolean isNative() {
        return this.getType() == CurrencyType.NATIVE;
    }

    default String format(double amount) {
        return FORMAT.format(amount);
    }

    default String formatWithName(double amount) {
        return this.format(amount) + " " + this.getCurrencyName(amount);
    }
}
