/*
 * Turns each stored account map into a row showing product, account number and rupee balance, and
 * decides for each row whether a payment button appears. The choice reads the row's AccType
 * together with feature flags held in the "impskey" preferences. It then builds an Intent with the
 * extras the target screen reads and sets the button's label. Rows whose type has no enabled
 * feature get no button.
 */
package com.norriria.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.norriria.loanrepayment.ChittyRepaymentActivity;
import com.norriria.loanrepayment.DailyDepositWithdrawActivity;
import com.norriria.loanrepayment.DepositActivity;
import com.norriria.loanrepayment.LoanRepaymentActivity;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the accounts stored at login (rows of DatabaseHelper.getAll_acntDetails). A tap on a row
 * is handled by the list's own item listener. Each row may also have a payment button, chosen by
 * the account's AccType and the login's feature flags in prefs "impskey":
 * "1" loan and "4" gold loan (IsLoanRepaymentActive) open LoanRepaymentActivity, "2" chitty
 * (IsChittyPaymentActive) and "3" RD (IsRdPaymentActive) open ChittyRepaymentActivity, "5" savings
 * (IsDeposit_Enable_SB) opens DepositActivity and "6" daily deposit (IsDailyDepositActive) opens
 * DailyDepositWithdrawActivity. Savings ("5") are also the accounts the app debits.
 */
public class AllaccountAdapter extends BaseAdapter {

    Activity activity;
    /**
     * Each map is read by the keys "acno", "productName", "balAmt", "AmountOD", "InstCount" and
     * "AccType"; the adapter reads the list but never changes it.
     */
    ArrayList<HashMap<String, String>> list_accounts;
    LayoutInflater inflater;
    /**
     * Flags are read on every getView call, so a flag changed in these preferences shows the next
     * time a row is drawn.
     */
    SharedPreferences impsPreferences;

    public AllaccountAdapter(Activity activity, ArrayList<HashMap<String, String>> list_accounts) {
        this.activity = activity;
        this.list_accounts = list_accounts;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        impsPreferences = activity.getSharedPreferences("impskey", Context.MODE_PRIVATE);
    }

    @Override
    public int getCount() {
        return list_accounts.size();
    }

    @Override
    public Object getItem(int pos) {
        return list_accounts.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    /**
     * Account number of a row, for callers that handle the list's own item clicks.
     */
    public String getAcno(int pos) {
        return list_accounts.get(pos).get("acno");
    }

    @Override
    public View getView(int pos, View rectvw, ViewGroup grup) {
        // A new row view is inflated on every call.
        View itemView = inflater.inflate(R.layout.row_allaccount_adapter, grup, false);
        TextView txtProduct = itemView.findViewById(R.id.txtvwAccProduct);
        TextView txtAcno = itemView.findViewById(R.id.txtvwAccNo);
        TextView txtBalance = itemView.findViewById(R.id.txtvwAccBalance);
        Button btnPay = itemView.findViewById(R.id.btnAccPay);

        HashMap<String, String> account = list_accounts.get(pos);
        txtProduct.setText(account.get("productName"));
        txtAcno.setText(account.get("acno"));
        txtBalance.setText("\u20B9 " + account.get("balAmt"));

        String accType = account.get("AccType");
        // Final because the click listener below captures it, so each row keeps its own intent.
        final Intent intent;
        int label;
        // The loan branch is tried first. For example, AccType "4" with IsLoanRepaymentActive "1"
        // opens LoanRepaymentActivity under the loan repayment label, while AccType "3" with
        // IsRdPaymentActive "0" falls through to the else branch and hides the button.
        if (("1".equals(accType) || "4".equals(accType)) && isActive("IsLoanRepaymentActive")) {
            intent = new Intent(activity, LoanRepaymentActivity.class);
            intent.putExtra("balAmt", account.get("balAmt"));
            intent.putExtra("AmountOD", account.get("AmountOD"));
            intent.putExtra("productName", account.get("productName"));
            intent.putExtra("AccType", accType);
            // Both gold renewal flags are passed on as stored, defaulting to "0" when absent.
            intent.putExtra("IsGoldRenewalActive", impsPreferences.getString("IsGoldRenewalActive", "0"));
            intent.putExtra("IS_GOLD_RENEWAL_ADDITIONAL", impsPreferences.getString("IS_GOLD_RENEWAL_ADDITIONAL", "0"));
            label = R.string.loan_repayment;
        } else if (("2".equals(accType) && isActive("IsChittyPaymentActive"))
                || ("3".equals(accType) && isActive("IsRdPaymentActive"))) {
            intent = new Intent(activity, ChittyRepaymentActivity.class);
            intent.putExtra("AccType", accType);
            intent.putExtra("balAmt", account.get("balAmt"));
            intent.putExtra("AmountOD", account.get("AmountOD"));
            intent.putExtra("instCount", account.get("InstCount"));
            intent.putExtra("productName", account.get("productName"));
            // Chitty and RD share one screen; the label tells them apart here, and AccType is
            // passed so the screen can tell them apart too.
            label = "2".equals(accType) ? R.string.chitty_payment : R.string.rd_collection;
        } else if ("5".equals(accType) && isActive("IsDeposit_Enable_SB")) {
            intent = new Intent(activity, DepositActivity.class);
            intent.putExtra("productName", account.get("productName"));
            label = R.string.ad_deposit;
        } else if ("6".equals(accType) && isActive("IsDailyDepositActive")) {
            intent = new Intent(activity, DailyDepositWithdrawActivity.class);
            label = R.string.ad_withdraw;
        } else {
            // Hiding the button and returning early skips the shared AccNo extra and the listener
            // below.
            btnPay.setVisibility(View.GONE);
            return itemView;
        }
        // Every branch that reaches this point adds the account number as "AccNo".
        intent.putExtra("AccNo", account.get("acno"));
        btnPay.setText(label);
        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(intent);
            }
        });
        return itemView;
    }

    /**
     * A flag counts as on only when it is stored as exactly "1"; an absent flag defaults to "0",
     * and any other value is off.
     */
    private boolean isActive(String flag) {
        return "1".equals(impsPreferences.getString(flag, "0"));
    }
}
