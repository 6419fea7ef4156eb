/*
 * Collects an amount, remarks and a debit account for a VPA payee and hands them on without
 * calling any service itself. Spinner labels are built from listAcno in the same order, so a
 * spinner position indexes straight into that list. Each rejected input shows a toast and keeps
 * the screen open; a valid one finishes it.
 */
package com.norriria.payment;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norriria.DB.DatabaseHelper;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.HelperFunctions;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * UPI payment to a VPA of another bank (extras "name" and "id" = the VPA, from a scanned UPI QR or
 * a typed VPA). Amount, remarks and debit account go on to MpinValidationActivity, which confirms
 * with the mPIN and pays.
 */
public class PaymentQRActivity extends BaseActivity implements View.OnClickListener {

	EditText txtAmount, txtRemarks;
	Spinner spnrAcNo;
	String name, vpa;
	HelperFunctions helperFn;
	/**
	 * One map per account with shortName and accno, in the order of the spinner items.
	 */
	private List<HashMap<String, String>> listAcno;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (helperFn.LogOut() == 1)
			return false;
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_qr);
		helperFn = new HelperFunctions(this);
		name = getIntent().getStringExtra("name");
		vpa = getIntent().getStringExtra("id");
		((TextView) findViewById(R.id.name)).setText(name);
		((TextView) findViewById(R.id.vpa)).setText(vpa);
		txtAmount = findViewById(R.id.txtpaymentamt);
		txtRemarks = findViewById(R.id.txtRemarks);
		spnrAcNo = findViewById(R.id.spinRcAccnt);
		((Button) findViewById(R.id.btn_amtSubmit)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_cncl)).setOnClickListener(this);

		listAcno = new DatabaseHelper(this).getAllAccnoWithShortName();
		List<String> accSpinner = new ArrayList<String>();
		for (HashMap<String, String> acc : listAcno) {
			accSpinner.add(acc.get("shortName") + " - " + acc.get("accno"));
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, accSpinner);
		adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
		spnrAcNo.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		// Only the two buttons carry this listener, so any click other than cancel is a submit.
		if (v.getId() == R.id.btn_cncl) {
			finish();
			return;
		}
		String amount = txtAmount.getText().toString().trim();
		double value;
		try {
			value = Double.parseDouble(amount);
		} catch (NumberFormatException e) {
			// Text that cannot be parsed becomes 0 and then fails the positive-amount check, e.g.
			// "abc" or "1,000"; "-5" parses but also fails there.
			value = 0;
		}
		int position = spnrAcNo.getSelectedItemPosition();
		// Checks run in order: empty first, so it gets its own message; then a value of zero or
		// less; then the spinner position, which is -1 when there are no accounts.
		if (amount.isEmpty()) {
			Toast.makeText(this, R.string.enter_amount, Toast.LENGTH_SHORT).show();
		} else if (value <= 0) {
			Toast.makeText(this, R.string.enter_a_valid_amount, Toast.LENGTH_SHORT).show();
		} else if (position < 0 || position >= listAcno.size()) {
			Toast.makeText(this, R.string.choose_account_number, Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(this, MpinValidationActivity.class);
			intent.putExtra("fromActivity", "PaymentQRActivity");
			// The trimmed text is sent, not the parsed number, so "10.50" arrives exactly as
			// typed.
			intent.putExtra("amount", amount);
			intent.putExtra("remarks", txtRemarks.getText().toString().trim());
			intent.putExtra("vpa", vpa);
			intent.putExtra("debitAcc", listAcno.get(position).get("accno"));
			startActivity(intent);
			finish();
		}
	}
}
