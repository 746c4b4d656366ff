// Stand-in for the ads SDK (no ad server here): native ad options and their builder.
package c.e.b.a.a.n;

import c.e.b.a.a.l;

public class c_2 {
    final l e;

    c_2(l e) {
        this.e = e;
    }

    public static class a_2 {
        public l e;

        public c_2 a() {
            return new c_2(e);
        }
    }
}
