package support;

/**
 * The activity's slot for the engine's bridge object; the engine fills it in.
 */
public final class EngineBridge {
}
