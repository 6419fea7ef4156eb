/*
 * Deposit home screen with two buttons: one opens Ac_Open_SB_CDCCActivity and the other
 * TermDepositsActivity. Each button forwards the IsCustomer flag this screen received and then
 * finishes this screen.
 */
package com.norriria.accountopening;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.HelperFunctions;
import com.talreria.mybank.bankpassbook.R;

public class DepositHomeActivity extends BaseActivity {
    HelperFunctions helperFn;
    Boolean IsCustomer;
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // When LogOut returns 1, the touch is consumed here and never reaches any view, so neither
        // button responds.
        if(helperFn.LogOut()==1){
            return false;
        }
        else {
            return super.dispatchTouchEvent(event);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit_home);
        helperFn = new HelperFunctions(DepositHomeActivity.this);
        // Defaults to false when the launching intent carries no IsCustomer extra.
        IsCustomer=getIntent().getBooleanExtra("IsCustomer",false);
        Button button_SBCDCC = findViewById(R.id.button_ac_SBCDCC);
        button_SBCDCC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DepositHomeActivity.this, Ac_Open_SB_CDCCActivity.class);
                intent.putExtra("IsCustomer",IsCustomer);
                startActivity(intent);
                // Finishing here means going back from the next screen does not return to this
                // one.
                finish();
            }
        });
        Button button_TD = findViewById(R.id.button_ac_TD);
        button_TD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DepositHomeActivity.this, TermDepositsActivity.class);
                intent.putExtra("IsCustomer",IsCustomer);
                startActivity(intent);
                finish();
            }
        });
    }
}
