/*
 * Holds the seller client's endpoints as string constants, each built by joining a base host with
 * a path. Constants that contain %s are templates for String.format, filled in order by the caller
 * before the request is made; the others are used as they are. All values are fixed when the class
 * is first loaded, so a System.setProperty for the hosts only takes effect if it runs before that
 * first access.
 */
package com.tordevik.youmiyou.seller.http;

/**
 * Endpoint table for the seller client. The hosts are read from the system properties
 * youmiyou.host, youmiyou.ws.host, youmiyou.pre.host and youmiyou.img.host, each defaulting to the
 * production value, so that a run can point the app at another server.
 */
public class YoumuyouUrl {
    /**
     * HOST ends with a slash, which is why every path below is appended without a leading one; a
     * host given through the property needs the same trailing slash or the joined URLs lose their
     * separator.
     */
    public static final String HOST = System.getProperty("youmiyou.host", "https://seller-api.example/");
    public static final String WEB_SOCKET_HOST = System.getProperty("youmiyou.ws.host", "https://seller-api.example/");
    /**
     * Unlike the other hosts, this default has no trailing slash, and no constant in this class
     * appends a path to it.
     */
    public static final String PRE_HOST = System.getProperty("youmiyou.pre.host", "https://seller-api.example");
    public static final String IMG_HOST = System.getProperty("youmiyou.img.host", "https://img.seller-api.example/");
    /**
     * Built from WEB_SOCKET_HOST rather than HOST, so the socket endpoint can be pointed at a
     * different server from the REST calls.
     */
    public static final String WEB_SOCKET_URL = WEB_SOCKET_HOST + "ws/dealer";
    //商家登陆
    public static final String LOGIN_URL = HOST + "api/dealer/login/";
    public static final String VERIFY_CODE_URL = HOST + "api/dealer/order/verify-code/";
    //订单操作
    public static final String GET_ORDER_LIST_URL = HOST + "api/dealer/list-order/?status=%s&mark=%s&num=%s";
    public static final String START_DELIVER_ORDER_URL = HOST + "api/dealer/deliver-order/";
    public static final String START_REJECT_ORDER_URL = HOST + "api/dealer/reject-order/";
    public static final String FINSH_ORDER_URL = HOST + "api/dealer/verify-order-code/";
    public static final String SERVEDCODE_URL = HOST + "api/dealer/served-order/";
    public static final String GET_ORDER_DETAIL_URL = HOST + "api/dealer/get-order/?order=%s";
    public static final String GET_TO_DEAL_ORDERS_URL = HOST + "api/dealer/order-news/";
    //账户余额
    public static final String GET_UNREAD_STATS_URL = HOST + "api/dealer/unread-stats/";
    public static final String GET_RECHARGE_LIST_URL = HOST + "api/dealer/balance/recharge-list/";
    public static final String GET_BILL_LIST_URL = HOST + "api/dealer/balance/bill-list/";
    public static final String CREATE_RECHARGE_URL = HOST + "api/dealer/recharge/create/";
    public static final String CANCEl_RECHARGE_URL = HOST + "api/dealer/recharge/cancel/";
    /**
     * Recharge and withdrawal detail lookups take the record id as their only argument.
     */
    public static final String GET_RECHARGE_DETAIL_URL = HOST + "api/dealer/recharge/detail/?id=%s";
    public static final String GET_RECORD_URL = HOST + "api/dealer/balance/records/?mark=%s";
    public static final String GET_BUSINESS_RECORD_URL = HOST + "api/dealer/order-stats/";
    public static final String CREATE_WITHDRAWALS_URL = HOST + "api/dealer/withdrawals/create/";
    public static final String GET_WITHDRAWALS_DETAIL_URL = HOST + "api/dealer/withdrawals/detail/?id=%s";
    //预订单商品请求
    public static final String GET_GOODS_REQUEST_LIST_URL = HOST + "api/dealer/goodsrequest/list/";
    public static final String GET_NO_IMPORT_CATEGORIES_URL = HOST + "api/dealer/import/categories/";
    /**
     * Category and sub-category are substituted in that order; the for-sale and sold-out variants
     * below use the same two-argument query.
     */
    public static final String GET_SUBCATEGORY_NO_IMPORT_URL = HOST + "api/dealer/import/list-goods-sec/?category=%s&sub_category=%s";
    public static final String GET_ON_SHELF_GOOD_LIST_URL = HOST + "api/dealer/for-sale/categories/";
    public static final String GET_SUBCATEGORY_ON_SHELF_GOOD_LIST_URL = HOST + "api/dealer/for-sale/list-goods-sec/?category=%s&sub_category=%s";
    public static final String GET_STOCKOUT_GOOD_LIST_URL = HOST + "api/dealer/soldout/categories/";
    public static final String GET_SUBCATEGORY_STOCKOUT_GOOD_LIST_URL = HOST + "api/dealer/soldout/list-goods-sec/?category=%s&sub_category=%s";
    public static final String GET_HOT_SELL_GOOD_LIST_URL = HOST + "api/dealer/hot-goods/";
    /**
     * Resolves to the same path as ADD_GOODS_URL, but the two are separate constants, so editing
     * one does not change the other.
     */
    public static final String TO_SALE_URL = HOST + "api/dealer/add-goods/";
    public static final String GET_USER_INFO_URL = HOST + "api/dealer/get-info/";
    public static final String GET_DAY_STATS_URL = HOST + "api/dealer/stats/today/";
    /**
     * String.format inserts the name exactly as given, so characters such as spaces or & change
     * the query unless the caller encodes the value first.
     */
    public static final String GET_SEARCH_LIST_BYNAME_URL = HOST + "api/dealer/goods/search-by-name/?name=%s";
    public static final String ADD_GOODS_URL = HOST + "api/dealer/add-goods/";
    public static final String CORRECT_GOODS_URL = HOST + "api/dealer/correct-goods/";
    public static final String UPDATE_GOODS_URL = HOST + "api/dealer/update-goods/";
    public static final String UPLOAD_PHOTO_URL = HOST + "api/dealer/upload-photo/";
    public static final String MODIFY_STOREINFO_URL = HOST + "api/dealer/basic-info/";
    public static final String MODIFY_MARKETINFO_URL = HOST + "api/dealer/business-info/";
    public static final String MODIFY_LOCATION_URL = HOST + "api/dealer/location-info/";
    public static final String GET_BANKINFO_URL = HOST + "api/dealer/account-info/";
    public static final String MODIFY_BANKINFO_URL = HOST + "api/dealer/bank-info/";
    public static final String FEEDBACK_URL = HOST + "api/feedback/";
    public static final String GET_PHONE_VERIFY = HOST + "api/dealer/verify-phone/";
    /**
     * Shares the delivery/create path with GET_BILL_URL, DELIVERY_CREATE_URL and
     * GET_PROMOTION_URL, so all four reach one server route.
     */
    public static final String GET_MARKETINFO_URL = HOST + "api/dealer/delivery/create/";
    /**
     * The app code is fixed in the query; only the version is supplied by the caller.
     */
    public static final String CHECK_VERSION_URL = HOST + "api/dealer/check-update/?app=YDAA&version=%s";
    public static final String RESET_WAY_URL = HOST + "api/dealer/delivery/reset-way/";
    //大达物流
    public static final String GET_BILL_URL = HOST + "api/dealer/delivery/create/";
    public static final String DELIVERY_CREATE_URL = HOST + "api/dealer/delivery/create/";
    public static final String CANCEL_DADA_URL = HOST + "api/dealer/delivery/cancel/";
    //优惠政策
    public static final String GET_PROMOTION_URL = HOST + "api/dealer/delivery/create/";
    //规则细则
    public static final String GET_PUNISHMENTTERMBYRULEID_URL = HOST + "api/dealer/regulations/search-orders/punish/?term=%s&ruleid=%s&sinceId=%s";
    /**
     * Four arguments in order: term, reward type, order type and sinceId. Passing them in the
     * wrong order puts values into the wrong parameters without any error. Passing fewer than four
     * makes String.format throw MissingFormatArgumentException.
     */
    public static final String GET_REWARDTERMBYTYPE_URL = HOST + "api/dealer/regulations/search-orders/reward/?term=%s&reward_typ=%s&order_typ=%s&sinceId=%s";
    public static final String GET_TERM_URL = HOST + "api/dealer/regulations/terms/?sinceId=%s";
    public static final String GET_ORDER_BILLS_URL = HOST + "api/dealer/bill/terms/?sinceId=%s";
    public static final String GET_ORDERS_OF_BILL_URL = HOST + "api/dealer/bill/term-bills/?term=%s";
    public static final String GET_REWARD_CONTENT_URL = HOST + "api/dealer/regulations/reward/?term=%s&typ=%s";
    public static final String GET_PUNISHMENT_CONTENT_URL = HOST + "api/dealer/regulations/punish/?term=%s";
    public static final String GET_RECEIVEDPREUSER_URL = HOST + "api/dealer/pre-order/received/";
    public static final String GET_PREUSER_URL = HOST + "api/dealer/pre-order/list/?event=%s";
    public static final String GET_PREORDER_DETAIL_URL = HOST + "api/dealer/pre-order/detail/?id=%s";
    public static final String JOIN_PREUSER_URL = HOST + "api/dealer/pre-order/join/";
    //FAQ和规则
    public static final String OPERATINGRULES_URL = HOST + "event/page/dealerspe/";
    public static final String FAQ_URL = HOST + "event/page/dealerfaq/";
    public static final String GET_SHOP_GOOD_NUMS_URL = HOST + "api/dealer/goods-count/";
    //店铺状态
    public static final String CHANGE_SHOP_STATUS_URL = HOST + "api/dealer/toggle-business/";

    /**
     * The search text is the only argument and, as with the name search, is inserted without
     * encoding.
     */
    public static final String GET_SEARCH_LIST_BYORDER_URL = HOST + "api/dealer/order-search/?search=%s";
    public static final String GET_GOODS_LIST_URL = HOST + "api/dealer/search-barcode-list/?code=%s";
    public static final String GET_GOOD_DETAIL_BY_ID_URL = HOST + "api/dealer/goods/detail/?id=%s";
    public static final String ADD_STD_GOODS_URL = HOST + "api/dealer/non-std-goods/add/";
    public static final String GET_CATEGORY_LIST_URL = HOST + "api/dealer/non-std-goods/list/?category=%s";
    public static final String GET_CATEGORY_URL = HOST + "api/dealer/non-std-goods/categories/";
    public static final String UPDATE_STD_GOODS_URL = HOST + "api/dealer/non-std-goods/update/";
    public static final String GET_EVENT_LIST_URL = HOST + "api/dealer/event/list/";
    public static final String GET_EVENT_URL = HOST + "api/dealer/get-event/?eid=%s";
    /**
     * Takes the page number as its only argument.
     */
    public static final String REJECT_ORDER_LOSS_URL = HOST + "api/dealer/reject-order-loss/?page=%s";
}
