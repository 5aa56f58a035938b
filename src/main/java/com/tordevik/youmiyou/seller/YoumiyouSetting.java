/*
 * Gathers the app's constants: intent extra and JSON keys, payment channel codes, websocket push
 * message type codes, category titles, and a shared ImageLoader handle that initializes itself on
 * first use through its getter.
 */
package com.tordevik.youmiyou.seller;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tordevik.youmiyou.seller.util.ImageUtil;

public class YoumiyouSetting {

	public static final String NETWORKNONGOOD = "您的网络似乎不太通畅,\n请检查您的网络连接.";

	public static final String SERVICEPHONE = "4001234567";

    public static final String WXAPPID="";
	public static final String WECHAT_PAY_BY = "wx";
	public static final String ALI_PAY_BY = "alp";
	public static final String GOODS_ID = "goods_id";

	public static final String BITMAP = "bitmap";
	public static final String LATITUDE = "latitude";
	public static final String LONGITUDE = "longitude";
	public static final String TERM_ID = "term";
	public static final String UID = "uid";
	public static final String FROM_FLAG = "from_flag";
	public static final String GOOD_ID = "good_id";
	public static final String ORDERID = "order_id";
	public static final String GOOD_ITEM_MODEL = "good_item_model";
	public static final String SUB_CATEGORY = "sub_category";
	public static final String WX_PAY_RESULT = "wx_pay_result";
	public static final int MODIFY_LOCATION_CODE = 3001;

	public static final String RELATED = "related";

	public static final String PHOTO = "photo";
	// 返回码
	public static final String ERR_MSG = "errmsg";

	/**
	 * Each constant carries a fixed Chinese title, set in the constructor and returned unchanged
	 * by getTitle.
	 */
	public static enum CategoryStatus {
		OnShelf("已上架商品"), NoImport("批量添加商品"), Stockout("缺货商品"), HotSell("热销商品");
		private String title;

		private CategoryStatus(String t) {
			this.title = t;
		}

		public String getTitle() {
			return this.title;
		}

	}

	// 下载地址
	public static final String DOWN_PATH = "down";
	public static final String APKNAME = "apkname";
	// 下载状态
	public static final String EXISTS = "exists";

	/**
	 * 日期时间格式 yyyy-MM-dd HH:mm:ss
	 */
	public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	// websocket
	public static final String SOCKET_SERVICE = "websocket";


	/*
	 * websocket推送消息类型
	 */

	public static final int SOCKET_GENERAL_MSG = 0;

	/**
	 * Push type codes are grouped by hundreds: 0 for general messages, 100 for dealer notices, 200
	 * to 205 for order events and 400 for promotions.
	 */
	public static final int SOCKET_DEALER_NOTICE = 100;

	public static final int SOCKET_ORDER_NEW = 200;

	public static final int SOCKET_ORDER_CANCLE_BY_CONSUMER = 201;

	public static final int SOCKET_ORDER_FINSH_BY_CONSUMER = 202;

	public static final int SOCKET_ORDER_UNTREATED = 203;

	public static final int SOCKET_DADA_ORDER_READ = 204;

	public static final int SOCKET_DADA_ORDER_CANCEL = 205;

	public static final int SOCKET_PROMOTION = 400;


	/**
	 * Taken at class load; code that reads this field directly skips the initialization check that
	 * getImageLoader performs.
	 */
	public static ImageLoader imageLoader = ImageLoader.getInstance();
	
	public static ImageLoader getImageLoader() {
		// If the loader is not yet initialized, for example because nothing has called
		// ImageUtil.initImageLoader, it is set up here before being returned.
		if (!imageLoader.isInited()) {
			ImageUtil.initImageLoader();
		}
		return imageLoader;
	}

	public static final String URL = "url";
	public static final String TYPE = "type";
	public static final String TITLE = "title";
	public static final String IS_NEWS = "is_news";
	public static final String ERRNUM = "errnum";
	/**
	 * Holds the same key value as ERR_MSG, so both names refer to the same JSON field.
	 */
	public static final String ERRMSG = "errmsg";
	public static final String RESULT = "result";
	public static final String DATA = "data";
	public static final String SUCCESS = "success";
	public static final String NOTIFY = "notify";
}
