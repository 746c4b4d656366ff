// Stand-in for the ads SDK (no ad server here): a native ad. No instance is ever delivered.
package c.e.b.a.a.n;

import c.e.b.a.a.k;

public abstract class j {
    /** Destroys the ad. */
    public abstract void a();

    /** Advertiser. */
    public abstract String b();

    /** Body. */
    public abstract String c();

    /** Call to action. */
    public abstract String d();

    /** Headline. */
    public abstract String e();

    /** Price. */
    public abstract String f();

    /** Star rating, or null. */
    public abstract Double g();

    /** Store. */
    public abstract String h();

    public abstract k i();

    /** Called with each loaded native ad. */
    public interface b_2 {
        void a(j ad);
    }
}
