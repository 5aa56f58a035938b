/*
 * Part of the stand-in seller API server (see StubServer): the endpoints of one area of the app.
 * The order endpoints: lists by status, detail, deliver, reject, finish (direct or by the buyer's
 * code), the third-party courier (Dada) task, search, unread dots, today's figures, the business
 * records and the refused-order loss. They work on db "orders" (seeded with times around
 * db "orders_seed_time", moved by whole days to today on first use after a reset).
 */
package com.tordevik.youmiyou.seller.stub;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

class OrdersApi {

    static final int CANCELLED = 10, REFUSED = 20, NEW = 40, PAYING = 60, PAID = 80,
            DELIVERING = 100, SERVED = 110, FINISHED = 120;
    /** Courier task states (third_delivery.status). */
    static final int TASK_CANCELLED = 0, TASK_WAITING = 10, TASK_ACCEPTED = 20, TASK_DELIVERING = 30, TASK_DONE = 40;
    /** What the courier charges the shop for one order. */
    static final double COURIER_FEE = 5.0;
    /** Days of refused-order loss on one page of reject-order-loss. */
    static final int LOSS_DAYS_PER_PAGE = 10;
    static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
    private static final String[] TIME_KEYS = {"add_time", "deliver_time", "deal_time", "cancel_time",
            "reject_time", "served_time", "expected_time"};

    private final StubServer s;

    OrdersApi(StubServer server) {
        this.s = server;
        s.route("GET", "api/dealer/list-order/", this::listOrder);
        s.route("GET", "api/dealer/get-order/", this::getOrder);
        s.route("POST", "api/dealer/deliver-order/", this::deliverOrder);
        s.route("POST", "api/dealer/reject-order/", this::rejectOrder);
        s.route("POST", "api/dealer/verify-order-code/", this::verifyOrderCode);
        s.route("POST", "api/dealer/order/verify-code/", this::verifyCode);
        s.route("POST", "api/dealer/served-order/", this::servedOrder);
        s.route("POST", "api/dealer/delivery/create/", this::createDelivery);
        s.route("POST", "api/dealer/delivery/cancel/", this::cancelDelivery);
        s.route("POST", "api/dealer/delivery/reset-way/", this::resetWay);
        s.route("GET", "api/dealer/order-search/", this::searchOrders);
        s.route("GET", "api/dealer/unread-stats/", this::unreadStats);
        s.route("GET", "api/dealer/stats/today/", this::todayStats);
        s.route("GET", "api/dealer/order-stats/", this::orderStats);
        s.route("GET", "api/dealer/reject-order-loss/", this::rejectOrderLoss);
        s.route("GET", "api/dealer/order-news/", this::orderNews);
    }

    // ---------------------------------------------------------------- state

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String day(long seconds) {
        return Instant.ofEpochSecond(seconds).atZone(ZONE).toLocalDate().toString();
    }

    /** The orders; the seed's times are first moved by whole days so that its day is today. */
    JSONArray orders() throws Exception {
        JSONArray orders = s.db.optJSONArray("orders");
        if (orders == null) {
            orders = new JSONArray();
            s.db.put("orders", orders);
        }
        if (s.db.has("orders_seed_time")) {
            LocalDate seedDay = Instant.ofEpochSecond(s.db.getLong("orders_seed_time")).atZone(ZONE).toLocalDate();
            long shift = (LocalDate.now(ZONE).toEpochDay() - seedDay.toEpochDay()) * 86400L;
            for (int i = 0; i < orders.length(); i++) {
                JSONObject o = orders.getJSONObject(i);
                for (String key : TIME_KEYS) {
                    if (o.optLong(key) > 0) {
                        o.put(key, o.getLong(key) + shift);
                    }
                }
                if (o.has("supply_received_time")) {
                    o.put("supply_received_time", String.valueOf(Long.parseLong(o.getString("supply_received_time")) + shift));
                }
            }
            s.db.remove("orders_seed_time");
        }
        return orders;
    }

    /** The order with this id, or errnum 1 "订单不存在". */
    JSONObject order(String id) throws Exception {
        JSONObject o = null;
        try {
            o = StubServer.byId(orders(), Integer.parseInt(id.trim()));
        } catch (NumberFormatException e) {
            // falls through to the refusal
        }
        if (o == null) {
            throw new StubServer.ApiError(1, "订单不存在");
        }
        return o;
    }

