// Stand-in for the ads SDK (no ad server here): the ad listener.
package com.google.android.gms.ads;

public class AdListener {
    /** Called when a load fails, with AdRequest.ERROR_CODE_NO_FILL when there is no ad. */
    public void onAdFailedToLoad(int errorCode) {
    }
}
