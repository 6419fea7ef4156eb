/*
 * Lists places with their distance and opens Google Maps directions from the user's position to
 * the tapped place. The constructor takes the user's latitude and longitude as strings. Binding
 * fills the name and distance, and the row's click handler builds the directions URL from both
 * positions.
 */
package com.norriria.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.norriria.models.ResponseLocation;
import com.talreria.mybank.bankpassbook.R;

import java.util.List;

public class PlaceListAdapter extends RecyclerView.Adapter<PlaceListAdapter.PlaceListViewHolder>{

    private Context context;
    private List<ResponseLocation.Places> locationList;
    String latitude, longitude;

    public PlaceListAdapter(Context context,String latitude,String longitude, List<ResponseLocation.Places> locationList) {
        this.context = context;
        this.latitude = latitude;
        this.longitude = longitude;
        this.locationList = locationList;
    }

    @Override
    public void onBindViewHolder(PlaceListViewHolder holder, int position) {

        final ResponseLocation.Places places = locationList.get(position);
        holder.mPlaceNameTextView.setText(places.getLocation());
        // The distance is shown exactly as the model returns it, followed by " Km ", with no
        // rounding.
        holder.mdiatance.setText(places.getDistance()+" Km ");
    }

    @Override
    public PlaceListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.maplist_design, parent, false);
        return new PlaceListViewHolder(view);
    }



    @Override
    public int getItemCount() {
        return locationList.size();
    }



    class PlaceListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView mPlaceNameTextView, mdiatance;
        ImageView goButton;

        public PlaceListViewHolder(View itemView) {
            super(itemView);

            mPlaceNameTextView = itemView.findViewById(R.id.placeNameTextView);
            mdiatance = itemView.findViewById(R.id.diatance);
            goButton = itemView.findViewById(R.id.goButton);
            // The whole row handles the click. goButton gets no listener of its own here.
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {

            // The position is read at click time, so it follows any changes to the list made after
            // binding.
            int position = getAdapterPosition();
            ResponseLocation.Places places = locationList.get(position);
            // The URL is built with saddr as the user's position and daddr as the place. For
            // example, user 12.9/77.6 and place 13.0/77.7 give saddr=12.9, 77.6&daddr=13.0,77.7.
            Uri gmmIntentUri = Uri.parse("http://maps.google.com/maps?saddr=" + latitude + ", "+longitude+"&daddr=" + places.getLat()+","+
                    places.getLong()+"");
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            // Pinning the Maps package means resolveActivity returns null when that app is absent,
            // and the toast is shown instead of a chooser.
            mapIntent.setPackage("com.google.android.apps.maps");
            if (mapIntent.resolveActivity(context.getPackageManager()) != null) {
                // NEW_TASK lets the activity start even when the context is not an Activity.
                mapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(mapIntent);
            }
            else
            {
                Toast.makeText(context, "No Google map to show place", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
