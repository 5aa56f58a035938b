/*
 * Holds constants shared by the HTTP layer: two numeric status codes, the request timeouts used by
 * the commons-httpclient methods, and HttpKey, a set of string key names grouped by use.
 */
package com.tordevik.youmiyou.seller.http;

public class HttpSetting {
    public static final int USER_NO_LOGIN = 1001;
    public static final int ACCESS_TOKEN_EXPIRED = 1002;

    /**
     * In milliseconds. HTTP_CONNECTION_TIMEOUT goes to setConnectionManagerTimeout (waiting for a
     * pooled connection) and HTTP_SO_TIMEOUT to setSoTimeout (waiting for data), both only in
     * handleHttpGet2 and handleHttpPost2.
     */
    public static final int HTTP_CONNECTION_TIMEOUT = 2000;
    public static final int HTTP_SO_TIMEOUT = 15000;
    //http key 规范 ----------------------------------------------
    public static class HttpKey{

        /**
         * Constant names do not always match their values: ERRNO is "errnum", UID is "signed_uid"
         * and ORDER_NEW is "news". Refer to the constant rather than retyping the text.
         */
        public static final String ERRNO = "errnum";

        public static final String SUCCESS = "success";

        public static final String ACCESS_TOKEN = "access_token";
        public static final String EXPIRES_IN = "expires_in";

        public static final String ERROR = "error";
        public static final String ERROR_CODE = "error_code";
        public static final String ERROR_DESCRIPTION = "error_description";
        public static final String ERROR_MESSAGE = "error_message";

        public static final String METHOD = "method";

        public static final String ORDER = "order";
        public static final String SYMBOL = "symbol";
        public static final String PASSWORD = "password";
        public static final String EXCHANGE_NAME = "exchange_name";

        public static final String METHOD_LOGIN = "login";
        public static final String METHOD_LOGOUT = "logout";

        public static final String ORDER_NEW = "news";
        public static final String ORDER_DEAL = "deal";
        public static final String ORDER_CANCEL = "cancel";
        public static final String ORDER_DELIVER = "deliver";


        public static final String USER = "user";
        public static final String UID = "signed_uid";
        public static final String NEXTID = "nextId";
        public static final String DEALER = "dealer";
        public static final String ERRMSG = "errmsg";
        public static final String MARK = "mark";
        public static final String FEEDBACK = "feedback";
        public static final String TERMS = "terms";
        public static final String LIST = "list";
        public static final String DATA = "data";
        public static final String TREND_DATA = "trend_data";
        public static final String EVENTS = "events";
        public static final String ORDERS = "orders";
        public static final String BILLS = "bills";
    }
}
