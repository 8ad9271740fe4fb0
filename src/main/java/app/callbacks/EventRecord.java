/*
 * A plain mutable record of an event id with name, value and source strings.
 */
package app.callbacks;

public final class EventRecord {
    public long eventId;
    public String name;
    public String value;
    public String source;
}
