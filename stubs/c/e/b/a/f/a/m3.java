// Stand-in for the ads SDK (no ad server here): wraps the native ad loaded-listener.
package c.e.b.a.f.a;

import c.e.b.a.a.n.j;

public class m3 {
    final j.b_2 listener;

    public m3(j.b_2 listener) {
        this.listener = listener;
    }
}