    /** The order a request names in its "order" field. */
    private JSONObject orderOf(StubServer.Req req) throws Exception {
        return order(req.require("order"));
    }

    private static void requireStatus(JSONObject o, String what, int... allowed) throws Exception {
        for (int status : allowed) {
            if (o.getInt("status") == status) {
                return;
            }
        }
        throw new StubServer.ApiError(1, "订单当前状态不能" + what);
    }

    /** The list a status name of list-order stands for. */
    static int[] statusesOf(String name) throws Exception {
        switch (name == null ? "" : name) {
        case "new":
            return new int[] {NEW, PAYING};
        case "delivered":
            return new int[] {PAID};
        case "served":
            return new int[] {DELIVERING};
        case "received":
            return new int[] {SERVED, FINISHED};
        case "cancelled":
            return new int[] {CANCELLED};
        case "rejected":
            return new int[] {REFUSED};
        default:
            throw new StubServer.ApiError(1, "未知的订单状态");
        }
    }

    private static boolean in(int status, int[] statuses) {
        for (int st : statuses) {
            if (st == status) {
                return true;
            }
        }
        return false;
    }

    /** Orders newest first (by id). */
    private List<JSONObject> newestFirst() throws Exception {
        List<JSONObject> list = new ArrayList<JSONObject>();
        JSONArray orders = orders();
        for (int i = 0; i < orders.length(); i++) {
            list.add(orders.getJSONObject(i));
        }
        list.sort((a, b) -> Integer.compare(b.optInt("id"), a.optInt("id")));
        return list;
    }

    /** The order as the app reads it: countdown and today's loss are worked out now. */
    JSONObject view(JSONObject o) throws Exception {
        JSONObject v = new JSONObject(o.toString());
        v.remove("receive_code");
        v.remove("expected_time");
        v.remove("reject_loss_type");
        v.remove("reject_goods");
        if (!v.has("total")) {
            v.put("total", round(o.getDouble("price_total") - o.optDouble("coupon_total", 0) + o.optDouble("delivery_fee", 0)));
        }
        if (o.getInt("status") == DELIVERING && o.has("expected_time")) {
            v.put("countdown", Math.max(0, o.getLong("expected_time") - now()));
        }
        v.put("today_loss_total", lossOn(day(now())));
        return v;
    }

    private JSONArray views(List<JSONObject> orders) throws Exception {
        JSONArray a = new JSONArray();
        for (JSONObject o : orders) {
            a.put(view(o));
        }
        return a;
    }

    /** The time an order was served or finished, 0 while it is neither. */
    static long doneTime(JSONObject o) throws Exception {
        int status = o.getInt("status");
        if (status == FINISHED && o.optLong("deal_time") > 0) {
            return o.getLong("deal_time");
        }
        return status == SERVED || status == FINISHED ? o.optLong("served_time") : 0;
    }

    /** What refusing an order loses: the sale. */
    static double loss(JSONObject o) throws Exception {
        return o.getDouble("price_total");
    }

    private double lossOn(String date) throws Exception {
        double total = 0;
        JSONArray orders = orders();
        for (int i = 0; i < orders.length(); i++) {
            JSONObject o = orders.getJSONObject(i);
            if (o.getInt("status") == REFUSED && o.optLong("reject_time") > 0 && day(o.getLong("reject_time")).equals(date)) {
                total += loss(o);
            }
        }
        return round(total);
    }

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    // ------------------------------------------------- order changes (reusable)

    /** The shop starts delivering: time in minutes, note ≤ 30 characters. */
    void startDelivery(JSONObject o, int minutes, String note) throws Exception {
        requireStatus(o, "开始配送", NEW, PAYING, PAID);
        if (o.optBoolean("is_preorder")) {
            throw new StubServer.ApiError(1, "预约订单不能开始配送");
        }
        if (minutes <= 0) {
            throw new StubServer.ApiError(1, "请输入送达时间");
        }
        if (note != null && note.length() > 30) {
            throw new StubServer.ApiError(1, "备注不能超过30个字");
        }
        long now = now();
        o.put("status", DELIVERING);
        o.put("deliver_time", now);
        o.put("expected_time", now + minutes * 60L);
        o.put("estimated_note", "预计" + DateTimeFormatter.ofPattern("HH:mm")
                .format(Instant.ofEpochSecond(now + minutes * 60L).atZone(ZONE)) + "送达");
        o.put("dealer_note", note == null ? "" : note);
    }

