// Stands in for libpd (Pure Data for Android), which can't be had here.
// Only the members MainActivity calls.
package org.puredata.core;

/** Hears the messages Pd sends to a name. */
public interface PdListener {

    /** A bang sent to {@code source}. */
    void receiveBang(String source);

    /** A float sent to {@code source}. */
    void receiveFloat(String source, float x);

    /** A listener that ignores everything; override what you need. */
    class Adapter implements PdListener {

        @Override
        public void receiveBang(String source) {
        }

        @Override
        public void receiveFloat(String source, float x) {
        }
    }
}
