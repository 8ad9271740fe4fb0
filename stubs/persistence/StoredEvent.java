/* Stand-in for a stored event (internal to the datatransport library, not to be had by this name): its id, context and metadata. */
package persistence;

import transport.MetadataSnapshot;
import transport.TransportContext;

public final class StoredEvent {
  public final long eventId;
  public final TransportContext transportContext;
  public final MetadataSnapshot metadata;

  public StoredEvent(long eventId, TransportContext transportContext, MetadataSnapshot metadata) {
    this.eventId = eventId;
    this.transportContext = transportContext;
    this.metadata = metadata;
  }
}
