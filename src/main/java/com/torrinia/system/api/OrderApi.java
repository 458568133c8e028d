/*
 * Builds order URLs under the ucenter controller. There is a paged list, a detail lookup, and two
 * order_status actions that differ only in the op value, cancel or confirm. Only the list takes
 * arguments.
 */
package com.torrinia.system.api;

/**
 * 订单列表相关接口
 */
public class OrderApi {
    /**
     * Overwritten by each call with that call's query.
     */
    public static String query;

    //  订单列表接口，获取订单列表 ?controller=ucenter&action=order
    public static String getOrderListUrl(String page, String limit) {
        query = String.format("?controller=ucenter&action=order");
        StringBuffer sb = new StringBuffer("http://app.shop.example/index.php");
        sb.append(query);
        // For example, page "2" and limit "10" end the URL with "action=order&page=2&limit=10".
        sb.append("&page=").append(page).append("&limit=").append(limit);
        return sb.toString();
    }

    //订单详情界面，查询单个订单详细内容 ?controller=ucenter&action=order_detail
    public static String getOrderDetailUrl() {
        query = String.format("?controller=ucenter&action=order_detail");
        return new StringBuffer("http://app.shop.example/index.php").append(query).toString();
    }

    //  订单状态接口，取消订单 ?controller=ucenter&action=order_status&op=cancel
    public static String getCancelOrderUrl() {
        query = String.format("?controller=ucenter&action=order_status&op=cancel");
        return new StringBuffer("http://app.shop.example/index.php").append(query).toString();
    }

    //收货确认 ?controller=ucenter&action=order_status&op=confirm
    public static String getConfirmOrderUrl() {
        // Same action as cancel; the op value alone selects confirmation.
        query = String.format("?controller=ucenter&action=order_status&op=confirm");
        return new StringBuffer("http://app.shop.example/index.php").append(query).toString();
    }

}
