/* Stand-in for the scheduler's hold on the event stores (internal to the datatransport library, not to be had by this name): the store and the one errors fall back to. */
package scheduling;

import persistence.EventStore;

public final class StoreHolder {
  public final EventStore store;
  public final EventStore fallbackStore;

  public StoreHolder(EventStore store, EventStore fallbackStore) {
    this.store = store;
    this.fallbackStore = fallbackStore;
  }
}
