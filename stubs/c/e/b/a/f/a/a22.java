// Stand-in for the ads SDK (no ad server here): the ad loader builder.
package c.e.b.a.f.a;

import android.os.RemoteException;

import c.e.b.a.a.b_2;

public class a22 {
    private b_2 adListener;

    a22() {
    }

    /** Adds the loaded-listener. No ad is ever delivered, so it is not kept. */
    public void a(m3 loadedListener) throws RemoteException {
    }

    /** Sets the native ad options. Nothing is loaded, so they are not kept. */
    public void a(w0 options) throws RemoteException {
    }

    public void a(v02 listener) throws RemoteException {
        this.adListener = listener.listener;
    }

    /** Builds the loader settings passed to new c.e.b.a.a.c_2(context, settings). */
    public a22 n0() throws RemoteException {
        return this;
    }

    /** The ad listener the loader reports to, or null. */
    public b_2 adListener() {
        return adListener;
    }
}
