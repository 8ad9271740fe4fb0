/*
 * Bundles several callback interfaces into one class, with behaviour picked by mode and by which
 * interface method is called; target and payload are cast to the types that method expects.
 * execute deletes events by id (mode 2) or records dropped-event counts, onComplete launches an
 * in-app review, onConsumeResponse forwards a consume result to GooglePlayStore, and apply loads
 * stored events for a transport context and attaches their metadata. Each method relies on the
 * constructor having received matching types, and a mismatch throws ClassCastException when the
 * method runs.
 */
package app.callbacks;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bradaza.game.GooglePlayStore;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.google.android.datatransport.Priority;
import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;
import com.google.android.datatransport.runtime.scheduling.persistence.PersistedEvent;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

public final class CompositeTask implements OnCompleteListener, ConsumeResponseListener, SynchronizationGuard.CriticalSection, persistence.DbFunction {
    /**
     * Only execute reads this field; the other methods ignore it.
     */
    public final int mode;
    public final Object target;
    public final Object payload;

    public CompositeTask(int mode, Object target, Object payload) {
        this.mode = mode;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public java.lang.Object execute() {
        switch (mode) {
            case 2: {
                persistence.EventStore store = ((scheduling.StoreHolder) target).store;
                Iterable eventIds = (Iterable) payload;
                // An empty id collection skips the statement, so no DELETE with an empty id list
                // is built.
                if (eventIds.iterator().hasNext()) {
                    android.database.sqlite.SQLiteStatement statement = store.getDatabase().compileStatement("DELETE FROM events WHERE _id in " + persistence.EventStore.joinIds(eventIds));
                    statement.execute();
                }
                return null;
            }
            default: {
                scheduling.StoreHolder holder = (scheduling.StoreHolder) this.target;
                java.util.HashMap hashMap = (java.util.HashMap) this.payload;
                // Each entry's Integer value and String key go to one recordError call with reason
                // INVALID_PAYLOD, and an empty map records nothing.
                for (java.util.Map.Entry entry : (Set<Map.Entry>) hashMap.entrySet()) {
                    int value = (Integer) entry.getValue();
                    LogEventDropped.Reason invalidPayload = LogEventDropped.Reason.INVALID_PAYLOD;
                    String key = (String) entry.getKey();
                    holder.fallbackStore.recordError(value, invalidPayload, key);
                }
                return null;
            }
        }
    }

    /**
     * On failure nothing happens. Otherwise the review flow is launched over the activity.
     */
    @Override
    public void onComplete(Task task) {
        ReviewManager reviewManager = (ReviewManager) target;
        Activity activity = (Activity) payload;
        if (task.isSuccessful()) {
            reviewManager.launchReviewFlow(activity, (ReviewInfo) task.getResult());
        }
    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        // The payload String saved at construction is passed together with the callback's result
        // and token.
        GooglePlayStore.handleConsumeResponse((GooglePlayStore) target, (String) payload, billingResult, purchaseToken);
    }

    @Override
    public Object apply(Object input) {
        SQLiteDatabase database = (SQLiteDatabase) input;
        persistence.EventStore store = (persistence.EventStore) target;
        persistence.StoreLimits limits = store.limits;
        int maxEvents = limits.maxEvents;
        TransportContext transportContext = (TransportContext) payload;
        // The first read covers events for the requested context itself, up to maxEvents.
        ArrayList storedEvents = store.selectEvents(database, transportContext, maxEvents);
        // Other priorities with the same backend and extras then fill the remaining room in
        // Priority.values() order, and the requested priority is skipped because it was already
        // read. Example: with maxEvents 100 and 70 events already read, the next priority may add
        // up to 30, and the loop stops once the list reaches 100.
        for (Priority next : Priority.values()) {
            if (next != transportContext.getPriority()) {
                int size = storedEvents.size();
                int remaining = limits.maxEvents - size;
                if (remaining <= 0) {
                    break;
                }
                TransportContext.Builder builder = TransportContext.builder();
                builder.setBackendName(transportContext.getBackendName());
                if (next != null) {
                    builder.setPriority(next);
                    builder.setExtras(transportContext.getExtras());
                    TransportContext transportContext2 = builder.build();
                    storedEvents.addAll(store.selectEvents(database, transportContext2, remaining));
                } else {
                    throw new NullPointerException("Null priority");
                }
            }
        }
        // Maps each event id to the set of its metadata rows read below.
        Map hashMap = new HashMap();
        // The filter is a comma-separated id list; for example, ids 4, 7 and 9 give event_id IN
        // (4,7,9).
        StringBuilder stringBuilder = new StringBuilder("event_id IN (");
        for (int i = 0; i < storedEvents.size(); i++) {
            stringBuilder.append(((PersistedEvent) storedEvents.get(i)).getId());
            if (i < storedEvents.size() - 1) {
                stringBuilder.append(',');
            }
        }
        stringBuilder.append(')');
        Cursor query = database.query("event_metadata", new String[]{"event_id", "name", "value"}, stringBuilder.toString(), null, null, null, null);
        // The cursor is closed in finally, so it is released even if reading a row throws.
        try {
            while (query.moveToNext()) {
                long eventId = query.getLong(0);
                Set set = (Set) hashMap.get(eventId);
                if (set == null) {
                    set = new HashSet();
                    hashMap.put(eventId, set);
                }
                set.add(new persistence.EventMetadata(query.getString(1), query.getString(2)));
            }
        } finally {
            query.close();
        }
        // Events that have metadata are rebuilt in place through the list iterator, keeping their
        // id and transport context and adding each name/value pair. Events without metadata stay
        // as read.
        ListIterator listIterator = storedEvents.listIterator();
        while (listIterator.hasNext()) {
            PersistedEvent storedEvent = (PersistedEvent) listIterator.next();
            if (hashMap.containsKey(storedEvent.getId())) {
                EventInternal.Builder builder2 = storedEvent.getEvent().toBuilder();
                long id = storedEvent.getId();
                for (persistence.EventMetadata eventMetadata : (Set<persistence.EventMetadata>) hashMap.get(id)) {
                    builder2.addMetadata(eventMetadata.name, eventMetadata.value);
                }
                EventInternal snapshot = builder2.build();
                listIterator.set(PersistedEvent.create(id, storedEvent.getTransportContext(), snapshot));
            }
        }
        // The requested priority's events come first, followed by other priorities in enum order.
        return storedEvents;
    }
}
