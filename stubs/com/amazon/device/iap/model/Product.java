/*
 * Stand-in for the Amazon In-App Purchasing API (com.amazon.device.iap), which is not served by
 * any registry. Written from the callers in this project, not from the library's sources.
 *
 * Product: the store's description of one SKU. This stand-in's store has no products on sale,
 * so it never creates one.
 */
package com.amazon.device.iap.model;

public final class Product {

    private final String title;
    private final String description;
    private final String price;
    private final String smallIconUrl;

    Product(String title, String description, String price, String smallIconUrl) {
        this.title = title;
        this.description = description;
        this.price = price;
        this.smallIconUrl = smallIconUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }

    public String getSmallIconUrl() {
        return smallIconUrl;
    }
}
