/*
 * Answers, through the Context it is given, whether the device has a connected network.
 */
package com.welnodor.localtrains;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

class TrainRepository {

    private Context context;

    TrainRepository(Context context) {
        this.context = context;
    }

    boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // Null means there is no default network at all; a network that exists but is still
        // connecting also counts as unavailable.
        return networkInfo != null && networkInfo.isConnected();
    }
}
