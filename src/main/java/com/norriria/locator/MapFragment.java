/*
 * Shows a Google map with the user's current position and a set of places. onCreateView reads the
 * fragment arguments (a JSON place response under "args" and the current latitude and longitude as
 * strings), parses the JSON with Gson and asks the child map fragment for its map. When the map is
 * ready, onMapReady uses those fields to draw a cyan marker for the current position and a magenta
 * marker for each returned place, or shows a toast when there is nothing to draw.
 */
package com.norriria.locator;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.norriria.models.ResponseLocation;
import com.talreria.mybank.bankpassbook.R;

public class MapFragment extends Fragment implements OnMapReadyCallback {

    /**
     * Raw JSON text from the "args" argument, kept only until Gson turns it into
     * mResponseLocation.
     */
    private String responseLocaton;

    private GoogleMap mMap;
    /**
     * Current position as decimal strings; they must parse with Double.parseDouble when the map is
     * ready.
     */
    private String latitude = "", longitude = "";
    private Marker mCurrLocationMarker;

    ResponseLocation mResponseLocation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.map_fragment_layout, container, false);
        // The map is a child fragment with id map inside the inflated layout, so it is looked up
        // through the child fragment manager rather than the activity's.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        // onMapReady reads these fields, so they are all filled in here during view creation.
        responseLocaton =  getArguments().getString("args");

        latitude =  getArguments().getString("curLati");
        longitude =  getArguments().getString("curLongi");


        // Gson returns null for a null JSON string, and onMapReady treats a null result as no
        // data.
        mResponseLocation = new Gson().fromJson(responseLocaton, ResponseLocation.class);

        return view;
    }

    /**
     * On map ready call back interface
     *
     * @param googleMap the map that is ready for use
     */

    @Override
    public void onMapReady(GoogleMap googleMap) {

        mMap = googleMap;

        // Turns on the map's own my-location layer as well as the cyan marker drawn below.
        mMap.setMyLocationEnabled(true);

        LatLng curLatLang = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));

        MarkerOptions ptMarkerOption = new MarkerOptions();

        ptMarkerOption.position(curLatLang);
        ptMarkerOption.title("Current Position");

        Log.e("Map Fragment", "current latitude"+latitude);
        Log.e("Map Fragment", "current longitude"+longitude);

        ptMarkerOption.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_CYAN));

        mCurrLocationMarker = mMap.addMarker(ptMarkerOption);

        // adding markers position list
        Boolean blnFirstPt = true;


        // Three outcomes: a null response shows sorry_no_data; a false status or an empty place
        // list shows no_location_found; otherwise every place gets a marker.
        if(mResponseLocation != null){
            if(mResponseLocation.isStatus()){
                if(mResponseLocation.getPlaces().size()>0){

                    for(ResponseLocation.Places mPlaces : mResponseLocation.getPlaces()){

                        LatLng ptLatLang = new LatLng(Double.parseDouble(mPlaces.getLat()), Double.parseDouble(mPlaces.getLong()));

                        // Only the first place moves the camera: with places A, B and C, the
                        // camera animates to A at zoom 15.5 over 1000 ms and the flag is cleared,
                        // so B and C only add markers.
                        if (blnFirstPt) {
                            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(ptLatLang, 15.5f), 1000, null);
                            blnFirstPt = false;
                        }

                        Log.e("Map Fragment", "current latitude" + mPlaces.getLat());
                        Log.e("Map Fragment", "current longitude" + mPlaces.getLong());

                        MarkerOptions ptMarkerOpt = new MarkerOptions();

                        ptMarkerOpt.position(ptLatLang);
                        // Each place marker is titled with its location text and coloured magenta
                        // to tell it apart from the cyan current-position marker.
                        ptMarkerOpt.title(mPlaces.getLocation());
                        ptMarkerOpt.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_MAGENTA));

                        mMap.addMarker(ptMarkerOpt);
                    }
                }else{
                    Toast.makeText(getActivity(), R.string.no_location_found, Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(getActivity(), R.string.no_location_found, Toast.LENGTH_SHORT).show();

            }
        }else{
            Toast.makeText(getActivity(), R.string.sorry_no_data, Toast.LENGTH_SHORT).show();
        }
    }
}
