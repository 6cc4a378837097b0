/*
 * Stand-in for Google's credential prompt, the Google Play services provider of androidx.credentials
 * (not served by any registry here). androidx.credentials finds it through the
 * androidx.credentials.CREDENTIAL_PROVIDER_KEY meta-data of a service in the manifest. It answers a
 * request for a Google ID token (GetGoogleIdOption) with the account a run chose: the ID token is an
 * unsigned JWT (base64url header "." base64url claims "."), its claims sub, email, given_name and
 * family_name, which the accounts stand-in reads. A run may make the prompt fail instead.
 */
package androidx.credentials.playservices;

import android.content.Context;
import android.os.CancellationSignal;

import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.CreateCredentialRequest;
import androidx.credentials.CreateCredentialResponse;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CredentialOption;
import androidx.credentials.CredentialProvider;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.CreateCredentialException;
import androidx.credentials.exceptions.CreateCredentialUnsupportedException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.NoCredentialException;

import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.Executor;

public final class CredentialProviderPlayServicesImpl implements CredentialProvider {

    /** The chosen account: subject, email, given name, family name; null while none is chosen. */
    private static volatile String[] account;
    private static volatile String failure;

    /** The Google account the prompt answers with from now on. */
    public static void chooseAccount(String subject, String email, String givenName, String familyName) {
        account = new String[] {subject, email, givenName, familyName};
        failure = null;
    }

    /** Makes the prompt fail with this message, as when the user dismisses it; null undoes it. */
    public static void fail(String message) {
        failure = message;
    }

    public CredentialProviderPlayServicesImpl(Context context) {
    }

    @Override
    public boolean isAvailableOnDevice() {
        return true;
    }

    @Override
    public void onGetCredential(Context context, GetCredentialRequest request, CancellationSignal cancellationSignal,
            Executor executor, CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        String[] chosen = account;
        boolean google = false;
        for (CredentialOption option : request.getCredentialOptions()) {
            google |= option instanceof GetGoogleIdOption;
        }
        if (failure != null || chosen == null || !google) {
            String message = failure != null ? failure : "No Google account to sign in with.";
            executor.execute(() -> callback.onError(new NoCredentialException(message)));
            return;
        }
        GoogleIdTokenCredential credential = new GoogleIdTokenCredential.Builder()
                .setId(chosen[1])
                .setIdToken(idToken(chosen))
                .setGivenName(chosen[2])
                .setFamilyName(chosen[3])
                .setDisplayName(chosen[2] + " " + chosen[3])
                .build();
        executor.execute(() -> callback.onResult(new GetCredentialResponse(credential)));
    }

    @Override
    public void onCreateCredential(Context context, CreateCredentialRequest request, CancellationSignal cancellationSignal,
            Executor executor, CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException> callback) {
        executor.execute(() -> callback.onError(new CreateCredentialUnsupportedException("Only Google ID tokens are given here.")));
    }

    @Override
    public void onClearCredential(ClearCredentialStateRequest request, CancellationSignal cancellationSignal,
            Executor executor, CredentialManagerCallback<Void, ClearCredentialException> callback) {
        executor.execute(() -> callback.onResult(null));
    }

    private static String idToken(String[] chosen) {
        JsonObject header = new JsonObject();
        header.addProperty("alg", "none");
        header.addProperty("typ", "JWT");
        JsonObject claims = new JsonObject();
        claims.addProperty("sub", chosen[0]);
        claims.addProperty("email", chosen[1]);
        claims.addProperty("given_name", chosen[2]);
        claims.addProperty("family_name", chosen[3]);
        return base64Url(header) + "." + base64Url(claims) + ".";
    }

    private static String base64Url(JsonObject json) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(json.toString().getBytes(StandardCharsets.UTF_8));
    }
}
