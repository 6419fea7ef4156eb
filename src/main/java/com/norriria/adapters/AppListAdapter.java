/*
 * Binds a list of AppList entries to rows of icon and name, one row per entry.
 */
package com.norriria.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norriria.models.AppList;
import com.talreria.mybank.bankpassbook.R;

import java.util.List;

/**
 * Shows the icon and name of each remote-access app found on the device. Rows are not clickable.
 */
public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.ViewHolder> {

    /**
     * Kept as passed in; changes to the caller's list show only after the caller notifies this
     * adapter.
     */
    private List<AppList> appList;

    public AppListAdapter(List<AppList> appList) {
        this.appList = appList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_app_list_adapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The icon arrives as a ready Drawable and is set directly, with no loading step.
        holder.appIcon.setImageDrawable(appList.get(position).getIcon());
        holder.appName.setText(appList.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return appList.size();
    }

    /**
     * Looks up the two views once for each created row, so binding does not search the row again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView appIcon;
        TextView appName;

        public ViewHolder(View view) {
            super(view);
            appIcon = view.findViewById(R.id.imgvwAppIcon);
            appName = view.findViewById(R.id.txtvwAppName);
        }
    }
}
