/*
 * Finds ATMs or branches near the device and shows them in a map tab and a list tab. The intent's
 * flag picks the endpoint: "atm" selects ATMs, and anything else, including null, selects
 * branches. After the Google API client connects in onStart, the code checks the fine-location
 * permission, requests location updates and checks device location settings, asking the user to
 * turn location on if needed. The first location fix, or a press of the search button, posts the
 * coordinates and typed place text to the endpoint, and the response string goes to a new
 * MapPagerAdapter. The location callbacks write the shared latitude and longitude fields, and
 * every request reads them.
 */
package com.norriria.locator;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.material.tabs.TabLayout;
import com.norriria.adapters.MapPagerAdapter;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ConnectionDetector;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.HelperIMPS;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LocatorTabbedActivity extends BaseActivity implements TabLayout.OnTabSelectedListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * 30 matches the settings-resolution result in onActivityResult; 20 is passed with the
     * permission request, though onRequestPermissionsResult does not check it.
     */
    private static final int REQUEST_CHECK_SETTINGS_GPS = 30;
    private static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 20;
    private GoogleApiClient googleApiClient;
    private TabLayout tabLayout;
    private String url, macId, appKey;
    private ViewPager viewPager;
    private HelperIMPS helperIMPS;
    /**
     * Decides both the heading and the endpoint; empty or null only logs an error and falls
     * through to branch mode.
     */
    private String flag = "";
    ConnectionDetector cd;
    private EditText mEditText;
    ImageButton searchImageButton;
    String enteredLocation = "";
    HelperFunctions helperFn;
    /**
     * Decimal degrees as strings; null until the first fix and sent unchanged by any search made
     * before then.
     */
    String latitude, longitude;
    TextView headingTextView;
    Location myLocation;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locator_tabbed);

        Intent intent = getIntent();
        flag = intent.getStringExtra("flag");

        helperFn = new HelperFunctions(LocatorTabbedActivity.this);
        headingTextView = findViewById(R.id.locatorHeadingTextView);
        searchImageButton = findViewById(R.id.searchImageButton);
        mEditText = findViewById(R.id.placeSearchEditText);

        // TextUtils.isEmpty accepts null, so a missing extra takes the logging branch rather than
        // throwing.
        if (!TextUtils.isEmpty(flag)) {
            if (TextUtils.equals(flag, "atm")) {
                headingTextView.setText(R.string.atm_locator);
            } else {
                headingTextView.setText(R.string.branch_locator);
            }
        } else {
            Log.e("Error in Flag", "Couldn't get from where activity is called");
        }

        cd = new ConnectionDetector(getApplicationContext());

        helperIMPS = new HelperIMPS(LocatorTabbedActivity.this);
        String ip = getString(R.string.ip);
        appKey = getString(R.string.appKey);

        // TextUtils.equals is null-safe; any flag other than "atm" selects the branch endpoint.
        if (TextUtils.equals(flag, "atm")) {
            url = ip + "/locator/get-nearby-atm/";
        } else {
            url = ip + "/locator/get-nearby-branch/";
        }

        macId = helperIMPS.getMacID();

        tabLayout = findViewById(R.id.tabLayout);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        viewPager = findViewById(R.id.pager);
        tabLayout.setupWithViewPager(viewPager);
        // Search sends whatever coordinates are stored at that moment along with the typed place
        // text, and is skipped with a toast when offline.
        searchImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enteredLocation = mEditText.getText().toString();
                if (cd.isConnectingToInternet()) {
                    new GetPlaceListAsynTask().execute(url, enteredLocation, latitude, longitude);
                } else {
                    Toast.makeText(LocatorTabbedActivity.this, R.string.please_check_your_connection_and_try_again, Toast.LENGTH_SHORT).show();
                }
            }
        });


        // The client is only built here; onStart connects it and onConnected starts the permission
        // and location flow.
        googleApiClient = new GoogleApiClient.Builder(LocatorTabbedActivity.this)
                .addConnectionCallbacks(LocatorTabbedActivity.this)
                .addOnConnectionFailedListener(LocatorTabbedActivity.this)
                .addApi(LocationServices.API)
                .build();
    }

    private void getCurrentLocation() {
        // Does nothing unless the client is connected and fine location is already granted;
        // callers reach it only after one of those checks.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission
                    .ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                com.google.android.gms.location.LocationRequest locationRequest = new com.google.android.gms.location.LocationRequest();
                // 30 * 100 = 3000 ms between updates, and 10 * 100 = 1000 ms at the fastest.
                locationRequest.setInterval(30 * 100);
                locationRequest.setFastestInterval(10 * 100);
                locationRequest.setPriority(com.google.android.gms.location.LocationRequest.PRIORITY_HIGH_ACCURACY);

                com.google.android.gms.location.LocationSettingsRequest.Builder builder = new com.google.android.gms.location.LocationSettingsRequest.Builder()
                        .addLocationRequest(locationRequest);
                // setAlwaysShow(true) marks location as required for this request in the settings
                // dialog.
                builder.setAlwaysShow(true);

                // Updates are requested before the settings check, so onLocationChanged can fire
                // as soon as a fix arrives; it removes the listener after its first call.
                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, LocatorTabbedActivity.this);

                PendingResult<com.google.android.gms.location.LocationSettingsResult> result =
                        LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
                result.setResultCallback(new ResultCallback<com.google.android.gms.location.LocationSettingsResult>() {
                    @Override
                    public void onResult(com.google.android.gms.location.LocationSettingsResult result) {
                        final Status status = result.getStatus();
                        switch (status.getStatusCode()) {
                            case LocationSettingsStatusCodes.SUCCESS:
                                if (ContextCompat.checkSelfPermission(LocatorTabbedActivity.this, Manifest.permission
                                        .ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                                    // getLastLocation may return null; the coordinates then keep
                                    // their previous values until onLocationChanged sets them.
                                    myLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);

                                    if (myLocation != null) {
                                        longitude = String.valueOf(myLocation.getLongitude());
                                        latitude = String.valueOf(myLocation.getLatitude());
                                    }
                                } else {
                                    return;
                                }
                                break;
                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                try {
                                    // Shows the system dialog for enabling location; the answer
                                    // arrives in onActivityResult with code 30. A
                                    // SendIntentException is swallowed, leaving the flow waiting
                                    // for a fix.
                                    status.startResolutionForResult(LocatorTabbedActivity.this, REQUEST_CHECK_SETTINGS_GPS);
                                } catch (IntentSender.SendIntentException e) {
                                }
                                break;
                        }
                    }
                });
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When LogOut() returns 1, false is returned without dispatching, so no view on the screen
        // receives the touch.
        int logout = helperFn.LogOut();
        if (logout == 1)
            return false;
        else
            return super.dispatchTouchEvent(ev);
    }


    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CHECK_SETTINGS_GPS:
                switch (resultCode) {
                    // OK reruns the location flow now that settings allow it; cancel closes the
                    // locator.
                    case Activity.RESULT_OK:
                        getCurrentLocation();
                        break;
                    case Activity.RESULT_CANCELED:
                        finish();
                        break;
                }
                break;
        }
    }


    @Override
    public void onConnected(@Nullable Bundle bundle) {
        checkPermissions();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    private void checkPermissions() {
        int permissionLocation = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);
        List<String> listPermissionsNeeded = new ArrayList<>();

        // Only fine location is checked and requested; if it is denied, the result callback shows
        // a toast and no location is fetched.
        switch (permissionLocation) {
            case PackageManager.PERMISSION_GRANTED:
                getCurrentLocation();
                break;
            default:
                listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
                if (!listPermissionsNeeded.isEmpty()) {
                    ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray
                            (new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        int permissionLocation = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);
        if (permissionLocation == PackageManager.PERMISSION_GRANTED) {
            getCurrentLocation();
        } else {
            Toast.makeText(this, R.string.on_gps_message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onStart() {
        // Pairs with disconnect in onStop, so each return to the foreground reconnects and,
        // through onConnected, reruns the permission and location flow.
        googleApiClient.connect();
        super.onStart();
    }

    @Override
    protected void onStop() {
        googleApiClient.disconnect();
        super.onStop();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }


    @Override
    public void onLocationChanged(Location location) {
        // Stores the fix, fetches places for it, then removes the listener so only this first fix
        // triggers an automatic request; enteredLocation holds the last search text and is empty
        // by default.
        longitude = String.valueOf(location.getLongitude());
        latitude = String.valueOf(location.getLatitude());
        if (cd.isConnectingToInternet()) {
            new GetPlaceListAsynTask().execute(url, enteredLocation, latitude, longitude);
        } else {
            Toast.makeText(this, R.string.please_check_your_connection_and_try_again, Toast.LENGTH_SHORT).show();
        }
        LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, LocatorTabbedActivity.this);
    }

    class GetPlaceListAsynTask extends AsyncTask<String, Void, String> {
        /**
         * Non-cancelable spinner shown for the whole request and cancelled first in onPostExecute.
         */
        private ProgressDialog Dialog = new ProgressDialog(LocatorTabbedActivity.this, R.style.CustomDialog);

        @Override
        protected String doInBackground(String... params) {
            // Reads latitude and longitude from the activity fields when the background work runs,
            // not from params[2] and params[3], so a fix that arrives in between is what gets
            // sent.
            APIRequests request = new APIRequests(LocatorTabbedActivity.this);
            List<NameValuePair> nameValuePairs = new ArrayList<>(3);
            nameValuePairs.add(new BasicNameValuePair("appKey", appKey));
            nameValuePairs.add(new BasicNameValuePair("Lat", latitude));
            nameValuePairs.add(new BasicNameValuePair("Long", longitude));
            nameValuePairs.add(new BasicNameValuePair("Location", params[1]));
            Log.e("macID", macId);
            Log.e("url", params[0]);
            Log.e("location", "~" + params[1] + "! Lat-" + latitude + " longitude-" + longitude);
            String s = request.postRequest(params[0], nameValuePairs);
            return s;
        }

        @Override
        protected void onPostExecute(String result) {
            Dialog.cancel();
            Log.e("Location result", result);
            String[] titles = {getString(R.string.map), getString(R.string.list)};

            // Each response builds a fresh adapter that replaces the previous map and list pages;
            // the raw response string and coordinates are passed in unparsed.
            MapPagerAdapter mapPagerAdapter = new MapPagerAdapter(getSupportFragmentManager(), getApplicationContext(), titles, result, latitude, longitude);
            viewPager.setAdapter(mapPagerAdapter);
            // Tab selections then move the pager through onTabSelected; setupWithViewPager in
            // onCreate already links the two.
            tabLayout.setOnTabSelectedListener(LocatorTabbedActivity.this);

        }

        @Override
        protected void onPreExecute() {
            Dialog.setMessage(getString(R.string.please_wait));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }

    }


}
