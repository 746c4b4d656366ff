// Stand-in for the ads SDK (no ad server here): wraps the ad listener.
package c.e.b.a.f.a;

import c.e.b.a.a.b_2;

public class v02 {
    final b_2 listener;

    public v02(b_2 listener) {
        this.listener = listener;
    }
}
