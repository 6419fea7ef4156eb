/*
 * Lets the user pick an account and a date range, then either opens the transaction history screen
 * or downloads a mini-statement PDF. On create, the account spinner is filled from the local
 * database and the range defaults to three months ago through today. The OK button validates the
 * fields and passes From, To and acNo as extras. The download button checks storage permission by
 * API level, then builds a query URL and hands it, with the app key and MAC id, to an AsyncTask
 * that saves the response under app-specific documents and opens it in a viewer. Each entry point
 * rereads Acno, From and To from the views right before validateFields uses them.
 */
package com.norriria.passbook;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.os.StrictMode;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.norriria.DB.DatabaseHelper;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.HelperIMPS;
import com.norriria.helpers.Utility;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.bankpassbook.R;

import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class Pasbk_trnscnFromToActivity extends BaseActivity implements View.OnClickListener {

	Button btnDone;
	private EditText editFrom, editTo;
	
	//date/time variables
	private int day;
	private int month;
	private int year;
	private Calendar calender;
	SimpleDateFormat dateFormat;
	String Acno, To, From, appKey;
	
	private Spinner spinnerAccNo;
	DatabaseHelper dbhelper;
	
	/**
	 * Which field the next picked date goes to: 1 for From, 2 for To, 0 for none. The image
	 * buttons set it and datePickerListener reads it and resets it.
	 */
	int FromTo=0;
	
	private ImageButton imgbtnFrom,imgbtnTo;
	HelperFunctions helpersfn;
	private String regUser;
	
	private final DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
        // when a date is set in the dialog, below method will be called.
        @Override
        public void onDateSet(DatePicker view, int selectedYear,
                int selectedMonth, int selectedDay) {
			// DatePicker months are zero-based, so one is added, and month and day are zero-padded
			// to two digits. For example, selectedMonth 8 and selectedDay 7 become "-09-07", which
			// matches the yyyy-MM-dd pattern validateFields parses.
			String strMonth = (selectedMonth + 1) < 10 ? "0" +(selectedMonth + 1) : ""+(selectedMonth + 1);
			String strDay = (selectedDay) < 10 ? "0" +selectedDay : ""+selectedDay;
			final String selectedDate = selectedYear + "-" +strMonth + "-"+ strDay;

            switch (FromTo) {
			case 1:
				editFrom.setText(selectedDate);
				break;

			case 2:
				editTo.setText(selectedDate);
				break;

			default:
				break;
			}
    		// Reset so that a later date set without a button press changes neither field.
    		FromTo=0;
        }
    };
    
    
    
    HelperIMPS helperIMPS;
	String url, macId;
	Button downloadStatment;
	long did;
	DownloadManager downloadManager;
	private File files ;
	private static final int REQUEST_CODE = 1;
	private static final int PERMISSION_REQUEST_CODE = 200;
	

	@Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A LogOut() result of 1 swallows the touch so the screen ignores input; any other value
        // dispatches normally.
        if(helpersfn.LogOut() == 1) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

	private boolean checkPermission() {
		// Above API 29 no runtime storage permission is checked; at or below it, both read and
		// write must be granted.
		if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.Q){
			return true;
		}
		else {
			return ((ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
					&&
					(ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED));
		}
	}

	private String getFilePath() {
		ContextWrapper contextWrapper = new ContextWrapper(getApplicationContext());
		// App-specific external documents directory, which needs no storage permission to write.
		File storageDir = contextWrapper.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
		Calendar cal = Calendar.getInstance();
		TimeZone tz = TimeZone.getTimeZone("Asia/Calcutta");
		cal.setTimeZone(tz);
		Date c = Calendar.getInstance().getTime();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String currentDate= df.format(c);
		// Hour and minute come from cal in the Asia/Calcutta zone, unpadded, while the date part
		// comes from a default-zone calendar. For example, 9:05 gives "Ministatment_9:5_", then
		// the date, then ".pdf".
		String timeStamp = cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE) +"_"+ currentDate;
		File myPath = new File(storageDir, "Ministatment_"+timeStamp+".pdf");
		return myPath.getPath();
	}

	private void initateDownload(){
		From = editFrom.getText().toString();
		To = editTo.getText().toString();
		// A spinner with no accounts yields an empty Acno, which validateFields rejects.
		Acno = spinnerAccNo.getSelectedItem() == null ? "" : spinnerAccNo.getSelectedItem().toString();

		if(validateFields())
		{
			// For account A, from F and to T, the base URL gets "?acNo=A&fromDate=F&toDate=T". The
			// task receives this URL, the app key and the MAC id as parameters 0, 1 and 2.
			String apiUrl = url+"?acNo="+Acno+ "&fromDate="+From+"&toDate="+To;
			new DownloadFileAsynTask().execute(apiUrl,appKey, macId);
		}
	}


	private void requestPermissions(){
			// Below this level the system dialog is shown, and its outcome arrives in
			// onRequestPermissionsResult under PERMISSION_REQUEST_CODE.
			if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
				// Android 11 and above use scoped storage.
				// No need to ask for permissions.
				initateDownload();
			}
			else if(android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
				ActivityCompat.requestPermissions(
						this,
						new String[]{
								Manifest.permission.READ_EXTERNAL_STORAGE,
								Manifest.permission.WRITE_EXTERNAL_STORAGE
						},
						PERMISSION_REQUEST_CODE);
			}
	}

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_transactionfromto);
		editFrom =findViewById(R.id.editFrom);
		editTo =findViewById(R.id.editTo);
		dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		calender = Calendar.getInstance();
		helpersfn = new HelperFunctions(this);
		regUser = helpersfn.getCustomerName();
		dbhelper = new DatabaseHelper(this);
		
		imgbtnFrom=findViewById(R.id.imgbtnFrom);
		imgbtnFrom.setOnClickListener(Pasbk_trnscnFromToActivity.this);
		imgbtnTo=findViewById(R.id.imgbtnTo);
		imgbtnTo.setOnClickListener(Pasbk_trnscnFromToActivity.this);
		
		btnDone=findViewById(R.id.btnOk);
		btnDone.setOnClickListener(Pasbk_trnscnFromToActivity.this);
		downloadStatment = findViewById(R.id.downloadStatementButton);
		downloadStatment.setOnClickListener(Pasbk_trnscnFromToActivity.this);
		spinnerAccNo = findViewById(R.id.spinnerAccno);
		
		// Today's day, month and year seed the DatePickerDialog built in onCreateDialog.
		day = calender.get(Calendar.DAY_OF_MONTH);
		month = calender.get(Calendar.MONTH);
		year = calender.get(Calendar.YEAR);
		
		downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

        helperIMPS = new HelperIMPS(this);
        String ip = getString(R.string.ip);
        appKey = getString(R.string.appKey);
        // Base URL of the PDF endpoint; initateDownload appends the query string.
        url = ip + "/passbook/ministatement-pdf/";
        macId = helperIMPS.getMacID();

		// An empty VmPolicy replaces any VM policy set earlier, so no VM-level StrictMode checks
		// stay active for the process.
		StrictMode.VmPolicy policy = new StrictMode.VmPolicy.Builder().build();
		StrictMode.setVmPolicy(policy);
		loadAccno();
		// The defaults span three months before now through today, both formatted yyyy-MM-dd.
		editFrom.setText(dateFormat.format(get3MonthBeforeDate()));
		editTo.setText(dateFormat.format(calender.getTime()));

	}

	Date get3MonthBeforeDate(){
		Date myDate = new Date();
		Calendar myCal = Calendar.getInstance();
		myCal.setTime(myDate);
		// Calendar.add clamps the day when the target month is shorter, so a 31st whose target
		// month has 30 days becomes the 30th.
		myCal.add(Calendar.MONTH, -3);
		Date previousDate = myCal.getTime();
		return previousDate;
	}
	
	public void loadAccno() {
		/** ================== Fill account numbers ====================== */
	  	List<HashMap<String,String>> listAcntDetails;
	  	// Each row's "acno" value becomes one spinner entry, in the order the database returns the
	  	// rows.
	  	listAcntDetails = dbhelper.getAll_acntDetails();
	  	List<String> Accno = new ArrayList<String>();
	  	for(HashMap<String, String> accno : listAcntDetails){
	  		Accno.add(accno.get("acno"));
	  	}
	  	
	  // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,  Accno);
        spinnerAccNo.setAdapter(dataAdapter);	  	
        
		// An account number saved under key "acno" in the "acno" preferences is preselected; with
		// none saved, the spinner stays on its first item.
		SharedPreferences sharedpreferences = getApplicationContext().getSharedPreferences("acno", Context.MODE_PRIVATE);
		String acno = sharedpreferences.getString("acno", null);
		if(acno!=null)
			spinnerAccNo.setSelection(dataAdapter.getPosition(acno));
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnOk:
			
			// Fields are reread here because the user may have edited them since onCreate.
			From = editFrom.getText().toString();
			To = editTo.getText().toString();
			Acno = spinnerAccNo.getSelectedItem() == null ? "" : spinnerAccNo.getSelectedItem().toString();

			if(validateFields())
			{
				// These three keys are the ones the history screen reads from its extras.
				Intent i = new Intent(this, Pasbk_trnscnHistoryActivity.class);
				i.putExtra("From", From);
				i.putExtra("To", To);
				i.putExtra("acNo", Acno);
				startActivity(i);
			}
			break;

			case R.id.downloadStatementButton:

				// From API 33 the download starts without a permission check. Below it,
				// checkPermission decides, and a failed check leads to requestPermissions.
				if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
					initateDownload();
				} else if (checkPermission()) {
					initateDownload();
				} else {
					Log.e("TAG", "onCreate: "+checkPermission());
					requestPermissions();
				}
				break;

			case R.id.imgbtnFrom:
				// Records which field datePickerListener fills if that listener receives the
				// picked date.
				FromTo = 1;
				Utility.getDatePicker(Pasbk_trnscnFromToActivity.this, editFrom, "YYYY-MM-dd");
				break;
				
			case R.id.imgbtnTo:
				FromTo = 2;
				Utility.getDatePicker(Pasbk_trnscnFromToActivity.this, editTo, "YYYY-MM-dd");
			break;
		
		default:
			break;
		}
	}

	/**
	 * The response body is handled as text. "error" and "empty", compared trimmed and ignoring
	 * case, show a toast. Anything else is written to the PDF path byte for byte
	 * (APIRequests reads a file one char per byte) and then opened.
	 */
	class DownloadFileAsynTask extends AsyncTask<String,Void, String> {

		/**
		 * Shown in onPreExecute as non-cancelable and cancelled at the start of onPostExecute.
		 */
		private final ProgressDialog Dialog = new ProgressDialog(
				Pasbk_trnscnFromToActivity.this, R.style.CustomDialog);

		@Override
		protected String doInBackground(String... parameters) {
			// establish url connection
			APIRequests fileDownloader = new APIRequests(getApplicationContext());
			// Runs off the main thread with the URL, app key and MAC id passed by initateDownload.
			String response =fileDownloader.APIGetReq(parameters[0], parameters[1], parameters[2]);
			Log.e("url", parameters[0]);
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Dialog.cancel();
			if(result.trim().equalsIgnoreCase("error")){
				Toast.makeText(Pasbk_trnscnFromToActivity.this, R.string.some_thing_went_wrong_please_try_after_some_time,
						Toast.LENGTH_SHORT).show();
			}

			else if(result.trim().equalsIgnoreCase("empty")){
				Toast.makeText(Pasbk_trnscnFromToActivity.this, R.string.file_download_error,
						Toast.LENGTH_SHORT).show();
			}
			else{
				try {
					String filePath = getFilePath();
					// fos is closed in finally even if write fails. Any failure here or in
					// openFile shows a toast and is reported.
					FileOutputStream fos = new FileOutputStream(filePath);
					try {
						fos.write(result.getBytes("ISO-8859-1"));
						fos.flush();
					} finally {
						fos.close();
					}
					openFile(new File(filePath));
				} catch (Exception e) {
					Toast.makeText(Pasbk_trnscnFromToActivity.this, R.string.some_thing_went_wrong_please_try_after_some_time,
							Toast.LENGTH_SHORT).show();
					ErrorReporting.reportError(e,this.getClass().getName(), regUser);
					e.printStackTrace();
				}

			}

		}

		@Override
		protected void onPreExecute() {
			Dialog.setMessage(getString(R.string.please_wait));
			Dialog.setCancelable(false);
			Dialog.show();
			super.onPreExecute();
		}

		public void openFile(File file) {
			// Create URI
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// The authority is the package name plus ".provider". It must match a FileProvider
			// declared for this app, and the file must lie under one of that provider's configured
			// paths, or getUriForFile throws IllegalArgumentException.
			Uri uri = FileProvider.getUriForFile(getApplicationContext(), (getApplicationContext()).getPackageName() + ".provider",file);
			Log.e("uri", uri.getPath());
			// Lets the receiving viewer read the content URI without storage access of its own.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

			// getFilePath always ends in ".pdf", so files saved by this task take the PDF type.
			if (file.toString().contains(".pdf")) {
				// PDF file
				intent.setDataAndType(uri, "application/pdf");
			} else {
				// Other Files
				intent.setDataAndType(uri, "*/*");
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}

	}

	@Override
	@Deprecated
    protected Dialog onCreateDialog(int id)
    {
    	// Opens a picker at today's date. Its result goes to datePickerListener, which uses FromTo
    	// to choose the target field.
    	return new DatePickerDialog(this, datePickerListener, year, month, day);
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	private boolean validateFields()
	{
		try{
			// Today is formatted and parsed back so comparisons are by day only. A date equal to
			// today passes, while a later one fails.
			String Currdate = dateFormat.format(calender.getTime());
			// Checks run in this order: any blank field, then either date after today, then From
			// after To. The first failure shows its toast and returns false.
			if(From.trim().matches("")||To.trim().matches("")|| Acno.trim().matches("")){
				Toast.makeText(Pasbk_trnscnFromToActivity.this,R.string.required_all_fields, Toast.LENGTH_LONG).show();
				return false;
			}
			else if((dateFormat.parse(From).after( dateFormat.parse(Currdate)))|| (dateFormat.parse(To).after( dateFormat.parse(Currdate)))){
				Toast.makeText(Pasbk_trnscnFromToActivity.this,R.string.oops_selected_date_is_greater, Toast.LENGTH_LONG).show();
				return false;
			}
			else if(dateFormat.parse(From).after( dateFormat.parse(To))){
				Toast.makeText(Pasbk_trnscnFromToActivity.this,R.string.oops_selected_date_is_incorrect, Toast.LENGTH_LONG).show();
				return false;
			}
			else
				return true;
		}
		catch (ParseException e) {
			// Text that does not parse as yyyy-MM-dd lands here and blocks the action, showing the
			// parser's message.
			ErrorReporting.reportError(e,this.getClass().getName(), regUser);
			Toast.makeText(Pasbk_trnscnFromToActivity.this,e.getMessage(), Toast.LENGTH_SHORT).show();
			Log.d("error==>",e.getMessage());
			return false;
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   @NonNull String[] permissions,
										   @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		switch (requestCode) {
			case PERMISSION_REQUEST_CODE:
				// Only grantResults[0], the read permission, decides. An empty array, as when the
				// request is cancelled, falls through to the toast.
				if (grantResults.length > 0 && grantResults[0]
						== PackageManager.PERMISSION_GRANTED) {
					initateDownload();
				} else if(grantResults.length > 0 && grantResults[0]
						== PackageManager.PERMISSION_DENIED){
					// Permissions are only requested at or below API 29, so this check holds
					// whenever this branch runs.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU){
						new AlertDialog.Builder(this)
								.setTitle("Permission Needed")
								.setMessage("Permission is needed to access files from your device." +
										" Please enable file access permission under 'Permission'")
								.setPositiveButton("OK", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Opens this app's system settings page only if access is
										// still missing when OK is pressed.
										if (!checkPermission()) {
											Intent intent = new Intent();
											intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
											Uri uri = Uri.fromParts("package", getPackageName(), null);
											intent.setData(uri);
											startActivity(intent);
										}
									}
								})
								.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss(); // Dismiss the dialog
									}
								})
								.create()
								.show();
					}
				}
				else{
					Toast.makeText(this, R.string.permission_not_granted, Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}
}
