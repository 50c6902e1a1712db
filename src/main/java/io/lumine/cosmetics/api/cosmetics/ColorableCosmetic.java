package io.lumine.cosmetics.api.cosmetics;

/**
 * Marks a cosmetic type whose items can be dyed by variant or by a chosen colour.
 */
public interface ColorableCosmetic {
}
