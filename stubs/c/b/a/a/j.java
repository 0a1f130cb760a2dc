// Stand-in for the billing library's product-details params (shrunk name), which can't be had here.
package c.b.a.a;

import java.util.ArrayList;
import java.util.List;

public class j {
    final List<String> skus;
    final String type;

    private j(List<String> skus, String type) {
        this.skus = skus;
        this.type = type;
    }

    public static a_2 c() {
        return new a_2();
    }

    public static class a_2 {
        private List<String> skus = new ArrayList<>();
        private String type;

        a_2() {
        }

        public a_2 b(List<String> skus) {
            this.skus = new ArrayList<>(skus);
            return this;
        }

        public a_2 c(String type) {
            this.type = type;
            return this;
        }

        /**
         * A null type is passed through here, unlike the billing library, whose builder throws
         * IllegalArgumentException when no type was set.
         */
        public j a() {
            return new j(skus, type);
        }
    }
}
