/*
 * Lists stored notifications in a RecyclerView and rebuilds the list from DatabaseHelper each time
 * the screen resumes. On creation it checks the "logined" flag in the "notification" preferences
 * and, when that flag is false, starts the splash screen in a fresh task. Back navigation always
 * returns to the home grid.
 */
package com.norriria.firebase;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norriria.DB.DatabaseHelper;
import com.norriria.adapters.NotificationRecyclerviewAdapter;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.SimpleDividerItemDecoration;
import com.norriria.models.Notifications;
import com.norriria.registration.Reg_SplashActivity;
import com.talreria.mybank.HomePageGridActivity;
import com.talreria.mybank.bankpassbook.R;

import java.util.List;

public class NotificationDisplayActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private List<Notifications> list;
    private NotificationRecyclerviewAdapter notificationRecyclerviewAdapter;
    private DatabaseHelper databaseHelper;
    private HelperFunctions helperFn;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches are dropped while LogOut() reports 1, so a logged-out session cannot interact
        // with the list.
        if (helperFn.LogOut() == 1) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(NotificationDisplayActivity.this, HomePageGridActivity.class);
        // CLEAR_TOP removes screens above an existing home instance, so back never returns here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_display);
        recyclerView = findViewById(R.id.dueslistrecyclerview);
        databaseHelper = new DatabaseHelper(this);
        helperFn = new HelperFunctions(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(this));

        SharedPreferences sharedPreferences = getSharedPreferences("notification", Context.MODE_PRIVATE);
        boolean isLogin = sharedPreferences.getBoolean("logined", false);
        // A missing flag counts as logged out. This screen is not finished here, so the new task
        // flags are what remove it.
        if (!isLogin) {
            Intent intent = new Intent(this, Reg_SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rereads the database on every resume, so notifications stored while the screen was
        // paused appear.
        list = databaseHelper.getNotifications();

        if (list != null) {
            Log.e("List data!!!!!!: ", list.toString());

            // A new adapter replaces the old one on each resume. A null list leaves the previous
            // adapter, or an empty view, in place.
            notificationRecyclerviewAdapter = new NotificationRecyclerviewAdapter(this, list);
            recyclerView.setAdapter(notificationRecyclerviewAdapter);
        }
    }
}
