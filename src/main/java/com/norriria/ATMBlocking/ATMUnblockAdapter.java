/*
 * Binds ATMUnblockModel rows to a card layout that shows account number, card number and date. It
 * reports taps on a row's card view to a listener the activity registers. The holder reads
 * mItemClickListener at tap time, so a listener set after binding still receives taps, and taps
 * before one is set are ignored.
 */
package com.norriria.ATMBlocking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.talreria.mybank.bankpassbook.R;

import java.util.List;

public class ATMUnblockAdapter extends RecyclerView.Adapter <ATMUnblockAdapter.MyViewHolder>{
    private Context context ;
    /**
     * Held by reference, not copied, so getItemCount and binding always reflect the caller's list.
     */
    List<ATMUnblockModel> listBlockedAtms;
    private onRecyclerViewItemClickListener mItemClickListener;
    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.activity_atm_unblock_list, viewGroup, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, int position) {

        // Rows are read by position from the shared list; views are reused, so every field is set
        // on each bind.
        final ATMUnblockModel strings = listBlockedAtms.get(position);
        String accNo = strings.getCustAccNo();
        String CardNo = strings.getCardNo();
        String Date = strings.getDate();
        myViewHolder.accNo.setText(accNo);
        myViewHolder.cardNumber.setText(CardNo);
        myViewHolder.date.setText(Date);
    }

    @Override
    public int getItemCount() {
        return listBlockedAtms.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView accNo,cardNumber, date;
        CardView cardView ;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            cardNumber = itemView.findViewById(R.id.card_number);
            date = itemView.findViewById(R.id.date);
            cardView = itemView.findViewById(R.id.cardview);
            accNo = itemView.findViewById(R.id.account_number);
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (mItemClickListener != null) {
                        // The position is read at tap time, not at bind time, so it matches the
                        // row's current place in the list. The action code is always 1.
                        mItemClickListener.onItemClickListener(view, getAdapterPosition(), 1);
                    }
                }
            });
        }
    }

    public ATMUnblockAdapter(Context context, List<ATMUnblockModel> listBlockedAtms) {
        this.context = context;
        this.listBlockedAtms = listBlockedAtms;
    }

    public void setOnItemClickListener(onRecyclerViewItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    /**
     * The actionName argument lets one callback carry several row actions; this adapter sends only
     * 1.
     */
    public interface onRecyclerViewItemClickListener {
        void onItemClickListener(View view, int adapterPosition, int actionName);
    }
}
