/*
 * Part of the stand-in seller API server (see StubServer): the endpoints of one area of the app.
 * Promotions and pre-orders (seed keys "events" and "pre_orders") and the rewards and punishments
 * of a term (seed keys "regulations" and "regulation_orders"), plus the event pages the events link
 * to. The operating rules page (event/page/dealerspe/) is StoreApi's.
 */
package com.tordevik.youmiyou.seller.stub;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneId;

import org.json.JSONArray;
import org.json.JSONObject;

class PromoApi {

    /** Orders per page of the reward and punishment order lists. */
    static final int PAGE = 5;
    private static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");

    private final StubServer s;

    PromoApi(StubServer server) {
        this.s = server;
        s.route("GET", "api/dealer/event/list/", this::eventList);
        s.route("GET", "api/dealer/get-event/", this::getEvent);
        s.route("GET", "api/dealer/pre-order/detail/", this::preOrderDetail);
        s.route("POST", "api/dealer/pre-order/join/", this::join);
        s.route("GET", "api/dealer/pre-order/list/", this::preOrderList);
        s.route("POST", "api/dealer/pre-order/received/", this::received);
        s.route("GET", "api/dealer/regulations/reward/", this::reward);
        s.route("GET", "api/dealer/regulations/punish/", this::punish);
        s.route("GET", "api/dealer/regulations/search-orders/reward/", this::searchReward);
        s.route("GET", "api/dealer/regulations/search-orders/punish/", this::searchPunish);
        s.routeOpen("GET", "event/page/event/", this::eventPage);
    }

    // ---- promotions and pre-orders ----

    /** All events, newest first, as the message list reads them. */
    private Object eventList(StubServer.Req req) throws Exception {
        JSONArray events = s.db.optJSONArray("events");
        JSONArray out = new JSONArray();
        for (int i = events.length() - 1; i >= 0; i--) {
            out.put(eventItem(req, events.getJSONObject(i)));
        }
        return new JSONObject().put("events", out);
    }

    private Object getEvent(StubServer.Req req) throws Exception {
        return new JSONObject().put("event", eventItem(req, event(req.require("eid"))));
    }

    /** A pre-order event with its goods and detail sections. */
    private Object preOrderDetail(StubServer.Req req) throws Exception {
        JSONObject e = preOrderEvent(req.require("id"));
        return new JSONObject().put("id", e.getInt("id")).put("title", e.getString("title"))
                .put("timeout", e.optBoolean("timeout")).put("attend", e.optInt("attend"))
                .put("goods", e.getJSONObject("goods")).put("detail", e.getJSONArray("detail"));
    }

    /** Applies for a pre-order event: it goes under review (attend 1). */
    private Object join(StubServer.Req req) throws Exception {
        JSONObject e = preOrderEvent(req.require("id"));
        if (e.optBoolean("timeout")) {
            throw new StubServer.ApiError(1, "活动已结束");
        }
        if (e.optInt("attend") != 0) {
            throw new StubServer.ApiError(1, "您已申请过该活动");
        }
        e.put("attend", 1);
        return new JSONObject().put("attend", 1);
    }

    /** The pre-order users of a joined event; goods_count is what still waits for its goods. */
    private Object preOrderList(StubServer.Req req) throws Exception {
        JSONObject e = joinedEvent(req.require("event"));
        JSONArray list = new JSONArray();
        int waiting = 0;
        for (JSONObject p : preOrders(e.getInt("id"))) {
            list.put(p);
            if (p.optInt("supply_status") == 0) {
                waiting += p.optInt("goods_count");
            }
        }
        return new JSONObject().put("note", "老板，共有" + waiting + "件商品等待到货，请输入本次到货的商品数量")
                .put("goods_count", waiting).put("list", list);
    }

