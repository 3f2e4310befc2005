package com.torlavio.sdk;

/**
 * One order of the game: the product and its price in yuan.
 */
public class PayParams {
    private String productId;
    /**
     * This is whole yuan, handed unchanged to the channel's pay call. It is 0 until set.
     */
    private int price;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }
}
