/*
 * Sends HTTP requests and shows media for Android screens. Form POSTs go through the xUtils
 * HttpUtils, and JSON POSTs and multipart uploads go through OkHttp; every target URL first passes
 * through server(). The asynchronous requests turn the reply body into a ResponseModel and pass it
 * to HttpCallback.over. Failures also arrive there, as a model with code "-1111" when the request
 * fails and "-1100" when the body is not a JSON object. Instance methods need the Context from the
 * public constructor for toasts and image loading. The static post is synchronous and shares the
 * static client with run.
 */
package com.sytetor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.sytetor.model.ResponseModel;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.alderia.zyjlib.R;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONException;
import org.json.JSONObject;

public class MyHttpUtils {
    /**
     * Set only by the public constructor; each toast and each BitmapUtils below reads it, so an
     * instance built through the private constructor would pass null to them.
     */
    private Context mContext;
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Shared by post and run; doOkHttpPost creates its own client for each call instead.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");

    @SuppressWarnings("unused")
    private MyHttpUtils() {
    }

    public MyHttpUtils(Context mContext) {
        this.mContext = mContext;
    }

    /** The system property electriccooker.server, when set, replaces the fixed server root of url. */
    private static String server(String url) {
        String root = System.getProperty("electriccooker.server");
        // The pattern is anchored with ^, so only a root at the very start of url is swapped and
        // the path after it is kept. The property value is used as a replaceFirst replacement
        // string, so any $ or \ in it is read as a group reference or escape.
        return root == null ? url : url.replaceFirst("^http://203\\.0\\.113\\.10?:8040", root);
    }

