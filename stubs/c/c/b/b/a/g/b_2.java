// Stand-in for the in-app review library's on-failure listener (shrunk name), which can't be had here.
package c.c.b.b.a.g;

public interface b_2 {
    void b(Exception ex);
}
