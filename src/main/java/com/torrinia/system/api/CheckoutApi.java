/*
 * Builds checkout URLs. The cart2 and cart3 steps and the delivery list use the simple controller,
 * while payment uses block. Each URL is the base plus a fixed query.
 */
package com.torrinia.system.api;

public class CheckoutApi {
    /**
     * Replaced on every call with that call's query.
     */
    public static String query;

    public static String getCart2 () {
        query = String.format("?controller=simple&action=cart2");
        return new StringBuffer("http://app.shop.example/index.php").append(query).toString();
    }

    public static String getCart3 () {
        query = String.format("?controller=simple&action=cart3");
        return new StringBuffer("http://app.shop.example/index.php").append(query).toString();
    }

    /**
     * Payment is the only action in this class routed to the block controller.
     */
    public static String getPayUrl () {
        query = String.format("?controller=block&action=doPay");
        return new StringBuffer("http://app.shop.example/index.php").append(query).toString();
    }

    public static String getDeliveryList () {
        query = String.format("?controller=simple&action=deliveryList");
        return new StringBuffer("http://app.shop.example/index.php").append(query).toString();
    }

}
