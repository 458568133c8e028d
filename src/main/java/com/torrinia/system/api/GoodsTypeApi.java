/*
 * Builds category URLs. The bare goods_type query lists all categories, and the category variant
 * adds cat plus a constant child=cc.
 */
package com.torrinia.system.api;

public class GoodsTypeApi {
    public static String query;

    //获取分类列表 ?controller=goods_type
    public static String getGoodsTypeUrl () {
        query = String.format("?controller=goods_type");
        return new StringBuffer("http://app.shop.example/index.php").append(query).toString();
    }

    //获取指定分类 ?controller=goods_type&cat=...&child=cc
    public static String getGoodsTypeByCategory(String goodsType){
        query = String.format("?controller=goods_type");
        // For example, "5" gives the base plus "?controller=goods_type&cat=5&child=cc"; the value
        // is not encoded.
        return new StringBuffer("http://app.shop.example/index.php").append(query)
                .append("&cat=").append(goodsType)
                .append("&child=cc")
                .toString();
    }

}
