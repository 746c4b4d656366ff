// Stand-in for the ads SDK (no ad server here): wraps the native ad options.
package c.e.b.a.f.a;

import c.e.b.a.a.n.c_2;

public class w0 {
    final c_2 options;

    public w0(c_2 options) {
        this.options = options;
    }
}
