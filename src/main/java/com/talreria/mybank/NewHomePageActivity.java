/*
 * Activity that only inflates the new home page layout when created and holds no logic of its own.
 */
package com.talreria.mybank;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.talreria.mybank.bankpassbook.R;

public class NewHomePageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_home_page);
    }
}
