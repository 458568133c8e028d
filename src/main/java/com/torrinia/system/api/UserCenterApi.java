/*
 * Builds the user-centre index URL by appending ukey and pwkey, unencoded, after the ucenter index
 * action; query keeps only the action part.
 */
package com.torrinia.system.api;

public class UserCenterApi {
    public static String query;

    //获取用户个人资料和订单状态 ?controller=ucenter&action=index
    public static String getUserCenterUrl(String ukey, String pwkey) {
        query = String.format("?controller=ucenter&action=index");
        StringBuffer sb = new StringBuffer("http://app.shop.example/index.php").append(query);
        sb.append("&ukey=").append(ukey).append("&pwkey=").append(pwkey);
        return sb.toString();
    }

}
