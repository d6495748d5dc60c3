package c5;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

/**
 * Stand-in for the analytics SDK's event subscriber, which is not served here: it keeps each
 * handler, with the executor to run it on, under the event type it subscribed to.
 */
public class d_2 {

    /** Handles one event. */
    public interface Handler {
        void a(Event event);
    }

    /** An event and its payload. */
    public static final class Event {
        private final Object payload;

        public Event(Object payload) {
            this.payload = payload;
        }

        public Object b() {
            return payload;
        }
    }

    private final Map<Class<?>, List<Object[]>> subscriptions = new ConcurrentHashMap<>();

    /** Subscribes the handler to events of the given type, to be run on the executor. */
    public void a(Class<?> type, Executor executor, Handler handler) {
        subscriptions.computeIfAbsent(type, key -> new CopyOnWriteArrayList<>()).add(new Object[]{executor, handler});
    }
}
