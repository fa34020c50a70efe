/*
 * Keeps one process-wide helper that holds the most recently supplied Activity and uses it to open
 * a URL in the store app with a browser fallback, to report whether the active network is Wi-Fi or
 * cellular, and to show long toasts while dropping quick repeats. The activity is static and is
 * overwritten on each getInstance call, so every helper acts on whichever activity was passed
 * last. Intents and toasts are posted through runOnUiThread, so those helpers can be called from
 * any thread.
 */
package com.lansario.utilities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

public class Utilties {
    private static Utilties instance;
    /**
     * Static so getInstance can swap it on each call; IsConnected uses it without a null check, so
     * getInstance needs a non-null activity first.
     */
    private static Activity activity;

    /**
     * Every call returns the same instance and hands it the given activity, so an activity
     * recreated e.g. on rotation replaces the destroyed one.
     */
    public static Utilties getInstance(Activity activity) {
        if( instance == null ) {
            instance = new Utilties(activity);
        }
        Utilties.activity = activity;
        return instance;
    }

    private Utilties( Activity act )
    {
        activity = act;
    }

    public void OpenLinkInPlayStore(String url) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    try
                    {
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                        marketIntent.setData( Uri.parse(url) );

                        marketIntent.setPackage("com.android.vending"); // force opening play store app
                        activity.startActivity(marketIntent);
                    }
                    catch (ActivityNotFoundException anfe) {
                        // If no app in the store package can handle the URL, the same URL is sent
                        // again without a package restriction, so any handler such as a browser
                        // may open it.
                        Log.e("aaaNoActiv", "aaaNoActivity url");
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                        browserIntent.setData( Uri.parse( url ) );
                        activity.startActivity(browserIntent);
                    }
                }
            });
        }
    }

    public boolean IsConnected() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (cm == null)
                return false;

            boolean connected = false;
            Network network = cm.getActiveNetwork();
            NetworkCapabilities nc = cm.getNetworkCapabilities(network);
            // Only Wi-Fi or cellular transport counts as connected; other transports, or null
            // capabilities when there is no active network, give false.
            if (nc != null &&
                    (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))) {
                connected = true;
            }
            return connected;
        }
        else {
            if (cm == null)
                return false;

            boolean connected = false;

            // Before API 23 the same rule is applied through the older NetworkInfo type check.
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni != null) {

                if (ni.getType() == ConnectivityManager.TYPE_WIFI || ni.getType() == ConnectivityManager.TYPE_MOBILE) {
                    connected = true;
                }
            }

            return connected;
        }
    }

    private long lastToastTime = 0;
    private String lastToastMessage = "";
    public void ShowToast(final String message) {
        if( TextUtils.isEmpty(message) )
            return;
        if( lastToastTime > System.currentTimeMillis() && lastToastMessage.equals(message) )
            return; // slow down repeating messages

        if (activity != null) {
            // Stores the time until which repeats are blocked: a toast at 10000 ms sets 13500, so
            // the same text at 12000 is dropped, while different text, or the same text at 14000,
            // is shown.
            lastToastTime = System.currentTimeMillis() + 3500;
            lastToastMessage = message;
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                }
            });
        }
    }
}
