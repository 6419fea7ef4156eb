/*
 * Shows a demand recovery list fetched with the app key and the device MAC id, and lets the user
 * narrow it to one of the recent months. onCreate builds the month labels and an empty list
 * adapter, then, when online, starts GetDemandDetails. That task fetches the list off the main
 * thread, fills demandDetailsList, shows a running total, and only then wires up the month
 * spinner. Choosing a month rebuilds a filtered list and total from demandDetailsList and the
 * shared detailsList field, so the spinner works only after a response has been parsed. onDestroy
 * cancels the fetch and closes its progress dialog.
 */
package com.norriria.demandrecovery;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.norriria.DB.DatabaseHelper;
import com.norriria.demandrecovery.adapter.DemandRecoveryAdapter;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ConnectionDetector;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.HelperIMPS;
import com.norriria.helpers.SharedPreferenceManager;
import com.norriria.models.DemandRecovery;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.HomePageGridActivity;
import com.talreria.mybank.bankpassbook.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DemandRecoveryActivityTest extends BaseActivity {
    RecyclerView rvDemandProcessing;
    DemandRecoveryAdapter mAdapter;
    HelperFunctions mHelper;
    private Spinner spinnerDate;
    private SharedPreferenceManager sharedPreferenceManager;
    String url = "", appKey;
    HelperIMPS mHelperImps;
    DatabaseHelper dbHelper;
    /**
     * demandDetailsList holds every fetched entry, while demandDetailList holds only the entries
     * matched by the selected month and is replaced on each selection.
     */
    List<DemandRecovery> demandDetailsList, demandDetailList;
    /**
     * Shared by the load-time total and the month filter; each of them reassigns it while looping
     * over the entries.
     */
    List<DemandRecovery.DemandDetails> detailsList;
    TextView tvNodata, totalDemand;
    LinearLayout llTotal;
    ConnectionDetector cd;
    /**
     * Running total of getTotalDue values; each month selection resets it to zero before summing.
     */
    int totalRec = 0;
    private ArrayAdapter<String> dateAdapter;
    private ArrayList<String> dateList;
    /**
     * Kept so onDestroy can cancel the fetch; it stays null when onCreate finds no connection.
     */
    private GetDemandDetails demandTask;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While mHelper.LogOut() returns 1, every touch is swallowed, so nothing on screen reacts
        // to it.
        if(mHelper.LogOut() == 1) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back does not finish this activity; it opens the home grid on
        // top of it instead.
        Intent loader = new Intent(getApplicationContext(), HomePageGridActivity.class);
        startActivity(loader);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demand_recovery_test);
        rvDemandProcessing = findViewById(R.id.rvdemandprocessing);
        mHelper = new HelperFunctions(DemandRecoveryActivityTest.this);
        spinnerDate = findViewById(R.id.spinnerDate);
        sharedPreferenceManager = SharedPreferenceManager.getInstance(getApplicationContext());
        url = getString(R.string.ip) + "/payments/get-demandprocessing-list/";
        appKey = getString(R.string.appKey);
        mHelperImps = new HelperIMPS(DemandRecoveryActivityTest.this);
        dbHelper = new DatabaseHelper(DemandRecoveryActivityTest.this);
        demandDetailsList = new ArrayList<>();
        tvNodata = findViewById(R.id.tvNodata);
        llTotal = findViewById(R.id.llTotal);
        totalDemand = findViewById(R.id.totalDemand);
        cd = new ConnectionDetector(getApplicationContext());
        // Builds six labels for the previous one to six months. They use the default locale's
        // month names, so the later parse with "MMMM" can read them back. Run in March, the first
        // label is February and the sixth is the previous September.
        Calendar calendar1 = Calendar.getInstance();
        calendar1.add(Calendar.MONTH, -1);
        SimpleDateFormat sdf1 = new SimpleDateFormat("MMMM yyyy");
        String mMonth1 = sdf1.format(calendar1.getTime());
        Calendar calendar2 = Calendar.getInstance();
        calendar2.add(Calendar.MONTH, -2);
        SimpleDateFormat sdf2 = new SimpleDateFormat("MMMM yyyy");
        String mMonth2 = sdf2.format(calendar2.getTime());
        Calendar calendar3 = Calendar.getInstance();
        calendar3.add(Calendar.MONTH, -3);
        SimpleDateFormat sdf3 = new SimpleDateFormat("MMMM yyyy");
        String mMonth3 = sdf3.format(calendar3.getTime());
        Calendar calendar4 = Calendar.getInstance();
        calendar4.add(Calendar.MONTH, -4);
        SimpleDateFormat sdf4 = new SimpleDateFormat("MMMM yyyy");
        String mMonth4 = sdf4.format(calendar4.getTime());
        Calendar calendar5 = Calendar.getInstance();
        calendar5.add(Calendar.MONTH, -5);
        SimpleDateFormat sdf5 = new SimpleDateFormat("MMMM yyyy");
        String mMonth5 = sdf5.format(calendar5.getTime());
        Calendar calendar6 = Calendar.getInstance();
        calendar6.add(Calendar.MONTH, -6);
        SimpleDateFormat sdf6 = new SimpleDateFormat("MMMM yyyy");
        String mMonth6 = sdf6.format(calendar6.getTime());
        // The adapter starts on the still-empty list and is replaced once the fetch returns.
        mAdapter = new DemandRecoveryAdapter(DemandRecoveryActivityTest.this, demandDetailsList);
        rvDemandProcessing.setAdapter(mAdapter);
        rvDemandProcessing.setLayoutManager(new LinearLayoutManager(DemandRecoveryActivityTest.this));
        dateList = new ArrayList<>();
        dateList.add(mMonth1);
        dateList.add(mMonth2);
        dateList.add(mMonth3);
        dateList.add(mMonth4);
        dateList.add(mMonth5);
        dateList.add(mMonth6);
        // With six labels, lastIndex is 5, the count the spinner adapter below reports.
        int lastIndex = dateList.size() - 1;
        // The last month in the list is not offered in the spinner
        dateAdapter = new ArrayAdapter<String>(DemandRecoveryActivityTest.this, android.R.layout.simple_spinner_dropdown_item, dateList) {
            public int getCount() {
                return lastIndex;
            }

            @Override
            public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                return super.getDropDownView(position, convertView, parent);
            }
        };

        // Without a connection nothing is fetched. The spinner gets its adapter and listener only
        // in onPostExecute, so it stays empty.
        if (cd.isConnectingToInternet()) {
            demandTask = new GetDemandDetails();
            // Argument order matters: doInBackground reads the URL, app key and MAC id by index.
            demandTask.execute(url, appKey, mHelperImps.getMacID());
        }
    }

    @Override
    protected void onDestroy() {
        // A cancelled task never reaches onPostExecute, so the dialog it opened must be dismissed
        // here or its window leaks with the destroyed activity.
        if (demandTask != null) {
            demandTask.cancel(true);
            if (demandTask.Dialog.isShowing()) {
                demandTask.Dialog.dismiss();
            }
        }
        super.onDestroy();
    }

    /**
     * Non-static inner task, so it reads and writes the activity's fields directly; an AsyncTask
     * instance can be executed only once.
     */
    class GetDemandDetails extends AsyncTask<String, Void, String> {

        /**
         * Created along with the task on the main thread and shown in onPreExecute; it is
         * dismissed at the end of onPostExecute or by onDestroy.
         */
        private ProgressDialog Dialog = new ProgressDialog(DemandRecoveryActivityTest.this, R.style.CustomDialog);

        @Override
        protected String doInBackground(String... voids) {
            APIRequests jsonParser = new APIRequests(getApplicationContext());
            String json = jsonParser.APIGetReq(voids[0], voids[1], voids[2]);
            Log.e("url", voids[0]);
            Log.e("macID", voids[2]);
            return json;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.e("result", result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                String Status = jsonObject.getString("status");
                // Status is compared as text, ignoring case. A true status with an empty array
                // shows neither rows nor the no-data text, and any other status shows the no-data
                // text.
                if (Status.equalsIgnoreCase("true")) {
                    JSONArray demandProcessingList = jsonObject.getJSONArray("demandProcessingList");
                    Gson gson = new Gson();
                    if (demandProcessingList.length() != 0) {
                        for (int k = 0; k < demandProcessingList.length(); k++) {
                            // Each element is turned back into text and mapped by Gson onto
                            // DemandRecovery. It is then appended to the field list that the month
                            // filter reads later.
                            JSONObject element = demandProcessingList.getJSONObject(k);
                            DemandRecovery itemspiece = gson.fromJson(element.toString(), DemandRecovery.class);
                            demandDetailsList.add(itemspiece);
                        }
                        mAdapter = new DemandRecoveryAdapter(DemandRecoveryActivityTest.this, demandDetailsList);
                        rvDemandProcessing.setAdapter(mAdapter);
                        // Sums only the first detail of each entry; an entry with an empty or
                        // absent details list adds nothing. The int total is printed with two decimals, e.g.
                        // 1250 shows "1250.00". detailsList ends up holding the last entry's
                        // details, and the listener's null check at 206 depends on that.
                        for (int i = 0; i < demandDetailsList.size(); i++) {
                            detailsList = demandDetailsList.get(i).getDemandDetailsList();
                            if (detailsList != null && !detailsList.isEmpty()) {
                                totalRec += detailsList.get(0).getTotalDue();
                            }
                            totalDemand.setText(String.format("%.2f", Double.parseDouble(String.valueOf(totalRec))));
                        }
                    }
                } else {
                    tvNodata.setVisibility(View.VISIBLE);
                }
                // The listener is registered for any parsed response, even one without data.
                // Because the adapter is set after it, the spinner's initial selection of the
                // first label also goes through onItemSelected, which replaces the load-time total
                // with that month's total.
                spinnerDate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        demandDetailList = new ArrayList<>();
                        totalRec = 0;
                        String date = spinnerDate.getSelectedItem().toString();
                        if (!date.equals("-select-")) {
                            // Dropping the four year digits leaves the month name with a trailing
                            // space, e.g. "March ". SimpleDateFormat.parse ignores the trailing
                            // text, so MONTH gives 2 and details are compared against "3".
                            String month = date.substring(0, date.length() - 4);
                            Date monthnum = null;
                            try {
                                monthnum = new SimpleDateFormat("MMMM").parse(month);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(monthnum);
                            int monthInt = cal.get(Calendar.MONTH);
                            if (detailsList != null) {
                                // Every detail of every entry is checked. An entry is added to
                                // demandDetailList once for each of its matching details, and each
                                // matching detail's due is added to the total.
                                for (int i = 0; i < demandDetailsList.size(); i++) {
                                    detailsList = demandDetailsList.get(i).getDemandDetailsList();
                                    for (int j = 0; detailsList != null && j < detailsList.size(); j++) {
                                        // Process dates are read month first and year last. The
                                        // first two characters, with a slash removed, give the
                                        // month, so "3/15/…" gives "3", and the last four
                                        // characters give the year.
                                        String inputDate = detailsList.get(j).getProcessDate();
                                        String db_year = inputDate.substring(inputDate.length() - 4);
                                        int int_db_year = Integer.parseInt(db_year);
                                        String db_month = inputDate.substring(0, 2);
                                        db_month = db_month.replace("/", "");
                                        String db_month_string = db_month;

                                        // The selected year comes from the label's last four
                                        // characters.
                                        int calender_year = Integer.parseInt(date.substring(date.length() - 4));
                                        // Only details dated in the selected label's year are
                                        // matched, then by the label's month.
                                        if (calender_year == int_db_year) {
                                            if (String.valueOf(monthInt + 1).equals(db_month_string)) {
                                                llTotal.setVisibility(View.VISIBLE);
                                                totalRec += detailsList.get(j).getTotalDue();
                                                totalDemand.setText(String.format("%.2f", Double.parseDouble(String.valueOf(totalRec))));
                                                demandDetailList.add(demandDetailsList.get(i));
                                            } else {
                                                totalDemand.setText(String.format("%.2f", Double.parseDouble(String.valueOf(totalRec))));
                                            }
                                        } else {
                                            // A detail from another year hides the total
                                            // only while nothing has matched yet.
                                            if (demandDetailList.isEmpty()) {
                                                llTotal.setVisibility(View.GONE);
                                            }
                                        }
                                    }
                                }
                            }
                            // The filtered list goes to the adapter together with the one-based
                            // month number as text.
                            mAdapter = new DemandRecoveryAdapter(DemandRecoveryActivityTest.this, demandDetailList, String.valueOf(monthInt + 1));
                            rvDemandProcessing.setAdapter(mAdapter);
                        } else {
                            // Choosing the "-select-" label clears the list and shows a zero
                            // total.
                            List<DemandRecovery> demandList = new ArrayList<>();
                            mAdapter = new DemandRecoveryAdapter(DemandRecoveryActivityTest.this, demandList);
                            rvDemandProcessing.setAdapter(mAdapter);
                            totalDemand.setText("00.00");
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                // The adapter is attached only here, after a response has been parsed.
                spinnerDate.setAdapter(dateAdapter);
                dateAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                // A malformed response leaves the list as it was and shows the parser's message in
                // a toast.
                e.printStackTrace();
                Toast.makeText(DemandRecoveryActivityTest.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
            // Reached on both the parsed and the malformed path, so the dialog closes once the
            // response has been handled.
            Dialog.dismiss();
        }

        protected void onPreExecute() {
            Dialog.setMessage(getString(R.string.please_wait));
            // With setCancelable(false), the dialog stays until the response is handled or the
            // activity is destroyed.
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }
    }
}
