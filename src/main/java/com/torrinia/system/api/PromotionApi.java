/*
 * Builds the paged promotion list URL for the zktime action under site. ukey, pwkey, page and
 * limit are appended unencoded in that order.
 */
package com.torrinia.system.api;

public class PromotionApi {

    public static String query;

    //促销商品列表 ?controller=site&action=zktime
    public static String getZkTimeUrl(String ukey, String pwkey, String page, String limit) {
        query = String.format("?controller=site&action=zktime");
        StringBuffer sb = new StringBuffer("http://app.shop.example/index.php");
        sb.append(query);
        sb.append("&ukey=").append(ukey).append("&pwkey=").append(pwkey)
                .append("&page=").append(page).append("&limit=").append(limit);
        return sb.toString();
    }

}
