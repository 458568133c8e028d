/*
 * Returns the bare base address: query is set to an empty string, so nothing is appended.
 */
package com.torrinia.system.api;

public class RootApi {
    public static String query;

    //接口根地址
    public static String getBaseUrl () {
        query = String.format("");
        return new StringBuffer("http://app.shop.example/index.php").append(query).toString();
    }

}
