/*
 * Lets the user choose what happens to a term deposit at maturity and, for the credit options,
 * which stored account receives the money, then records the choice and opens the next step.
 * onCreate reads the deposit type, account number and duration from the launching intent. It fills
 * an account spinner from the local database and an options spinner whose entries depend on the
 * deposit type. The options listener keeps maturityOptionCode, the account row's visibility and
 * the explanatory text in step. The forward button maps the selected label back to an account
 * number, saves it with the code through the database helper, and picks the next screen by deposit
 * type and code, passing on the received extras.
 */
package com.norriria.directaccopening;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norriria.DB.DatabaseHelper;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.HelperFunctions;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class
MaturityInstructionTermDeposit extends BaseActivity {

    private TextView txtaccountnumber;
    public ImageView btnForward;
    /**
     * The listener sets this by position: "1" for Credit to account, "2" for Auto renew and "3"
     * for Auto renew without interest. The forward handler stores it and also uses "2" to choose
     * the next screen.
     */
    public String maturityOptionCode="0";
    Spinner spinnerInterest;
    String depositType,AccountNumber,DurationInMonth;
    DatabaseHelper dbhelper;
    HelperFunctions helper;
    /**
     * Each row has "shortName" and "accno" keys. The account spinner lists the rows in this order,
     * and the forward handler searches them to turn a label back into an account number.
     */
    List<HashMap<String, String>> listAcno ;
    Spinner accountnumber_spinner;
    private ArrayAdapter<String> onMaturityOptionsAdapter;
    private ArrayList<String> onMaturityOptionsList;
    /**
     * This is the account number stored with the maturity code; it stays "" until the forward
     * handler finds a matching label.
     */
    String Accno="";
    TextView editdescription;


    /**
     * When helper.LogOut() returns 1, the touch is reported as unhandled and never reaches this
     * screen's views; any other value lets normal dispatch go on.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (helper.LogOut() == 1) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onCreate(Bundle customDisplayAccount) {
        super.onCreate(customDisplayAccount);
        setContentView(R.layout.activity_maturity_instruction_term_deposit);
        Bundle extraData =getIntent().getExtras();
        spinnerInterest=findViewById(R.id.Spinner_interest);
        txtaccountnumber=findViewById(R.id.txtaccountnumber);
        accountnumber_spinner = findViewById(R.id.Spinner_transferto);
        editdescription=findViewById(R.id.editTextdes);
        // dispatchTouchEvent reads helper, so it is assigned during onCreate.
        helper = new HelperFunctions(this);
        depositType=extraData.getString("deposit_type");
        Intent in = getIntent();
        AccountNumber = in.getStringExtra("acno");
        // DurationInMonth is forwarded only on the FD path.
        DurationInMonth = in.getStringExtra("durationInMonth");

        dbhelper = new DatabaseHelper(this);
        listAcno =dbhelper.getAllAccnoWithShortName();
        List<String> list = new ArrayList<String>();
        // For example, shortName "SB" and accno "1234" give the label "SB - 1234"; the forward
        // handler rebuilds labels in this same form to find the account.
        for(HashMap<String, String> item:listAcno){
                list.add(item.get("shortName") + " - " + item.get("accno"));
        }
        ArrayAdapter<String> dataAdapter3d = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,list);
        dataAdapter3d.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        accountnumber_spinner.setAdapter(dataAdapter3d);

        // adding items to the spinner adapter
        onMaturityOptionsList = new ArrayList<>();
       // RD lists only the credit option and presets the code to "2"; the listener overwrites the
       // code whenever it reports a selection.
       if(depositType.equals("RD")){
            onMaturityOptionsList.add("Credit to account");
           maturityOptionCode = "2" ;
        }
        else {
            onMaturityOptionsList.add("Credit to account");
            onMaturityOptionsList.add("Auto renew");
            onMaturityOptionsList.add("Auto renew without interest");
        }
        onMaturityOptionsAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item, onMaturityOptionsList);
        spinnerInterest.setAdapter(onMaturityOptionsAdapter);
// adding item selection listener to the spinner
        spinnerInterest.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Auto renew keeps the money in the deposit, so no destination account is needed
                // and the picker and its label are hidden; the other two branches show them again.
                if(position==1) {
                    maturityOptionCode = "2";
                    accountnumber_spinner.setVisibility(View.GONE);
                    txtaccountnumber.setVisibility(View.GONE);
                    editdescription.setText(R.string.principal_with_interest_is_renewed_for_the_same_duration_at_current_interest_rate);
                }
                else if(position==2) {
                    maturityOptionCode = "3";
                    accountnumber_spinner.setVisibility(View.VISIBLE);
                    txtaccountnumber.setVisibility(View.VISIBLE);
                    editdescription.setText(R.string.auto_renew_without_interest_description);
                }
                else {
                    // This branch covers position 0, which is also the only entry offered for RD.
                    maturityOptionCode = "1";
                    accountnumber_spinner.setVisibility(View.VISIBLE);
                    txtaccountnumber.setVisibility(View.VISIBLE);
                    editdescription.setText(R.string.principal_with_interest_is_credited_to_the_chosen_account);

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        btnForward = findViewById(R.id.btn_forward);
        btnForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent;
                // The label has the form "shortName - accno", so the account is recovered by
                // rebuilding each entry's label. The first entry of listAcno whose label equals
                // the selected one wins. If none match, Accno keeps its earlier value, which starts as "".
                String cno =accountnumber_spinner.getSelectedItem().toString();
                for(HashMap<String, String> item:listAcno){
                    if(cno.equals(item.get("shortName") + " - " + item.get("accno")) ){
                        Accno=item.get("accno");
                        break;
                    }
                }

                // FD goes to FDInterestTransfer with every incoming extra plus durationInMonth.
                if(depositType.equals("FD"))
                {
                    intent = new Intent(MaturityInstructionTermDeposit.this, FDInterestTransfer.class);
                    // In every branch the code and account are written before the next screen
                    // starts.
                    dbhelper.insertDrctAccOpengMaturityOptCode(maturityOptionCode,Accno);
                    Bundle extraData =getIntent().getExtras();
                    if (extraData != null) {
                        intent.putExtras(extraData);
                    }
                    intent.putExtra("durationInMonth",DurationInMonth);
                    startActivity(intent);
                }
                else if(depositType.equals("RD")|| maturityOptionCode.equals("2"))
                {
                    intent = new Intent(MaturityInstructionTermDeposit.this, StandingInstruction.class);
                    dbhelper.insertDrctAccOpengMaturityOptCode(maturityOptionCode,Accno);
                    Bundle extraData =getIntent().getExtras();
                    if (extraData != null) {
                        intent.putExtras(extraData);
                    }
                    startActivity(intent);
                }
                else{
                    // This branch takes the remaining cases, for example CC with code "1" or "3".
                    // They go to the nominee screen, marked "other" and carrying the account
                    // number received as "acno".
                    intent = new Intent(MaturityInstructionTermDeposit.this, NomineeDetailsActivity.class);
                    dbhelper.insertDrctAccOpengMaturityOptCode(maturityOptionCode,Accno);
                    intent.putExtra("Activity", "other");
                    intent.putExtra("AccountNo", AccountNumber);
                    // Incoming extras are copied after the two put calls, so an incoming extra
                    // with the key "Activity" or "AccountNo" would replace them.
                    Bundle extraData =getIntent().getExtras();
                    if (extraData != null) {
                        intent.putExtras(extraData);
                    }
                    startActivity(intent);
                }
            }
        });
    }


}
