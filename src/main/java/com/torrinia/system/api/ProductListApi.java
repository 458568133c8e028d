/*
 * Builds the product list URL. The action is picked from the flags, then paging is always
 * appended, and a sort key is added only for known tab and order pairs.
 */
package com.torrinia.system.api;

import android.net.Uri;

import com.torrinia.system.util.StringUtil;

public class ProductListApi {
    public static String query;

    //获取商品列表 ?controller=site&action=
    public static String getProductListUrl(String tab, String page, String limit, String cat, String word, String order, boolean isSingleProduct) {
        // The action is left empty here so that the branches below complete it.
        query = String.format("?controller=site&action=");
        StringBuffer sb = new StringBuffer("http://app.shop.example/index.php");
        sb.append(query);

        // Precedence is isSingleProduct, then cat, then word. If all three fail, the action stays
        // empty and the URL reads "action=&page=...".
        if (isSingleProduct) {
            sb.append("pro_list");
        } else if (!StringUtil.isEmpty(cat)) {
            sb.append("pro_list").append("&cat=").append(cat);
        } else if (!StringUtil.isEmpty(word)) {
            // 关键词编码后放入URL，空格、&和中文不会拆开查询
            sb.append("search_list").append("&word=").append(Uri.encode(word));
        }
        // Paging is appended whichever branch ran, including when none did.
        sb.append("&page=").append(page).append("&limit=").append(limit);

        // Sorting needs both tab and order to be non-empty. tab picks the field (1 sale, 2 cpoint,
        // 3 price); order "2" gives the plain key and "1" the _toggle key, and any other value
        // adds nothing. For example, tab "3" with order "1" gives "&order=price_toggle".
        if (!StringUtil.isEmpty(tab)&&!StringUtil.isEmpty(order)) {
            if ("1".equals(tab)) {
                if ("2".equals(order)) {
                    sb.append("&order=sale");//销量
                } else if ("1".equals(order)) {
                    sb.append("&order=sale_toggle");//销量 反序
                }
            } else if ("2".equals(tab)) {
                if ("2".equals(order)) {
                    sb.append("&order=cpoint");//满赠积分
                } else if ("1".equals(order)) {
                    sb.append("&order=cpoint_toggle");//满赠积分 反序
                }
            } else if ("3".equals(tab)) {
                if ("2".equals(order)) {
                    sb.append("&order=price");//价格
                } else if ("1".equals(order)) {
                    sb.append("&order=price_toggle");//价格 反序
                }
            }
        }
        return sb.toString();
    }
}
