/*
 * Builds cart endpoint URLs by joining the index.php base with a controller=simple query. Only the
 * clear-cart URL carries user keys.
 */
package com.torrinia.system.api;

/**
 * 购物车接口陈列
 */
public class CartApi {
    /**
     * Holds the query from the last call made to this class; each call replaces it.
     */
    public static String query;

    public static String getCart () {
        query = String.format("?controller=simple&action=cart");
        return new StringBuffer("http://app.shop.example/index.php").append(query).toString();
    }

    /** 清空购物车
     */
    public static String getClearCartUrl(String uKey, String pwKey) {
        query = String.format("?controller=simple&action=clearCart");
        // The keys are appended as given, without encoding, and a null key becomes the text
        // "null". For example, ("a", "b") ends the URL with "action=clearCart&ukey=a&pwkey=b".
        return new StringBuffer("http://app.shop.example/index.php").append(query)
                .append("&ukey=").append(uKey)
                .append("&pwkey=").append(pwKey).toString();
    }

    /** 添加商品进购物车
     */
    public static String getJoinCartUrl() {
        query = String.format("?controller=simple&action=joincart");
        return new StringBuffer("http://app.shop.example/index.php").append(query).toString();
    }

    /**
     * 删除购物车商品
     */
    public static String getRemoveCartListUrl() {
        query = String.format("?controller=simple&action=removecart_list");
        return new StringBuffer("http://app.shop.example/index.php").append(query).toString();
    }
}
