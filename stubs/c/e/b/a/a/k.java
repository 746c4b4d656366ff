// Stand-in for the ads SDK (no ad server here): the video controller of a native ad.
package c.e.b.a.a;

public abstract class k {
    /** Whether the ad has video content. */
    public abstract boolean a();

    public abstract void a(a_2 callbacks);

    /** Video lifecycle callbacks; a() is called when the video ends. */
    public interface a_2 {
        void a();
    }
}
