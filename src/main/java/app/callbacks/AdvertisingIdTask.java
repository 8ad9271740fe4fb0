/*
 * Fetches the advertising ID off the main thread and hands the result to
 * AdvertisingId.pushAdvertisingId in onPostExecute. When the lookup fails, the error is logged and
 * an empty string is delivered instead.
 */
package app.callbacks;

import android.content.Context;
import android.os.AsyncTask;

import com.bradaza.game.AdvertisingId;
import com.bradaza.game.GameApplication;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.lang.ref.WeakReference;

public final class AdvertisingIdTask extends AsyncTask {
    public WeakReference contextRef;

    @Override
    public final Object doInBackground(Object[] objArr) {
        AdvertisingIdClient.Info advertisingIdInfo;
        try {
            advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo((Context) this.contextRef.get());
        } catch (Exception e) {
            GameApplication.logError("Failed to retrieve Advertising ID " + e.getMessage());
            advertisingIdInfo = null;
        }
        String string;
        try {
            // After a failed lookup advertisingIdInfo is null and this call throws, so this catch
            // also turns that case into an empty ID.
            string = advertisingIdInfo.getId();
        } catch (Exception e) {
            GameApplication.logError("Error returning Advertising ID " + e.getMessage());
            string = "";
        }
        return string;
    }

    @Override
    public final void onPostExecute(Object obj) {
        AdvertisingId.pushAdvertisingId((String) obj);
    }
}
