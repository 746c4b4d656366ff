// Stand-in for the ads SDK (no ad server here): video options and their builder.
package c.e.b.a.a;

public class l {
    final boolean a;

    l(boolean a) {
        this.a = a;
    }

    public static class a_2 {
        public boolean a;

        public l a() {
            return new l(a);
        }
    }
}
