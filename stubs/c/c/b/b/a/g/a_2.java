// Stand-in for the in-app review library's on-complete listener (shrunk name), which can't be had here.
package c.c.b.b.a.g;

public interface a_2<T> {
    void a(e_2<T> task);
}
