package com.fenlerel.msgs.iap;

/**
 * Store listing of one in-app item: its id, the title, description and icon the store shows, and
 * the price as a display string in the user's currency (e.g. "2,99 EUR").
 */
public class ItemPriceInfo {
    private String itemId;
    private String description;
    /**
     * A display string such as "2,99 EUR", not a number; separators and currency vary, so it is
     * only shown.
     */
    private String price;
    private String iconUrl;
    private String title;

    /**
     * Every field stays null until a setter fills it.
     */
    public ItemPriceInfo() {
    }

    public ItemPriceInfo(String itemId, String description, String price, String iconUrl, String title) {
        this.itemId = itemId;
        this.description = description;
        this.price = price;
        this.iconUrl = iconUrl;
        this.title = title;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
