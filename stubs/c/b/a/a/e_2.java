// Stand-in for the billing library's client state listener (shrunk name), which can't be had here.
package c.b.a.a;

public interface e_2 {
    /** Setup finished. */
    void a(g_2 billingResult);

    /** Service disconnected. */
    void b();
}
