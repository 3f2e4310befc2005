/*
 * Sends GET requests to the real-name server and turns the replies into callbacks. get joins the
 * URN_SERVER_URL setting with the path, adds the name/value pairs as query parameters and enqueues
 * the call on one shared OkHttp client. online wraps get so that a reply whose code is 0 becomes
 * an OnlineInfo. Callbacks run on OkHttp's worker thread, not on the main thread.
 */
package com.torlavio.sdk.realname.protocol.base;

import com.torlavio.sdk.MARSDK;
import com.torlavio.sdk.log.Log;
import com.torlavio.sdk.realname.data.OnlineInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A GET to the real-name server named by URN_SERVER_URL; the answer comes on OkHttp's thread.
 */
public class RNRequest {
    private static final OkHttpClient client = new OkHttpClient();

    public interface IAnswerListener {
        void onAnswer(JSONObject answer);

        void onFailed();
    }

    /**
     * @param params names and values, in turn
     */
    public static void get(String path, final IAnswerListener listener, String... params) {
        HttpUrl.Builder url = HttpUrl.get(MARSDK.getInstance().getSDKParams().getString("URN_SERVER_URL") + path).newBuilder();
        // Pairs are read two at a time, so an odd trailing name has no value and is dropped; three
        // params add only the first pair.
        for (int i = 0; i + 1 < params.length; i += 2) {
            url.addQueryParameter(params[i], params[i + 1]);
        }
        client.newCall(new Request.Builder().url(url.build()).get().build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("MARSDK_UniRealName", "request failed: " + e);
                listener.onFailed();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // A body that is not JSON and a non-2xx status both fall through to onFailed;
                    // a non-2xx body is still parsed first.
                    JSONObject answer = new JSONObject(response.body().string());
                    if (response.isSuccessful()) {
                        listener.onAnswer(answer);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                listener.onFailed();
            }
        });
    }

    /**
     * The online requests: a code 0 answer is the user's OnlineInfo.
     */
    public static void online(String path, final IOnlineResultListener listener, String... params) {
        get(path, new IAnswerListener() {
            @Override
            public void onAnswer(JSONObject answer) {
                // A missing code reads as -1, so it fails like any nonzero code.
                if (answer.optInt("code", -1) == 0) {
                    listener.onSuccess(new OnlineInfo(answer));
                } else {
                    listener.onFailed();
                }
            }

            @Override
            public void onFailed() {
                listener.onFailed();
            }
        }, params);
    }
}
