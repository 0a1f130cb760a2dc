// Stand-in for the billing library's acknowledge-purchase params (shrunk name), which can't be had here.
package c.b.a.a;

public class a_2 {
    final String token;

    private a_2(String token) {
        this.token = token;
    }

    public static a b() {
        return new a();
    }

    public static class a {
        private String token;

        a() {
        }

        public a b(String token) {
            this.token = token;
            return this;
        }

        public a_2 a() {
            return new a_2(token);
        }
    }
}