    /**
     * The goods of an event arrived: each waiting pre-order, oldest first, whose goods the rest of
     * the count still covers is told (supply_status 1); answers the users told.
     */
    private Object received(StubServer.Req req) throws Exception {
        JSONObject e = joinedEvent(req.require("id"));
        int count;
        try {
            count = Integer.parseInt(req.require("count").trim());
        } catch (NumberFormatException ex) {
            throw new StubServer.ApiError(1, "请输入正确的商品数量");
        }
        if (count <= 0) {
            throw new StubServer.ApiError(1, "请输入正确的商品数量");
        }
        JSONArray told = new JSONArray();
        for (JSONObject p : preOrders(e.getInt("id"))) {
            if (p.optInt("supply_status") != 0 || p.optInt("goods_count") > count) {
                continue;
            }
            count -= p.optInt("goods_count");
            p.put("supply_status", 1);
            told.put(p);
        }
        return new JSONObject().put("list", told);
    }

    /** The list form of an event, its web page (types 0 and 1) on this server's own host. */
    private JSONObject eventItem(StubServer.Req req, JSONObject e) throws Exception {
        JSONObject item = new JSONObject();
        item.put("id", String.valueOf(e.getInt("id")));
        for (String key : new String[] {"type", "title", "note", "date", "timeout", "attend"}) {
            item.put(key, e.opt(key));
        }
        item.put("url", e.optInt("type") == 2 ? "" : host(req) + "event/page/event/?id=" + e.getInt("id"));
        return item;
    }

    private JSONObject event(String id) throws Exception {
        JSONObject e = StubServer.byId(s.db.optJSONArray("events"), parseId(id));
        if (e == null) {
            throw new StubServer.ApiError(1, "活动不存在");
        }
        return e;
    }

    private JSONObject preOrderEvent(String id) throws Exception {
        JSONObject e = event(id);
        if (e.optInt("type") != 2) {
            throw new StubServer.ApiError(1, "该活动不是预购活动");
        }
        return e;
    }

    private JSONObject joinedEvent(String id) throws Exception {
        JSONObject e = preOrderEvent(id);
        if (e.optInt("attend") != 2) {
            throw new StubServer.ApiError(1, "您尚未参加该活动");
        }
        return e;
    }

