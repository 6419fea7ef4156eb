/*
 * Hosts the bill-payment screens as three tabs (categories, my bills, complaint list) over a
 * ViewPager whose pages come from BBPSTabviewAdapter. Swipes update the selected tab through
 * TabLayoutOnPageChangeListener, and tab taps move the pager in onTabSelected, which keeps the two
 * in step. On creation it also asks for the READ_PHONE_STATE permission and shows a toast if it is
 * refused.
 */
package com.norriria.billpayment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.norriria.adapters.BBPSTabviewAdapter;
import com.norriria.helpers.BaseActivity;
import com.talreria.mybank.bankpassbook.R;

public class BBPS_Tabview_activity extends BaseActivity {
    TabLayout tabLayout;
    ViewPager viewPager;

    /**
     * Request code that links the permission prompt to its result in onRequestPermissionsResult.
     */
    private static final int REQUEST_PHONE_STATE = 1;

    /**
     * Shows the system prompt only when the permission is not yet held; when it is held, the else
     * branch just checks again and ignores the result.
     */
    private void requestPermissions() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    REQUEST_PHONE_STATE);
        } else {
            ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_bbps_tabview );

        requestPermissions();

        tabLayout=findViewById( R.id.bbpstabLayout );
        viewPager=findViewById( R.id.bbpspager );

        tabLayout.addTab( tabLayout.newTab().setText( R.string.categories ) );
        tabLayout.addTab( tabLayout.newTab().setText( R.string.my_bills ) );
        tabLayout.addTab( tabLayout.newTab().setText( R.string.complaint_list ) );
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // The page count given to the adapter is the tab count, 3 here, so it must be read after
        // all the addTab calls.
        final BBPSTabviewAdapter adapter = new BBPSTabviewAdapter(this, getSupportFragmentManager(),
                tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());


            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PHONE_STATE:
                // An empty grantResults is treated like a refusal. After a grant,
                // requestPermissions runs again, finds the permission held and does not prompt.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestPermissions();
                } else {
                    // Permission denied, tell the user
                    Toast.makeText(this, R.string.permission_not_granted, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
