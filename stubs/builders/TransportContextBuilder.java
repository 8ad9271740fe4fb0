/* Stand-in for the transport context builder (internal to the datatransport library, not to be had by this name). */
package builders;

import priorities.Priority;

import transport.TransportContext;

public final class TransportContextBuilder {
  public String backendName;
  public Priority priority;
  public byte[] extras;

  public TransportContextBuilder setBackendName(String backendName) {
    this.backendName = backendName;
    return this;
  }

  public TransportContext build() {
    return new TransportContext(backendName, priority, extras);
  }
}