    /**
     * Reuses the caller's player for each URL and starts playback once asynchronous preparation
     * finishes.
     */
    public void playVoice(String url, MediaPlayer mp, View v) {
        // The view stays unclickable until playback completes or fails, so taps cannot restart the
        // stream mid-play. A null player and every exception path below re-enable it.
        v.setClickable(false);
        L.i("播放音频地址-->" + url);
        if (mp == null) {
            L.i("Dcg MediaPlayer is null");
            v.setClickable(true);
        } else {
            // reset returns a used player to the idle state; setDataSource throws
            // IllegalStateException if it is called in most other states.
            mp.reset();
            try {
                mp.setDataSource(url);
                mp.prepareAsync();
                mp.setOnPreparedListener(new OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // Playback starts only from this callback, because prepareAsync returns
                        // before the stream is ready.
                        mp.start();
                    }
                });
                mp.setOnCompletionListener(new OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        v.setClickable(true);
                    }
                });
                mp.setOnErrorListener(new OnErrorListener() {

                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        v.setClickable(true);
                        // Returning false tells MediaPlayer that the error was not handled, so it
                        // then also calls the completion listener, which re-enables the view a
                        // second time.
                        return false;
                    }
                });
            } catch (IllegalArgumentException e) {
                v.setClickable(true);
                e.printStackTrace();
            } catch (SecurityException e) {
                v.setClickable(true);
                e.printStackTrace();
            } catch (IllegalStateException e) {
                v.setClickable(true);
                e.printStackTrace();
            } catch (IOException e) {
                v.setClickable(true);
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates a new BitmapUtils for each call; a null failImgId falls back to the transparent
     * color resource as the failure image.
     */
    public void showImage(String url, ImageView iv, Integer failImgId) {
        BitmapUtils bitmapUtils = new BitmapUtils(mContext);
        bitmapUtils.configDefaultLoadFailedImage((failImgId == null ? R.color.transparent : failImgId));
        bitmapUtils.display(iv, url);
    }

    /**
     * Like the plain overload, but reports the outcome: callback.run(true) after the bitmap is
     * shown and run(false) on failure. callback must be non-null, because both paths call it.
     */
    public void showImage(String url, ImageView iv, Integer failImgId, final Callback callback) {
        BitmapUtils bitmapUtils = new BitmapUtils(mContext);
        bitmapUtils.configDefaultLoadFailedImage((failImgId == null ? R.color.transparent : failImgId));
        bitmapUtils.display(iv, url, new BitmapLoadCallBack<ImageView>() {
            @Override
            public void onLoadCompleted(ImageView imageView, String s, Bitmap bitmap,
                    BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
                // With a custom load callback, the display step happens here, so the bitmap is put
                // into the view before success is reported.
                imageView.setImageBitmap(bitmap);
                callback.run(true);
            }

            @Override
            public void onLoadFailed(ImageView imageView, String s, Drawable drawable) {
                callback.run(false);
            }
        });
    }

    /**
     * 异步post访问网络
     * 
     * @param url
     *            请求地址
     * @param m
     *            请求参数
     */
    public void doPost(String url, Map<String, String> m, final HttpCallback call, final boolean isToast) {
        // A null url shows a toast and returns without calling call.over, so callers waiting on
        // the callback get nothing.
        if (url == null) {
            T.showShort(mContext, "路径错误");
            return;
        }
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams("utf-8");
        // s only builds a readable copy of the request for the logs; the parameters actually
        // travel in the form body through params. For m = {a=1, b=2}, the log shows url?a=1&b=2,
        // in the map's iteration order.
        final StringBuffer s = new StringBuffer(url);
        if (m != null) {
            s.append('?'); // 此处为了打印 见http request failure 前面的内容为访问地址，非真实看到的，请认清
            Iterator<Entry<String, String>> iterator = m.entrySet().iterator();
            while (iterator.hasNext()) {
                Entry<String, String> entry = iterator.next();
                String key = entry.getKey();
                String value = entry.getValue();
                params.addBodyParameter(key, value);
                // '&' goes in only when the buffer does not already end in '?', so the first pair
                // follows '?' directly; an empty map leaves the logged URL ending in '?'.
                if (s.charAt(s.length() - 1) != '?') {
                    s.append('&');
                }
                s.append(key).append('=').append(value);
            }
        }

        // The request goes to server(url), not to the logged string s.
        httpUtils.send(HttpRequest.HttpMethod.POST, server(url), params, new RequestCallBack<String>() {
            ResponseModel rm = null;

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                L.i("http request url-->" + s);
                L.j(responseInfo.result);
                try {
                    rm = new ResponseModel(new JSONObject(responseInfo.result));
                    if (rm == null) {
                        rm = new ResponseModel();
                        rm.setCode("-1110");
                        call.over(rm);
                    }
                    // Both branches hand rm to the callback, so callers must check isOk
                    // themselves; isToast here only decides whether a non-"0" code is also shown
                    // as a toast.
                    if (rm.isOk(mContext, isToast)) {
                        if (call != null) {
                            call.over(rm);
                        }
                    } else {
                        if (call != null) {
                            call.over(rm);
                        }
                    }
                } catch (JSONException e) {
                    // A body that is not a JSON object becomes a model with code "-1100" and a
                    // null message.
                    rm = new ResponseModel();
                    rm.setCode("-1100");
                    if (call != null) {
                        call.over(rm);
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException exception, String msg) {
                exception.printStackTrace();
                L.i("http request url-->" + s);
                L.i("http request fail-->" + msg);
                if (call != null) {
                    // A transport failure becomes code "-1111". The "网络异常" toast below depends
                    // only on isToast, so it shows even when call is null.
                    rm = new ResponseModel();
                    rm.setCode("-1111");
                    call.over(rm);
                }
                if (isToast) {
                    T.showShort(mContext, "网络异常");
                }
            }
        });
    }

    /** 同步post请求 */
    public static String post(String url, String json) {
        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder().url(server(url)).post(body).build();
        Log.i("http request url ltg-->", url + json);
        String s = null;

        try {
            Response response = client.newCall(request).execute();
            s = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // String.valueOf makes a failed call log the text "null" rather than throw.
        Log.i("ltg------>", String.valueOf(s));
        return s;
    }

    /** 异步有返回值的post请求 【回调code写-1100是JSON解析错误异常】 */
    public void doOkHttpPost(String url, Map<String, String> m, final HttpCallback call, final boolean isToast) {
        if (url == null) {
            T.showShort(mContext, "路径错误");
            return;
        }
        OkHttpClient client = new OkHttpClient();
        JSONObject jsonObject = new JSONObject();
        StringBuffer s = new StringBuffer(url);
        if (m != null) {
            Iterator<Entry<String, String>> iterator = m.entrySet().iterator();
            while (iterator.hasNext()) {
                Entry<String, String> entry = iterator.next();
                String key = entry.getKey();
                String value = entry.getValue();
                // A failing put skips only that entry, and the remaining pairs are still added.
                try {
                    jsonObject.put(key, value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // For logging only: the URL followed directly by the JSON body, e.g. url{"a":"1"}.
            s.append(jsonObject.toString());
        }

        RequestBody body = RequestBody.create(JSON, jsonObject.toString());
        Request request = new Request.Builder().url(server(url)).post(body).build();
        L.i(s.toString());
        client.newCall(request).enqueue(new com.squareup.okhttp.Callback() {
            ResponseModel rm = null;

            @Override
            public void onResponse(Response response) throws IOException {
                // string() reads and consumes the whole body, so it is read once and kept in
                // rpStr.
                String rpStr = response.body().string();
                L.i(rpStr);
                try {
                    rm = new ResponseModel(new JSONObject(rpStr));
                    if (rm == null) {
                        rm = new ResponseModel();
                        rm.setCode("-1110");
                        call.over(rm);
                    }
                    // isToast is not applied to server error codes here, and no toast is shown for
                    // them; only onFailure uses it.
                    if (rm.isOk(mContext, false)) {
                        if (call != null) {
                            call.over(rm);
                        }
                    } else {
                        if (call != null) {
                            call.over(rm);
                        }
                    }
                } catch (JSONException e) {
                    rm = new ResponseModel();
                    rm.setCode("-1100");
                    if (call != null) {
                        call.over(rm);
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                if (call != null) {
                    rm = new ResponseModel();
                    rm.setCode("-1111");
                    call.over(rm);
                }
                if (isToast) {
                    T.showShort(mContext, "网络异常");
                }
            }
        });
    }

    /**
     * 异步上传文件 【回调code写-1100是JSON解析错误异常】
     * 
     * @param token
     *            口令码
     * @param url
     *            请求路径
     * @param filePath
     *            文件路径
     * @param call
     *            回调函数
     * @param isToast
     *            请求失败时是否提示
     */
    public void run(String token, String url, String filePath, final HttpCallback call, final boolean isToast) {
        // Sends token as form field tokenName and the file as field "file", always named
        // avatar.png with type image/png whatever the real file is. File's constructor throws
        // NullPointerException for a null filePath. The file is read when the request body is
        // written.
        File file = new File(filePath);
        RequestBody requestBody = new MultipartBuilder()
                .type(MultipartBuilder.FORM)
                .addPart(Headers.of("Content-Disposition", "form-data; name=\"tokenName\""),
                        RequestBody.create(null, token))
                .addPart(Headers.of("Content-Disposition", "form-data; name=\"file\";filename=\"avatar.png\""),
                        RequestBody.create(MEDIA_TYPE_PNG, file)).build();

        Request request = new Request.Builder().url(server(url)).post(requestBody).build();
        client.newCall(request).enqueue(new com.squareup.okhttp.Callback() {
            ResponseModel rm = null;

            @Override
            public void onResponse(Response response) throws IOException {
                String rpStr = response.body().string();
                L.i(rpStr);
                try {
                    rm = new ResponseModel(new JSONObject(rpStr));
                    if (rm == null) {
                        rm = new ResponseModel();
                        rm.setCode("-1110");
                        call.over(rm);
                    }
                    if (rm.isOk(mContext, false)) {
                        if (call != null) {
                            call.over(rm);
                        }
                    } else {
                        if (call != null) {
                            call.over(rm);
                        }
                    }
                } catch (JSONException e) {
                    rm = new ResponseModel();
                    rm.setCode("-1100");
                    if (call != null) {
                        call.over(rm);
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                if (call != null) {
                    rm = new ResponseModel();
                    rm.setCode("-1111");
                    call.over(rm);
                }
                if (isToast) {
                    T.showShort(mContext, "网络异常");
                }
            }
        });
    }

    /**
     * 接口返回
     * 
     */
    public interface HttpCallback {
        /**
         * Takes the reply or a failure model with code "-1100" or "-1111"; for the OkHttp methods
         * it runs on a background thread, so UI work must be posted back.
         */
        void over(ResponseModel rm);
    }
}
