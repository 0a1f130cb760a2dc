// Stands in for libpd (Pure Data for Android), which can't be had here.
// Only the members MainActivity calls.
package org.puredata.core.utils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.puredata.core.PdListener;

/** Hands each message sent to a name on to the listeners added for that name. */
public class PdDispatcher implements PdListener {

    private final Map<String, List<PdListener>> listeners = new ConcurrentHashMap<>();

    /** Adds a listener for the messages sent to {@code name}. */
    public void addListener(String name, PdListener listener) {
        listeners.computeIfAbsent(name, k -> new CopyOnWriteArrayList<>()).add(listener);
    }

    @Override
    public void receiveBang(String source) {
        List<PdListener> list = listeners.get(source);
        if (list != null) {
            for (PdListener listener : list) {
                listener.receiveBang(source);
            }
        }
    }

    @Override
    public void receiveFloat(String source, float x) {
        List<PdListener> list = listeners.get(source);
        if (list != null) {
            for (PdListener listener : list) {
                listener.receiveFloat(source, x);
            }
        }
    }
}
