/*
 * Single calls to the app's servers that are not part of a data store: the sign-out of the
 * accounts server and the guest school search of the content server. Replies reach the callbacks
 * on the main thread.
 */
package com.ixmerex.fan.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.ixmerex.fan.app.account.SnapAccountManager;
import com.ixmerex.fan.app.account.callbacks.SnapSSOAuthenticationCallback;
import com.ixmerex.fan.app.account.model.SnapSSOAuthenticationResponseErrors;
import com.ixmerex.fan.app.network.BaseRequestService;
import com.ixmerex.fan.service.aws.SMAGuestFlowSchoolSearchCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.koin.java.KoinJavaComponent.get;

public class EndpointService {

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Gson gson;
    private final OkHttpClient client;

    public EndpointService(Context context) {
        this.context = context;
        BaseRequestService service = get(BaseRequestService.class);
        gson = service.buildGsonAdapter();
        client = service.getClientBuilder().build();
    }

    /** What a call gives back on the main thread: the status and body, or a transport failure. */
    private interface Reply {
        void done(boolean ok, int status, String body);

        void failed(String message);
    }

    private void send(Request request, Reply reply) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(() -> reply.failed(String.valueOf(e.getLocalizedMessage())));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                boolean ok = response.isSuccessful();
                int status = response.code();
                String body = response.body() != null ? response.body().string() : "";
                response.close();
                mainHandler.post(() -> reply.done(ok, status, body));
            }
        });
    }

    /** Ends the session on the accounts server; the errors, if any, come with onSuccess. */
    public void snapSSOLogOut(SnapSSOAuthenticationCallback callback) {
        String token = SnapAccountManager.getInstance(context).getToken();
        Request request = new Request.Builder().url(SnapAccountManager.accountsUrl() + "api/logout")
                .header("Authorization", "Bearer " + (token == null ? "" : token))
                .post(RequestBody.create(new byte[0])).build();
        send(request, new Reply() {
            public void done(boolean ok, int status, String body) {
                callback.onSuccess(null, ok ? null : gson.fromJson(body, SnapSSOAuthenticationResponseErrors.class));
            }

            public void failed(String message) {
                callback.onFailure(message);
            }
        });
    }

    /** Schools whose name matches search, in the state with the given abbreviation. */
    public void smaGuestFlowSchoolSearch(SMAGuestFlowSchoolSearchCallback callback, String search, String stateAbbr) {
        HttpUrl url = HttpUrl.get(BaseRequestService.CONTENT_BASE_URL + "schools").newBuilder()
                .addQueryParameter("search", search).addQueryParameter("state", stateAbbr).build();
        send(new Request.Builder().url(url).build(), new Reply() {
            public void done(boolean ok, int status, String body) {
                if (ok) {
                    callback.onSuccess(gson.fromJson(body, SMAGuestFlowSchoolSearchCallback.SMAGuestFlowSchoolSearchData.class));
                } else {
                    callback.onFailure("HTTP " + status);
                }
            }

            public void failed(String message) {
                callback.onFailure(message);
            }
        });
    }
}
