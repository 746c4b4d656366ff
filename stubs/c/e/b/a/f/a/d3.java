// Stand-in for the ads SDK (no ad server here): the native ad type that carries the icon.
package c.e.b.a.f.a;

import android.graphics.drawable.Drawable;

import c.e.b.a.a.n.j;

public abstract class d3 extends j {
    /** The icon, or null. */
    public Image c_4;

    public static class Image {
        public Drawable b;
    }
}
