/*
 * Turns a failed request's error object into a message for the user. Parse errors, server errors
 * and network failures each get their own text; anything else gets a generic one.
 */
package com.belmera.afterdrivingdriver.utils;

import android.content.Context;

import com.lidroid.xutils.exception.HttpException;

import org.json.JSONException;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class UtilityVolley {

    /** User messages for failed requests. */
    public static class VolleyErrorHelper {

        public static String getMessage(Object error, Context context) {
            if (error instanceof JSONException) {
                return "数据解析错误";
            }
            if (error instanceof HttpException) {
                HttpException e = (HttpException) error;
                int code = e.getExceptionCode();
                // Any status of 500 or more counts as a server error, whatever the cause.
                if (code >= 500) {
                    return "服务器维护中,请稍后重试...";
                }
                Throwable cause = e.getCause();
                // A code of zero or less means no HTTP status arrived. Only then are timeout,
                // socket and unknown-host causes read as lost connectivity, so e.g. a 404 falls
                // through to the generic message.
                if (code <= 0 && (cause instanceof SocketTimeoutException || cause instanceof SocketException
                        || cause instanceof UnknownHostException)) {
                    return "网络连接失败,请检查网络";
                }
            }
            return "请求失败";
        }
    }
}
