/*
 * Serves two separate roles. As a DbFunction it lists the transport contexts that still have
 * stored events, and as an AppsFlyer deep-link listener it logs each deep-link result and passes
 * any non-empty deep-link value to AppsFlyerWrapper. The two methods share no state.
 */
package app.callbacks;

import android.util.Log;

import com.bradaza.game.AppsFlyerWrapper;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.util.PriorityMapping;

import java.util.ArrayList;

public final class DeepLinkHandler implements com.appsflyer.deeplink.DeepLinkListener, persistence.DbFunction {
    public final int kind;
    private final void reset() {
        return;
    }

    @Override
    public Object apply(Object input) {
        android.database.sqlite.SQLiteDatabase database = (android.database.sqlite.SQLiteDatabase) input;
        // Joining events to transport_contexts with DISTINCT returns each context that has at
        // least one event exactly once, however many events it has.
        android.database.Cursor cursor = database.rawQuery(
                "SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id",
                new String[0]);
        try {
            ArrayList arrayList = new ArrayList();
            while (cursor.moveToNext()) {
                TransportContext.Builder builder = TransportContext.builder();
                builder.setBackendName(cursor.getString(1));
                // PriorityMapping turns the stored priority integer back into a Priority.
                builder.setPriority(PriorityMapping.valueOf(cursor.getInt(2)));
                String string = cursor.getString(3);
                // Extras are stored Base64-encoded, and a null column stays null instead of being
                // decoded.
                builder.setExtras(string == null ? null : android.util.Base64.decode(string, 0));
                arrayList.add(builder.build());
            }
            return arrayList;
        } finally {
            // Closing in finally releases the cursor whether the loop finishes or throws.
            cursor.close();
        }
    }

    @Override
    public void onDeepLinking(com.appsflyer.deeplink.DeepLinkResult deepLinkResult) {


        if (deepLinkResult.getStatus() == com.appsflyer.deeplink.DeepLinkResult.Status.FOUND) {
            Log.d("AppsFlyerWrapper", "Deep link found");
            com.appsflyer.deeplink.DeepLink deepLinkObj = deepLinkResult.getDeepLink();

            // DeepLink data is fetched using a getter
            try {
                // If toString throws, the handler logs and returns without reading the value.
                Log.d("AppsFlyerWrapper", "The DeepLink data is: " + deepLinkObj.toString());

            } catch (Exception e) {
                Log.d("AppsFlyerWrapper", "DeepLink data came back null");
                return;
            }
            String deepLinkStr = deepLinkObj.getDeepLinkValue();
            Log.d("AppsFlyerWrapper", "The DeepLink value is: " + deepLinkStr);
            // Only a non-null, non-empty value reaches the wrapper; any other value is only
            // logged.
            if (deepLinkStr != null && !deepLinkStr.isEmpty()) {
                AppsFlyerWrapper.OnDeepLinkSuccess(deepLinkStr);
            }

        }else if (deepLinkResult.getStatus() ==  com.appsflyer.deeplink.DeepLinkResult.Status.NOT_FOUND) {
            Log.d("AppsFlyerWrapper", "Deep link not found");
            return;
        }else{
            // something has gone wrong - DeepLink wasn't found error
            com.appsflyer.deeplink.DeepLinkError deepLinkError;
            deepLinkError = deepLinkResult.getError();
            Log.d("AppsFlyerWrapper", "There was an error getting Deep Link data: " + deepLinkError.toString());
        }
    }

    public DeepLinkHandler(int kind) {
        this.kind = kind;
    }
}