    /** The shop refuses the order; for 商品缺货 goods names the missing products' ids. */
    void reject(JSONObject o, String reason, JSONArray goods) throws Exception {
        requireStatus(o, "拒单", NEW, PAYING, PAID, DELIVERING);
        if (reason == null || reason.trim().isEmpty()) {
            throw new StubServer.ApiError(1, "请填写拒单理由");
        }
        String type = "other";
        if (reason.equals("太远了")) {
            type = "far";
        } else if (reason.equals("太忙了")) {
            type = "busy";
        } else if (reason.equals("商品缺货")) {
            type = "out_stock";
            if (goods == null || goods.length() == 0) {
                throw new StubServer.ApiError(1, "请选择缺货商品");
            }
            for (int i = 0; i < goods.length(); i++) {
                if (StubServer.byId(o.getJSONArray("products"), Integer.parseInt(goods.getString(i))) == null) {
                    throw new StubServer.ApiError(1, "订单中没有该商品");
                }
            }
            o.put("reject_goods", goods);
        }
        o.put("status", REFUSED);
        o.put("reject_reason", reason.trim());
        o.put("reject_time", now());
        o.put("reject_loss_type", type);
        o.put("is_third_delivery", false);
        o.remove("third_delivery");
    }

    /** The shop says it has handed the goods over; the buyer still confirms. */
    void serve(JSONObject o) throws Exception {
        requireStatus(o, "确认送达", DELIVERING);
        o.put("status", SERVED);
        o.put("served_time", now());
    }

    /** The buyer's receipt code ends the order. */
    void finishByCode(JSONObject o, String code) throws Exception {
        requireStatus(o, "收货", DELIVERING, SERVED);
        if (code == null || !code.trim().equals(o.optString("receive_code"))) {
            throw new StubServer.ApiError(1, "收货码错误，请向买家核对");
        }
        finish(o);
    }

    /** The order is done (by the buyer's code, or as the buyer confirms receipt). */
    void finish(JSONObject o) throws Exception {
        long now = now();
        if (o.optLong("served_time") == 0) {
            o.put("served_time", now);
        }
        o.put("status", FINISHED);
        o.put("deal_time", now);
    }

    private static void requireCourierAllowed(JSONObject o) throws Exception {
        if (!o.optBoolean("show_third_delivery")) {
            throw new StubServer.ApiError(1, "该订单不支持达达配送");
        }
    }

    /** Hands the delivery to the courier; the task waits for a courier to accept. */
    void createCourierTask(JSONObject o) throws Exception {
        requireCourierAllowed(o);
        requireStatus(o, "使用达达配送", NEW, PAYING, PAID, DELIVERING);
        JSONObject task = o.optJSONObject("third_delivery");
        if (task != null && o.optBoolean("is_third_delivery") && task.optInt("status", -1) > TASK_CANCELLED) {
            throw new StubServer.ApiError(1, "达达配送任务已存在");
        }
        if (o.getInt("status") != DELIVERING) {
            o.put("status", DELIVERING);
            o.put("deliver_time", now());
            o.put("expected_time", now() + 3600);
            o.put("estimated_note", "达达配送中");
        }
        o.put("is_third_delivery", true);
        o.put("third_delivery", new JSONObject().put("status", TASK_WAITING).put("dealer_fee", COURIER_FEE));
    }

    /** Withdraws a task no courier has accepted yet. */
    void cancelCourierTask(JSONObject o) throws Exception {
        JSONObject task = o.optJSONObject("third_delivery");
        if (task == null || !o.optBoolean("is_third_delivery") || task.optInt("status", -1) != TASK_WAITING) {
            throw new StubServer.ApiError(1, "没有可以取消的达达配送任务");
        }
        task.put("status", TASK_CANCELLED);
        task.put("cancel_reason", "商家取消了达达配送");
    }

