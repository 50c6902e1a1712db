/*
 * Tracks how many units of one shop offer remain in a cycle; the count is clamped at zero on
 * construction, on set and on decrement, so it never goes negative.
 */
package io.lumine.cosmetics.shops;

import lombok.Getter;

@Getter
public class ShopStockState {
    private final String cycleKey;
    private final String offerId;
    private int remaining;

    public ShopStockState(String cycleKey, String offerId, int remaining) {
        this.cycleKey = cycleKey;
        this.offerId = offerId;
        this.remaining = Math.max(0, remaining);
    }

    public void setRemaining(int remaining) {
        this.remaining = Math.max(0, remaining);
    }

    public void decrement() {
        if (remaining > 0) {
            this.remaining--;
        }
    }
}
