// Stand-in for the ads SDK (no ad server here): an ad request and its builder.
package c.e.b.a.a;

public class d_2 {
    private d_2() {
    }

    public static class a_2 {
        public d_2 a() {
            return new d_2();
        }
    }
}
