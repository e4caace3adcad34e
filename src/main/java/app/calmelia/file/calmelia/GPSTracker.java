/*
 * Picks GPS when it is enabled, else the network provider. It takes that provider's last known fix
 * and requests one fresh update, which onLocationChanged stores. Callers read canGetLocation and
 * the coordinates right after construction; a later read can see the newer fix. showSettingsAlert
 * builds a dialog on the given context, so Camera and sos pass their activity.
 */
package app.calmelia.file.calmelia;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

/**
 * Reads the device's location, from GPS when it is on, else from the network provider, and asks
 * for one fresh fix.
 */
public class GPSTracker implements LocationListener {
    private final Context mContext;
    boolean canGetLocation = false;
    Location location;
    protected LocationManager locationManager;

    public GPSTracker(Context context) {
        this.mContext = context;
        getLocation();
    }

    private void getLocation() {
        locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // True when either provider is enabled, even before any fix exists; the getters then
        // return 0.
        canGetLocation = isGPSEnabled || isNetworkEnabled;
        if (canGetLocation) {
            // GPS is preferred, so with both enabled the network provider is never used here.
            String provider = isGPSEnabled ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
            try {
                // May be null when the provider has no earlier fix.
                location = locationManager.getLastKnownLocation(provider);
                // A null looper delivers the update on the calling thread's looper, here the
                // activity's main thread.
                locationManager.requestSingleUpdate(provider, this, null);
            } catch (SecurityException e) {
                Log.e("GPSTracker", "No location permission", e);
            }
        }
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    /** Latitude of the last fix, 0 when there is none yet. */
    public double getLatitude() {
        return location != null ? location.getLatitude() : 0;
    }

    /** Longitude of the last fix, 0 when there is none yet. */
    public double getLongitude() {
        return location != null ? location.getLongitude() : 0;
    }

    /**
     * Offers to open the location settings.
     */
    public void showSettingsAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
        alertDialog.setTitle("GPS settings");
        alertDialog.setMessage("GPS is not enabled. Do you want to go to settings menu?");
        alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Replaces the fix that the getters read.
        this.location = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
