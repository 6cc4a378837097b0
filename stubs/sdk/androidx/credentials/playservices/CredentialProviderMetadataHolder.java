/*
 * Stand-in for the Google Play services provider's manifest entry: the service whose
 * androidx.credentials.CREDENTIAL_PROVIDER_KEY meta-data names CredentialProviderPlayServicesImpl.
 * Nothing binds to it.
 */
package androidx.credentials.playservices;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public final class CredentialProviderMetadataHolder extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
