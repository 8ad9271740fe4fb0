/*
 * Exercises EventStore through CompositeTask operations on an in-memory database whose tables the
 * store creates. The operations select events for a context, delete events by id, and add up
 * dropped-event counts.
 */
package com.bradaza.game;

import static org.junit.Assert.assertEquals;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import app.callbacks.CompositeTask;
import com.google.android.datatransport.Priority;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.persistence.PersistedEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import persistence.EventStore;
import persistence.StoreLimits;
import scheduling.StoreHolder;

@RunWith(RobolectricTestRunner.class)
public class EventStoreTest {
  @Test
  @SuppressWarnings("unchecked")
  public void eventsAreSelectedByPriorityWithMetadataDeletedAndDropsRecorded() {
    SQLiteDatabase db = SQLiteDatabase.create(null);
    // The limit of 3 trims the four cct events (10, 11, 12, 14) to three.
    EventStore store = new EventStore(db, new StoreLimits(3));
    // cct at HIGHEST (2) and DEFAULT (0) with the same extras; log at DEFAULT with other extras.
    db.execSQL("INSERT INTO transport_contexts (_id, backend_name, priority, extras) VALUES (1, 'cct', 2, 'AQI='), (2, 'cct', 0, 'AQI='), (3, 'log', 0, NULL)");
    db.execSQL("INSERT INTO events (_id, context_id, transport_name, timestamp_ms, uptime_ms, payload_encoding, payload) VALUES"
        + " (10, 2, 't', 1, 1, 'proto', x'00'), (11, 1, 't', 1, 1, 'proto', x'00'), (12, 2, 't', 1, 1, 'proto', x'00'),"
        + " (13, 3, 't', 1, 1, 'proto', x'00'), (14, 2, 't', 1, 1, 'proto', x'00')");
    db.execSQL("INSERT INTO event_metadata (event_id, name, value) VALUES (11, 'ab', 'x'), (11, 'cd', 'y'), (12, 'ef', 'z')");

    TransportContext highest = TransportContext.builder().setBackendName("cct").setPriority(Priority.HIGHEST).setExtras(new byte[] {1, 2}).build();
    // Op 0 with a context selects events of every context that shares its backend and extras,
    // HIGHEST first. That gives 11 from context 1, then 10 and 12 from context 2. Event 14 falls
    // past the limit, and 13 belongs to log.
    List<PersistedEvent> events = (List<PersistedEvent>) new CompositeTask(0, store, highest).apply(db);
    List<Long> ids = new ArrayList<>();
    events.forEach(event -> ids.add(event.getId()));
    assertEquals(List.of(11L, 10L, 12L), ids);
    assertEquals(Map.of("ab", "x", "cd", "y"), events.get(0).getEvent().getMetadata());
    // An event without metadata rows gets an empty map.
    assertEquals(Map.of(), events.get(1).getEvent().getMetadata());
    assertEquals(Priority.DEFAULT, events.get(2).getTransportContext().getPriority());
    assertEquals(Map.of("ef", "z"), events.get(2).getEvent().getMetadata());

    EventStore fallback = new EventStore(db, new StoreLimits(3));
    StoreHolder holder = new StoreHolder(store, fallback);
    // Op 2 deletes events by id. An empty list deletes nothing, and ids 10 and 14 leave 3 of the 5
    // events.
    new CompositeTask(2, holder, List.of()).execute();
    assertEquals(5, DatabaseUtils.queryNumEntries(db, "events"));
    new CompositeTask(2, holder, List.of(10L, 14L)).execute();
    assertEquals(3, DatabaseUtils.queryNumEntries(db, "events"));

    // Op 0 with a map adds each source's count to its drop record. Two runs with 2 give 4, so
    // counts accumulate instead of being replaced.
    HashMap<String, Integer> dropped = new HashMap<>(Map.of("analytics", 2));
    new CompositeTask(0, holder, dropped).execute();
    new CompositeTask(0, holder, dropped).execute();
    assertEquals(4, DatabaseUtils.longForQuery(db,
        "SELECT events_dropped_count FROM log_event_dropped WHERE log_source = 'analytics' AND reason = 'INVALID_PAYLOD'", null));
  }
}
