// Stand-in for the ads SDK (no ad server here): the ad listener.
package c.e.b.a.a;

public abstract class b_2 {
    /** Called when a load fails; errorCode 3 means no fill. */
    public abstract void a(int errorCode);
}
