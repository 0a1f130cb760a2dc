// Stands in for libpd (Pure Data for Android), which can't be had here.
// Only the members MainActivity calls. There is no Pd engine: opening a patch runs
// nothing, and every message sent goes to the receiver set with setReceiver (if any),
// just as a message to a name the receiver listens to reaches it in Pd.
package org.puredata.core;

import java.io.File;
import java.io.IOException;

public final class PdBase {

    private static volatile PdListener receiver;
    private static int nextHandle = 1;

    private PdBase() {
    }

    /** Sets who hears the messages sent to names (usually a PdDispatcher); null for nobody. */
    public static void setReceiver(PdListener receiver) {
        PdBase.receiver = receiver;
    }

    /** Opens a patch file and returns its handle; fails if the file is missing. */
    public static synchronized int openPatch(String path) throws IOException {
        File file = new File(path);
        if (!file.isFile()) {
            throw new IOException("Pd patch not found: " + path);
        }
        return nextHandle++;
    }

    /** Sends a float to a name. */
    public static void sendFloat(String name, float value) {
        PdListener r = receiver;
        if (r != null) {
            r.receiveFloat(name, value);
        }
    }

    /** Sends a bang to a name. */
    public static void sendBang(String name) {
        PdListener r = receiver;
        if (r != null) {
            r.receiveBang(name);
        }
    }

    /** Lets go of Pd: forgets the receiver. */
    public static void release() {
        receiver = null;
    }
}
