/*
 * Shows past payments that arrive as a JSON array string in the "data" extra. getTransactions
 * turns each element into a Transactions row and, as a side effect, sets paidto from the first
 * element's DisplayName. onCreate then gives the list to the RecyclerView adapter and writes the
 * "Paid To" header with the "mid" extra. The header check therefore depends on getTransactions
 * having run first.
 */
package com.norriria.payment;

import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norriria.adapters.TransactionHistoryRecyclerviewAdapter;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.SimpleDividerItemDecoration;
import com.norriria.models.Transactions;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentHistoryActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private List<Transactions> transactions;
    private TransactionHistoryRecyclerviewAdapter transactionHistoryRecyclerviewAdapter;
    private String data, paidto, mid;
    private TextView txtPayTo;
    private HelperFunctions helperFn;
    private String regUser;


    /**
     * When helperFn.LogOut() returns 1 the touch is swallowed, so the screen ignores input.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (helperFn.LogOut() == 1) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Any error, such as malformed JSON or a missing key, stops parsing, and the rows already
     * built are kept and returned. With "[]", reading element 0 throws at once, so the list is
     * empty and paidto stays null.
     */
    public List<Transactions> getTransactions(String jsonData) {
        List<Transactions> transactions = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(jsonData);
            paidto = array.getJSONObject(0).getString("DisplayName");

            for (int i = 0; i < array.length(); i++) {

                JSONObject jsonObject = array.getJSONObject(i);
                String FromMID = jsonObject.getString("FromMID");
                String VendorTransID = jsonObject.getString("VendorTransID");
                String EntryTime = jsonObject.getString("EntryTime");
                String TransDate = jsonObject.getString("TransDate");
                String TransAmount = jsonObject.getString("TransAmount");
                String DisplayName = jsonObject.getString("DisplayName");
                String AcNo = jsonObject.getString("AcNo");

                // Argument order must match the Transactions constructor.
                Transactions transactions1 = new Transactions(FromMID, VendorTransID, EntryTime, TransDate, TransAmount, DisplayName, AcNo);
                transactions.add(transactions1);
            }
        } catch (Exception e) {
            ErrorReporting.reportError(e, getClass().getName(), regUser);
            e.printStackTrace();
        }
        return transactions;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_history);
        helperFn = new HelperFunctions(this);
        regUser = helperFn.getCustomerName();

        recyclerView = findViewById(R.id.dueslistrecyclerview);
        txtPayTo = findViewById(R.id.textpayto);

        data = getIntent().getExtras().getString("data");
        mid = getIntent().getExtras().getString("mid");

        LinearLayoutManager linearlayoutmanager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(linearlayoutmanager);
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(this));
        transactions = getTransactions(data);
        transactionHistoryRecyclerviewAdapter = new TransactionHistoryRecyclerviewAdapter(PaymentHistoryActivity.this, transactions);
        recyclerView.setAdapter(transactionHistoryRecyclerviewAdapter);

        // paidto is null when parsing failed before the first DisplayName was read, and then the
        // header is left unchanged.
        if (paidto != null) {
            txtPayTo.setText("Paid To : " + paidto + " , MID : " + mid);
        }


    }
}
