package com.norriria.adapters;

import android.content.Context;

import com.norriria.billpayment.ComplaintTransactionAdapter;
import com.norriria.billpayment.Transaction;

import java.util.List;

/**
 * A biller's past payments. The rows, and the listener that reports a tap on the card (1) or on the
 * status icon (2), are those of ComplaintTransactionAdapter.
 */
public class TransactionHistoryAdapter extends ComplaintTransactionAdapter {

    public TransactionHistoryAdapter(Context context, List<Transaction> transactionList) {
        super(context, transactionList);
    }
}
