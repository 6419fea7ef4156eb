/*
 * Lists the places from a JSON location response in a vertical RecyclerView. onCreateView reads
 * the same arguments as the map view (the response JSON under "args" and the current position
 * strings) and parses the response with Gson. It then hands the place list, plus the current
 * latitude and longitude, to PlaceListAdapter.
 */
package com.norriria.locator;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.norriria.adapters.PlaceListAdapter;
import com.norriria.models.ResponseLocation;
import com.talreria.mybank.bankpassbook.R;

import java.util.List;

public class MapListFragment extends Fragment{

    public List<ResponseLocation.Places> mList;

    RecyclerView mRecyclerView;

    PlaceListAdapter mPlaceListAdapter;


    private ResponseLocation mResponseLocation;
    private String responseLocaton;
    private String latitude, longitude;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.maplist_fragment_layout, container, false);

        mRecyclerView = rootView.findViewById(R.id.placeListRecyclerView);

        responseLocaton = getArguments().getString("args");

        latitude = getArguments().getString("curLati");
        longitude = getArguments().getString("curLongi");

        mResponseLocation = new Gson().fromJson(responseLocaton, ResponseLocation.class);


        // The place list goes to the adapter as it is, whatever the response status.
        mList = mResponseLocation.getPlaces();

        mPlaceListAdapter = new PlaceListAdapter(getActivity(),latitude,longitude, mList);

        mRecyclerView.setAdapter(mPlaceListAdapter);

        // A LinearLayoutManager with default settings lays items out in one vertical column.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());

        mRecyclerView.setLayoutManager(layoutManager);

        return rootView;
    }
}
