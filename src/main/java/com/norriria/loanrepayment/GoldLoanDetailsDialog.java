package com.norriria.loanrepayment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norriria.models.GoldPropertyModel;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;

/**
 * Lists the gold items pledged against the loan, one row each with its name, weight and
 * quantity, under a header row. The close button dismisses it.
 */
public class GoldLoanDetailsDialog extends Dialog {

    private final ArrayList<GoldPropertyModel> goldPropertyModels;

    public GoldLoanDetailsDialog(Context context, ArrayList<GoldPropertyModel> goldPropertyModels) {
        super(context);
        this.goldPropertyModels = goldPropertyModels;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gold_loan_details_dialog);
        LinearLayout goldItemsLyt = findViewById(R.id.goldItemsLyt);
        Button closeBtn = findViewById(R.id.closeBtn);

        for (GoldPropertyModel model : goldPropertyModels) {
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setPadding(0, 8, 0, 8);
            row.addView(cell(model.getItem()));
            row.addView(cell(model.getWeight()));
            row.addView(cell(model.getQuantity()));
            goldItemsLyt.addView(row);
        }

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * A cell sharing the row equally with the other two, like the header cells.
     */
    private TextView cell(String text) {
        TextView textView = new TextView(getContext());
        textView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        textView.setText(text);
        return textView;
    }
}
