/*
 * Part of the stand-in seller API server (see StubServer): what a consumer does to the shop's orders
 * (place an order, cancel it, confirm it received), each changing the order in the state and pushing
 * the matching notify frame on ws/dealer. Callable from tests, and over HTTP on the open paths
 * consumer/place-order/, consumer/cancel-order/ (order) and consumer/finish-order/ (order).
 */
package com.tordevik.youmiyou.seller.stub;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConsumerActions {

    /** Push types (YoumiyouSetting.SOCKET_*). */
    private static final int ORDER_NEW = 200;
    private static final int ORDER_CANCEL = 201;
    private static final int ORDER_FINISH = 202;

    private final StubServer s;
    /** The order helpers (seed times moved to today, finishing). */
    private final OrdersApi ordersApi;
    private int pushId = 0;

    ConsumerActions(StubServer server, OrdersApi ordersApi) {
        this.s = server;
        this.ordersApi = ordersApi;
        s.routeOpen("POST", "consumer/place-order/", req -> wrap(placeOrder()));
        s.routeOpen("POST", "consumer/cancel-order/", req -> wrap(cancelOrder(orderId(req))));
        s.routeOpen("POST", "consumer/finish-order/", req -> wrap(finishOrder(orderId(req))));
    }

    /** Places a new order (status 40) with the seed's consumer cart and pushes type 200. */
    public JSONObject placeOrder() throws Exception {
        JSONObject order;
        synchronized (s) {
            JSONObject consumer = s.db.getJSONObject("consumer");
            JSONArray orders = orders();
            int id = 1;
            for (int i = 0; i < orders.length(); i++) {
                id = Math.max(id, orders.getJSONObject(i).optInt("id") + 1);
            }
            JSONArray products = new JSONArray(consumer.getJSONArray("products").toString());
            double total = 0;
            for (int i = 0; i < products.length(); i++) {
                JSONObject p = products.getJSONObject(i);
                total += p.getDouble("price") * p.getInt("amount");
            }
            long now = OrdersApi.now();
            order = new JSONObject();
            order.put("id", id);
            order.put("number", "YM" + LocalDate.now(OrdersApi.ZONE).format(DateTimeFormatter.BASIC_ISO_DATE) + id);
            order.put("pay_by", 0);
            order.put("status", OrdersApi.NEW);
            order.put("phone", consumer.getString("phone"));
            order.put("buyer_name", consumer.getString("buyer_name"));
            order.put("address", consumer.getString("address"));
            order.put("buyer_note", consumer.optString("buyer_note"));
            order.put("reject_reason", "");
            order.put("add_time", now);
            order.put("deliver_time", 0);
            order.put("price_total", Math.round(total * 100) / 100.0);
            order.put("coupon_total", 0);
            order.put("coupons", new JSONArray());
            order.put("products", products);
            order.put("is_news", true);
            order.put("user_typ", 0);
            order.put("category", 0);
            order.put("delivery_fee", 0);
            order.put("show_third_delivery", false);
            order.put("is_third_delivery", false);
            order.put("paid_amount", 0);
            order.put("receive_code", String.format("%06d", (id * 7919) % 1000000));
            JSONObject dealer = s.dealer();
            order.put("dealer", new JSONObject().put("id", dealer.getInt("id"))
                    .put("shop_name", dealer.getString("shop_name")).put("phone", dealer.getString("phone")));
            orders.put(order);
        }
        push(ORDER_NEW, order, "您有新的订单，请及时处理");
        return order;
    }

    /** The consumer cancels an order not yet served (status 10, unseen); pushes type 201. */
    public JSONObject cancelOrder(int orderId) throws Exception {
        JSONObject order;
        synchronized (s) {
            order = find(orderId);
            int status = order.getInt("status");
            if (status != OrdersApi.NEW && status != OrdersApi.PAYING && status != OrdersApi.PAID
                    && status != OrdersApi.DELIVERING) {
                throw new StubServer.ApiError("订单不能取消");
            }
            order.put("status", OrdersApi.CANCELLED);
            order.put("cancel_time", OrdersApi.now());
            order.put("is_news", true);
        }
        push(ORDER_CANCEL, order, "订单" + order.getString("number") + "已被用户取消");
        return order;
    }

    /** The consumer confirms an order in delivery or served as received (status 120, unseen); pushes type 202. */
    public JSONObject finishOrder(int orderId) throws Exception {
        JSONObject order;
        synchronized (s) {
            order = find(orderId);
            int status = order.getInt("status");
            if (status != OrdersApi.DELIVERING && status != OrdersApi.SERVED) {
                throw new StubServer.ApiError("订单不能确认收货");
            }
            ordersApi.finish(order);
            order.put("is_news", true);
        }
        push(ORDER_FINISH, order, "订单" + order.getString("number") + "用户已确认收货");
        return order;
    }

    private JSONArray orders() throws Exception {
        return ordersApi.orders();
    }

    private JSONObject find(int orderId) throws Exception {
        JSONObject order = StubServer.byId(orders(), orderId);
        if (order == null) {
            throw new StubServer.ApiError("订单不存在");
        }
        return order;
    }

    private void push(int type, JSONObject order, String alert) throws Exception {
        JSONObject data = new JSONObject();
        synchronized (this) {
            data.put("id", ++pushId);
        }
        data.put("type", type);
        data.put("uid", s.dealer().getInt("id"));
        data.put("related", order.getInt("id"));
        data.put("aps", new JSONObject().put("alert", alert));
        s.push(new JSONObject().put("type", "notify").put("data", data));
    }

    private static int orderId(StubServer.Req req) throws Exception {
        req.require("order");
        return req.intParam("order", 0);
    }

    private JSONObject wrap(JSONObject order) throws Exception {
        return new JSONObject().put("order", ordersApi.view(order));
    }
}
