/*
 * Runs named backend calls one after another and reports each step to a callback on the main
 * thread: "sso user info" loads the signed-in user's profile into the store, "user schools" the
 * schools of that user. A call needs the session of SnapAccountManager.
 */
package com.ixmerex.fan.service.aws;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.ixmerex.fan.app.App;
import com.ixmerex.fan.app.account.SnapAccountManager;
import com.ixmerex.fan.app.account.model.ConfirmAccountBody;
import com.ixmerex.fan.app.network.BaseRequestService;
import com.ixmerex.fan.model.realm.School;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.koin.java.KoinJavaComponent.get;

public class AwsCallManager {

    public static final String SSO_USER_INFO = "sso user info";
    public static final String USER_SCHOOLS = "user schools";

    public interface CallManagerCallback {
        void onUpdate(String message);

        void onSuccess();

        void onFailure(String message);
    }

    /** The schools of the signed-in user, as the accounts server lists them. */
    static class UserSchools {
        List<School> data;
    }

    private final Context context;
    private final List<String> calls = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AwsCallManager(Context context) {
        this.context = context;
    }

    public void addCall(String call) {
        calls.add(call);
    }

    /** Runs the queued calls in order on a worker thread; the first failure ends the run. */
    public void doCalls(CallManagerCallback callback) {
        List<String> queued = new ArrayList<>(calls);
        calls.clear();
        new Thread(() -> {
            try {
                for (String call : queued) {
                    run(call);
                    mainHandler.post(() -> callback.onUpdate(call));
                }
                mainHandler.post(callback::onSuccess);
            } catch (IOException | RuntimeException e) {
                String message = e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.toString();
                mainHandler.post(() -> callback.onFailure(message));
            }
        }).start();
    }

    private void run(String call) throws IOException {
        BaseRequestService service = get(BaseRequestService.class);
        Gson gson = service.buildGsonAdapter();
        switch (call) {
            case SSO_USER_INFO:
                ConfirmAccountBody user = gson.fromJson(fetch(service.getClientBuilder().build(), "api/user"), ConfirmAccountBody.class);
                App.dataService().saveSSOUser(user.getData());
                break;
            case USER_SCHOOLS:
                UserSchools schools = gson.fromJson(fetch(service.getClientBuilder().build(), "api/user/schools"), UserSchools.class);
                App.dataService().saveUserSchools(schools.data);
                break;
            default:
                throw new IllegalArgumentException("Unknown call " + call);
        }
    }

    private String fetch(OkHttpClient client, String path) throws IOException {
        String token = SnapAccountManager.getInstance(context).getToken();
        Request request = new Request.Builder().url(SnapAccountManager.accountsUrl() + path)
                .header("Authorization", "Bearer " + (token == null ? "" : token)).build();
        try (Response response = client.newCall(request).execute()) {
            String body = response.body() != null ? response.body().string() : "";
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + body);
            }
            return body;
        }
    }
}
