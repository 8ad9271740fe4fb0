/* Stand-in for one stored metadata row of an event (internal to the datatransport library, not to be had by this name). */
package persistence;

public final class EventMetadata {
  public final String name;
  public final String value;

  public EventMetadata(String name, String value) {
    this.name = name;
    this.value = value;
  }
}
