/* Stand-in for a transport context (internal to the datatransport library, not to be had by this name): the backend, priority and extras that events are sent with. */
package transport;

import builders.TransportContextBuilder;

import priorities.Priority;

public final class TransportContext {
  public final String backendName;
  public final Priority priority;
  public final byte[] extras;

  public TransportContext(String backendName, Priority priority, byte[] extras) {
    this.backendName = backendName;
    this.priority = priority;
    this.extras = extras;
  }

  public static TransportContextBuilder builder() {
    return new TransportContextBuilder();
  }
}
