// Stand-in for Fabric API's Event: a list of listeners and an invoker built over them by a combiner.
package net.fabricmc.fabric.api.event;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class Event<T> {
    private final Class<? super T> type;
    private final Function<T[], T> combiner;
    private final List<T> listeners = new ArrayList<>();
    protected volatile T invoker;

    public Event(Class<? super T> type, Function<T[], T> combiner) {
        this.type = type;
        this.combiner = combiner;
        rebuild();
    }

    public final T invoker() {
        return invoker;
    }

    public synchronized void register(T listener) {
        if (listener == null) throw new NullPointerException("Tried to register a null listener!");
        listeners.add(listener);
        rebuild();
    }

    /** The registered listeners, in order (stand-in helper). */
    public synchronized List<T> listeners() {
        return List.copyOf(listeners);
    }

    @SuppressWarnings("unchecked")
    private void rebuild() {
        T[] array = (T[]) Array.newInstance(type, listeners.size());
        invoker = combiner.apply(listeners.toArray(array));
    }
}
