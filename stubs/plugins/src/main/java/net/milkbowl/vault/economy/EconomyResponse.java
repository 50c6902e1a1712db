// Stand-in for the Vault API: the outcome of one economy transaction.
package net.milkbowl.vault.economy;

/**
 * @param amount       what was asked to move
 * @param balance      the account's balance afterwards
 * @param type         success or failure
 * @param errorMessage why it failed, or null
 */
public record EconomyResponse(double amount, double balance, ResponseType type, String errorMessage) {

    public boolean transactionSuccess() {
        return type == ResponseType.SUCCESS;
    }

    public enum ResponseType {
        SUCCESS,
        FAILURE,
        NOT_IMPLEMENTED
    }
}
