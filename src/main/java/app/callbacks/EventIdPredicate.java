/*
 * Matches an EventRecord whose eventId equals the id given at construction; any other object type
 * throws ClassCastException.
 */
package app.callbacks;

import java.util.function.Predicate;

public final class EventIdPredicate implements Predicate {
    public final long eventId;

    public EventIdPredicate(long eventId) {
        this.eventId = eventId;
    }

    @Override // java.util.function.Predicate
    public final boolean test(Object eventRecord) {
        return ((EventRecord) eventRecord).eventId == eventId;
    }
}
