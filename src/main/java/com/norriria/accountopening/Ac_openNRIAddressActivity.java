/*
 * Collects an NRI customer's overseas address and adds it to the account-opening request passed
 * along the flow. onCreate binds the six fields and reads any request JSON given in the
 * "Acopenobj" extra. On submit, validate checks each field in order. onClick then merges the
 * address into that JSON, or into a new one seeded with app key, product type 4, scheme "NRI" and
 * the device's mac id. It passes the result to Ac_openPassportActivity and finishes.
 */
package com.norriria.accountopening;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.HelperIMPS;
import com.talreria.mybank.bankpassbook.R;

import org.json.JSONObject;

public class Ac_openNRIAddressActivity extends BaseActivity implements View.OnClickListener {
    private EditText txtAddr1, txtAddr2, txtCity, txtState, txtCountry, txtPostalCode;
    private Button mBtnSubmit;
    HelperFunctions helperFn;
    private HelperIMPS helperIMPS;
    private String appKey;
    private String regUser;
    /**
     * Request JSON as text from the previous step. It may be null or empty when this screen starts
     * the flow.
     */
    private String StrAcopenobj;
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (helperFn.LogOut() == 1) {
            return false;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    @Override
    public void onClick(View v) {
        JSONObject AcOpenObj;
        if (v.getId() == R.id.btn_submit) {
            if (validate()) {
                try {
                    // A passed-in request is reused as-is, so its appKey, product and macID keys
                    // are kept and not reset here.
                    if (StrAcopenobj != null && !(StrAcopenobj.isEmpty())) {
                        AcOpenObj = new JSONObject(StrAcopenobj);
                    } else {
                        AcOpenObj = new JSONObject();
                        AcOpenObj.put("appKey", appKey);
                        AcOpenObj.put("ProductType", 4);
                        AcOpenObj.put("ProductScheme", "NRI");
                        AcOpenObj.put("macID", helperIMPS.getMacID());
                    }
                    // put replaces existing keys, so revisiting this step overwrites any earlier
                    // address values.
                    AcOpenObj.put("AddrLine1", txtAddr1.getText().toString());
                    AcOpenObj.put("AddrLine2", txtAddr2.getText().toString());
                    AcOpenObj.put("City", txtCity.getText().toString());
                    AcOpenObj.put("State", txtState.getText().toString());
                    AcOpenObj.put("Country", txtCountry.getText().toString());
                    AcOpenObj.put("PostalCode", txtPostalCode.getText().toString());

                    Intent AcOpenPassportIntent = new Intent(Ac_openNRIAddressActivity.this, Ac_openPassportActivity.class);
                    AcOpenPassportIntent.putExtra("Acopenobj", AcOpenObj.toString());
                    startActivity(AcOpenPassportIntent);
                    // Finishing here keeps back navigation from the passport step from returning
                    // to this form.
                    finish();

                } catch (Exception e) {
                    ErrorReporting.reportError(e, this.getClass().getName(), regUser);
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ac_open_nriaddress);

        StrAcopenobj = getIntent().getStringExtra("Acopenobj");
        helperFn = new HelperFunctions(this);
        mBtnSubmit = findViewById(R.id.btn_submit);
        mBtnSubmit.setOnClickListener(this);
        txtAddr1 = findViewById(R.id.txtaddr1);
        txtAddr2 = findViewById(R.id.txtaddr2);
        txtCity = findViewById(R.id.txtcity);
        txtState = findViewById(R.id.txtstate);
        txtCountry = findViewById(R.id.txtcountry);
        txtPostalCode = findViewById(R.id.txtpostalcode);
        appKey = getString(R.string.appKey);
        helperIMPS = new HelperIMPS(this);
        regUser = helperFn.getCustomerName();

    }

    public void showToast(String msg) {
        Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Stops at the first empty field in screen order, focuses it and shows its message.
     * Whitespace-only input counts as filled because the text is not trimmed.
     */
    public Boolean validate() {

        if (txtAddr1.getText().toString().length() == 0) {
            txtAddr1.requestFocus();
            showToast(getString(R.string.enter_address));

            return false;
        }
        if (txtAddr2.getText().toString().length() == 0) {
            txtAddr2.requestFocus();
            showToast(getString(R.string.enter_address));
            return false;
        }
        if (txtCity.getText().toString().length() == 0) {
            txtCity.requestFocus();
            showToast(getString(R.string.enter_city));
            return false;
        }
        if (txtState.getText().toString().length() == 0) {
            txtState.requestFocus();
            showToast(getString(R.string.enter_state));
            return false;
        }
        if (txtCountry.getText().toString().length() == 0) {
            txtCountry.requestFocus();
            showToast(getString(R.string.enter_country));
            return false;
        }
        if (txtPostalCode.getText().toString().length() == 0) {
            txtPostalCode.requestFocus();
            showToast(getString(R.string.enter_postal_code));
            return false;
        }

        return true;
    }
}
