/*
 * Shows the details of a fetched bill and passes them on to the payment screen. onCreate copies
 * the bill fields from the launching Intent's extras into string fields and shows the amount, bill
 * number and customer name. The pay button then puts those same fields into a new Intent for
 * PayBillActivity. Touches are swallowed while the helper's LogOut check returns 1. Back leads to
 * the home grid instead of only closing this screen.
 */
package com.norriria.billpayment;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norriria.adapters.ViewBillerAdapter;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.HelperFunctions;
import com.talreria.mybank.HomePageGridActivity;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class ViewBillerActivity extends BaseActivity {


    TextView payAmount,tvBillNumber,tvCustomerName;
    RecyclerView recyclerView;
    Button btnPayBill;
    LinearLayoutManager linearLayoutManager;
    String macID,context;
    public ArrayList<HashMap<String, String>> viewBiler;
    ViewBillerAdapter BillerAdapter;
    JSONArray jsonArray;
    HelperFunctions helper;
    String billerCategoryId,billerId;
    String billNumber;
    String billDate;
    String customerName;
    String customerRefId;
    String BillPeriod;
    String dueDate;
    String amount;
    TextView textTimer;
    int time = 30;
    CardView cardView;


    @Override
    public boolean dispatchTouchEvent(final MotionEvent event) {

        // When LogOut() returns 1 the event is consumed before it reaches any view, so the screen
        // ignores input; any other value lets normal dispatch go ahead.
        if (helper.LogOut() == 1) {
            return false;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        // super finishes this activity. The home grid is then started with CLEAR_TOP and
        // SINGLE_TOP, so an existing home instance is reused and everything above it is cleared,
        // rather than a second copy being pushed.
        super.onBackPressed();
        Intent intent = new Intent(ViewBillerActivity.this, HomePageGridActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_biller);
        recyclerView =findViewById(R.id.recyclerview);
        btnPayBill=findViewById(R.id.btnPayBill);
        payAmount=findViewById(R.id.tvPayAmount);
        tvBillNumber=findViewById(R.id.tvBillNumber);
        tvCustomerName=findViewById(R.id.tvCustomerName);
        textTimer=findViewById(R.id.timer);
        cardView=findViewById(com.cashfree.pg.api.R.id.cardView);
        // Every extra is read with getStringExtra, so a missing key leaves its field null, and the
        // setText calls below then show empty text for it.
        billerCategoryId=getIntent().getStringExtra("BillerCategoryId");
        billerId=getIntent().getStringExtra("BillerId");
        context=getIntent().getStringExtra("context");
        billNumber=getIntent().getStringExtra("billNumber");
        billDate=getIntent().getStringExtra("billDate");
        customerName=getIntent().getStringExtra("customerName");
        customerRefId=getIntent().getStringExtra("customerRefId");
        BillPeriod=getIntent().getStringExtra("BillPeriod");
        billDate=getIntent().getStringExtra("billDate");
        dueDate=getIntent().getStringExtra("dueDate");
        amount=getIntent().getStringExtra("amount");

        payAmount.setText(amount);
        tvBillNumber.setText(billNumber);
        tvCustomerName.setText(customerName);
        linearLayoutManager =new LinearLayoutManager(getApplicationContext());

        // The helper is built here because dispatchTouchEvent calls it on every touch after
        // creation.
        helper=new HelperFunctions(this);
        macID=helper.getUUID();
        viewBiler =new ArrayList<>();
        btnPayBill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ViewBillerActivity.this, PayBillActivity.class);
                // Values are forwarded exactly as received; an extra that was absent is forwarded
                // as null.
                intent.putExtra("billNumber", billNumber);
                intent.putExtra("billDate", billDate);
                intent.putExtra("customerName", customerName);
                intent.putExtra("customerRefId", customerRefId);
                intent.putExtra("BillPeriod", BillPeriod);
                intent.putExtra("dueDate", dueDate);
                intent.putExtra("amount", amount);
                intent.putExtra("context", context);
                // The two ids arrive under the keys 'BillerCategoryId' and 'BillerId' but leave
                // under 'billerCategoryId' and 'billerId', so the receiving screen must read the
                // camel-case keys.
                intent.putExtra("billerCategoryId", billerCategoryId);
                intent.putExtra("billerId", billerId);

               startActivity(intent);
            }
        });

    }

}
