package callbacks;

/**
 * What the engine hands to an asynchronous task: the task records its outcome through it.
 */
public interface TaskCallback {
}
