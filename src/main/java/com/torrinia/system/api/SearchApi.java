/*
 * Returns the search_word action URL under the site controller with no parameters; query keeps
 * that string afterwards.
 */
package com.torrinia.system.api;

public class SearchApi {
    public static String query;

    //搜索关键词 ?controller=site&action=search_word
    public static String getSearchWordUrl() {
        query = String.format("?controller=site&action=search_word");
        return new StringBuffer("http://app.shop.example/index.php").append(query).toString();
    }
}
