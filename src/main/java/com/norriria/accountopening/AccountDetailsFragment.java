/*
 * Shows one account's extra details as a table of label/value rows. When a deposit scheme flag is
 * on and a certificate is recorded for the account, it also offers a certificate download. The
 * account number comes from the "args" argument, the details string and certificate flag come from
 * the local database helper, and the scheme flags come from the "impskey" preferences. A tap on
 * the download button goes through a storage-permission check that depends on the SDK level. An
 * AsyncTask then posts the request, writes the response to a PDF in the app's documents folder and
 * opens it in a viewer.
 */
package com.norriria.accountopening;

import android.Manifest;
import android.content.Context;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.norriria.DB.DatabaseHelper;
import com.norriria.helpers.HelperFunctions;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.bankpassbook.R;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AccountDetailsFragment extends Fragment {

    /**
     * acno holds the account number from the arguments, and rawData holds the "^"-separated detail
     * string read for that account.
     */
    String acno, rawData;
    Button certificateDownload;
    List<Map<String, String>> detailsList;

    /**
     * These are set once in onCreateView and passed, together with acno, to the download task as
     * its four parameters.
     */
    String url, appKey, macID;
    HelperFunctions mhelperFn;
    DatabaseHelper mHelper;

    /**
     * onRequestPermissionsResult matches this request code, so only this fragment's storage
     * request starts the download.
     */
    private static final int PERMISSION_REQUEST_CODE = 200;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.account_details_fragment_layout, container, false);

        detailsList = new ArrayList<>();
        mHelper = new DatabaseHelper(getActivity());
        mhelperFn = new HelperFunctions(getActivity());

        TableRow tr;
        TableLayout tlayout = rootView.findViewById(R.id.detailsTableLayout);

        certificateDownload = rootView.findViewById(R.id.downloadTermDepositDoc);

        String tvArr[];
        String ipsetting = getString(R.string.ip);

        appKey = getString(R.string.appKey);
        url = ipsetting + "/term-deposit/certificate-pdf/";

        String macId = mhelperFn.getUUID();

        macID = macId;

        // getArguments() must be non-null and must carry "args", or this line throws before any
        // row is built.
        acno = this.getArguments().getString("args");


        SharedPreferences impsPreferences = getActivity().getSharedPreferences("impskey",
                Context.MODE_PRIVATE);
        // Each flag defaults to "0" when it was never saved, and a missing flag counts as off for
        // the visibility test below.
        String isFixedActive = impsPreferences.getString(
                "IsFixedDepositActive", "0");
        String isRecurringActive = impsPreferences.getString(
                "IsRecurringDepositActive", "0");
        String isCumulativeActive = impsPreferences.getString(
                "IsCumulativeDepositActive", "0");

        String isDocAvailable = mHelper.isCertificateAvailable(acno);


        // The button keeps its layout visibility unless at least one scheme flag is "1" and the
        // database also reports "1" for the certificate. For example, fixed "0", recurring "1" and
        // certificate "1" shows the button, but any flag with certificate "0" does not.
        if (((TextUtils.equals(isFixedActive, "1")) ||
                (TextUtils.equals(isRecurringActive, "1")) ||
                TextUtils.equals(isCumulativeActive, "1")) && TextUtils.equals(isDocAvailable, "1")) {
            certificateDownload.setVisibility(View.VISIBLE);
        }

        rawData = mHelper.getAccountExtraDetails(acno);
        Log.e("AccountDetailsFragment", "#" + rawData);

        // Entries are separated by '^', each entry is "label:value"
        String[] statusArr = rawData.split("\\^");
        // Each entry adds one table row and a 2-pixel divider, in the order the entries appear in
        // rawData. An empty rawData still splits into one empty entry, which gives one blank row.
        for (String aStatusArr : statusArr) {

            Log.e("First Split", aStatusArr);
            // Splitting on ':' puts the label at index 0 and the value at index 1. For example,
            // "Rate : 7.5" gives key "Rate" and value "7.5" after trimming.
            tvArr = aStatusArr.split(":");

            tr = new TableRow(getActivity());


            TableRow.LayoutParams lp = new TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT);

            tr.setPadding(0, 20, 0, 0);
            lp.setMargins(0, 6, 0, 3);
            tr.setLayoutParams(lp);

            TextView tv1 = new TextView(getActivity());
            TextView tv2 = new TextView(getActivity());

            tv1.setTextSize(16);
            tv1.setPadding(40, 6, 0, 3);

            tv2.setTextSize(16);
            tv2.setPadding(40, 6, 0, 3);

            int colorst = ResourcesCompat.getColor(getResources(), R.color.black, null);
            int colorst2 = ResourcesCompat.getColor(getResources(), R.color.black, null);

            tv1.setTextColor(colorst);
            tv2.setTextColor(colorst2);
            tv2.setSingleLine(false);

            String key, value;
            key = "";
            value = "";
            // Every index past zero reads the value from index 1, so only the first two parts are
            // used. An entry with no ':' leaves value as "".
            for (int j = 0; j < tvArr.length; j++) {
                if (j == 0) {
                    tv1.setText((tvArr[0].trim()));
                    key = tvArr[0].trim();
                }

                else
                {
                    tv2.setText((tvArr[1]).trim());
                    value = tvArr[1].trim();
                }
            }

            tr.addView(tv1);
            tr.addView(tv2);

            // The visible row is built by the helper from the trimmed value and key, passed in
            // that order.
            tlayout.addView(mhelperFn.createRowforAcDetail(value, key));

            View line2 = new View(getActivity());
            line2.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));
            line2.setBackgroundColor(ResourcesCompat.getColor(getResources(), com.cashfree.pg.ui.R.color.divider, null));
            tlayout.addView(line2);
        }

        Log.e("detailslist", detailsList.toString());

        certificateDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From API 33 on, no storage permission is checked. Below that, checkPermission
                // decides whether to download at once or ask first.
                if (Build.VERSION.SDK_INT < 33) {
                    if (checkPermission()) {
                        initateDownload();
                    } else {
                        Log.e("TAG", "onCreate: " + checkPermission());
                        requestPermissions();
                    }
                } else {
                    initateDownload();

                }
            }
        });
        return rootView;
    }

    private boolean checkPermission() {
        // Above API 29 the check reports granted without asking, because the file goes to the
        // app-specific external folder. At API 29 or below, both read and write storage
        // permissions must be granted.
        if (Build.VERSION.SDK_INT > 29) {
            return true;
        } else {
            int first = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
            int second = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            return first == PackageManager.PERMISSION_GRANTED && second == PackageManager.PERMISSION_GRANTED;
        }
    }

    private void initateDownload() {
        // The parameters are ordered url, device id, app key, account number, which matches the
        // indexes doInBackground reads.
        new DownloadFileAsynTask().execute(new String[]{url, macID, appKey, acno});
    }

    private void requestPermissions() {
        // This uses the same API 29 cut-off as checkPermission: the system prompt appears only at
        // 29 or below, and above that the download starts directly.
        if (Build.VERSION.SDK_INT <= 29) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
        } else {
            initateDownload();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // Only the first result is checked, which is the read permission in the requested
            // order, to choose between downloading and explaining the denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initateDownload();

            } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {

                // The explanation dialog is built only below API 33. Its OK button opens this
                // app's system settings page when permission is still missing, so the user can
                // grant it there.
                if (Build.VERSION.SDK_INT < 33) {
                    new AlertDialog.Builder(getContext())
                            .setTitle("Permission Needed")
                            .setMessage("Permission is needed to access files from your device. Please enable file access permission under 'Permission'")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (!checkPermission()) {
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
                                        intent.setData(uri);
                                        startActivity(intent);

                                    }
                                }
                            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                            .create()
                            .show();
                }
            } else {
                // An empty result array, which the system returns when the request is interrupted,
                // ends here with a short toast.
                Toast.makeText(getContext(), R.string.permission_not_granted, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Runs the certificate request off the UI thread. Back on the UI thread, it either reports an
     * error or saves the returned text as a file and opens it.
     */
    class DownloadFileAsynTask extends AsyncTask<String, Void, String> {
        /*
         * Progress dialog shown while the certificate downloads.
         */
        private ProgressDialog Dialog = new ProgressDialog(getActivity(), R.style.CustomDialog);


        @Override
        protected String doInBackground(String... aurl) {
            String macId = aurl[1];
            String appKey = aurl[2];
            String acno = aurl[3];
            String url = aurl[0];

            APIRequests api = new APIRequests(getActivity());
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("mac_id", macId));
            nameValuePairs.add(new BasicNameValuePair("appKey", appKey));
            nameValuePairs.add(new BasicNameValuePair("acc_no", acno));

            // The POST body carries mac_id, appKey and acc_no, and whatever postRequest returns
            // goes unchanged to onPostExecute.
            return api.postRequest(url, nameValuePairs);
        }

        @Override
        protected void onPostExecute(String data) {
            super.onPostExecute(data);
            Dialog.dismiss();
            Log.e("RESPONSE", "'" + data);

            // The literal replies "error" and "empty" are compared after trimming and without
            // case. Any other text is treated as the file content.
            if (data.trim().equalsIgnoreCase("error")) {
                Toast.makeText(getActivity(), R.string.some_thing_went_wrong_please_try_after_some_time, Toast.LENGTH_SHORT).show();
            } else {
                if (data.trim().equalsIgnoreCase("empty")) {
                    Toast.makeText(getActivity(), R.string.file_download_error, Toast.LENGTH_SHORT).show();
                } else {
                    // Any exception here is printed and reported with a toast. This includes an
                    // ActivityNotFoundException from openFile when no viewer is installed.
                    try {
                        String filePath = getFilePath();
                        FileOutputStream outputStream = new FileOutputStream(filePath);
                        // ISO-8859-1 turns each character from U+0000 to U+00FF into one byte of
                        // the same value. A response that carries one byte per character is
                        // therefore written back byte for byte.
                        outputStream.write(data.getBytes("ISO-8859-1"));
                        outputStream.flush();
                        outputStream.close();
                        // The stream is closed before the viewer is launched, so the file is
                        // complete when another app reads it.
                        openFile(new File(filePath));
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), R.string.file_download_error, Toast.LENGTH_SHORT).show();
                    }
                }

            }
        }

        @SuppressLint("SimpleDateFormat")
        private String getFilePath() {
            // getExternalFilesDir returns the Documents folder inside this app's own area of
            // external storage.
            File documentsDir = new ContextWrapper(getContext()).getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
            Calendar cal = Calendar.getInstance();
            cal.setTimeZone(TimeZone.getTimeZone("Asia/Calcutta"));
            Date currentTime = Calendar.getInstance().getTime();

            SimpleDateFormat TStamp = new SimpleDateFormat("yyyy-MM-dd");
            String dateString = TStamp.format(currentTime);
            // The hour and minute come from cal, which is set to the Asia/Calcutta zone, and are
            // not zero-padded. The yyyy-MM-dd date is formatted in the device's default zone. For
            // example, 9 h 5 min gives "CERTIFICATE_9:5_" followed by the date and ".pdf", so two
            // downloads in the same minute get the same name and the second overwrites the first.
            String dateandtime = cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE) + "_" + dateString;
            File imageFile = new File(documentsDir, "CERTIFICATE_" + dateandtime + ".pdf");

            String uriSting = imageFile.getPath();
            return uriSting;

        }

        @Override
        protected void onPreExecute() {
            // This runs on the UI thread before doInBackground. The dialog cannot be cancelled and
            // stays up until onPostExecute dismisses it.
            Dialog.setMessage(getActivity().getString(R.string.please_wait));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }


        public void openFile(File url) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The authority packageName + ".provider" must name a FileProvider whose paths cover
            // the documents folder, or getUriForFile throws IllegalArgumentException. The
            // read-grant flag lets the viewer open this content URI.
            Uri uri = FileProvider.getUriForFile(
                    getContext(), getContext().getPackageName() + ".provider",
                    url);
            // Pick the MIME type from the file extension so a matching viewer opens it
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Every name from getFilePath contains ".pdf", so downloaded certificates always get
            // the PDF type.
            if (url.toString().contains(".pdf")) {
                // PDF file
                intent.setDataAndType(uri, "application/pdf");
            } else {
                intent.setDataAndType(uri, "*/*");
            }
            // NEW_TASK starts the viewer in its own task, not stacked inside this activity's task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }


}
