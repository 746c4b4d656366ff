// Stand-in for the ads SDK (no ad server here): the ad loader. Every request ends as no fill.
package c.e.b.a.a;

import android.content.Context;

import c.e.b.a.f.a.a22;

public class c_2 {
    private final a22 builder;

    public c_2(Context context, a22 builder) {
        this.builder = builder;
    }

    /** Reports "no fill" (3) to the ad listener at once. The loaded-listener is never called. */
    public void a(d_2 request) {
        b_2 listener = builder.adListener();
        if (listener != null) {
            listener.a(3);
        }
    }
}