    private java.util.List<JSONObject> preOrders(int event) throws Exception {
        java.util.List<JSONObject> out = new java.util.ArrayList<JSONObject>();
        JSONArray all = s.db.optJSONArray("pre_orders");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).optInt("event") == event) {
                out.add(all.getJSONObject(i));
            }
        }
        return out;
    }

    // ---- rewards and punishments of a term ----

    /**
     * A term's common (typ 0) or VIP (typ 1) reward: premium, refused and complaint counts and the
     * week's premium counts are taken from the term's orders; the reward is premium orders times
     * the term's reward per premium order.
     */
    private Object reward(StubServer.Req req) throws Exception {
        JSONObject term = term(req.intParam("term", 0));
        if (term == null) {
            throw new StubServer.ApiError(1, "该期暂无奖励结果");
        }
        boolean vip = req.intParam("typ", 0) == 1;
        int premium = 0, reject = 0, complaint = 0;
        int[] week = new int[7];
        for (JSONObject o : termOrders(term.getInt("id"))) {
            if (o.optBoolean("is_vip") != vip) {
                continue;
            }
            if (o.optBoolean("premium")) {
                premium++;
                week[Instant.ofEpochSecond(o.getLong("add_time")).atZone(ZONE).getDayOfWeek().getValue() - 1]++;
            }
            if (o.optBoolean("refused")) {
                reject++;
            }
            if (o.optBoolean("complaint")) {
                complaint++;
            }
        }
        return new JSONObject().put("id", term.getInt("id")).put("note", term.optString("level"))
                .put("reward_money", premium * term.optDouble("premium_reward"))
                .put("premium_num", premium).put("premium_info", new JSONArray(week))
                .put("reject_num", reject).put("complaint_num", complaint)
                .put("adjus_reward", term.optDouble("adjus_reward", 0))
                .put("adjus_reward_note", term.optString("adjus_reward_note"))
                .put("regular_info_url", host(req) + "event/page/dealerspe/");
    }

    /** A term's punishments: one row per rule, its fine times the term's orders under it; id -1 for no result. */
    private Object punish(StubServer.Req req) throws Exception {
        JSONObject term = term(req.intParam("term", 0));
        if (term == null) {
            return new JSONObject().put("id", -1);
        }
        JSONArray rules = new JSONArray();
        double total = 0;
        JSONArray defs = term.getJSONArray("rules");
        for (int i = 0; i < defs.length(); i++) {
            JSONObject rule = defs.getJSONObject(i);
            int n = 0;
            for (JSONObject o : termOrders(term.getInt("id"))) {
                if (o.optInt("ruleid") == rule.getInt("ruleid")) {
                    n++;
                }
            }
            double money = n * rule.optDouble("fine");
            total += money;
            rules.put(new JSONObject().put("ruleid", rule.getInt("ruleid")).put("desc", rule.getString("desc"))
                    .put("punish_money", money));
        }
        return new JSONObject().put("id", term.getInt("id"))
                .put("punish_total", new java.math.BigDecimal(String.valueOf(total)).stripTrailingZeros().toPlainString())
                .put("adjus_reward", term.optDouble("punish_adjust", 0))
                .put("adjus_reward_note", term.optString("punish_adjust_note"))
                .put("rules", rules).put("regular_info_url", host(req) + "event/page/dealerspe/");
    }

    /** Premium (order_typ 1) or refused (order_typ -2) orders of a term, common or VIP by reward_typ. */
    private Object searchReward(StubServer.Req req) throws Exception {
        int orderTyp = req.intParam("order_typ", 1);
        boolean vip = req.intParam("reward_typ", 0) == 1;
        java.util.List<JSONObject> found = new java.util.ArrayList<JSONObject>();
        for (JSONObject o : termOrders(req.intParam("term", 0))) {
            if (o.optBoolean("is_vip") == vip && o.optBoolean(orderTyp == -2 ? "refused" : "premium")) {
                found.add(o);
            }
        }
        return page(found, req.intParam("sinceId", 0));
    }

    /** The orders of a term punished under one rule. */
    private Object searchPunish(StubServer.Req req) throws Exception {
        int rule = req.intParam("ruleid", 0);
        java.util.List<JSONObject> found = new java.util.ArrayList<JSONObject>();
        for (JSONObject o : termOrders(req.intParam("term", 0))) {
            if (o.optInt("ruleid") == rule) {
                found.add(o);
            }
        }
        return page(found, req.intParam("sinceId", 0));
    }

    /** One page from the offset sinceId; nextId is the next page's offset, or -1 after the last. */
    private JSONObject page(java.util.List<JSONObject> orders, int since) throws Exception {
        JSONArray out = new JSONArray();
        int from = Math.max(since, 0);
        int to = Math.min(from + PAGE, orders.size());
        for (int i = from; i < to; i++) {
            out.put(orders.get(i));
        }
        return new JSONObject().put("orders", out).put("nextId", to < orders.size() ? to : -1);
    }

    private JSONObject term(int id) throws Exception {
        return StubServer.byId(s.db.optJSONArray("regulations"), id);
    }

    private java.util.List<JSONObject> termOrders(int term) throws Exception {
        java.util.List<JSONObject> out = new java.util.ArrayList<JSONObject>();
        JSONArray all = s.db.optJSONArray("regulation_orders");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).optInt("term") == term) {
                out.add(all.getJSONObject(i));
            }
        }
        return out;
    }

    // ---- web pages ----

    /** The page a notice or promotion links to. */
    private Object eventPage(StubServer.Req req) throws Exception {
        JSONObject e = StubServer.byId(s.db.optJSONArray("events"), parseId(req.param("id")));
        if (e == null) {
            return html("活动不存在", "<p>没有这个活动。</p>");
        }
        return html(e.getString("title"), "<p>" + e.optString("date") + "</p><p>" + e.optString("page") + "</p>");
    }

    private static StubServer.Raw html(String title, String body) throws Exception {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
        return new StubServer.Raw("text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    /** This server as the app reached it, from the request's Host header, with a trailing slash. */
    private String host(StubServer.Req req) {
        String host = req.headers.get("host");
        return host == null ? s.baseUrl() : "http://" + host + "/";
    }

    private static int parseId(String id) throws StubServer.ApiError {
        try {
            return Integer.parseInt(id == null ? "" : id.trim());
        } catch (NumberFormatException e) {
            throw new StubServer.ApiError(1, "活动不存在");
        }
    }
}
