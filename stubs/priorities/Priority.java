/* Stand-in for the event priority (internal to the datatransport library, not to be had by this name). */
package priorities;

public enum Priority { DEFAULT, VERY_LOW, HIGHEST }
