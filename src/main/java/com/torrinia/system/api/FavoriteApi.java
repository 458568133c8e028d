/*
 * Builds favourites URLs. Adding takes no arguments. Deleting and listing append ukey and pwkey,
 * followed by either an id or paging values, in a fixed order.
 */
package com.torrinia.system.api;

public class FavoriteApi {
    /**
     * Holds the query of the latest call and is overwritten each time.
     */
    public static String query;

    //添加商品收藏 ?controller=ucenter&action=favorite_add
    public static String getFavoriteAddUrl() {
        query = String.format("?controller=ucenter&action=favorite_add");
        return new StringBuffer("http://app.shop.example/index.php").append(query).toString();
    }

    //删除商品收藏 ?controller=ucenter&action=favorite_del
    public static String getFavoriteDelUrl(String ukey, String pwkey, String id) {
        query = String.format("?controller=ucenter&action=favorite_del");
        // For example, ("k", "p", "7") gives the base plus
        // "?controller=ucenter&action=favorite_del&ukey=k&pwkey=p&id=7"; the values are not
        // encoded.
        StringBuffer sb = new StringBuffer("http://app.shop.example/index.php");
        sb.append(query);
        sb.append("&ukey=").append(ukey).append("&pwkey=").append(pwkey).append("&id=").append(id);
        return sb.toString();
    }

    //商品收藏列表 ?controller=ucenter&action=favorite
    public static String getFavoriteListUrl(String ukey, String pwkey, String page, String limit) {
        query = String.format("?controller=ucenter&action=favorite");
        StringBuffer sb = new StringBuffer("http://app.shop.example/index.php");
        sb.append(query);
        // page and limit are strings appended verbatim, so the caller controls their format; null
        // appends "null".
        sb.append("&ukey=").append(ukey).append("&pwkey=").append(pwkey)
                .append("&page=").append(page).append("&limit=").append(limit);
        return sb.toString();
    }

}
