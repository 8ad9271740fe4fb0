/*
 * Stand-in for the event store (internal to the datatransport library, not to be had by this name): events of transport contexts, their metadata and the count
 * of dropped events, on a real SQLite database whose tables it makes. Contexts, events and drop
 * reasons are the library's own types.
 */
package persistence;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import com.google.android.datatransport.Encoding;
import com.google.android.datatransport.runtime.EncodedPayload;
import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;
import com.google.android.datatransport.runtime.scheduling.persistence.PersistedEvent;
import com.google.android.datatransport.runtime.util.PriorityMapping;

import java.util.ArrayList;

public final class EventStore {
  private final SQLiteDatabase database;
  public final StoreLimits limits;

  public EventStore(SQLiteDatabase database, StoreLimits limits) {
    this.database = database;
    this.limits = limits;
    database.execSQL("CREATE TABLE IF NOT EXISTS transport_contexts (_id INTEGER PRIMARY KEY, backend_name TEXT NOT NULL, priority INTEGER NOT NULL, extras TEXT)");
    database.execSQL("CREATE TABLE IF NOT EXISTS events (_id INTEGER PRIMARY KEY, context_id INTEGER NOT NULL, transport_name TEXT NOT NULL, timestamp_ms INTEGER NOT NULL, uptime_ms INTEGER NOT NULL, payload_encoding TEXT NOT NULL, payload BLOB NOT NULL)");
    database.execSQL("CREATE TABLE IF NOT EXISTS event_metadata (_id INTEGER PRIMARY KEY, event_id INTEGER NOT NULL, name TEXT NOT NULL, value TEXT NOT NULL)");
    database.execSQL("CREATE TABLE IF NOT EXISTS log_event_dropped (log_source TEXT NOT NULL, reason TEXT NOT NULL, events_dropped_count INTEGER NOT NULL, PRIMARY KEY (log_source, reason))");
  }

  public SQLiteDatabase getDatabase() {
    return database;
  }

  /** "(4,7,9)" for the ids 4, 7 and 9. */
  public static String joinIds(Iterable<?> ids) {
    StringBuilder joined = new StringBuilder("(");
    for (Object id : ids) {
      joined.append(joined.length() > 1 ? "," : "").append(id);
    }
    return joined.append(')').toString();
  }

  /** Adds count to the events dropped for that source and reason. */
  public void recordError(long count, LogEventDropped.Reason reason, String logSource) {
    database.execSQL("INSERT OR IGNORE INTO log_event_dropped (events_dropped_count, log_source, reason) VALUES (0, ?, ?)", new Object[] {logSource, reason.name()});
    database.execSQL("UPDATE log_event_dropped SET events_dropped_count = events_dropped_count + ? WHERE log_source = ? AND reason = ?", new Object[] {count, logSource, reason.name()});
  }

  /** Up to max events of the context with this backend, priority and extras, oldest first, with no metadata. */
  public ArrayList<PersistedEvent> selectEvents(SQLiteDatabase db, TransportContext context, int max) {
    String extras = context.getExtras() == null ? null : Base64.encodeToString(context.getExtras(), Base64.NO_WRAP);
    String sql = "SELECT e._id, e.transport_name, e.timestamp_ms, e.uptime_ms, e.payload_encoding, e.payload FROM events AS e, transport_contexts AS t WHERE e.context_id = t._id"
        + " AND t.backend_name = ? AND t.priority = ? AND t.extras " + (extras == null ? "IS NULL" : "= ?")
        + " ORDER BY e._id LIMIT ?";
    String priority = String.valueOf(PriorityMapping.toInt(context.getPriority()));
    String[] args = extras == null
        ? new String[] {context.getBackendName(), priority, String.valueOf(max)}
        : new String[] {context.getBackendName(), priority, extras, String.valueOf(max)};
    ArrayList<PersistedEvent> events = new ArrayList<>();
    try (Cursor cursor = db.rawQuery(sql, args)) {
      while (cursor.moveToNext()) {
        EventInternal event = EventInternal.builder().setTransportName(cursor.getString(1)).setEventMillis(cursor.getLong(2))
            .setUptimeMillis(cursor.getLong(3)).setEncodedPayload(new EncodedPayload(Encoding.of(cursor.getString(4)), cursor.getBlob(5))).build();
        events.add(PersistedEvent.create(cursor.getLong(0), context, event));
      }
    }
    return events;
  }
}
