/*
 * Shows a fragment listing the customer's saved beneficiaries and opens the fund transfer screen
 * for the one tapped. The list is fetched once, when the view is built. GetBeneficiaries posts the
 * device id, app key and mode in the background, and parseJsonResponse turns the reply into maps
 * that go into both listBeneficry_full and listBeneficry. setBeneficiaryList then rebuilds
 * listBeneficry, the list given to the adapter, with only the entries whose benefType matches:
 * first with "1" after loading, then whenever the radio group changes. The fragment must be built
 * with newInstance, because onCreate reads its arguments without a null check.
 */
package com.norriria.maximus;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.norriria.adapters.Beneficiaries2;
import com.norriria.helpers.ConnectionDetector;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.HelperIMPS;
import com.norriria.registration.Reg_mPinActivity;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MaximusBeneficiaryList extends Fragment{
	
	private static String TAG_RecvrList = "receiver_list";
	/**
	 * Holds the return value of parseJsonResponse, which is the listBeneficry object itself, and
	 * is only used to test whether any entries arrived.
	 */
	public ArrayList<HashMap<String, String>> listBeneficry_Sub = null;
    /**
     * Filtered list passed to the adapter's constructor; setBeneficiaryList clears and refills
     * this object instead of replacing it, then notifies the adapter.
     */
    public ArrayList<HashMap<String, String>> listBeneficry = null;
    /**
     * Every parsed entry, kept unfiltered so that changing the radio selection can rebuild
     * listBeneficry without another request.
     */
    public ArrayList<HashMap<String, String>> listBeneficry_full = null;

    ConnectionDetector cd;
    RadioGroup radioGroupBenefType;
	ListView lvwBeneficry2;
	LinearLayout Lay_Beneftype;
	
	private String regUser;
	String msg, appKey, url;
	Context context;

	Beneficiaries2 adapterBeneficry;
	HelperIMPS helperIMPS;
	HelperFunctions helpersfn;

	Boolean IsIMPS = false;
	String mode = "";
	GetBeneficiaries beneficiariesTask;

     /**
      * Stores both values in the fragment's arguments so that onCreate can read them back,
      * including when the system recreates the fragment from those arguments.
      */
     public static final MaximusBeneficiaryList newInstance(Boolean IsIMPS, String mode)
     {
         MaximusBeneficiaryList f = new MaximusBeneficiaryList();
         Bundle bdl = new Bundle(2);
         bdl.putBoolean("isIMPS", IsIMPS);
         bdl.putString("mode", mode);
         f.setArguments(bdl);

         Log.e("maximus","maximus confirmed");

         return f;
     }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null unless the fragment came from newInstance, so creating it any
        // other way fails here.
        IsIMPS = getArguments().getBoolean("isIMPS");
        mode = getArguments().getString("mode");
    }

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		context = getContext();
		View v = inflater.inflate(R.layout.activity_neftbenef, container, false);

		// Touches on the root view are consumed (true), except a move while helpersfn.LogOut()
		// returns 1, which is passed on unconsumed.
		v.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					if(helpersfn.LogOut()==1)
						return false;
				}
				return true;
			}
		});

		helperIMPS = new HelperIMPS(getActivity().getApplicationContext());
     	cd = new ConnectionDetector(getActivity().getApplicationContext());
     	helpersfn = new HelperFunctions(getActivity().getApplicationContext());
     	regUser = helpersfn.getCustomerName();

     	listBeneficry_Sub = new ArrayList<>();
     	listBeneficry_full = new ArrayList<>();
     	listBeneficry = new ArrayList<>();
     	
	    // The adapter wraps the still-empty listBeneficry; it is attached to the list view only
	    // after a reply with at least one entry.
	    adapterBeneficry = new Beneficiaries2(listBeneficry, getActivity().getBaseContext());
     	
    	lvwBeneficry2 = v.findViewById(R.id.listvwBeneficry2);
    	Lay_Beneftype = v.findViewById(R.id.layout_beneftype);
    	    				
    	context.getSharedPreferences("impskey", Context.MODE_PRIVATE);
    	
    	Lay_Beneftype.setVisibility(View.VISIBLE);
     	
		String ip = getString(R.string.ip);
        appKey = getString(R.string.appKey);
        url = ip + "/imps/receiverList/";            

        // The listener always returns false, so the list view still handles scrolling and item
        // clicks itself.
        lvwBeneficry2.setOnTouchListener(new ListView.OnTouchListener() {
        	private int padding = 0;
			private int initialx = 0, currentx = 0;
            //detecting user action
			public boolean onTouch(View v, MotionEvent event) {
                //checking for action pressed
				if (event.getAction() == MotionEvent.ACTION_DOWN) {							
					initialx = 0;
					padding = initialx;
					initialx = (int) event.getX();
					currentx = (int) event.getX();															
				}
				
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
						currentx = (int) event.getX();
						padding = currentx - initialx;
					}
				
				
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {						
					currentx = (int) event.getX();
					padding = currentx - initialx;
					}															
				return false;
			}});
    	
		
		// position indexes the adapter, which shows the filtered listBeneficry, so the extras
		// describe the row as displayed under the current radio selection.
		lvwBeneficry2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				Intent i = new Intent(getActivity(), MaximusFundTransferActivity.class);
				String AcNo = adapterBeneficry.getReceiverAcNo(position);
				String Name = adapterBeneficry.getReceiverName(position);

				String benefid = adapterBeneficry.getReceiverBenefID(position);
				String benefType = adapterBeneficry.getReceiverBenefType(position);
				Log.e("dfdfdf",benefid);
    			i.putExtra("acNo", AcNo);
    			i.putExtra("name", Name);
    			i.putExtra("isIMPS", IsIMPS);
    			i.putExtra("benefID", benefid);
    			i.putExtra("benefType", benefType);
				i.putExtra("receiverID", adapterBeneficry.getReceiverID(position));
				i.putExtra("mode", mode);
    			startActivity(i);
			}
		});
    	
     	try {
    	 	// The list is requested only when a connection is detected; otherwise a toast is shown
    	 	// and the list stays empty until the view is built again.
    	 	if (cd.isConnectingToInternet()) {
             	beneficiariesTask = new GetBeneficiaries();
             	// Argument order is URL, device id, app key, mode; doInBackground reads the first
             	// three by index.
             	beneficiariesTask.execute(url, helperIMPS.getMacID(), appKey, mode);
        	} else {
				String noInternetmsg = getString(R.string.please_check_your_connection_and_try_again);
				Toast.makeText(getActivity().getApplicationContext(), noInternetmsg, Toast.LENGTH_SHORT).show();
        	}        
     	} catch (Exception e1) {
     		ErrorReporting.reportError(e1, this.getClass().getName(), regUser);
     	}
     	
     	radioGroupBenefType = v.findViewById(R.id.radioBeneftype);
     	// radioInterBenef filters to benefType "1" and radioIntraBenef to "2"; any other checked
     	// id leaves the list as it is.
     	radioGroupBenefType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

	        public void onCheckedChanged(RadioGroup group, int checkedId) {
	        	
	            //find which radio button is selected
	            switch (checkedId) {
	            	case R.id.radioInterBenef:
	            		setBeneficiaryList("1");
	            		break;
	            	case R.id.radioIntraBenef:
	            		setBeneficiaryList("2");
	            		break;
	            }
	                 
	        } 
        });
     	     	     	
     	return v;
	 }

	@Override
	public void onDestroyView() {
		// Cancels the request and dismisses its dialog so neither outlives the view; the dialog's
		// private field is reachable here because GetBeneficiaries is an inner class.
		if (beneficiariesTask != null) {
			beneficiariesTask.cancel(true);
			beneficiariesTask.Dialog.dismiss();
		}
		super.onDestroyView();
	}

	private String TAG_macID = "mac_id", TAG_AppKey = "appKey";
	
	
	public class GetBeneficiaries extends AsyncTask<String, Void, String> {
		 /**
		  * The dialog is created when the task is constructed, so the fragment must be attached to
		  * an activity at that moment.
		  */
		 private ProgressDialog Dialog = new ProgressDialog(getActivity(), R.style.CustomDialog);

		@Override
		protected void onPreExecute() {
			Dialog.setMessage(getString(R.string.please_wait));
			// Not cancelable, so the user waits for the reply before touching the list.
			Dialog.setCancelable(false);
			Dialog.show();				
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... arg0) {
			APIRequests api = new APIRequests(context);				
			List<NameValuePair> param = new ArrayList<>(2);
	        param.add(new BasicNameValuePair(TAG_macID, arg0[1]));
			param.add(new BasicNameValuePair(TAG_AppKey, arg0[2]));
			// mode_type comes from the fragment's mode field; the fourth execute argument carries
			// the same value but is not read.
			param.add(new BasicNameValuePair("mode_type", mode));
			return api.postRequest(arg0[0], param);
		}
		@Override
		protected void onPostExecute(String result) {
			Dialog.dismiss();						
			Log.e("Beneficiary List", result);				
			// A body starting with { or [ is parsed as JSON; anything else goes to
			// helpersfn.respMessage, and that text is shown as a toast.
			if(result.startsWith("{") || result.startsWith("[")){
				listBeneficry_Sub = parseJsonResponse(result);
					
				// parseJsonResponse returns listBeneficry, so this checks the entries just parsed;
				// the adapter is then attached and filtered to type "1".
				if(listBeneficry_Sub.size() > 0) {

						lvwBeneficry2.setAdapter(adapterBeneficry);
						setBeneficiaryList("1");
				} else {						
					Toast.makeText(getActivity(), getString(R.string.no_beneficiaries), Toast.LENGTH_LONG).show();
				}
			}else {
				String cstmMsg = helpersfn.respMessage(result);
				Toast.makeText(getActivity(), cstmMsg, Toast.LENGTH_LONG).show(); 
			}
	}
	}
	
	private String TAG_Status = "status", TAG_BenefType = "benefType";
	private String TAG_RcvrID = "receiver_id", TAG_RcvrName = "receiver_name", TAG_RcvrAcNo = "receiver_accno";
	
	/**
	 * Appends one map per receiver_list element to both listBeneficry and listBeneficry_full,
	 * without clearing either first, and returns listBeneficry.
	 */
	public ArrayList<HashMap<String, String>> parseJsonResponse(String jsonData) {
	try {
     	String Status, Rcvrname, AcNo, RcvrID,benefType, benefID;		     						     		
		HashMap<String, String> map;
		
		JSONObject jsonObject = new JSONObject(jsonData);	
		Status = jsonObject.getString(TAG_Status);
		// matches tests the whole string, so status must be exactly "true"; 401 or 403 sends the
		// user to Reg_mPinActivity and closes the activity, and any other status adds nothing.
		if(Status.matches("true")) {	
			JSONArray jArray = jsonObject.getJSONArray(TAG_RecvrList);
			int jArrSize = jArray.length();	
			for(int i = 0; i < jArrSize; i++) {					
				JSONObject jObj = jArray.getJSONObject(i);
			    map = new HashMap<>();									    
				Rcvrname = jObj.getString("Receiver_name");
				map.put("name", Rcvrname);	
				AcNo = jObj.getString("Receiver_accountno");
				map.put("acno", AcNo);	
				
				benefType = jObj.getString("BeneficiaryType");
				map.put("benefType", benefType);
				RcvrID = jObj.getString("Receiverid");
				map.put("receiverID", RcvrID);
				// BeneficiaryID must be numeric, since getInt throws JSONException otherwise; a
				// missing key also ends the loop, leaving the earlier entries in both lists.
				benefID = String.valueOf(jObj.getInt("BeneficiaryID"));
				map.put("benefID", benefID);
				// BenfiBank and Receiver_ifsccode go through get and String.valueOf, so any JSON
				// type is accepted; bankName is a second key holding the same bank value.
				map.put("BenfiBank", String.valueOf(jObj.get("BenfiBank")));
				map.put("bankName", map.get("BenfiBank"));
				map.put("Receiver_ifsccode", String.valueOf(jObj.get("Receiver_ifsccode")));
				Log.e("ifsc here",String.valueOf(jObj.get("Receiver_ifsccode")));

				listBeneficry.add(map);
				listBeneficry_full.add(map);
			}				
		} else if(Status.matches("403") || Status.matches("401")) {						
			Toast.makeText(getActivity(), getString(R.string.token_authentication_failed), Toast.LENGTH_SHORT).show();											
			startActivity(new Intent(getActivity(), Reg_mPinActivity.class));														
			getActivity().finish();						
		} 				
	} catch (JSONException e) {
        // On a parse failure the exception message is kept in msg and reported, and the lists keep
        // whatever was added before the failure.
        msg = e.getMessage();
		ErrorReporting.reportError(e, this.getClass().getName(), regUser);
		e.printStackTrace();
	}
	
	return listBeneficry;	 		
	}
	
	public void setBeneficiaryList(String BenfType) {
		// Example: with full-list benefType values "1", "2", "1", calling with "1" leaves two
		// entries and calling with "2" leaves one; the comparison is exact string equality.
		listBeneficry.clear();
		int listsize = listBeneficry_full.size();
		for(int i = 0; i < listsize; i++) {
			if(BenfType.equals(listBeneficry_full.get(i).get("benefType"))) {
				listBeneficry.add(listBeneficry_full.get(i));
			}
		}
		// The adapter holds the same list object, so this notification is what makes the list view
		// redraw with the filtered rows.
		adapterBeneficry.notifyDataSetChanged();
	}
	
}
