/*
 * Sends the app's identity as a form POST to a config endpoint through OkHttp and parses the JSON
 * reply into AdConfigBean. On error 0 it stores the positions and update info through ADSPUtils,
 * and reports every outcome on the main thread. A Builder supplies the parameters, requestData
 * starts a call, and cancelRequest stops the latest one. Failure codes are 0 for network errors,
 * -1 for unparseable bodies, -2 for a null body, and otherwise the server's own error value.
 */
package com.jallazo.sdk.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jallazo.sdk.entity.AdConfigBean;
import com.jallazo.sdk.utils.ADSPUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.net.Proxy;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 当前app请求服务器配置接口
 *
 */

public class AdConfigRequest {
    /**
     * Most recent call; each requestData replaces it, so cancelRequest reaches only the latest
     * request.
     */
    private Call mCall;
    /**
     * The builder itself, not a copy, so setter calls made on it after build change the fields of
     * the next requestData.
     */
    private Builder mBuilder;
    private ADSPUtils mADSPUtils;

    /**
     * Reachable only through Builder.build.
     */
    private AdConfigRequest(Builder builder) {
        mBuilder = builder;
        mADSPUtils = ADSPUtils.getInstance();
    }

    /**
     * Creates a fresh client on each call, with a 10-second connect timeout and any system proxy
     * bypassed.
     */
    public void requestData(final OnAdConfigRequestListener onAdConfigRequestListener) {
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .proxy(Proxy.NO_PROXY).build();
        // getStrParam turns null or empty optional values into "". packageName and versionName go
        // in unchecked, and OkHttp rejects null form values.
        FormBody formBody = new FormBody.Builder()
                .add("packageName", mBuilder.packageName)
                .add("ver", "" + mBuilder.versionCode)
                .add("versionName", mBuilder.versionName)
                .add("uuid", getStrParam(mBuilder.uuid))
                .add("appid", getStrParam(mBuilder.appId))
                .add("timestamp", "" + System.currentTimeMillis())
                .add("ch", getStrParam(mBuilder.channel))
                .add("imei", getStrParam(mBuilder.imei))
                .add("apl", "0,1,2")
                .add("support", "1")
                .build();
        String requestUrl;
        // A null or empty override selects the default endpoint.
        if (TextUtils.isEmpty(mBuilder.requestUrl)) {
            requestUrl = "https://config.example/v11/con.php";
        } else {
            requestUrl = mBuilder.requestUrl;
        }
        Request request = new Request.Builder().url(requestUrl).post(formBody).build();
        Call newCall = okHttpClient.newCall(request);
        // Kept before the call runs, so cancelRequest can stop a pending request.
        mCall = newCall;
        // The callbacks run on an OkHttp worker thread. Each one posts to the main looper, so the
        // listener always runs on the UI thread.
        newCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Same Call object as the one stored before enqueue.
                mCall= call;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (onAdConfigRequestListener != null) {
                            // Here 0 means a network failure, including one caused by
                            // cancelRequest. The listener method called, not the number, tells it
                            // apart from success.
                            onAdConfigRequestListener.onRequestFailure(0, "ad网络出错");
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                mCall= call;
                // The whole body is read on the worker thread, whatever the HTTP status. Only its
                // JSON content decides success or failure.
                final String responStr = response.body().string();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (responStr != null) {
                            // Gson returns null for an empty body and throws for one that is not
                            // JSON; both are reported as error -1 below.
                            AdConfigBean adConfigBean;
                            try {
                                adConfigBean = new Gson().fromJson(responStr, AdConfigBean.class);
                            } catch (JsonParseException e) {
                                adConfigBean = null;
                            }
                            // Gson leaves fields missing from the JSON at their initial values, so
                            // a body without an error key counts as error 0.
                            if (adConfigBean != null) {
                                if (adConfigBean.error == 0) {
                                    // Both stores happen before onRequestSuccess, so the listener
                                    // can already read the saved config.
                                    mADSPUtils.saveAdPositionConfig(mBuilder.context, adConfigBean.rts);
                                    mADSPUtils.setUpdateInfo(mBuilder.context, adConfigBean.data);
                                    if (onAdConfigRequestListener != null) {
                                        onAdConfigRequestListener.onRequestSuccess(adConfigBean);
                                    }
                                } else {
                                    if (onAdConfigRequestListener != null) {
                                        // Forwards the server's nonzero error and its msg
                                        // unchanged.
                                        onAdConfigRequestListener.onRequestFailure(adConfigBean.error, adConfigBean.msg);
                                    }
                                }
                            } else {
                                if (onAdConfigRequestListener != null) {
                                    onAdConfigRequestListener.onRequestFailure(-1, "ad解析出错");
                                }
                            }
                        } else {
                            if (onAdConfigRequestListener != null) {
                                onAdConfigRequestListener.onRequestFailure(-2, "ad响应结果为null");
                            }
                        }

                    }
                });
            }
        });
    }

    /**
     * Maps null and "" to "", so the form never carries a null value for these fields.
     */
    private String getStrParam(String param) {
        if (TextUtils.isEmpty(param)) {
            return "";
        }
        return param;
    }

    /**
     * A canceled enqueued call still reaches onFailure, so the listener gets onRequestFailure(0,
     * ...) afterwards.
     */
    public void cancelRequest() {
        if (mCall!=null && !mCall.isCanceled()){
            mCall.cancel();
        }
    }

    /**
     * Constructor arguments are required. The URL, appId, channel and imei are optional and sent
     * as "" when unset.
     */
    public final static class Builder {
        private final Context context;

        private final String packageName;
        private final int versionCode;
        private final String versionName;
        private final String uuid;

        private String requestUrl;
        private String appId;
        private String channel;
        private String imei;

        public Builder(Context context, String packageName, int versionCode, String versionName, String uuid) {
            this.context = context;
            this.packageName = packageName;
            this.versionCode = versionCode;
            this.versionName = versionName;
            this.uuid = uuid;
        }

        /**
         * Overrides the default endpoint; null or "" keeps the default.
         */
        public Builder setRequestUrl(String requestUrl) {
            this.requestUrl = requestUrl;
            return this;
        }

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder setImei(String imei) {
            this.imei = imei;
            return this;
        }

        /**
         * Each build gives a new request sharing this builder's state.
         */
        public AdConfigRequest build() {
            return new AdConfigRequest(this);
        }
    }

    /**
     * Both methods are invoked on the main thread, and exactly one runs per completed call.
     */
    public interface OnAdConfigRequestListener {
        void onRequestSuccess(AdConfigBean adConfigBean);

        void onRequestFailure(int error, String msg);
    }

}
