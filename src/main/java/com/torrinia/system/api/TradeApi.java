/*
 * Builds red packet and points URLs under ucenter. The red packet URL takes no arguments. The
 * trade list and trade ticket URLs append ukey and pwkey, and the ticket URL also adds ticket_id.
 */
package com.torrinia.system.api;

/**
 * 红包和积分相关接口
 */
public class TradeApi {
    /**
     * Holds the latest call's query and is replaced each time.
     */
    public static String query;

    //红包 ?controller=ucenter&action=redpacket
    public static String getRedPacketUrl() {
        query = String.format("?controller=ucenter&action=redpacket");
        return new StringBuffer("http://app.shop.example/index.php").append(query).toString();
    }

    //积分明细列表 ?controller=ucenter&action=trade_list
    public static String getTradeListUrl(String ukey, String pwkey) {
        query = String.format("?controller=ucenter&action=trade_list");
        StringBuffer sb = new StringBuffer("http://app.shop.example/index.php").append(query);
        sb.append("&ukey=").append(ukey).append("&pwkey=").append(pwkey);
        return sb.toString();
    }

    //积分兑换红包 ?controller=ucenter&action=trade_ticket
    public static String getTradeTicketUrl(String ukey, String pwkey, String ticketId) {
        query = String.format("?controller=ucenter&action=trade_ticket");
        StringBuffer sb = new StringBuffer("http://app.shop.example/index.php").append(query);
        // For example, ("k", "p", "3") ends the URL with
        // "action=trade_ticket&ukey=k&pwkey=p&ticket_id=3".
        sb.append("&ukey=").append(ukey).append("&pwkey=").append(pwkey)
                .append("&ticket_id=").append(ticketId);
        return sb.toString();
    }
}
