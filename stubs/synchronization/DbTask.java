/* Stand-in for the event store's guarded task (internal to the datatransport library, not to be had by this name): work run while the store is held. */
package synchronization;

public interface DbTask {
  Object execute();
}
