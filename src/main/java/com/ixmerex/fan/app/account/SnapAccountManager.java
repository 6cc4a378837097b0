/*
 * The signed-in account: talks to the accounts server (sign-in, sign-up and its code, password
 * reset, profile and password changes, sign-out, account deletion), keeps the session tokens in
 * preferences and the signed-in user in memory, and moves the session between the app and the
 * account web pages through their cookie. Every reply reaches its callback on the main thread.
 */
package com.ixmerex.fan.app.account;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.ixmerex.fan.app.App;
import com.ixmerex.fan.app.SnapUrls;
import com.ixmerex.fan.app.account.callbacks.SnapSSOAccountVerificationCallback;
import com.ixmerex.fan.app.account.callbacks.SnapSSOAuthenticationCallback;
import com.ixmerex.fan.app.account.callbacks.SnapSSOForgotPasswordCallback;
import com.ixmerex.fan.app.account.callbacks.SnapSSOResetPasswordCallback;
import com.ixmerex.fan.app.account.callbacks.SnapSSOUserCreateAccountCallback;
import com.ixmerex.fan.app.account.callbacks.SnapSSOUserNextScreenCallback;
import com.ixmerex.fan.app.account.model.ConfirmAccountBody;
import com.ixmerex.fan.app.account.model.ResetPasswordBody;
import com.ixmerex.fan.app.account.model.SnapSSOAuthenticationResponse;
import com.ixmerex.fan.app.account.model.SnapSSOAuthenticationResponseErrors;
import com.ixmerex.fan.app.account.model.SnapSSOConfirmAccount;
import com.ixmerex.fan.app.account.model.SnapSSOForgotPassword;
import com.ixmerex.fan.app.account.model.SnapSSOResetPassword;
import com.ixmerex.fan.app.account.model.SnapSSOUserCreateAccountResponse;
import com.ixmerex.fan.app.account.model.SnapSSOUserNextScreenResponse;
import com.ixmerex.fan.app.network.BaseRequestService;
import com.ixmerex.fan.app.navigation.NavigationActivity;
import com.ixmerex.fan.model.snapsso.SnapSSOUser;
import com.ixmerex.fan.service.aws.AwsCallManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.koin.java.KoinJavaComponent.get;

/**
 * One instance per process, built by getInstance. The tokens and guest flag live in preferences
 * and so outlast the process. email, code, userEnteredEmail and userData live only in memory;
 * userData is seeded from the store when the instance is built.
 */
public class SnapAccountManager {

    /** Error codes of the accounts server that the sign-in screens handle themselves. */
    private static final String NOT_MIGRATED = "UserNotMigratedException";
    private static final String NOT_CONFIRMED = "UserNotConfirmedException";
    private static final String RESET_PASSWORD = "PasswordResetRequiredException";

    /**
     * Preferences file for the session. Sign-out removes only the token, refresh token and
     * expiration keys, so the guest flag stays in it.
     */
    private static final String PREFS = "snap_sso";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_REFRESH_TOKEN = "refresh_token";
    private static final String KEY_EXPIRATION = "expiration";
    private static final String KEY_GUEST = "is_guest_user";
    /**
     * Media type of every request body that send builds from a Gson-serialized map.
     */
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    /**
     * Read and written only inside the synchronized getInstance.
     */
    private static SnapAccountManager instance;

    private final Context context;
    private final SharedPreferences preferences;
    /**
     * Posts network results back to the main thread, because OkHttp runs enqueue callbacks on its
     * own threads.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * gson and client come from the BaseRequestService registered with Koin, so Koin must be
     * started before the first getInstance.
     */
    private final Gson gson;
    private final OkHttpClient client;

    /** The email the old sign-in screens work with, and a code the server handed out with an error. */
    private String email = "";
    private String code;
    private String userEnteredEmail = "";
    /**
     * Only the constructor, setUserData and sign-out change this. setUserData does not write to
     * the store, so a new process starts from the stored user again.
     */
    private SnapSSOUser userData;

