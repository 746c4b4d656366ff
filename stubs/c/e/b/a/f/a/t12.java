// Stand-in for the ads SDK (no ad server here): entry point, used as t12.j.b.a(context, adUnitId, i9).
package c.e.b.a.f.a;

import android.content.Context;

public class t12 {
    public static final t12 j = new t12();

    public final Factory b = new Factory();

    private t12() {
    }

    public static class Factory {
        /** Starts an ad loader builder for the ad unit. */
        public a22 a(Context context, String adUnitId, i9 adapterCreator) {
            return new a22();
        }
    }
}
