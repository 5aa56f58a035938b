/*
 * Part of the stand-in seller API server (see StubServer): the endpoints of one area of the app.
 * Login, the shop's settings (seed key "dealer"), the update offer and its APK ("app_update"), the
 * account: balance, bank card, recharges, withdrawals and balance records ("account", "recharges",
 * "withdrawals", "records"), bills by term ("bill_terms", "bills"), the reward and punishment terms
 * (read from "regulations" and "regulation_orders"), feedback ("feedback") and the FAQ and rules
 * pages ("pages").
 */
package com.tordevik.youmiyou.seller.stub;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

class StoreApi {

    /** Rows per page of the balance records, the bill terms and a term's bills. */
    static final int PAGE = 10;
    static final int TERM_PAGE = 5;
    /** The shop's status while it takes orders; any other value is closed. */
    static final int OPEN = 32;
    static final int CLOSED = 31;
    private static final String APK_PATH = "download/youmiyou-seller.apk";

    private final StubServer s;
    private byte[] apk;

    StoreApi(StubServer server) {
        this.s = server;
        s.routeOpen("POST", "api/dealer/login/", this::login);
        s.route("GET", "api/dealer/check-update/", this::checkUpdate);
        s.routeOpen("GET", APK_PATH, req -> new StubServer.Raw("application/vnd.android.package-archive", apk()));
        s.route("GET", "api/dealer/get-info/", this::getInfo);
        s.route("POST", "api/dealer/basic-info/", this::basicInfo);
        s.route("POST", "api/dealer/business-info/", this::businessInfo);
        s.route("POST", "api/dealer/location-info/", this::locationInfo);
        s.route("POST", "api/dealer/toggle-business/", this::toggleBusiness);
        s.route("GET", "api/dealer/account-info/", req -> accountInfo());
        s.route("GET", "api/dealer/verify-phone/", this::verifyPhone);
        s.route("POST", "api/dealer/bank-info/", this::bankInfo);
        s.route("POST", "api/feedback/", this::feedback);
        s.route("GET", "api/dealer/balance/records/", this::records);
        s.route("GET", "api/dealer/balance/recharge-list/", this::rechargeList);
        s.route("GET", "api/dealer/balance/bill-list/", this::billList);
        s.route("POST", "api/dealer/recharge/create/", this::createRecharge);
        s.route("POST", "api/dealer/recharge/cancel/", this::cancelRecharge);
        s.route("GET", "api/dealer/recharge/detail/", this::rechargeDetail);
        s.route("POST", "api/dealer/withdrawals/create/", this::createWithdrawal);
        s.route("GET", "api/dealer/withdrawals/detail/", this::withdrawalDetail);
        s.route("GET", "api/dealer/bill/terms/", this::billTerms);
        s.route("GET", "api/dealer/bill/term-bills/", this::termBills);
        s.route("GET", "api/dealer/regulations/terms/", this::regulationTerms);
        s.routeOpen("GET", "event/page/dealerfaq/", req -> page("faq"));
        s.routeOpen("GET", "event/page/dealerspe/", req -> page("rules"));
    }

    // ---- login and version ----

    /** Checks the user name and password against the dealer; answers the dealer and its uid. */
    private Object login(StubServer.Req req) throws Exception {
        JSONObject dealer = s.dealer();
        if (!dealer.optString("username").equals(req.param("username"))
                || !dealer.optString("password").equals(req.param("password"))) {
            throw new StubServer.ApiError(1, "用户名或密码错误");
        }
        JSONObject info = new JSONObject();
        for (String key : new String[] {"id", "shop_name", "phone", "promotion_code", "check_info"}) {
            info.put(key, dealer.opt(key));
        }
        return new JSONObject().put("dealer", info).put("signed_uid", s.uidOf(dealer));
    }

    /** The version on offer, with its notes and the link to its APK, which this server serves. */
    private Object checkUpdate(StubServer.Req req) throws Exception {
        JSONObject update = s.db.getJSONObject("app_update");
        return new JSONObject().put("version", update.getString("version")).put("notes", update.getString("notes"))
                .put("link", host(req) + APK_PATH).put("size", apk().length)
                .put("force_update", update.optBoolean("force_update"));
    }

