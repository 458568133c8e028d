/*
 * Returns the login action URL under the simple controller and records its query in the static
 * field.
 */
package com.torrinia.system.api;

public class LoginApi {
    public static String query;

    //登录
    public static String getLoginUrl() {
        query = String.format("?controller=simple&action=login_act");
        return new StringBuffer("http://app.shop.example/index.php").append(query).toString();
    }

}