    /** Back to the shop's own delivery after the courier task was cancelled. */
    void resetToOwnDelivery(JSONObject o) throws Exception {
        requireStatus(o, "改为自己配送", DELIVERING);
        JSONObject task = o.optJSONObject("third_delivery");
        if (task != null && task.optInt("status", -1) > TASK_WAITING) {
            throw new StubServer.ApiError(1, "达达骑手已接单，不能改为自己配送");
        }
        o.put("is_third_delivery", false);
        o.remove("third_delivery");
    }

    // ---------------------------------------------------------------- endpoints

    /** A page of num orders of one tab, newest first, after the order id given as mark. */
    private Object listOrder(StubServer.Req req) throws Exception {
        int[] statuses = statusesOf(req.param("status"));
        int mark = req.intParam("mark", 0);
        int num = Math.max(1, req.intParam("num", 20));
        List<JSONObject> match = new ArrayList<JSONObject>();
        for (JSONObject o : newestFirst()) {
            if (in(o.getInt("status"), statuses) && (mark <= 0 || o.getInt("id") < mark)) {
                match.add(o);
            }
        }
        List<JSONObject> page = match.subList(0, Math.min(num, match.size()));
        int next = match.size() > num ? page.get(page.size() - 1).getInt("id") : 0;
        return new JSONObject().put("mark", next).put("orders", views(page));
    }

    /** One order; the shop has now seen it. */
    private Object getOrder(StubServer.Req req) throws Exception {
        JSONObject o = order(req.require("order"));
        JSONObject v = view(o);
        o.put("is_news", false);
        return new JSONObject().put("order", v);
    }

    private Object deliverOrder(StubServer.Req req) throws Exception {
        JSONObject o = orderOf(req);
        startDelivery(o, req.intParam("time", 0), req.param("note"));
        return new JSONObject().put("countdown", o.getLong("expected_time") - now())
                .put("estimated_note", o.getString("estimated_note"));
    }

    private Object rejectOrder(StubServer.Req req) throws Exception {
        JSONObject o = orderOf(req);
        String goods = req.param("goods");
        reject(o, req.param("reason"), goods == null || goods.isEmpty() ? null : new JSONArray(goods));
        return new JSONObject();
    }

    private Object verifyOrderCode(StubServer.Req req) throws Exception {
        JSONObject o = orderOf(req);
        finishByCode(o, req.require("code"));
        return new JSONObject().put("msgbox", "收货成功，货款已实时到帐");
    }

    /** Finishes the delivering order whose receipt code this is (the scan path). */
    private Object verifyCode(StubServer.Req req) throws Exception {
        String code = req.require("code").trim();
        JSONArray orders = orders();
        for (int i = 0; i < orders.length(); i++) {
            JSONObject o = orders.getJSONObject(i);
            int status = o.getInt("status");
            if ((status == DELIVERING || status == SERVED) && code.equals(o.optString("receive_code"))) {
                finish(o);
                return new JSONObject().put("msg", "订单" + o.getString("number") + "已完成。")
                        .put("msgbox", "货款已实时到帐");
            }
        }
        throw new StubServer.ApiError(1, "收货码错误，请向买家核对");
    }

    private Object servedOrder(StubServer.Req req) throws Exception {
        JSONObject o = orderOf(req);
        serve(o);
        return new JSONObject().put("msgbox", "已确认送达，买家确认收货或24小时后货款到帐");
    }

    private Object createDelivery(StubServer.Req req) throws Exception {
        createCourierTask(orderOf(req));
        return new JSONObject();
    }

    private Object cancelDelivery(StubServer.Req req) throws Exception {
        cancelCourierTask(orderOf(req));
        return new JSONObject();
    }

    private Object resetWay(StubServer.Req req) throws Exception {
        resetToOwnDelivery(orderOf(req));
        return new JSONObject();
    }

    /** Orders whose number, buyer name or phone holds the search text, newest first. */
    private Object searchOrders(StubServer.Req req) throws Exception {
        String search = req.require("search").trim();
        List<JSONObject> match = new ArrayList<JSONObject>();
        for (JSONObject o : newestFirst()) {
            if (o.getString("number").contains(search) || o.getString("buyer_name").contains(search)
                    || o.getString("phone").contains(search)) {
                match.add(o);
            }
        }
        return new JSONObject().put("orders", views(match));
    }

