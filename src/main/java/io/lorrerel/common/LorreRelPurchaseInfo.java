/*
 * biz, signature and receipt are fixed when the purchase is built. Order id, currency, product
 * name, price and product id are filled in afterwards through setters and stay null until then.
 */
package io.lorrerel.common;

/**
 * A completed purchase, handed to the game's purchase listener.
 */
public class LorreRelPurchaseInfo {
    /**
     * The biz value given to purchase; LorreRel.purchase passes an empty string.
     */
    private final String biz;
    private final String signature;
    private final String receipt;
    private String orderId;
    private String currency;
    private String productName;
    private String price;
    private String productId;

    public LorreRelPurchaseInfo(String biz, String signature, String receipt) {
        this.biz = biz;
        this.signature = signature;
        this.receipt = receipt;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }
}
