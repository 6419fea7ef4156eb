/*
 * Collects a bank ID, an account part and a mobile number, checks them on submit, and, when the
 * device is online, shows a fixed success dialog whose OK button opens Reg_mPinActivity. onCreate
 * wires both buttons to onClick, opens the soft keyboard and builds that dialog once. It also
 * derives the request URL, a phone-or-tablet device label and a UUID into fields. Reset clears all
 * three inputs.
 */
package com.norriria.registration;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.norriria.DB.DatabaseHelper;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ConnectionDetector;
import com.norriria.helpers.HelperFunctions;
import com.talreria.mybank.bankpassbook.R;

import org.json.JSONObject;

public class Reg_mobNoActivity2 extends BaseActivity implements View.OnClickListener {

    Button btn_submit,btn_cancel;
    EditText p1,p2,p3;
    ConnectionDetector cd;
    String Url,MobNo,Name,devType,macID,mobileno,bankid,acno,acPart,isportal,mid=null,enckey=null,responseText,key_data,productName,status;
    int i;
    JSONObject AcNo;
    InputMethodManager lIMManager;
    HelperFunctions helpersfn;
    private String mUUID;
    String appKey;
    AlertDialog.Builder builder;
    DatabaseHelper db;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSubmit:
                mobileno=p3.getText().toString();
                acPart = p2.getText().toString();
                bankid=p1.getText().toString();

                // The emptiness check is on untrimmed text, so a mobile number of only spaces
                // passes here and is caught by the trimmed length test below.
                if (!mobileno.isEmpty() && !acPart.isEmpty() && !bankid.isEmpty()) {

                    // Example: "98765" trims to 5 characters, which is under 10, so only the toast
                    // shows and nothing else runs.
                    if (mobileno.trim().length() < 10) {
                        Toast.makeText(this, R.string.please_enter_valid_mobile_number,
                                Toast.LENGTH_LONG).show();
                    }
                    else if (cd.isConnectingToInternet()) {
                        try {
                            // create() builds a fresh dialog from the shared builder on each valid
                            // submit, so repeated taps can stack dialogs.
                            builder.create().show();
                        } catch (Exception e) {
                            Toast.makeText(this, R.string.please_contact_administrator,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.no_internet_connection_please_check_your_connection_settings_and_try_again,
                                Toast.LENGTH_SHORT).show();
                        // Without a connection the screen closes instead of letting the user
                        // retry.
                        finish();
                    }
                }

                else {
                    Toast.makeText(this, R.string.please_fill_all_fields,
                            Toast.LENGTH_LONG).show();
                }

                break;

            case R.id.btnReset:
                p3.setText("");
                p2.setText("");
                p1.setText("");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);

        db=new DatabaseHelper(this);
        btn_submit = findViewById(R.id.btnSubmit);
        btn_submit.setOnClickListener(this);

        btn_cancel=findViewById(R.id.btnReset);
        btn_cancel.setOnClickListener(this);

        p1 = findViewById(R.id.Bank_ID);
        p2 = findViewById(R.id.AcNo);
        p3 = findViewById(R.id.Mobile_Num);
        lIMManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED opens the keyboard as soon as the screen starts.
        lIMManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.registration_successfull_you_will_receive_an_mpin_via_sms)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Taking you to next screen
                        Intent intent = new Intent(Reg_mobNoActivity2.this, Reg_mPinActivity.class);
                        startActivity(intent);
                    }
                });
        cd = new ConnectionDetector(getApplicationContext());
        helpersfn=new HelperFunctions(this);
        Url = getString(R.string.ip)+"/passbook/register/";
        appKey=getString(R.string.appKey);
        try {
            // A throwaway WebView supplies the system user agent; a "Mobile" token marks a phone,
            // and its absence marks a tablet.
            WebView w = new WebView(this);
            String userAgent = w.getSettings().getUserAgentString();
            Boolean isMobile = userAgent.contains("Mobile");
            if (isMobile) {
                devType = "Android Phone";

            }
            else {
                devType = "Android Tablet";
            }
            macID = helpersfn.getUUID();
        }
        catch (Exception e) {
            Toast.makeText(this, R.string.oop_internal_error ,
                    Toast.LENGTH_SHORT).show();
        }
    }
}
