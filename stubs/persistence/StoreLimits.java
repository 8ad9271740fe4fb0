/* Stand-in for the event store's limits (internal to the datatransport library, not to be had by this name). */
package persistence;

public final class StoreLimits {
  public final int maxEvents;

  public StoreLimits(int maxEvents) {
    this.maxEvents = maxEvents;
  }
}
