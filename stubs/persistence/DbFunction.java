/* Stand-in for the event store's database function (internal to the datatransport library, not to be had by this name): work done on an open database. */
package persistence;

public interface DbFunction {
  Object apply(Object database);
}