    /**
     * Used by downloadUserSchoolsData, which calls finished after both success and failure.
     */
    public static abstract class DownloadUserSchoolsDataCallback {
        public abstract void finished();
    }

    /**
     * finished runs once the cookie is stored, or at once when there is no token to hand over.
     */
    public static abstract class SetCookieCallback {
        public abstract void finished();
    }

    /** Reply of the accounts server: the HTTP status and the JSON body. */
    private interface Reply {
        /**
         * Runs on the main thread for any HTTP status, 4xx and 5xx included. body is "" when the
         * response had none. A JsonParseException thrown here is turned into failed by send.
         */
        void done(int status, String body);

        /**
         * Runs on the main thread when no HTTP reply arrived, or when done threw a
         * JsonParseException.
         */
        void failed(String message);
    }

    /**
     * Keeps the application context, so the Activity a caller passes to getInstance is not held by
     * the singleton.
     */
    private SnapAccountManager(Context context) {
        this.context = context.getApplicationContext();
        preferences = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        BaseRequestService service = get(BaseRequestService.class);
        gson = service.buildGsonAdapter();
        client = service.getClientBuilder().build();
        // Goes through DataService, which on first use loads the built-in school into the store.
        // The first getInstance therefore touches the store on the calling thread.
        userData = App.dataService().fetchSSOUserData();
    }

    /**
     * Only the first call with a non-null context builds the instance. A null context before that
     * returns null, and contexts passed later are ignored.
     */
    public static synchronized SnapAccountManager getInstance(Context context) {
        if (instance == null && context != null) {
            instance = new SnapAccountManager(context);
        }
        return instance;
    }

    // ---------------------------------------------------------------- session

    public String getToken() {
        // null until a token is stored. isSignedIn rests on this alone.
        return preferences.getString(KEY_TOKEN, null);
    }

    public void setToken(String token) {
        // apply writes to disk in the background, but the in-memory preferences change at once, so
        // a getToken right after returns the new value.
        preferences.edit().putString(KEY_TOKEN, token).apply();
    }

    public String getRefreshToken() {
        return preferences.getString(KEY_REFRESH_TOKEN, null);
    }

    public void setRefreshToken(String refreshToken) {
        preferences.edit().putString(KEY_REFRESH_TOKEN, refreshToken).apply();
    }

    public long getExpiration() {
        // 0 when never set. This class only stores the value and never compares it with the clock.
        return preferences.getLong(KEY_EXPIRATION, 0);
    }

    public void setExpiration(long expiration) {
        preferences.edit().putLong(KEY_EXPIRATION, expiration).apply();
    }

    public SnapSSOUser getUserData() {
        return userData;
    }

