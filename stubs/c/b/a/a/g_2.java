// Stand-in for the billing library's result (shrunk name), which can't be had here.
// Codes: 0 OK, 1 USER_CANCELED, 7 ITEM_ALREADY_OWNED, 8 ITEM_NOT_OWNED, -1 SERVICE_DISCONNECTED.
package c.b.a.a;

public class g_2 {
    private final int code;

    public g_2(int code) {
        this.code = code;
    }

    /** The response code. */
    public int a() {
        return code;
    }
}