    /** A small, valid zip standing for the new version's APK (about 40 KB, so it arrives in parts). */
    private synchronized byte[] apk() throws Exception {
        if (apk == null) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(bytes);
            // The package is a zip whose only entry is classes.dex filled with seeded random
            // bytes; it has no AndroidManifest.xml, so Android's package installer would refuse
            // it, unlike a real APK.
            zip.setLevel(0);
            zip.putNextEntry(new ZipEntry("classes.dex"));
            byte[] body = new byte[40000];
            new Random(7).nextBytes(body);
            zip.write(body);
            zip.closeEntry();
            zip.close();
            apk = bytes.toByteArray();
        }
        return apk;
    }

    // ---- the shop's settings ----

    /** The shop's basic, business and bank fields, flat, as get-info answers them. */
    private Object getInfo(StubServer.Req req) throws Exception {
        JSONObject data = new JSONObject(s.dealer().toString());
        data.remove("username");
        data.remove("password");
        JSONObject account = account();
        for (String key : new String[] {"balance", "served_amount", "regulation_reward", "regulation_punish"}) {
            data.put(key, account.opt(key));
        }
        return data;
    }

    private Object basicInfo(StubServer.Req req) throws Exception {
        JSONObject dealer = s.dealer();
        for (String key : new String[] {"shop_name", "nickname", "phone", "fixed_phone", "address"}) {
            dealer.put(key, req.require(key));
        }
        return null;
    }

    /**
     * Saves the business fields. Without a delivery fee the fee is zeroed; a complete set ends the
     * first-time setup, and the dealer's check_info is answered then.
     */
    private Object businessInfo(StubServer.Req req) throws Exception {
        JSONObject dealer = s.dealer();
        for (String key : new String[] {"base_price", "range_describe"}) {
            dealer.put(key, req.require(key));
        }
        boolean hasFee = "1".equals(req.param("has_delivery_fee"));
        dealer.put("delivery_fee", hasFee ? req.require("delivery_fee") : "0");
        dealer.put("free_delivery_fee", value(req, "free_delivery_fee"));
        dealer.put("is_full_day", "1".equals(req.param("is_full_day")));
        dealer.put("business_start", value(req, "business_start"));
        dealer.put("business_end", value(req, "business_end"));
        dealer.put("info", value(req, "info"));
        if ("1".equals(req.param("is_complete"))) {
            dealer.getJSONObject("check_info").put("flag", false);
            return new JSONObject().put("check_info", dealer.getJSONObject("check_info"));
        }
        return null;
    }

    private Object locationInfo(StubServer.Req req) throws Exception {
        double lat = number(req, "latitude");
        double lng = number(req, "longitude");
        if (Math.abs(lat) > 90 || Math.abs(lng) > 180) {
            throw new StubServer.ApiError(1, "坐标不正确");
        }
        s.dealer().put("latitude", req.param("latitude")).put("longitude", req.param("longitude"));
        return null;
    }

    /** Opens a closed shop and closes an open one. */
    private Object toggleBusiness(StubServer.Req req) throws Exception {
        JSONObject dealer = s.dealer();
        dealer.put("status", dealer.optInt("status") == OPEN ? CLOSED : OPEN);
        return null;
    }

    /** Sends a new code to the dealer's phone (here: keeps it in the account, for the test to read). */
    private Object verifyPhone(StubServer.Req req) throws Exception {
        account().put("verify_code", String.format("%06d", new Random().nextInt(1000000)));
        return null;
    }

    private Object bankInfo(StubServer.Req req) throws Exception {
        JSONObject account = account();
        if (account.optString("verify_code").isEmpty() || !account.optString("verify_code").equals(req.param("code"))) {
            throw new StubServer.ApiError(1, "验证码错误");
        }
        JSONObject dealer = s.dealer();
        dealer.put("bank_card", req.require("card_no"));
        dealer.put("bank_card_ownername", req.require("card_owner"));
        dealer.put("bank_card_bankname", req.require("bank_name"));
        dealer.put("bank_card_subbranch", req.require("subbranch"));
        account.remove("verify_code");
        return null;
    }

    private Object feedback(StubServer.Req req) throws Exception {
        list("feedback").put(new JSONObject().put("content", req.require("content")).put("add_time", now()));
        return null;
    }

    // ---- the account ----

    private JSONObject accountInfo() throws Exception {
        JSONObject dealer = s.dealer();
        JSONObject account = account();
        JSONObject data = new JSONObject().put("id", dealer.getInt("id")).put("phone", dealer.optString("phone"));
        for (String key : new String[] {"bank_card", "bank_card_ownername", "bank_card_bankname", "bank_card_subbranch"}) {
            data.put(key, dealer.optString(key));
        }
        for (String key : new String[] {"balance", "served_amount", "regulation_reward", "regulation_punish"}) {
            data.put(key, account.opt(key));
        }
        return data;
    }

    /** The balance records, newest first, a page from the offset mark; mark is the next offset, 0 after the last. */
    private Object records(StubServer.Req req) throws Exception {
        JSONArray all = list("records");
        int from = Math.max(req.intParam("mark", 0), 0);
        int to = Math.min(from + PAGE, all.length());
        JSONArray out = new JSONArray();
        for (int i = from; i < to; i++) {
            JSONObject r = all.getJSONObject(all.length() - 1 - i);
            JSONObject row = new JSONObject().put("id", r.getInt("id")).put("amount", r.getDouble("amount"))
                    .put("type", r.getInt("type"));
            switch (r.getInt("type")) {
            case 101:
                row.put("recharge", moneyItem(StubServer.byId(list("recharges"), r.getInt("ref")), true));
                break;
            case 102:
                row.put("withdrawals", moneyItem(StubServer.byId(list("withdrawals"), r.getInt("ref")), false));
                break;
            case 201:
                JSONObject bill = new JSONObject(StubServer.byId(list("bills"), r.getInt("ref")).toString());
                row.put("bill", bill.put("add_time", bill.optString("bill_time")));
                break;
            default:
                break;
            }
            out.put(row);
        }
        return new JSONObject().put("mark", to < all.length() ? to : 0).put("list", out);
    }

    /** The recharges and withdrawals together, newest first, with the note on withdrawals. */
    private Object rechargeList(StubServer.Req req) throws Exception {
        java.util.List<JSONObject> items = new java.util.ArrayList<JSONObject>();
        JSONArray recharges = list("recharges");
        for (int i = 0; i < recharges.length(); i++) {
            items.add(moneyItem(recharges.getJSONObject(i), true));
        }
        JSONArray withdrawals = list("withdrawals");
        for (int i = 0; i < withdrawals.length(); i++) {
            items.add(moneyItem(withdrawals.getJSONObject(i), false));
        }
        items.sort((a, b) -> b.optString("add_time").compareTo(a.optString("add_time")));
        return new JSONObject().put("withdrawals_note", account().optString("withdrawals_note"))
                .put("list", new JSONArray(items));
    }

    /** One row per bill term, newest first: its amount and whether finance has paid it out. */
    private Object billList(StubServer.Req req) throws Exception {
        JSONArray terms = list("bill_terms");
        JSONArray out = new JSONArray();
        for (int i = terms.length() - 1; i >= 0; i--) {
            JSONObject t = terms.getJSONObject(i);
            out.put(new JSONObject().put("id", String.valueOf(t.getInt("id"))).put("type", t.getBoolean("payed") ? "201" : "202")
                    .put("status_txt", t.getBoolean("payed") ? "财务已返款" : "财务尚未返款").put("amount", t.getDouble("amount"))
                    .put("time", t.getString("start_date") + "-" + t.getString("end_date"))
                    .put("note", t.getInt("order_count") + "笔订单"));
        }
        return new JSONObject().put("list", out);
    }

    /** A recharge waiting for its payment, with the Alipay order string or the WeChat parameters. */
    private Object createRecharge(StubServer.Req req) throws Exception {
        double amount = number(req, "amount");
        if (amount <= 0) {
            throw new StubServer.ApiError(1, "充值金额必须大于零");
        }
        String payBy = req.require("pay_by");
        if (!"1".equals(payBy) && !"2".equals(payBy)) {
            throw new StubServer.ApiError(1, "不支持的支付方式");
        }
        JSONArray recharges = list("recharges");
        int id = nextId(recharges);
        JSONObject r = new JSONObject().put("id", id).put("order_no", "R" + (20151100000L + id)).put("amount", amount)
                .put("pay_by", payBy).put("status", "10").put("add_time", now()).put("end_time", "");
        recharges.put(r);
        JSONObject data = new JSONObject().put("id", String.valueOf(id));
        payParams(r, data);
        return data;
    }

    private Object cancelRecharge(StubServer.Req req) throws Exception {
        JSONObject r = recharge(req.require("id"));
        if (!"10".equals(r.getString("status"))) {
            throw new StubServer.ApiError(1, "该充值单不能取消");
        }
        r.put("status", "20").put("end_time", now());
        return null;
    }

    private Object rechargeDetail(StubServer.Req req) throws Exception {
        JSONObject r = recharge(req.require("id"));
        JSONObject data = moneyItem(r, true).put("pay_by", r.getString("pay_by"));
        if ("10".equals(r.getString("status"))) {
            payParams(r, data);
        }
        return data;
    }

    /** Takes the amount off the balance at once and keeps the withdrawal waiting for the transfer. */
    private Object createWithdrawal(StubServer.Req req) throws Exception {
        double amount = number(req, "amount");
        JSONObject account = account();
        if (amount <= 0) {
            throw new StubServer.ApiError(1, "提现金额必须大于零");
        }
        if (amount > account.getDouble("balance")) {
            throw new StubServer.ApiError(1, "提现金额不能超过余额");
        }
        if (s.dealer().optString("bank_card").isEmpty()) {
            throw new StubServer.ApiError(1, "请先设置银行卡");
        }
        account.put("balance", round(account.getDouble("balance") - amount));
        JSONArray withdrawals = list("withdrawals");
        int id = nextId(withdrawals);
        withdrawals.put(new JSONObject().put("id", id).put("order_no", "W" + (20151100000L + id)).put("amount", amount)
                .put("status", "10").put("add_time", now()).put("end_time", ""));
        JSONArray records = list("records");
        records.put(new JSONObject().put("id", nextId(records)).put("type", 102).put("amount", -amount).put("ref", id));
        return new JSONObject().put("id", String.valueOf(id));
    }

    private Object withdrawalDetail(StubServer.Req req) throws Exception {
        JSONObject w = StubServer.byId(list("withdrawals"), id(req.require("id")));
        if (w == null) {
            throw new StubServer.ApiError(1, "提现记录不存在");
        }
        return moneyItem(w, false).put("amount", w.getDouble("amount")).put("note", account().optString("withdrawals_note"));
    }

    /** A recharge or withdrawal as the lists and details show it; withdrawals count negative. */
    private JSONObject moneyItem(JSONObject r, boolean recharge) throws Exception {
        String status = r.getString("status");
        String txt = recharge ? ("10".equals(status) ? "等待支付" : "20".equals(status) ? "充值已取消" : "充值成功")
                : ("10".equals(status) ? "未转账" : "20".equals(status) ? "已取消" : "已转账");
        return new JSONObject().put("id", String.valueOf(r.getInt("id"))).put("type", recharge ? "101" : "102")
                .put("order_no", r.optString("order_no")).put("title", recharge ? "余额充值" : "余额提现")
                .put("status", status).put("status_txt", txt)
                .put("amount", recharge ? r.getDouble("amount") : -r.getDouble("amount"))
                .put("add_time", r.getString("add_time")).put("end_time", r.optString("end_time"));
    }

    /** The payment service's parameters: Alipay's order string or WeChat's signed set. */
    private void payParams(JSONObject r, JSONObject data) throws Exception {
        String orderNo = r.getString("order_no");
        String amount = String.valueOf(r.getDouble("amount"));
        if ("1".equals(r.getString("pay_by"))) {
            // Under sign_type RSA, Alipay's mobile pay expects an RSA signature of the order
            // string. Here sign is only the lowercase SHA-1 hex digest of that string, so Alipay
            // would not accept it.
            String order = "partner=\"2088000000000000\"&out_trade_no=\"" + orderNo + "\"&subject=\"余额充值\"&total_fee=\""
                    + amount + "\"&service=\"mobile.securitypay.pay\"&_input_charset=\"utf-8\"";
            data.put("alp", order + "&sign=\"" + sign(order) + "\"&sign_type=\"RSA\"");
        } else {
            long timestamp = System.currentTimeMillis() / 1000;
            // WeChat Pay signs the app's payment parameters with the merchant key, over the fields
            // sorted as key=value pairs, using MD5 or HMAC-SHA256. Here the sign is the SHA-1 hex
            // digest of this object's JSON text, upper-cased, and the appid and partnerid are
            // fixed values.
            JSONObject wx = new JSONObject().put("appid", "wx0000000000000000").put("partnerid", "1200000000")
                    .put("prepayid", "wx" + orderNo).put("noncestr", sign(orderNo).substring(0, 16))
                    .put("timestamp", timestamp).put("package", "Sign=WXPay");
            data.put("wx", wx.put("sign", sign(wx.toString()).toUpperCase()));
        }
    }

    // ---- bills by term ----

    /** Terms, newest first, those older than sinceId; nextId is the last one's id, -1 after the last page. */
    private Object billTerms(StubServer.Req req) throws Exception {
        java.util.List<JSONObject> all = new java.util.ArrayList<JSONObject>();
        JSONArray terms = list("bill_terms");
        for (int i = terms.length() - 1; i >= 0; i--) {
            all.add(terms.getJSONObject(i));
        }
        return pageBySince(all, req.intParam("sinceId", 0), "terms");
    }

    /** A term's bills, newest first, paged as the terms are. */
    private Object termBills(StubServer.Req req) throws Exception {
        int term = id(req.require("term"));
        if (StubServer.byId(list("bill_terms"), term) == null) {
            throw new StubServer.ApiError(1, "账期不存在");
        }
        java.util.List<JSONObject> all = new java.util.ArrayList<JSONObject>();
        JSONArray bills = list("bills");
        for (int i = bills.length() - 1; i >= 0; i--) {
            if (bills.getJSONObject(i).getInt("term") == term) {
                all.add(bills.getJSONObject(i));
            }
        }
        return pageBySince(all, req.intParam("sinceId", 0), "bills");
    }

    /** From a list sorted by falling id: a page of the rows below sinceId (all when it is 0 or less). */
    private JSONObject pageBySince(java.util.List<JSONObject> rows, int since, String key) throws Exception {
        JSONArray out = new JSONArray();
        int i = 0;
        while (i < rows.size() && since > 0 && rows.get(i).getInt("id") >= since) {
            i++;
        }
        for (; i < rows.size() && out.length() < TERM_PAGE; i++) {
            out.put(rows.get(i));
        }
        int next = i < rows.size() ? out.getJSONObject(out.length() - 1).getInt("id") : -1;
        return new JSONObject().put("nextId", next).put(key, out);
    }

    /**
     * The reward and punishment terms, newest first: the reward is the term's premium orders times
     * its reward each plus its adjustment, the punishment each punished order's fine plus its adjustment.
     */
    private Object regulationTerms(StubServer.Req req) throws Exception {
        JSONArray terms = list("regulations");
        JSONArray orders = list("regulation_orders");
        JSONArray out = new JSONArray();
        for (int i = terms.length() - 1; i >= 0; i--) {
            JSONObject t = terms.getJSONObject(i);
            double reward = t.optDouble("adjus_reward", 0);
            double punish = t.optDouble("punish_adjust", 0);
            JSONArray rules = t.getJSONArray("rules");
            for (int j = 0; j < orders.length(); j++) {
                JSONObject o = orders.getJSONObject(j);
                if (o.optInt("term") != t.getInt("id")) {
                    continue;
                }
                if (o.optBoolean("premium")) {
                    reward += t.optDouble("premium_reward");
                }
                for (int k = 0; k < rules.length(); k++) {
                    if (rules.getJSONObject(k).getInt("ruleid") == o.optInt("ruleid")) {
                        punish += rules.getJSONObject(k).optDouble("fine");
                    }
                }
            }
            out.put(new JSONObject().put("id", t.getInt("id")).put("time_duration", t.getString("time_duration"))
                    .put("reward_money", round(reward)).put("punish_money", round(punish))
                    .put("total_money", round(reward - punish)));
        }
        return new JSONObject().put("terms", out).put("nextId", -1);
    }

    // ---- pages ----

    private Object page(String key) throws Exception {
        JSONObject page = s.db.getJSONObject("pages").getJSONObject(key);
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + page.getString("title")
                + "</title></head><body><h1>" + page.getString("title") + "</h1>" + page.getString("body") + "</body></html>";
        return new StubServer.Raw("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ---- helpers ----

    private JSONObject account() throws Exception {
        return s.db.getJSONObject("account");
    }

    /** An array of the state, made when missing. */
    private JSONArray list(String key) throws Exception {
        if (!s.db.has(key)) {
            s.db.put(key, new JSONArray());
        }
        return s.db.getJSONArray(key);
    }

    private JSONObject recharge(String id) throws Exception {
        JSONObject r = StubServer.byId(list("recharges"), id(id));
        if (r == null) {
            throw new StubServer.ApiError(1, "充值记录不存在");
        }
        return r;
    }

    private static int nextId(JSONArray array) {
        int max = 0;
        for (int i = 0; i < array.length(); i++) {
            max = Math.max(max, array.optJSONObject(i).optInt("id"));
        }
        return max + 1;
    }

    private static int id(String value) throws StubServer.ApiError {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new StubServer.ApiError(1, "id 不正确");
        }
    }

    private static double number(StubServer.Req req, String key) throws StubServer.ApiError {
        try {
            return Double.parseDouble(req.require(key).trim());
        } catch (NumberFormatException e) {
            throw new StubServer.ApiError(1, key + " 不是数字");
        }
    }

    /** An optional field; the app sends the text "null" for one it never had. */
    private static String value(StubServer.Req req, String key) {
        String v = req.param(key);
        return v == null || "null".equals(v) ? "" : v;
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    private static String sign(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** This server as the app reached it, from the request's Host header, with a trailing slash. */
    private String host(StubServer.Req req) {
        String host = req.headers.get("host");
        return host == null ? s.baseUrl() : "http://" + host + "/";
    }
}
