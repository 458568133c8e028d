/*
 * Builds address-book endpoint URLs. Each method writes its fixed query into the shared static
 * field, appends it to the index.php base and returns the result. None take arguments, so the URLs
 * carry only the controller and action.
 */
package com.torrinia.system.api;

public class AddressApi {
    /**
     * Every call overwrites this, so it holds only the query of the most recent builder call in
     * this class.
     */
    public static String query;

    //获取地址列表 ?controller=ucenter&action=address
    public static String getAddress () {
        query = String.format("?controller=ucenter&action=address");
        return new StringBuffer("http://app.shop.example/index.php").append(query).toString();
    }

    //删除地址 ?controller=ucenter&action=address_del
    public static String getAddressDelete () {
        query = String.format("?controller=ucenter&action=address_del");
        return new StringBuffer("http://app.shop.example/index.php").append(query).toString();
    }

    //默认地址 ?controller=ucenter&action=address_default
    public static String getAddressDefault () {
        query = String.format("?controller=ucenter&action=address_default");
        return new StringBuffer("http://app.shop.example/index.php").append(query).toString();
    }

    //编辑地址 ?controller=ucenter&action=address_edit
    public static String getAddressEdit () {
        query = String.format("?controller=ucenter&action=address_edit");
        return new StringBuffer("http://app.shop.example/index.php").append(query).toString();
    }

    //所有地区 ?controller=block&action=area_all
    public static String getAreaAll () {
        // Unlike the other builders here, this one uses the block controller instead of ucenter.
        query = String.format("?controller=block&action=area_all");
        return new StringBuffer("http://app.shop.example/index.php").append(query).toString();
    }

}
