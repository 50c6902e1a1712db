/*
 * The currency backends that the service factory can choose between.
 */
package io.lumine.cosmetics.currency;

public enum CurrencyType {
    NATIVE,
    VAULT
}