    public void setUserData(SnapSSOUser userData) {
        this.userData = userData;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCode() {
        // Only setCode changes it, and sign-out leaves it as it is.
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getUserEnteredEmail() {
        return userEnteredEmail;
    }

    public void setUserEnteredEmail(String userEnteredEmail) {
        this.userEnteredEmail = userEnteredEmail;
    }

    public String getNotMigrated() {
        // Lets the screens compare the server's error codes against these constants without
        // keeping copies of their own.
        return NOT_MIGRATED;
    }

    public String getNotConfirmedError() {
        return NOT_CONFIRMED;
    }

    public String getResetPasswordError() {
        return RESET_PASSWORD;
    }

    public boolean isSignedIn() {
        // True for any stored token, even an expired one.
        return getToken() != null;
    }

    public void setIsAGuestUser(boolean guest) {
        preferences.edit().putBoolean(KEY_GUEST, guest).apply();
    }

    /** Onboarding is skipped once it was finished on this device (the welcome flag is set). */
    public boolean isSkipOnboarding() {
        // Reads the default preferences under the welcome_viewed string resource; a key that was
        // never written gives false.
        return androidx.preference.PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(com.ixmerex.fan.app.R.string.welcome_viewed), false);
    }

    /** Which of the server's consumers this app is: the light apps are "sma", the others "fanx". */
    public String getConsumer(Context context) {
        // Each fetchBuiltInSchool call reads the store. Example: a stored flag of true gives
        // "sma"; false, null or no school gives "fanx".
        Boolean light = App.dataService().fetchBuiltInSchool() == null ? null
                : App.dataService().fetchBuiltInSchool().getLightVersionApp();
        return Boolean.TRUE.equals(light) ? "sma" : "fanx";
    }

    // ---------------------------------------------------------------- sign-in and sign-up

    public void authenticate(String email, String password, String consumer, SnapSSOAuthenticationCallback callback) {
        // Sent without a token. Tokens from a successful reply are handed to the callback but not
        // stored here.
        send("POST", "api/login", body("email", email, "password", password, "consumer", consumer), false, new Reply() {
            public void done(int status, String body) {
                // Any status under 300 counts as success. Otherwise the error list arrives through
                // onSuccess with a null response, so callers check both arguments.
                if (status < 300) {
                    callback.onSuccess(gson.fromJson(body, SnapSSOAuthenticationResponse.class), null);
                } else {
                    callback.onSuccess(null, errors(body, status));
                }
            }

            public void failed(String message) {
                callback.onFailure(message);
            }
        });
    }

    public void nextScreen(String email, SnapSSOUserNextScreenCallback callback) {
        // Asks the server which screen follows for this email. An error reply becomes text through
        // message.
        send("POST", "api/next-screen", body("email", email), false, new Reply() {
            public void done(int status, String body) {
                if (status < 300) {
                    callback.onSuccess(gson.fromJson(body, SnapSSOUserNextScreenResponse.class));
                } else {
                    callback.onFailure(message(body, status));
                }
            }

            public void failed(String message) {
                callback.onFailure(message);
            }
        });
    }

    public void createAccount(String email, String password, String phoneNumber, String firstName, String lastName,
                              SnapSSOUserCreateAccountCallback callback) {
        // body drops null arguments, so a missing phone number or name is left out of the JSON
        // instead of being sent as null.
        send("POST", "api/signup", body("email", email, "password", password, "phoneNumber", phoneNumber,
                "firstName", firstName, "lastName", lastName), false, createAccountReply(callback));
    }

    public void snapResendCreateAccountCode(String email, String transport, SnapSSOUserCreateAccountCallback callback) {
        // Same reply handling as sign-up. transport is passed through exactly as given.
        send("POST", "api/signup/resend", body("email", email, "transport", transport), false, createAccountReply(callback));
    }

    public void confirmAccount(String email, String code, boolean skipOnDemand, SnapSSOAccountVerificationCallback callback) {
        // Shorthand that sends rewardsOptIn as false.
        confirmAccount(email, code, skipOnDemand, false, callback);
    }

    public void confirmAccount(String email, String code, boolean skipOnDemand, boolean shouldSendRewardsToggle,
                               SnapSSOAccountVerificationCallback callback) {
        Map<String, Object> body = body("email", email, "code", code);
        // The flags are added after body(), which takes only strings. Because the map holds Object
        // values, Gson writes them as JSON booleans.
        body.put("skipOnDemand", skipOnDemand);
        body.put("rewardsOptIn", shouldSendRewardsToggle);
        // withSession is true only here: a confirmed sign-up is the one reply in this class whose
        // tokens are stored.
        send("POST", "api/signup/confirm", body, false, accountReply(callback, true));
    }

    // ---------------------------------------------------------------- password

    public void snapForgotPassword(String email, String transport, SnapSSOForgotPasswordCallback callback) {
        // Status of 300 and above is reported as text through onFailure.
        send("POST", "api/password/forgot", body("email", email, "transport", transport), false, new Reply() {
            public void done(int status, String body) {
                if (status < 300) {
                    callback.onSuccess(gson.fromJson(body, SnapSSOForgotPassword.class));
                } else {
                    callback.onFailure(message(body, status));
                }
            }

            public void failed(String message) {
                callback.onFailure(message);
            }
        });
    }

    public void snapResetPassword(String email, String code, String newPassword, SnapSSOResetPasswordCallback callback) {
        // Unlike most calls, an error status also goes through onSuccess, carrying the status and
        // the parsed errors. Callers read the status to tell the two outcomes apart.
        send("POST", "api/password/reset", body("email", email, "code", code, "password", newPassword), false, new Reply() {
            public void done(int status, String body) {
                if (status < 300) {
                    callback.onSuccess(new SnapSSOResetPassword(status, gson.fromJson(body, ResetPasswordBody.class)), null);
                } else {
                    callback.onSuccess(new SnapSSOResetPassword(status, null), errors(body, status));
                }
            }

            public void failed(String message) {
                callback.onFailure(message);
            }
        });
    }

    public void snapUpdateUserPassword(String email, String currentPassword, String newPassword,
                                       SnapSSOAccountVerificationCallback callback) {
        // Sent with the token. Because withSession is false, any tokens in the reply are not kept.
        send("POST", "api/user/password", body("email", email, "currentPassword", currentPassword,
                "newPassword", newPassword), true, accountReply(callback, false));
    }

    // ---------------------------------------------------------------- profile

    /** Names change at once; a new email or phone number is pending until confirmUserData. */
    public void updateUserData(String email, String phoneNumber, String firstName, String lastName,
                               SnapSSOAccountVerificationCallback callback) {
        send("PATCH", "api/user", body("email", email, "phoneNumber", phoneNumber, "firstName", firstName,
                "lastName", lastName), true, accountReply(callback, false));
    }

    public void confirmUserData(String code, Boolean isEmail, SnapSSOAccountVerificationCallback callback) {
        // A null isEmail counts as email; only an explicit FALSE picks phoneNumber.
        send("POST", "api/user/confirm", body("code", code, "attribute",
                Boolean.FALSE.equals(isEmail) ? "phoneNumber" : "email"), true, accountReply(callback, false));
    }

    public void snapUpdateUserOccupation(String email, String phoneNumber, String occupation,
                                         SnapSSOAccountVerificationCallback callback) {
        send("PATCH", "api/user/occupation", body("email", email, "phoneNumber", phoneNumber,
                "occupation", occupation), true, accountReply(callback, false));
    }

    /** Fetches the schools of the signed-in user into the store; finished runs either way. */
    public void downloadUserSchoolsData(Context context, DownloadUserSchoolsDataCallback callback) {
        // A fresh call manager for each download, with USER_SCHOOLS as its one queued call.
        // Progress messages from onUpdate are ignored.
        AwsCallManager callManager = new AwsCallManager(context);
        callManager.addCall(AwsCallManager.USER_SCHOOLS);
        callManager.doCalls(new AwsCallManager.CallManagerCallback() {
            public void onUpdate(String message) {
            }

            public void onSuccess() {
                callback.finished();
            }

            // The failure message is dropped, so callers cannot tell a failed download from a
            // finished one.
            public void onFailure(String message) {
                callback.finished();
            }
        });
    }

    /**
     * Ends the session on this device: with deleteAccount the account is first deleted on the
     * server; with resetNavigation the main screen starts over.
     */
    public void deleteAndSignOut(Activity activity, boolean deleteAccount, boolean resetNavigation) {
        // Local clean-up shared by both paths. It removes the token keys, every WebView cookie and
        // the stored and cached user, and clears both emails. code and the guest flag are left
        // untouched.
        Runnable signOut = () -> {
            preferences.edit().remove(KEY_TOKEN).remove(KEY_REFRESH_TOKEN).remove(KEY_EXPIRATION).apply();
            // With a null callback, removal goes ahead without any notice when it completes.
            CookieManager.getInstance().removeAllCookies(null);
            App.dataService().deleteSnapSSOUser();
            userData = null;
            email = "";
            userEnteredEmail = "";
            // When no navigation screen is alive, INSTANCE is null and nothing is reset.
            if (resetNavigation && NavigationActivity.INSTANCE != null) {
                NavigationActivity.INSTANCE.resetAll();
            }
        };
        if (!deleteAccount) {
            signOut.run();
            return;
        }
        // The DELETE needs the token, so it must go out before clean-up removes it. Clean-up runs
        // on any reply and on failure, so this device is signed out even when the server refused
        // or could not be reached.
        send("DELETE", "api/user", null, true, new Reply() {
            public void done(int status, String body) {
                signOut.run();
            }

            public void failed(String message) {
                signOut.run();
            }
        });
    }

    // ---------------------------------------------------------------- account web pages

    private String cookieName() {
        // Picks the cookie name of the same environment that accountsUrl picks, so reads and
        // writes meet on one cookie.
        return isStaging() ? SnapUrls.SNAP_SSO_STAGING_TOKEN : SnapUrls.SNAP_SSO_PROD_TOKEN;
    }

    /** Hands the session to the account web pages as their token cookie. */
    public void setCookies(SetCookieCallback callback) {
        String token = getToken();
        if (token == null) {
            callback.finished();
            return;
        }
        // Sets a bare name=value cookie on the accounts URL, without expiry or path attributes.
        // callback.finished runs from CookieManager's value callback once the cookie is stored.
        CookieManager.getInstance().setCookie(accountsUrl(), cookieName() + "=" + token, value -> callback.finished());
    }

    /** Takes the session that the account web pages signed in with. */
    public void setTokenFromWebView() {
        // When the pages hold no token, the stored token stays as it was.
        String token = webViewToken();
        if (token != null) {
            setToken(token);
        }
    }

    /** The pages signed out when the app holds a session that their cookie no longer carries. */
    public boolean checkForWebViewLogout() {
        // Example: a stored token whose cookie is gone or empty gives true; with no stored token
        // the result is false whatever the cookie.
        return isSignedIn() && webViewToken() == null;
    }

    private String webViewToken() {
        // getCookie returns all cookies for the URL as one "a=1; b=2" string, or null when there
        // are none.
        String cookies = CookieManager.getInstance().getCookie(accountsUrl());
        if (cookies == null) {
            return null;
        }
        for (String cookie : cookies.split(";")) {
            // The limit of 2 keeps any '=' inside the value. Example: " N=ab=c" with N as the
            // cookie name trims to "N=ab=c" and yields the token "ab=c".
            String[] pair = cookie.trim().split("=", 2);
            // An empty value counts as absent, so a cleared cookie reads as signed out.
            if (pair.length == 2 && pair[0].equals(cookieName()) && !pair[1].isEmpty()) {
                return pair[1];
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- transport

    private static boolean isStaging() {
        // Compared case-insensitively against the built-in app id.
        return App.builtInAppId().equalsIgnoreCase("AKTECHLIGHT");
    }

    /** The accounts server of the app's environment (staging for the AKTECHLIGHT app). */
    public static String accountsUrl() {
        // send appends paths such as api/login directly to this, with no separator added.
        return isStaging() ? SnapUrls.SNAP_EDIT_ACCOUNT_STAGING : SnapUrls.SNAP_EDIT_ACCOUNT_PROD;
    }

    /**
     * Arguments alternate key and value, so their count must be even. A null value leaves its key
     * out. Example: body("email", "a@b", "phoneNumber", null) gives {email=a@b}.
     */
    private static Map<String, Object> body(String... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] != null) {
                map.put(pairs[i], pairs[i + 1]);
            }
        }
        return map;
    }

    private void send(String method, String path, Object body, boolean authorized, Reply reply) {
        Request.Builder request = new Request.Builder().url(accountsUrl() + path)
                .method(method, body == null ? null : RequestBody.create(gson.toJson(body), JSON));
        // The token is read again on each call. An authorized call made while no token is stored
        // goes out without the header.
        if (authorized && getToken() != null) {
            request.header("Authorization", "Bearer " + getToken());
        }
        client.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Falls back to a fixed text when the exception carries no message.
                String message = e.getLocalizedMessage() != null ? e.getLocalizedMessage() : "Network error";
                mainHandler.post(() -> reply.failed(message));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int status = response.code();
                // The whole body is read on OkHttp's thread before close, because it cannot be
                // read afterwards. A missing body becomes "".
                String text = response.body() != null ? response.body().string() : "";
                response.close();
                // Only a JsonParseException from parsing inside done is turned into failed; the
                // reply object then gets no further call.
                mainHandler.post(() -> {
                    try {
                        reply.done(status, text);
                    } catch (JsonParseException e) {
                        reply.failed(e.getLocalizedMessage());
                    }
                });
            }
        });
    }

    /**
     * Returns the server's error list. When the body does not parse or has no errors, it returns a
     * made-up list whose one error carries the HTTP status as a string. Example: a 500 with an
     * HTML body gives errors [{status:"500"}].
     */
    private SnapSSOAuthenticationResponseErrors errors(String body, int status) {
        SnapSSOAuthenticationResponseErrors errors = null;
        try {
            errors = gson.fromJson(body, SnapSSOAuthenticationResponseErrors.class);
        } catch (RuntimeException ignored) {
        }
        return errors != null && errors.getErrors() != null ? errors
                : gson.fromJson("{\"errors\":[{\"status\":\"" + status + "\"}]}", SnapSSOAuthenticationResponseErrors.class);
    }

    /** The server's own words for an error: the first error's detail or title, or its message. */
    private String message(String body, int status) {
        // Example: {"errors":[{"title":"T"}]} gives "T"; {"message":"M"} gives "M"; an unparseable
        // body on a 404 gives "HTTP 404".
        try {
            JsonObject json = JsonParser.parseString(body).getAsJsonObject();
            // Only the first error is read, detail before title. If it has neither, the top-level
            // message is tried next.
            if (json.has("errors") && json.getAsJsonArray("errors").size() > 0) {
                JsonObject error = json.getAsJsonArray("errors").get(0).getAsJsonObject();
                if (error.has("detail")) return error.get("detail").getAsString();
                if (error.has("title")) return error.get("title").getAsString();
            }
            if (json.has("message")) return json.get("message").getAsString();
        } catch (RuntimeException ignored) {
        }
        return "HTTP " + status;
    }

    private Reply createAccountReply(SnapSSOUserCreateAccountCallback callback) {
        return new Reply() {
            public void done(int status, String body) {
                if (status < 300) {
                    // On success the body is ignored and only the status is passed on.
                    callback.onSuccess(new SnapSSOUserCreateAccountResponse(status));
                } else {
                    callback.onFailure(message(body, status));
                }
            }

            public void failed(String message) {
                callback.onFailure(message);
            }
        };
    }

    /** A reply carrying the account; withSession keeps the tokens a confirmed sign-up hands back. */
    private Reply accountReply(SnapSSOAccountVerificationCallback callback, boolean withSession) {
        return new Reply() {
            public void done(int status, String body) {
                if (status >= 300) {
                    callback.onFailure(message(body, status));
                    return;
                }
                // An empty body is still a success and passes a null account. Malformed JSON
                // throws a JsonParseException, which send turns into failed.
                ConfirmAccountBody account = body.isEmpty() ? null : gson.fromJson(body, ConfirmAccountBody.class);
                if (withSession && account != null && account.getData() != null && account.getData().getAttributes() != null
                        && account.getData().getAttributes().getAccessToken() != null) {
                    // The refresh token is stored even when it is null; putString with null
                    // removes the key.
                    setToken(account.getData().getAttributes().getAccessToken());
                    setRefreshToken(account.getData().getAttributes().getRefreshToken());
                }
                // Passes on the status with the account, which may be null.
                callback.onSuccess(new SnapSSOConfirmAccount(status, account));
            }

            public void failed(String message) {
                callback.onFailure(message);
            }
        };
    }
}
