/*
 * Part of the stand-in seller API server (see StubServer): the endpoints of one area of the app.
 * Goods: the platform catalogue ("categories", "goods" = standard goods with a barcode,
 * "non_std_goods" = goods sold by weight or piece, "units"), the shop's own items ("shop_goods",
 * one entry per catalogue good, keyed by its id), goods the shop asked to add ("goods_requests",
 * waiting for the platform's review), proposed corrections ("goods_corrections") and uploaded
 * photos ("photos").
 */
package com.tordevik.youmiyou.seller.stub;

import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class GoodsApi {

    private static final String P = "api/dealer/";
    private static final String REQUEST_DESCRIBE = "以下商品已提交平台审核，审核通过后将自动上架到您的店铺。";

    private final StubServer s;

    GoodsApi(StubServer server) {
        this.s = server;
        s.route("GET", P + "goods-count/", this::goodsCount);
        s.route("GET", P + "for-sale/categories/", req -> categories(Shelf.FOR_SALE));
        s.route("GET", P + "soldout/categories/", req -> categories(Shelf.SOLDOUT));
        s.route("GET", P + "import/categories/", req -> categories(Shelf.IMPORT));
        s.route("GET", P + "for-sale/list-goods-sec/", req -> subCategory(req, Shelf.FOR_SALE));
        s.route("GET", P + "soldout/list-goods-sec/", req -> subCategory(req, Shelf.SOLDOUT));
        s.route("GET", P + "import/list-goods-sec/", req -> subCategory(req, Shelf.IMPORT));
        s.route("GET", P + "hot-goods/", this::hotGoods);
        s.route("GET", P + "goodsrequest/list/", this::requestList);
        s.route("GET", P + "search-barcode-list/", this::searchBarcode);
        s.route("GET", P + "goods/search-by-name/", this::searchByName);
        s.route("GET", P + "goods/detail/", this::detail);
        s.route("POST", P + "add-goods/", this::addGoods);
        s.route("POST", P + "update-goods/", this::updateGoods);
        s.route("POST", P + "correct-goods/", this::correctGoods);
        s.route("POST", P + "upload-photo/", this::uploadPhoto);
        s.route("GET", P + "non-std-goods/categories/", this::nonStdCategories);
        s.route("GET", P + "non-std-goods/list/", this::nonStdList);
        s.route("POST", P + "non-std-goods/add/", this::nonStdAdd);
        s.route("POST", P + "non-std-goods/update/", this::nonStdUpdate);
    }

    private enum Shelf { FOR_SALE, SOLDOUT, IMPORT }

    // ---- state helpers ----

    private JSONArray arr(String key) throws Exception {
        JSONArray a = s.db.optJSONArray(key);
        if (a == null) {
            a = new JSONArray();
            s.db.put(key, a);
        }
        return a;
    }

    private static int nextId(JSONArray a) throws Exception {
        int max = 0;
        for (int i = 0; i < a.length(); i++) {
            max = Math.max(max, a.getJSONObject(i).optInt("id"));
        }
        return max + 1;
    }

    /** A catalogue good, standard or not, by id. */
    private JSONObject good(int id) throws Exception {
        JSONObject g = StubServer.byId(arr("goods"), id);
        return g != null ? g : StubServer.byId(arr("non_std_goods"), id);
    }

    private JSONObject entry(int id) throws Exception {
        return StubServer.byId(arr("shop_goods"), id);
    }

    private boolean inShop(int id) throws Exception {
        JSONObject e = entry(id);
        return e != null && e.optBoolean("in_shop");
    }

    private static boolean isStd(JSONObject good) throws Exception {
        return good.has("barcode");
    }

    /** Whether a good belongs on the given list: in the shop and selling, in the shop and sold out, or a standard good not in the shop. */
    private boolean onShelf(JSONObject good, Shelf shelf) throws Exception {
        JSONObject e = entry(good.getInt("id"));
        boolean in = e != null && e.optBoolean("in_shop");
        switch (shelf) {
        case FOR_SALE:
            return in && !e.optBoolean("soldout");
        case SOLDOUT:
            return in && e.optBoolean("soldout");
        default:
            return !in && isStd(good);
        }
    }

    private JSONArray allGoods() throws Exception {
        JSONArray all = new JSONArray();
        for (String key : new String[] {"goods", "non_std_goods"}) {
            JSONArray a = arr(key);
            for (int i = 0; i < a.length(); i++) {
                all.put(a.getJSONObject(i));
            }
        }
        return all;
    }

    /** The price the shop sells at, or the catalogue's suggested price. */
    private double price(JSONObject good) throws Exception {
        JSONObject e = entry(good.getInt("id"));
        return e != null ? e.optDouble("price") : good.optDouble("price");
    }

    /** The flat product form. */
    private JSONObject product(JSONObject good) throws Exception {
        JSONObject p = new JSONObject();
        p.put("id", good.getInt("id"));
        p.put("name", good.optString("name"));
        p.put("title", good.optString("name"));
        p.put("price", price(good));
        p.put("barcode", good.has("barcode") ? good.getString("barcode") : JSONObject.NULL);
        p.put("img", good.optString("img"));
        p.put("is_std", isStd(good));
        p.put("model", good.optString("model"));
        return p;
    }

    /** The shop's flags around the product; units by name for goods sold by weight or piece. */
    private JSONObject nested(JSONObject good) throws Exception {
        int id = good.getInt("id");
        JSONObject e = entry(id);
        JSONObject o = new JSONObject();
        o.put("product", product(good));
        o.put("in_shop", inShop(id));
        o.put("soldout", e != null && e.optBoolean("soldout"));
        o.put("hot", e != null && e.optBoolean("hot"));
        if (!isStd(good)) {
            JSONObject src = e != null && e.has("model_unit") ? e : good;
            o.put("model_value", src.optInt("model_value"));
            o.put("model_unit", unitName("model_units", src.optInt("model_unit")));
            o.put("weight_value", src.optDouble("weight_value", 0));
            o.put("weight_unit", unitName("weight_units", src.optInt("weight_unit")));
        }
        return o;
    }

    private JSONArray units(String kind) throws Exception {
        return s.db.getJSONObject("units").getJSONArray(kind);
    }

    private Object unitName(String kind, int id) throws Exception {
        JSONObject u = StubServer.byId(units(kind), id);
        return u == null ? JSONObject.NULL : u.getString("name");
    }

    /** A unit sent by id (or by name). */
    private int unitId(String kind, String value) throws Exception {
        JSONArray a = units(kind);
        for (int i = 0; i < a.length(); i++) {
            JSONObject u = a.getJSONObject(i);
            if (String.valueOf(u.getInt("id")).equals(value) || u.getString("name").equals(value)) {
                return u.getInt("id");
            }
        }
        throw new StubServer.ApiError("请选择单位");
    }

    private static double priceParam(StubServer.Req req) throws Exception {
        try {
            double price = Double.parseDouble(req.require("price"));
            if (price > 0) {
                return price;
            }
        } catch (NumberFormatException e) {
            // falls through
        }
        throw new StubServer.ApiError("请填写正确的价格");
    }

    private JSONObject photo(StubServer.Req req) throws Exception {
        JSONObject p = StubServer.byId(arr("photos"), req.intParam("photo_id", 0));
        if (p == null) {
            throw new StubServer.ApiError("请先上传商品图片");
        }
        return p;
    }

    private JSONObject goodParam(StubServer.Req req) throws Exception {
        JSONObject g = good(req.intParam("id", 0));
        if (g == null) {
            throw new StubServer.ApiError("商品不存在");
        }
        return g;
    }

    /** The shop's entry for a good, made if missing. */
    private JSONObject ensureEntry(int id) throws Exception {
        JSONObject e = entry(id);
        if (e == null) {
            e = new JSONObject().put("id", id).put("in_shop", false).put("hot", false).put("soldout", false);
            arr("shop_goods").put(e);
        }
        return e;
    }

    private static JSONObject list(JSONArray list) throws Exception {
        return new JSONObject().put("list", list);
    }

    // ---- counts and lists ----

    private Object goodsCount(StubServer.Req req) throws Exception {
        int forSale = 0, hot = 0, stock = 0, waiting = 0;
        JSONArray shop = arr("shop_goods");
        for (int i = 0; i < shop.length(); i++) {
            JSONObject e = shop.getJSONObject(i);
            if (e.optBoolean("in_shop")) {
                if (e.optBoolean("soldout")) {
                    stock++;
                } else {
                    forSale++;
                }
                if (e.optBoolean("hot")) {
                    hot++;
                }
            }
        }
        JSONArray reqs = arr("goods_requests");
        for (int i = 0; i < reqs.length(); i++) {
            if ("pending".equals(reqs.getJSONObject(i).optString("status"))) {
                waiting++;
            }
        }
        JSONObject count = new JSONObject().put("for_sale", forSale).put("hot", hot)
                .put("stock", stock).put("to_sale", waiting);
        return new JSONObject().put("count", count);
    }

    /** Categories that hold goods of the list, each with its sub-categories and those goods. */
    private Object categories(Shelf shelf) throws Exception {
        Map<Integer, JSONArray> byCategory = new LinkedHashMap<Integer, JSONArray>();
        JSONArray all = allGoods();
        for (int i = 0; i < all.length(); i++) {
            JSONObject g = all.getJSONObject(i);
            if (onShelf(g, shelf)) {
                if (!byCategory.containsKey(g.getInt("category"))) {
                    byCategory.put(g.getInt("category"), new JSONArray());
                }
                byCategory.get(g.getInt("category")).put(product(g));
            }
        }
        JSONArray out = new JSONArray();
        JSONArray cats = arr("categories");
        for (int i = 0; i < cats.length(); i++) {
            JSONObject c = cats.getJSONObject(i);
            JSONArray goods = byCategory.get(c.getInt("id"));
            if (goods != null) {
                out.put(new JSONObject().put("id", c.getInt("id")).put("name", c.getString("name"))
                        .put("note", c.optString("note")).put("img", c.optString("img"))
                        .put("sub_categories", c.getJSONArray("sub_categories")).put("goods", goods));
            }
        }
        return new JSONObject().put("categories", out);
    }

    private Object subCategory(StubServer.Req req, Shelf shelf) throws Exception {
        int category = req.intParam("category", -1);
        int sub = req.intParam("sub_category", -1);
        JSONArray out = new JSONArray();
        JSONArray all = allGoods();
        for (int i = 0; i < all.length(); i++) {
            JSONObject g = all.getJSONObject(i);
            if (g.getInt("category") == category && g.getInt("sub_category") == sub && onShelf(g, shelf)) {
                out.put(product(g));
            }
        }
        return list(out);
    }

    private Object hotGoods(StubServer.Req req) throws Exception {
        JSONArray out = new JSONArray();
        JSONArray shop = arr("shop_goods");
        for (int i = 0; i < shop.length(); i++) {
            JSONObject e = shop.getJSONObject(i);
            JSONObject g = good(e.getInt("id"));
            if (g != null && e.optBoolean("in_shop") && e.optBoolean("hot")) {
                out.put(new JSONObject().put("id", g.getInt("id")).put("name", g.getString("name"))
                        .put("img", g.optString("img")).put("price", e.optDouble("price"))
                        .put("in_stock", !e.optBoolean("soldout")).put("is_std", isStd(g))
                        .put("note", g.optString("model")));
            }
        }
        return list(out);
    }

    private Object requestList(StubServer.Req req) throws Exception {
        JSONArray out = new JSONArray();
        JSONArray reqs = arr("goods_requests");
        for (int i = 0; i < reqs.length(); i++) {
            JSONObject r = reqs.getJSONObject(i);
            if ("pending".equals(r.optString("status"))) {
                out.put(new JSONObject().put("id", r.getInt("id")).put("img", r.opt("img"))
                        .put("barcode", r.optString("barcode")).put("price", r.opt("price")));
            }
        }
        return list(out).put("describe", REQUEST_DESCRIBE);
    }

    private Object searchBarcode(StubServer.Req req) throws Exception {
        String code = req.param("code");
        if (code == null || code.trim().isEmpty()) {
            throw new StubServer.ApiError("请输入商品条码");
        }
        JSONArray out = new JSONArray();
        JSONArray goods = arr("goods");
        for (int i = 0; i < goods.length(); i++) {
            JSONObject g = goods.getJSONObject(i);
            if (code.trim().equals(g.getString("barcode"))) {
                out.put(nested(g));
            }
        }
        return list(out);
    }

    private Object searchByName(StubServer.Req req) throws Exception {
        String name = req.param("name") == null ? "" : req.param("name").trim();
        JSONArray out = new JSONArray();
        JSONArray all = allGoods();
        for (int i = 0; i < all.length() && !name.isEmpty(); i++) {
            JSONObject g = all.getJSONObject(i);
            if (g.getString("name").contains(name)) {
                out.put(nested(g));
            }
        }
        return list(out);
    }

    private Object detail(StubServer.Req req) throws Exception {
        JSONObject g = goodParam(req);
        JSONObject o = nested(g);
        if (!isStd(g)) {
            o.put("model_units", units("model_units")).put("weight_units", units("weight_units"));
        }
        return o;
    }

    // ---- changes ----

    /** With an id: puts a catalogue good into the shop. Without: asks the platform to add a new good. */
    private Object addGoods(StubServer.Req req) throws Exception {
        double price = priceParam(req);
        if (req.intParam("id", 0) != 0) {
            JSONObject g = goodParam(req);
            if (inShop(g.getInt("id"))) {
                throw new StubServer.ApiError("商品已在店铺中");
            }
            JSONObject e = ensureEntry(g.getInt("id"));
            e.put("in_shop", true).put("price", price)
                    .put("hot", req.intParam("hot", 0) == 1).put("soldout", req.intParam("soldout", 0) == 1);
            return new JSONObject().put("id", g.getInt("id"));
        }
        String name = req.require("name");
        String model = req.require("model");
        JSONObject photo = photo(req);
        String barcode = req.param("barcode") == null ? "" : req.param("barcode").trim();
        return newRequest(name, price, photo, true).put("model", model).put("barcode", barcode);
    }

    private JSONObject newRequest(String name, double price, JSONObject photo, boolean std) throws Exception {
        JSONArray reqs = arr("goods_requests");
        JSONObject r = new JSONObject().put("id", nextId(reqs)).put("name", name).put("price", price)
                .put("photo_id", photo.getInt("id")).put("img", photo.getString("img"))
                .put("is_std", std).put("status", "pending");
        reqs.put(r);
        return r;
    }

    private Object updateGoods(StubServer.Req req) throws Exception {
        JSONObject g = goodParam(req);
        JSONObject e = entry(g.getInt("id"));
        if (e == null || !e.optBoolean("in_shop")) {
            throw new StubServer.ApiError("商品不在店铺中");
        }
        e.put("price", priceParam(req)).put("hot", req.intParam("hot", 0) == 1)
                .put("soldout", req.intParam("soldout", 0) == 1)
                .put("in_shop", req.intParam("is_del", 0) != 1);
        return new JSONObject().put("id", g.getInt("id"));
    }

    /** Records a correction of a catalogue good for the platform to review. */
    private Object correctGoods(StubServer.Req req) throws Exception {
        JSONObject g = goodParam(req);
        JSONArray corrections = arr("goods_corrections");
        JSONObject c = new JSONObject().put("id", nextId(corrections)).put("good_id", g.getInt("id"))
                .put("name", req.require("name")).put("model", req.require("model"))
                .put("barcode", req.param("barcode") == null ? g.optString("barcode") : req.param("barcode"))
                .put("status", "pending");
        if (req.param("photo_id") != null) {
            JSONObject photo = photo(req);
            c.put("photo_id", photo.getInt("id")).put("img", photo.getString("img"));
        }
        corrections.put(c);
        return new JSONObject().put("id", c.getInt("id"));
    }

    /** Stores a JPEG sent as the multipart part "photo". */
    private Object uploadPhoto(StubServer.Req req) throws Exception {
        byte[] bytes = req.files.get("photo");
        if (bytes == null || bytes.length == 0) {
            throw new StubServer.ApiError("请选择照片");
        }
        if (bytes.length < 3 || (bytes[0] & 0xff) != 0xff || (bytes[1] & 0xff) != 0xd8) {
            throw new StubServer.ApiError("照片格式不正确");
        }
        JSONArray photos = arr("photos");
        int id = nextId(photos);
        photos.put(new JSONObject().put("id", id).put("img", "photos/" + id + ".jpg")
                .put("size", bytes.length).put("data", Base64.getEncoder().encodeToString(bytes)));
        return new JSONObject().put("photo_id", id).put("img", "photos/" + id + ".jpg");
    }

    // ---- goods sold by weight or piece ----

    private Object nonStdCategories(StubServer.Req req) throws Exception {
        JSONArray out = new JSONArray();
        JSONArray cats = arr("categories");
        for (int i = 0; i < cats.length(); i++) {
            JSONObject c = cats.getJSONObject(i);
            if (c.optBoolean("non_std")) {
                JSONArray subs = c.getJSONArray("sub_categories");
                for (int j = 0; j < subs.length(); j++) {
                    out.put(subs.getJSONObject(j));
                }
            }
        }
        return new JSONObject().put("categories", out).put("model_units", units("model_units"))
                .put("weight_units", units("weight_units"));
    }

    private Object nonStdList(StubServer.Req req) throws Exception {
        int category = req.intParam("category", -1);
        JSONArray out = new JSONArray();
        JSONArray goods = arr("non_std_goods");
        for (int i = 0; i < goods.length(); i++) {
            JSONObject g = goods.getJSONObject(i);
            if (g.getInt("sub_category") == category) {
                out.put(nested(g));
            }
        }
        return list(out);
    }

    private void putNonStd(JSONObject o, StubServer.Req req) throws Exception {
        double weight;
        try {
            weight = Double.parseDouble(req.param("weight_value") == null ? "0" : req.param("weight_value"));
        } catch (NumberFormatException e) {
            throw new StubServer.ApiError("请填写正确的重量");
        }
        o.put("model_value", req.intParam("model_value", 0))
                .put("model_unit", unitId("model_units", req.param("model_unit")))
                .put("weight_value", weight)
                .put("weight_unit", unitId("weight_units", req.param("weight_unit")));
    }

    /** With an id: puts a catalogue good into the shop with its units. Without: asks to add a new one. */
    private Object nonStdAdd(StubServer.Req req) throws Exception {
        double price = priceParam(req);
        JSONObject units = new JSONObject();
        putNonStd(units, req);
        JSONObject o;
        if (req.intParam("id", 0) != 0) {
            JSONObject g = goodParam(req);
            if (isStd(g)) {
                throw new StubServer.ApiError("不是非标品");
            }
            if (inShop(g.getInt("id"))) {
                throw new StubServer.ApiError("商品已在店铺中");
            }
            o = ensureEntry(g.getInt("id"));
            o.put("price", price).put("hot", req.intParam("hot", 0) == 1)
                    .put("soldout", req.intParam("soldout", 0) == 1)
                    .put("in_shop", req.intParam("is_del", 0) != 1);
        } else {
            String name = req.require("name");
            o = newRequest(name, price, photo(req), false);
        }
        for (java.util.Iterator<String> keys = units.keys(); keys.hasNext();) {
            String key = keys.next();
            o.put(key, units.get(key));
        }
        return new JSONObject().put("id", o.getInt("id"));
    }

    private Object nonStdUpdate(StubServer.Req req) throws Exception {
        JSONObject g = goodParam(req);
        JSONObject e = entry(g.getInt("id"));
        if (isStd(g) || e == null || !e.optBoolean("in_shop")) {
            throw new StubServer.ApiError("商品不在店铺中");
        }
        double price = priceParam(req);
        putNonStd(e, req);
        e.put("price", price).put("hot", req.intParam("hot", 0) == 1)
                .put("soldout", req.intParam("soldout", 0) == 1)
                .put("in_shop", req.intParam("is_del", 0) != 1);
        return new JSONObject().put("id", g.getInt("id"));
    }
}
