package com.fenlerel.msgs.iap.amazon;

/**
 * The Amazon user the purchasing service reported as logged in: the user id and the marketplace
 * (e.g. "US"). InAppHandlerAmazon keeps one while a user is known and refuses purchases and price
 * requests while it has none.
 */
public class UserIapData {
    /**
     * Both values are fixed at construction, so another user needs a new object.
     */
    private final String amazonUserId;
    private final String amazonMarketplace;

    public UserIapData(String amazonUserId, String amazonMarketplace) {
        this.amazonUserId = amazonUserId;
        this.amazonMarketplace = amazonMarketplace;
    }
}
