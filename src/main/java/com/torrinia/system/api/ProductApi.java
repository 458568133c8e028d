/*
 * Builds product URLs under the site controller: getProduct with no arguments, and products with
 * ukey and pwkey appended.
 */
package com.torrinia.system.api;

public class ProductApi {
    public static String query;

    //获取商品数据
    public static String getProductUrl () {
        query = String.format("?controller=site&action=getProduct");
        return new StringBuffer("http://app.shop.example/index.php").append(query).toString();
    }

    //获取商品数据
    public static String getProductsUrl(String ukey, String pwkey) {
        query = String.format("?controller=site&action=products");
        StringBuffer sb = new StringBuffer("http://app.shop.example/index.php");
        // The keys are appended unencoded, ukey first and then pwkey.
        sb.append(query).append("&ukey=").append(ukey).append("&pwkey=").append(pwkey);
        return sb.toString();
    }

}
