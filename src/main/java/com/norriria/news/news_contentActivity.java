/*
 * Shows one news item by putting the "heading" and "content" strings from the launching intent's
 * extras into two text views, and drops touch input while helpersfn.LogOut() returns 1.
 */
package com.norriria.news;

import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.TextView;

import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.HelperFunctions;
import com.talreria.mybank.bankpassbook.R;

@SuppressWarnings("unused")
public class news_contentActivity extends BaseActivity {
	TextView txtVwheading, txtVwcontent;
	HelperFunctions helpersfn;
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// Returning false here swallows the touch, so the screen ignores input while LogOut()
		// reports 1.
		if (helpersfn.LogOut() == 1)
            return false;

        return super.dispatchTouchEvent(ev);
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newscontent);
		helpersfn = new HelperFunctions(this);
        txtVwheading = findViewById(R.id.heading);
        txtVwcontent = findViewById(R.id.content);
        
        
        // The intent must carry extras: news_headingsActivity.onItemClick sets both the "heading"
        // and "content" keys.
        txtVwheading.setText(getIntent().getExtras().getString("heading"));
        txtVwcontent.setText(getIntent().getExtras().getString("content"));
	}

}
