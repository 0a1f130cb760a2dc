// Stand-in for the billing library's acknowledge-purchase listener (shrunk name), which can't be had here.
package c.b.a.a;

public interface b_2 {
    void a(g_2 billingResult);
}
