/*
 * Shows biller categories in a RecyclerView and filters them by name. The constructor keeps the
 * caller's list as CategoryList, which is displayed and rewritten by each filter pass, and copies
 * it into CategoryListFull as the fixed source for filtering. Tapping a card opens BillersActivity
 * with that category's code.
 */
package com.norriria.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.norriria.billpayment.BillerCategoryModel;
import com.norriria.billpayment.BillersActivity;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.List;

public class AddBillerRecyclerviewAdapter extends RecyclerView.Adapter<AddBillerRecyclerviewAdapter.MyViewHolder> implements Filterable {



    /**
     * The same list object the caller passed in, so filtering clears and refills the caller's list
     * too.
     */
    private List<BillerCategoryModel> CategoryList;
    /**
     * Snapshot taken at construction; later changes to the caller's list are not reflected in
     * filter results.
     */
    private List<BillerCategoryModel> CategoryListFull;
    Context context;


    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        final BillerCategoryModel list = CategoryList.get(position);
        final String categoryId = list.getCategoryCode();
        final String categoryName = list.getCategoryName();
        holder.billers.setText(categoryName);
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context, BillersActivity.class);
                // NEW_TASK lets the launch succeed when context is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("CategoryCode",categoryId);
                context.startActivity(intent);
            }
        });

    }

    @Override
    @NonNull
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_add_biller_list, parent, false);

        return new MyViewHolder(itemView);
    }

    public AddBillerRecyclerviewAdapter(Context  context, List<BillerCategoryModel> mydynamicpinlist) {
        this.context = context;
        CategoryList = mydynamicpinlist;
        // The copy must be taken here, before any filter pass empties or shrinks CategoryList.
        CategoryListFull= new ArrayList<>(CategoryList);

    }



    @Override
    public int getItemCount() {
        return CategoryList.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView billers;
        ImageView imageView;
        CardView cardView;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            billers = itemView.findViewById(R.id.tvbillername);
            cardView=itemView.findViewById(R.id.cardviewaddbiller);
        }
    }


    @Override
    public Filter getFilter() {
        return getFilter;
    }
    /**
     * performFiltering runs on a worker thread and publishResults on the main thread, as Filter
     * arranges.
     */
    private Filter getFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<BillerCategoryModel> filteredList = new ArrayList<>();

            // A null or empty query restores every category from the snapshot.
            if(constraint == null || constraint.length() == 0) {
                filteredList.addAll(CategoryListFull);
            }
            else {
                // Matching is a case-insensitive substring test on the category name, e.g. "ele"
                // matches "Electricity"; the query is trimmed but the names are not.
                String filterPattern = constraint.toString().toLowerCase().trim();

                for (BillerCategoryModel item : CategoryListFull) {
                    if (item.getCategoryName().toLowerCase().contains(filterPattern)) {
                        filteredList.add(item);
                    }
                }
            }
            FilterResults results = new FilterResults();
            results.values = filteredList;
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces the displayed list in place and redraws every row.
            CategoryList.clear();
            CategoryList.addAll((List) results.values);
            notifyDataSetChanged();
        }
    };
}
