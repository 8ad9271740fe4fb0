package events;

import android.app.Activity;

import java.util.ArrayList;
import java.util.WeakHashMap;
import java.util.function.Consumer;

/**
 * One bus for each activity: post hands an event to every subscriber in order.
 */
public final class LifecycleEventBus {
  private static final WeakHashMap<Activity, LifecycleEventBus> buses = new WeakHashMap<>();

  public final ArrayList<Consumer<Object>> subscribers = new ArrayList<>();

  public static synchronized LifecycleEventBus of(Activity activity) {
    return buses.computeIfAbsent(activity, key -> new LifecycleEventBus());
  }

  public void post(Object event) {
    for (Consumer<Object> subscriber : new ArrayList<>(subscribers)) {
      subscriber.accept(event);
    }
  }
}
