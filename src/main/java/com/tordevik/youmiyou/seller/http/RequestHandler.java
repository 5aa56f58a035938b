/*
 * Turns HandlerMessage codes into short toast messages for timeout, no-network and
 * unknown-HTTP-failure cases; any other code, or a null context, shows nothing. The timeout case
 * goes through UtlsTools.showShortToast, while the other two use Toast directly.
 */
package com.tordevik.youmiyou.seller.http;

import android.content.Context;
import android.os.Message;
import android.widget.Toast;

import com.tordevik.youmiyou.seller.runnable.HandlerMessage;
import com.tordevik.youmiyou.seller.util.UtlsTools;

public class RequestHandler{
    public static void handleMessage(Context mContext, Message msg) {
        // Toasts need a Context, so a null one skips the switch entirely and the message is
        // dropped.
        if(mContext != null){
            switch (msg.what) {
                case HandlerMessage.MSG_TIMEOUT:
                    UtlsTools.showShortToast(mContext ,"您的网络似乎不太通畅,\n请检查您的网络连接.");
                break;
                case HandlerMessage.MSG_NO_NETWORK:
                    Toast.makeText(mContext, "糟糕，没网了！", Toast.LENGTH_SHORT).show();
                break;
                case HandlerMessage.MSG_UNKNOWN_HTTP_EXCEPTION:
                    Toast.makeText(mContext, "请求数据失败！", Toast.LENGTH_SHORT).show();
                break;
                default:
                break;
            }
        }
    }
}
