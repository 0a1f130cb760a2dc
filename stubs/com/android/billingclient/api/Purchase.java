// Stand-in for the store billing library's Purchase, which can't be had here.
package com.android.billingclient.api;

public class Purchase {
    private final String token;
    private final int state;
    private final boolean acknowledged;

    public Purchase(String token, int state, boolean acknowledged) {
        this.token = token;
        this.state = state;
        this.acknowledged = acknowledged;
    }

    /** Purchase state: 1 purchased. */
    public int b() {
        return state;
    }

    /** Purchase token. */
    public String c() {
        return token;
    }

    /** Whether acknowledged. */
    public boolean e() {
        return acknowledged;
    }
}