    /** Which tabs hold orders the shop has not looked at: news (new), cancelled, deal (received). */
    private Object unreadStats(StubServer.Req req) throws Exception {
        boolean news = false, cancelled = false, deal = false;
        JSONArray orders = orders();
        for (int i = 0; i < orders.length(); i++) {
            JSONObject o = orders.getJSONObject(i);
            if (!o.optBoolean("is_news")) {
                continue;
            }
            int status = o.getInt("status");
            news |= in(status, statusesOf("new"));
            cancelled |= status == CANCELLED;
            deal |= in(status, statusesOf("received"));
        }
        JSONArray stats = new JSONArray();
        if (news) {
            stats.put("news");
        }
        if (cancelled) {
            stats.put("cancelled");
        }
        if (deal) {
            stats.put("deal");
        }
        return new JSONObject().put("stats", stats);
    }

    /** Orders served or finished per day, newest day first: count, turnover and subsidy. */
    private Map<String, double[]> doneByDay() throws Exception {
        Map<String, double[]> days = new TreeMap<String, double[]>(Collections.reverseOrder());
        JSONArray orders = orders();
        for (int i = 0; i < orders.length(); i++) {
            JSONObject o = orders.getJSONObject(i);
            long done = doneTime(o);
            if (done > 0) {
                double[] d = days.computeIfAbsent(day(done), k -> new double[3]);
                d[0]++;
                d[1] += o.getDouble("price_total");
                d[2] += o.optDouble("subsidy", 0);
            }
        }
        return days;
    }

    private Object todayStats(StubServer.Req req) throws Exception {
        String today = day(now());
        double[] d = doneByDay().getOrDefault(today, new double[3]);
        return new JSONObject().put("order_num", (int) d[0]).put("price_total", round(d[1]))
                .put("subsidy_total", round(d[2])).put("reject_order_loss", lossOn(today));
    }

    private Object orderStats(StubServer.Req req) throws Exception {
        JSONArray trend = new JSONArray();
        for (Map.Entry<String, double[]> e : doneByDay().entrySet()) {
            double[] d = e.getValue();
            trend.put(new JSONObject().put("date", e.getKey()).put("count", String.valueOf((int) d[0]))
                    .put("amount", round(d[1])).put("subsidy", round(d[2])));
        }
        return new JSONObject().put("trend_data", trend);
    }

    /** Refused-order loss per day, newest first, LOSS_DAYS_PER_PAGE days a page (page from 1). */
    private Object rejectOrderLoss(StubServer.Req req) throws Exception {
        Map<String, double[]> days = new TreeMap<String, double[]>(Collections.reverseOrder());
        String[] types = {"far", "busy", "out_stock", "other"};
        JSONArray orders = orders();
        for (int i = 0; i < orders.length(); i++) {
            JSONObject o = orders.getJSONObject(i);
            if (o.getInt("status") == REFUSED && o.optLong("reject_time") > 0) {
                double[] d = days.computeIfAbsent(day(o.getLong("reject_time")), k -> new double[4]);
                int t = java.util.Arrays.asList(types).indexOf(o.optString("reject_loss_type", "other"));
                d[t < 0 ? 3 : t] += loss(o);
            }
        }
        int page = Math.max(1, req.intParam("page", 1));
        List<Map.Entry<String, double[]>> all = new ArrayList<Map.Entry<String, double[]>>(days.entrySet());
        JSONArray records = new JSONArray();
        for (int i = (page - 1) * LOSS_DAYS_PER_PAGE; i < Math.min(all.size(), page * LOSS_DAYS_PER_PAGE); i++) {
            double[] d = all.get(i).getValue();
            records.put(new JSONObject().put("date", all.get(i).getKey()).put("far_loss", round(d[0]))
                    .put("busy_loss", round(d[1])).put("out_stock_loss", round(d[2])).put("other_loss", round(d[3]))
                    .put("total_loss", round(d[0] + d[1] + d[2] + d[3])));
        }
        return new JSONObject().put("records", records);
    }

    /** New orders the shop has not opened yet. */
    private Object orderNews(StubServer.Req req) throws Exception {
        List<JSONObject> news = new ArrayList<JSONObject>();
        for (JSONObject o : newestFirst()) {
            if (o.optBoolean("is_news") && in(o.getInt("status"), statusesOf("new"))) {
                news.add(o);
            }
        }
        return new JSONObject().put("count", news.size()).put("orders", views(news));
    }
}
