/*
 * Runs the bank's home screen. It picks one of two layouts, reads feature flags and keys from
 * shared preferences and the local database, shows or hides each service tile, and routes every
 * tap to another screen or a network call. onCreate does all the setup, and onResume refreshes the
 * QR onboarding flag and the notification badge. Network work runs in inner AsyncTask classes that
 * post form fields to server paths built from the ip string resource, then start the next screen
 * from the JSON reply. Setting the QR default account chains defaultAccountDialog, the cobrand SDK
 * callback registered in onCreate and ChangeDefaultAccount, which share the defaultAccount, userId
 * and dialog fields.
 */
package com.talreria.mybank;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.aceware.cobrandprepaidkit.CobrandPrepaidSdkkit;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.JsonObject;
import com.norriria.ATMBlocking.ATMBlockActivity;
import com.norriria.ATMBlocking.ATMUnblockActivity;
import com.norriria.DB.DatabaseHelper;
import com.norriria.PCA.MonthlyStatementActivity;
import com.norriria.PPS.PPS_RequestActivity;
import com.norriria.about.About_home;
import com.norriria.accountopening.Ac_OpenMyRequestsActivity;
import com.norriria.accountopening.Ac_openNRIAddressActivity;
import com.norriria.accountopening.DepositHomeActivity;
import com.norriria.accountopening.LoanHomeActivity;
import com.norriria.accountopening.PCAAccountOpeningActivity;
import com.norriria.accountopening.RequestChequeBookActivity;
import com.norriria.bankpassbook.RecentActivity;
import com.norriria.billpayment.BBPS_Tabview_activity;
import com.norriria.complaints.ComplaintHomeActivity;
import com.norriria.contactus.Contact_home;
import com.norriria.demandrecovery.DemandRecoveryActivityTest;
import com.norriria.directaccopening.OpenFixedDeposit;
import com.norriria.firebase.NotificationDisplayActivity;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ConnectionDetector;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.HelperIMPS;
import com.norriria.helpers.SharedPreferenceManager;
import com.norriria.imps.IMPSActivity;
import com.norriria.imps.IMPSSndrRegtnActivity;
import com.norriria.locator.LocatorTabbedActivity;
import com.norriria.maximus.MaximusActivity;
import com.norriria.models.Notifications;
import com.norriria.neft.NEFTActivity;
import com.norriria.neft.NEFTSndrRegtnActivity;
import com.norriria.news.news_headingsActivity;
import com.norriria.passbook.Pasbk_AllacountsActivity;
import com.norriria.passbook.Pasbk_trnscnFromToActivity;
import com.norriria.payment.AddActivity;
import com.norriria.payment.PaymentMid;
import com.norriria.payment.TopUp_Down;
import com.norriria.recharge.DatacardActivity;
import com.norriria.recharge.DthActivity;
import com.norriria.recharge.KSEBActivity;
import com.norriria.recharge.Land_lineActivity;
import com.norriria.recharge.PostpaidActivity;
import com.norriria.recharge.RechargeActivity;
import com.norriria.registration.CameraTestActivity;
import com.norriria.registration.Reg_mPinActivity;
import com.norriria.sarvatra.IMPSCancelMMIDActivity;
import com.norriria.sarvatra.IMPSNEWActivity;
import com.norriria.sarvatra.IMPSNEWSndrRegtnActivity;
import com.norriria.settings.Setngs_HomeActivity;
import com.norriria.transactionhistory.TransactionHistoryActivity;
import com.norriria.webservices.APIRequests;
import com.norriria.webservices.JsonParser;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own OnClickListener, so one onClick switch on the view id handles the tiles,
 * menu entries and header icons registered in onCreate. Anonymous listeners are used only inside
 * dialogs and for the add-biller button.
 */
public class HomePageGridActivity extends BaseActivity implements OnClickListener {
  private LinearLayout  mBtnMyRequests;
    private LinearLayout  mBtnbutton_Deposit, mBtnAcOpenLoan, mBtnAcOpenNRI;
    LinearLayout button_scan_pay;
    LinearLayout button_pps;
    private LinearLayout linear_layout;
    private TextView textmybills;
    /**
     * Spinner labels for the IMPS debit-account picker, built once in onCreate in the same order
     * as listAcno, so a label can be mapped back to its row.
     */
    List<String> mDisplayAccountList;
    private LinearLayout parent;
    ImageButton menuTop;
    private TextView my_activity, complaint, privacypolicy, news, settings, contact, about;
    private Animation fab_open, fab_close, rotate_forward, rotate_backward, fab_close_speed;
   private  Button btDefaultAcc;
   private  Button btRecurringDeposit, btFixedDeposit, btCumulativeDeposit;
    private LinearLayout ll_termDeposit;
    /**
     * Read from the "IsCustomer" preferences in onCreate. It decides only whether the ATM blocking
     * entry follows its feature flag.
     */
    boolean isCustomer;
    private TextView atmblocking;
    private FloatingActionButton fab;
    /**
     * Non-cancelable progress shown while the cobrand SDK sets the default account. Both SDK
     * callbacks dismiss it, so every initService call must be paired with a show.
     */
    private ProgressDialog acemoneyDialog;
    private CobrandPrepaidSdkkit cobrandPrepaidSdkkit;
    /**
     * Set to 1 when defaultAccountDialog follows a fresh onboarding, which makes the dialog
     * non-cancelable. Set to 2 when the user opens it from a tile or popup, which leaves it
     * cancelable.
     */
    int defaultDialogBit;

    private ImageView iv_logout, iv_notification, iv_scanner;
    TextView historyLabelNew, moreLabelNew;
    private LinearLayout linearLayout_bbps;
    /**
     * Holds whichever of the debit-account picker or the ATM-operations dialog was built last. The
     * picker's pay button dismisses the picker through this field.
     */
    android.app.AlertDialog alertDialog;
    private String languageToLoad;
  private Button buttonCancelMMID;
    RadioGroup rgAccountsGroup;
    /**
     * Holds the deactivation dialog or the default-account dialog, whichever was opened last.
     * DeactivateDevices and ChangeDefaultAccount each dismiss whatever this field holds when they
     * finish.
     */
    Dialog dialog;
    Button button_Dnmdprocs;
    /**
     * mid, enckey and productName are overwritten for each key row in CreateKey and stored with it
     * in the database.
     */
    String mid;
    String enckey;
    String productName;
    private Button btnaddbiller;
    String MobNo;
    HelperFunctions helpersfn;
    private SharedPreferences sh;
    SharedPreferences shExtras;
    private LinearLayout ll_cft_button;
    String agentCode;
    String agentEmail = "testaccount@dummy.com";
    String appKey;
    /**
     * Parsed from a string resource in onCreate. 1 selects the grid layout and any other number
     * selects the newer one.
     */
    private int themeType;

    /**
     * Gates every qrType "2" action. With false, the action starts QRCustomerOnBoarding. With
     * true, it also needs a non-empty vpa. The flag is reloaded from the "isOnboarded" preference
     * on each resume and set true after a successful onboarding.
     */
    boolean isCustomerOnboarded = false;
    HashMap<String, String> accdetails = new HashMap<String, String>();

    JSONObject AcNo;
    JSONObject Array_Acno;
    String Name;
    private String PCAAccStatus;
    String TOKEN;
    String Url3;
    String Url4;
    String Url5;
    String acno;
    ConnectionDetector cd;
    Context context;
    JSONObject data;
    String data2;
    DatabaseHelper db;
    private String deactivateUrl;
    /**
     * Account number chosen in defaultAccountDialog. The SDK success callback saves it as
     * "defaultAcc" and sends it to the server through ChangeDefaultAccount.
     */
    String defaultAccount;
    HelperFunctions helper;
    HelperFunctions helperFn;
    HelperIMPS helperIMPS;
    int i;
    /**
     * Copy of the "impskey" preference. It selects the IMPS route in onClick and in
     * IsSenderRegistered, and the value "0" also hides the IMPS tile.
     */
    String impskey;
    String isNbfcActive;
    String isportal;
    /**
     * Row from db.getKey2 holding enc_key, isportal and ProductName, or null when reading it
     * threw. A null value makes the show tile call CreateKey before AddActivity.
     */
    HashMap<String, String> key;
    String key2;
    String key_data;
    private LinearLayout lay_cheque_req;
    private LinearLayout lay_locator;
    private LinearLayout lay_view_req;
    /**
     * Account rows with "shortName" and "accno" keys from the database, used to turn a picker
     * label back into an account number.
     */
    List<HashMap<String, String>> listAcno;
    private LinearLayout ll_contents;
    private LinearLayout ll_coopaisa;
    private LinearLayout ll_fundTransfer;
    private Button mATMlocatorButton;
    private Button mBranchlocatorButton;
    private Button mBtnCEft;
    private Button mBtnDTH;
    private Button mBtnDatacard;
    private Button mBtnEft;
    private Button mBtnElectricity;
    private Button mBtnFavourite;
    private Button mBtnImmidiate;
    private Button mBtnLandline;
    Button mBtnPCAstatement;
    Button mBtnPassbook;
    Button button_mini_stmnt;
    private Button mBtnPay;
    private Button mBtnPostpaid;
    private Button mBtnPrepaid;
    private Button mBtnShow;
    private Button mBtnTopUp;
    private Button mButtonHistory;
    private LinearLayout mRequestChequeBookButton;
    String mUUID;
    private Button mbtnPrepaid;
    /**
     * Copy of the "neftkey" preference. "1" or "2" lets the NEFT tile skip the sender registration
     * check.
     */
    String neftkey;
    TextView notificationCountTv;
    /**
     * Set to a value from "1" to "4" by each action just before it starts QRCustomerOnBoarding.
     */
    String onBoardingButtonType;
    /**
     * Selects the QR flow. "1" and unknown values go straight to the payment screens, while "2"
     * requires onboarding and a vpa. In onCreate, "2" also hides the scan-and-pay and ceft tiles.
     */
    String qrType;
    private String regUser;
    /**
     * Account picked in the IMPS debit picker. It is passed to the IMPS screens as "senderAcNo"
     * and keeps its last value between picks.
     */
    String senderRegAccNo;
    TextView txtCoopaisa;
    TextView txtName;
    String userId;
    /**
     * Payment address from the "impskey" preferences. When empty, qrType "2" actions show the
     * activation message instead of opening a screen.
     */
    String vpa;
    String Url = "";
    String url2 = "";
    String urlbenef = "";
    String UrlPCAStatement = "";
    /**
     * JSON keys read by DeactivateDevices and getBeneficiaryDetails. The text shown to the user
     * sits under "data", not "message".
     */
    private String TAG_Status = "status";
    private String TAG_Message = "data";
    private String accountHolderName = "";
    /**
     * Number of stored notifications, recomputed on every resume for the badge.
     */
    int notifCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads the stored language, keeps it in languageToLoad for the PCA check below, and
        // writes the same value back through the manager.
        SharedPreferenceManager.getInstance(this).setLanguage(languageToLoad = SharedPreferenceManager.getInstance(this).getLanguage());

        // A non-numeric themeType resource throws NumberFormatException here. Both layouts must
        // hold every id looked up below, because most findViewById results are used without a null
        // check, and a missing view throws on its first call.
        themeType=Integer.parseInt(getResources().getString(R.string.themeType));
        if(themeType==1) {
            setContentView(R.layout.activity_home_page_grid);
        }
        else{
            setContentView(R.layout.activity_new_home_page);
        }

        context = this;

        // The "Bio" preferences hold the fingerprint prompt value that is rewritten below.
        sh = getSharedPreferences("Bio", Context.MODE_PRIVATE);
        // Created once and reused for each SDK call. It cannot be cancelled, so only the SDK
        // callbacks close it.
        acemoneyDialog = new ProgressDialog(this,R.style.CustomDialog);
        acemoneyDialog.setMessage(getString(R.string.processing));
        acemoneyDialog.setCancelable(false);
        agentCode = getString(R.string.agentCode);
        onBoardingButtonType = "1";
        // The SDK object gets one listener for all its services. On success only the
        // "defaultAccount" service is acted on, and any other service name is just logged.
        cobrandPrepaidSdkkit = new CobrandPrepaidSdkkit(this);
        cobrandPrepaidSdkkit.setResponseCall(new CobrandPrepaidSdkkit.ResponseListener() {
            @Override
            public void onFailure(String service, JsonObject result) {
                // The progress is closed first so the toast is not hidden behind it. If "message"
                // is absent or not a string, the whole JSON text is shown instead.
                acemoneyDialog.dismiss();
                try {
                    String message = result.get("message").getAsString();
                    Toast.makeText(HomePageGridActivity.this, message, Toast.LENGTH_SHORT).show();
                } catch (Exception ex) {
                    Toast.makeText(HomePageGridActivity.this, result.toString(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(String service, JsonObject result) {
                acemoneyDialog.dismiss();
                Log.e("Response", "'" + service);
                switch (service) {
                    // The chosen account is saved under "defaultAcc" only when status is true.
                    // defaultAccountDialog reads this value back as the current default.
                    case "defaultAccount":
                        boolean status = result.get("status").getAsBoolean();
                        if (status) {
                            SharedPreferences.Editor edt = getSharedPreferences("impskey", Context.MODE_PRIVATE).edit();
                            edt.putString("defaultAcc", defaultAccount);
                            edt.apply();
                            // The server is told only after the local save. The post sends the app
                            // key, device id and chosen account to Url5, which is set later in
                            // onCreate but before any tap can reach this callback.
                            new ChangeDefaultAccount().execute(Url5, appKey, helperIMPS.getMacID(), defaultAccount);
                        } else {
                            // A false status takes the message of the first entry in the "errors"
                            // array. An empty array or missing key throws out of the callback.
                            String message1 = result.get("errors").getAsJsonArray().get(0).getAsJsonObject().get("message").getAsString();
                            Toast.makeText(context, message1, Toast.LENGTH_LONG).show();
                        }
                        break;
                }
            }
        });

        // A stored "1" is rewritten as "3", so this branch runs once for each time another screen
        // stores "1".
        if (sh.getString("showFingerPrint", "0").trim().equals("1")) {
            SharedPreferences.Editor ed = sh.edit();
            ed.putString("showFingerPrint", "3");
            ed.apply();
        }

        db = new DatabaseHelper(HomePageGridActivity.this);
        cd = new ConnectionDetector(getApplicationContext());
        helper = new HelperFunctions(HomePageGridActivity.this);
        // The device UUID. CreateKey sends it to fetch keys and stores it with them, and
        // QRCustomerOnBoarding sends it under mac_id.
        mUUID = helper.getUUID();
        helperFn = new HelperFunctions(HomePageGridActivity.this);
        txtName = findViewById(R.id.txtname);
        lay_view_req = findViewById(R.id.lay_view_req);
        lay_cheque_req = findViewById(R.id.lay_cheque_req);
        ll_cft_button = findViewById(R.id.ll_cft_button);
        ll_fundTransfer = findViewById(R.id.ll_fundTransfer);
        ll_contents = findViewById(R.id.ll_contents);
        button_pps = findViewById(R.id.button_pps);
        linearLayout_bbps = findViewById(R.id.linearlayoutbbps);
        linear_layout = findViewById(R.id.linear_layout);
        button_Dnmdprocs=findViewById(R.id.button_Dnmdprocs);
        button_Dnmdprocs.setOnClickListener(this);
        mBtnPrepaid = findViewById(R.id.buttonprepaid);
        mBtnPrepaid.setOnClickListener(this);
        mBtnPostpaid = findViewById(R.id.buttonpostpaid);
        mBtnPostpaid.setOnClickListener(this);
        mBtnDatacard = findViewById(R.id.buttondatacard);
        mBtnDatacard.setOnClickListener(this);
        mBtnLandline = findViewById(R.id.buttonlandline);
        mBtnLandline.setOnClickListener(this);
        mBtnElectricity = findViewById(R.id.buttonelectricity);
        mBtnElectricity.setOnClickListener(this);
        mBtnPCAstatement = findViewById(R.id.button_PCA_monthly_statement);
        mBtnPCAstatement.setOnClickListener(this);
        mBtnPassbook = findViewById(R.id.button_psbk);
        button_mini_stmnt = findViewById(R.id.button_mini_stmnt);
        button_mini_stmnt.setOnClickListener(this);
        mBtnPassbook.setOnClickListener(this);
        mBtnDTH = findViewById(R.id.buttondth);
        mBtnDTH.setOnClickListener(this);
        mBtnImmidiate = findViewById(R.id.button_imdt);
        mBtnImmidiate.setOnClickListener(this);
        mBtnEft = findViewById(R.id.button_eft);
        mBtnEft.setOnClickListener(this);

        mBtnCEft = findViewById(R.id.button_ceft);
        mBtnCEft.setOnClickListener(this);

        mBtnbutton_Deposit = findViewById(R.id.button_Deposit);
        mBtnbutton_Deposit.setOnClickListener(this);

        mBtnAcOpenLoan = findViewById(R.id.button_ac_Loan);
        mBtnAcOpenLoan.setOnClickListener(this);

        mRequestChequeBookButton = findViewById(R.id.button_requestChequeBook);
        mRequestChequeBookButton.setOnClickListener(this);

        mBtnAcOpenNRI = findViewById(R.id.button_ac_NRI);
        mBtnAcOpenNRI.setOnClickListener(this);

        mBtnMyRequests = findViewById(R.id.button_myrequests);
        mBtnMyRequests.setOnClickListener(this);

        // The add-biller button gets its own anonymous listener near the end of onCreate rather
        // than going through onClick.
        btnaddbiller = findViewById(R.id.buttonaddbiller);

        parent = findViewById(R.id.parent);
        complaint = findViewById(R.id.complaints);

        privacypolicy = findViewById(R.id.privacypolicy);
        my_activity = findViewById(R.id.my_activity);
        news = findViewById(R.id.news);
        settings = findViewById(R.id.settings);
        about = findViewById(R.id.about);
        contact = findViewById(R.id.contact);

        // Labels read "shortName - accno", for example shortName "SB" and accno "1001" give "SB -
        // 1001". Later code maps a label back to its account by comparing the whole label.
        listAcno = db.getAllAccnoWithShortNameForLoanRepayment();
        mDisplayAccountList = new ArrayList<>();
        for (HashMap<String, String> hashMap: listAcno) {
            String accno = hashMap.get("shortName") + " - " + hashMap.get("accno");
            mDisplayAccountList.add(accno);
        }
        atmblocking = findViewById(R.id.atmblocking);
        btRecurringDeposit = findViewById(R.id.button_recurring_deposit);
        btFixedDeposit = findViewById(R.id.button_fixed_deposit);
        btCumulativeDeposit = findViewById(R.id.button_cumulative_deposit);
        ll_termDeposit = findViewById(R.id.termDepositLayout);

        SharedPreferences prefs = getApplicationContext().getSharedPreferences("CustomerName", Context.MODE_PRIVATE);

        fab = findViewById(R.id.floatingActionButton);

        agentEmail = prefs.getString("email", "");
        // The FAB, side-menu entries, deposit tiles and PPS tile get this listener, and the menu
        // animations are loaded, only when the account table read returns a list. Otherwise those
        // views do not react to taps.
        ArrayList<HashMap<String, String>> accountList = db.getAll_acntDetails();
        if (accountList!=null) {
            fab_open = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_open);
            fab_close = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_close);
            fab_close_speed = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_close_speed);
            fab.setOnClickListener(this);
            complaint.setOnClickListener(this);
            privacypolicy.setOnClickListener(this);
            my_activity.setOnClickListener(this);
            news.setOnClickListener(this);
            settings.setOnClickListener(this);
            atmblocking.setOnClickListener(this);
            about.setOnClickListener(this);
            contact.setOnClickListener(this);
            rotate_forward = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_forward);
            rotate_backward = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_backward);
            btRecurringDeposit.setOnClickListener(this);
            btFixedDeposit.setOnClickListener(this);
            btCumulativeDeposit.setOnClickListener(this);
            button_pps.setOnClickListener(this);

                // The first account row's acno looks up the key row. Its "name" becomes the
                // greeting and is also appended to the deactivation prompt.
                if (!(accdetails = accountList.get(0)).isEmpty()) {


                    if (accdetails != null) {

                        final HashMap<String, String> key = db.getKey(accdetails
                                .get("acno"));

                        if (key != null) {
                            accountHolderName = key.get("name");
                            Log.e("Home page", "Account holder name - " + accountHolderName);
                            txtName.setText(key.get("name"));

                        } else {
                            Log.e("Home page", "Name else part");
                        }
                    }
                }
        }
        isCustomer = getSharedPreferences("IsCustomer", Context.MODE_PRIVATE).getBoolean("isCustomer", false);

        int notificationCount = db.getNotificationCount();

        // The popup appears only when the launching intent carries a non-empty "showalert" extra
        // and the database holds at least one notification.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("showalert"))) {
            if (notificationCount > 0) {
                int countPayment = db.getPaymentNotificationCount();
                List<Notifications> notificationsList = db.getPCANotification();

                final Dialog dialog = new Dialog(HomePageGridActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.popup_layout);
                dialog.setCancelable(false);

                TextView textView = dialog.findViewById(R.id.content_textview);
                // The payment line is hidden when there are no payment notifications.
                if (countPayment == 0) {
                    textView.setVisibility(View.GONE);
                }
                final LinearLayout layoutForNotifications = dialog.findViewById(R.id.layout3);
                Button yes = dialog.findViewById(R.id.see_notification_button);
                Button no = dialog.findViewById(R.id.skip_notification_button);
                yes.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Yes opens the notification list and closes the popup. No only closes it,
                        // because the popup itself cannot be cancelled.
                        Intent intent = new Intent(HomePageGridActivity.this, NotificationDisplayActivity.class);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                });

                no.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                TextView textPCAMessage = dialog.findViewById(R.id.content_textPCA);
                // The dialog is shown only when PCA notifications exist, and it shows the first
                // one's message. With a null list the dialog is built but never shown.
                if (notificationsList != null) {
                    layoutForNotifications.setVisibility(View.VISIBLE);
                    textPCAMessage.setText(notificationsList.get(0).getMessage());
                    dialog.show();
                }
            }
        }

        shExtras = getSharedPreferences("extras", Context.MODE_PRIVATE);

        // The "extras" flag "firsttime" triggers the deactivation prompt. deActivationDialog
        // clears that file, so the prompt appears only once per stored flag.
        if(shExtras.getBoolean("firsttime",false)) {
            deActivationDialog();
        }
        SharedPreferences key_Dialog = getApplicationContext().
                getSharedPreferences("impskey", Context.MODE_PRIVATE);


        // Each feature flag is a string where "1" turns the feature on. Missing keys default to
        // "0", except the complaint and cheque-book flags, which default to null. Those two are
        // compared with TextUtils.equals, so null counts as off.
        String isNRIAccActive = key_Dialog.getString("IsNRIAccOpen", "0");
        String isAcActive = key_Dialog.getString("IsAcopenActive", "0");
        key_Dialog.getString("IsLocatorActive", "0");
        String impsKey = key_Dialog.getString("impskey", "0");
        String neftKey = key_Dialog.getString("neftkey", "0");
        String isComplnActive = key_Dialog.getString("IsComplaintActive", null);
        String isChequeActive = key_Dialog.getString("IsChequeBookActive", null);
        final String isCopaisaActive = key_Dialog.getString("IsCopaisaActive", "0");
        String isDemandprocsActive = key_Dialog.getString("IsDemandProcessingActive", "0");
        String isFDdepositActive = key_Dialog.getString("IsFixedDepositActive", "0");
        String isRDdepositActive = key_Dialog.getString("IsRecurringDepositActive", "0");
        String isCDdepositActive = key_Dialog.getString("IsCumulativeDepositActive", "0");
        String isATMBlockingActive = key_Dialog.getString("IsAtmBlockingActive", "0");
        key_Dialog.getString("IsTransactionHistoryActive", "0");
        String isPPSActive = key_Dialog.getString("IsPPSActive", "0");
        String isBBPSActive = key_Dialog.getString("IsBBPSActive", "0");
        isNbfcActive = key_Dialog.getString("IsNbfcActive", "0");
        vpa = key_Dialog.getString("vpa", "");
        qrType = key_Dialog.getString("qrType", "0");
        isCustomerOnboarded = key_Dialog.getBoolean("isOnboarded", false);
        userId = key_Dialog.getString("userId", "0");
        isCustomerOnboarded = false;

        // The PCA flag and status are kept in their own "PCADetails" preferences. The status is
        // read again on each tap of the PCA tile.
        SharedPreferences PCADetails = getApplicationContext().getSharedPreferences("PCADetails", Context.MODE_PRIVATE);
        String isPCAActive = PCADetails.getString("isPCAActive", "0");
        PCADetails.getString("PCAProductName", "");
        PCADetails.getString("PCAProductNameRegional", "");
        PCAAccStatus = PCADetails.getString("PCAAccStatus", "");

        impskey = impsKey;
        neftkey = neftKey;

        // With co-paisa off, the ceft and scan-and-pay tiles are hidden. The later qrType and NBFC
        // checks can only hide more.
        if (isCopaisaActive.equals("0")) {
            mBtnCEft = findViewById(R.id.button_ceft);
            mBtnCEft.setVisibility(View.GONE);
            findViewById(R.id.button_scan_pay).setVisibility(View.GONE);
        }

        if (isDemandprocsActive.equals("0")) {
            findViewById(R.id.demandProcessingLyt).setVisibility(View.GONE);
        } else {
            findViewById(R.id.demandProcessingLyt).setVisibility(View.VISIBLE);
        }


        // One flag controls the deposit, NRI and loan account-opening tiles. The NRI tile is
        // decided again further down by its own flag.
        if (isAcActive.equals("1")) {
            mBtnbutton_Deposit.setVisibility(View.VISIBLE);
            mBtnAcOpenNRI.setVisibility(View.VISIBLE);
            mBtnAcOpenLoan.setVisibility(View.VISIBLE);
        } else {
            mBtnbutton_Deposit.setVisibility(View.GONE);
            mBtnAcOpenNRI.setVisibility(View.GONE);
            mBtnAcOpenLoan.setVisibility(View.GONE);
        }

        // This block acts only when at least one of account opening, complaints or cheque books is
        // on. If all three are off, these views keep their layout defaults.
        if (TextUtils.equals(isAcActive, "1") || TextUtils.equals(isComplnActive, "1") || TextUtils.equals(isChequeActive, "1")) {
            mBtnMyRequests.setVisibility(View.VISIBLE);
            if (TextUtils.equals(isChequeActive, "1")) {
                mRequestChequeBookButton.setVisibility(View.VISIBLE);
            } else {
                mRequestChequeBookButton.setVisibility(View.GONE);
            }

            if (TextUtils.equals(isComplnActive, "1")) {
                complaint.setVisibility(View.VISIBLE);
            } else {
                complaint.setVisibility(View.GONE);
            }


        }

        // The term deposit section is shown when any of FD, RD or cumulative is on, and then each
        // row is toggled with its label. Example: FD "1", RD "0", CD "0" shows only fdLyt and
        // fdText. With all three off, the account-opening heading and divider are hidden along
        // with the section.
        if (TextUtils.equals(isFDdepositActive, "1") || TextUtils.equals(isRDdepositActive, "1") || TextUtils.equals(isCDdepositActive, "1")) {
            ll_termDeposit.setVisibility(View.VISIBLE);


            if (TextUtils.equals(isFDdepositActive, "1")) {
                findViewById(R.id.fdLyt).setVisibility(View.VISIBLE);
                findViewById(R.id.fdText).setVisibility(View.VISIBLE);

            } else {
                findViewById(R.id.fdLyt).setVisibility(View.GONE);
                findViewById(R.id.fdText).setVisibility(View.GONE);
            }


            if (TextUtils.equals(isRDdepositActive, "1")) {
                findViewById(R.id.rdLyt).setVisibility(View.VISIBLE);
                findViewById(R.id.rdText).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.rdLyt).setVisibility(View.GONE);
                findViewById(R.id.rdText).setVisibility(View.GONE);
            }

            if (TextUtils.equals(isCDdepositActive, "1")) {
                findViewById(R.id.cdLyt).setVisibility(View.VISIBLE);
                findViewById(R.id.cdText).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.cdLyt).setVisibility(View.GONE);
                findViewById(R.id.cdText).setVisibility(View.GONE);
            }
        } else {

            findViewById(R.id.tv_accountOpening).setVisibility(View.GONE);
            findViewById(R.id.viewAccOpening).setVisibility(View.GONE);
            ll_termDeposit.setVisibility(View.GONE);
        }

        // ATM blocking follows its flag only for customers. For other users the layout default
        // stands.
        if (isCustomer) {
            if (TextUtils.equals(isATMBlockingActive, "1")) {
                atmblocking.setVisibility(View.VISIBLE);
            } else {
                atmblocking.setVisibility(View.GONE);
            }
        }
        TOKEN = getApplicationContext().getSharedPreferences("token", Context.MODE_PRIVATE).getString("token", null);

        helperIMPS = new HelperIMPS(HomePageGridActivity.this);
        helpersfn = new HelperFunctions(HomePageGridActivity.this);

        regUser = helperFn.getCustomerName();
        // Every server path is the ip string resource plus a fixed suffix. The tasks started from
        // taps read these fields, and onCreate sets them before the screen can take input.
        String ip = getString(R.string.ip);
        appKey = getString(R.string.appKey);
        this.url2 = ip + "/passbook/imps_key/";
        this.Url3 = ip + "/passbook/GetEnkey/";
        this.Url4 = ip + "/imps/ace-money-onboarding/";
        this.Url5 = ip + "/imps/set-default-accountno/";
        this.urlbenef = ip + "/imps/ListBeneficiary/";
        this.UrlPCAStatement = ip + "/accounts/get-bill-statement/";
        this.deactivateUrl=ip+"/passbook/deactivatePreviousRegistration/";
        // This runs after the co-paisa check, so qrType "2" hides scan-and-pay and ceft even when
        // co-paisa is on.
        if (TextUtils.equals(qrType, "2")) {
            findViewById(R.id.button_scan_pay).setVisibility(View.GONE);
            findViewById(R.id.button_ceft).setVisibility(View.GONE);
        }
        if (isPPSActive.equals("0")) {
            button_pps.setVisibility(View.GONE);
        } else {
            button_pps.setVisibility(View.VISIBLE);
        }

        textmybills = findViewById(R.id.textviewmybills);

        Log.e("isactive", isPCAActive + "fdhfhdg");

        // When PCA is on, its section is shown and the stored "empty" language marker is replaced
        // with "en".
        if (isPCAActive.equals("1")) {
            findViewById(R.id.pcaLyt).setVisibility(View.VISIBLE);
            if (languageToLoad.equals("empty")) {
                languageToLoad = "en";
            }
        }


        // Only the BBPS row follows the flag. The surrounding linear_layout is made visible in
        // both branches.
        if (TextUtils.equals(isBBPSActive, "1")) {
            linearLayout_bbps.setVisibility(View.VISIBLE);
            linear_layout.setVisibility(View.VISIBLE);
        } else {
            linearLayout_bbps.setVisibility(View.GONE);
            linear_layout.setVisibility(View.VISIBLE);
        }

        // This runs after the account-opening toggle, so it alone decides the NRI tile. For
        // example, IsAcopenActive "1" with IsNRIAccOpen "0" still hides it.
        if (isNRIAccActive.trim().equals("1")) {
            mBtnAcOpenNRI.setVisibility(View.VISIBLE);
        } else {
            mBtnAcOpenNRI.setVisibility(View.GONE);
        }

        // Path for the sender-registration check that IsSenderRegistered posts to for both NEFT
        // and IMPS.
        Url = ip + "/imps/isRegisteredImps/";

        // matches with a plain digit pattern is an exact whole-string comparison, so only "0"
        // hides the IMPS tile.
        if (impskey.matches("0")) {
            mBtnImmidiate.setVisibility(View.GONE);
        }

        // A missing key row throws inside this block, and key is then null, which routes the show
        // tile through CreateKey. isportal "0" hides the top-up tile, and the product name fills
        // the co-paisa label, each only when that view is present.
        try {
            key = db.getKey2();
            key2 = key.get("enc_key");
            isportal = key.get("isportal");
            if (isportal.equals("0") && mBtnTopUp != null) {
                mBtnTopUp.setVisibility(View.GONE);
            }
            String coopaisaProductName = key.get("ProductName");
            if (coopaisaProductName != null && txtCoopaisa != null) {
                txtCoopaisa.setText(coopaisaProductName);
            }
        } catch (Exception e) {
            key = null;
            ErrorReporting.reportError(e, this.getClass().getName(), regUser);
        }

        int i = ll_contents.getChildCount();
        // alternate background colours over the visible rows
        boolean flag = true;
        for (int j = 0; j < i; j++) {
            View ll = ll_contents.getChildAt(j);
            // Hidden rows are skipped without flipping the flag. For example, rows that are
            // visible, gone, visible, visible get grey, nothing, white, grey.
            if (ll.getVisibility() == View.VISIBLE) {


                if (flag) {
                    ll.setBackgroundColor(getResources().getColor(R.color.grey_bg));
                } else {
                    ll.setBackgroundColor(getResources().getColor(R.color.white));
                }

                flag = !flag;
            }
        }
        notificationCountTv = findViewById(R.id.count);
        iv_logout = findViewById(R.id.iv_logout);
        iv_notification = findViewById(R.id.iv_notification);
        iv_scanner = findViewById(R.id.iv_scanner);

        iv_logout.setOnClickListener(this);
        iv_notification.setOnClickListener(this);
        iv_scanner.setOnClickListener(this);
        menuTop = findViewById(R.id.menuTop);
        button_scan_pay = findViewById(R.id.button_scan_pay);
        button_scan_pay.setOnClickListener(this);
        menuTop.setOnClickListener(this);

        historyLabelNew = findViewById(R.id.historyLabelNew);
        historyLabelNew.setOnClickListener(this);

        moreLabelNew = findViewById(R.id.moreLabelNew);
        moreLabelNew.setOnClickListener(this);

        // The header scanner icon follows the co-paisa flag, and the NBFC check below can still
        // hide it.
        if (isCopaisaActive.equals("1")) {
            iv_scanner.setVisibility(View.VISIBLE);
        } else {
            iv_scanner.setVisibility(View.GONE);
        }

        btnaddbiller.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(HomePageGridActivity.this, BBPS_Tabview_activity.class);
                startActivity(intent);
            }
        });
        // This runs after the other toggles, so with NBFC on the scanner, demand processing, PCA
        // and scb items are hidden whatever their own flags say.
        if (isNbfcActive.equals("1")) {
            iv_scanner.setVisibility(View.GONE);
            findViewById(R.id.demandProcessingLyt).setVisibility(View.GONE);
            findViewById(R.id.pcaLyt).setVisibility(View.GONE);
            findViewById(R.id.scbItemsLyt).setVisibility(View.GONE);
        }
        // The scanner's word, in the same box, is shown or hidden with its icon.
        ((View) iv_scanner.getParent()).setVisibility(iv_scanner.getVisibility());


    }

    @Override
    protected void onResume() {
        super.onResume();
        // The onboarding flag is read again on every resume, so a value stored while this screen
        // was in the background is what the click handlers see.
        isCustomerOnboarded = getApplicationContext().getSharedPreferences("impskey", Context.MODE_PRIVATE).getBoolean("isOnboarded", false);
        // The badge is updated on every resume. When the list is empty, the badge is hidden.
        List<Notifications> notifications = db.getNotifications();
        notifCount = notifications == null ? 0 : notifications.size();
        notificationCountTv.setText(String.valueOf(notifCount));
        notificationCountTv.setVisibility(notifCount > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(final View v) {
        // Each case matches one tapped view's id. Cases that need the server check connectivity or
        // the device id before starting a task.
        switch (v.getId()) {
            case R.id.atmblocking:
                // rotate_backward and fab_close are loaded in the same onCreate branch that
                // attaches this listener to the menu entries, so they are set whenever this case
                // runs.
                fab.startAnimation(rotate_backward);
                parent.startAnimation(fab_close);
                atmOperationsDialog();
                break;
            case R.id.complaints:

                // animateFAB starts the others screen before the complaints screen. Both are
                // started, and the complaints screen ends up on top.
                animateFAB();
                Intent complaints_home = new Intent(HomePageGridActivity.this,
                        ComplaintHomeActivity.class);
                startActivity(complaints_home);
                break;

            // The history label in the newer layout and the history button in the grid layout open
            // the same screen.
            case R.id.historyLabelNew:
            case R.id.button_history:
                Intent intent = new Intent(HomePageGridActivity.this, TransactionHistoryActivity.class);
                startActivity(intent);
                break;

            // The more label, the FAB and the top menu icon all open the others screen through
            // animateFAB.
            case R.id.moreLabelNew:
            case R.id.floatingActionButton:
            case R.id.menuTop:
                animateFAB();
                break;

            case R.id.my_activity:

                animateFAB();
                Intent recent_home = new Intent(HomePageGridActivity.this,
                        RecentActivity.class);
                startActivity(recent_home);
                break;

            case R.id.privacypolicy:

                animateFAB();
                Intent intentBrowser = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://bank.example/privacyPolicy/"));
                startActivity(intentBrowser);
                break;


            case R.id.news:

                animateFAB();
                Intent news_home = new Intent(HomePageGridActivity.this,
                        news_headingsActivity.class);
                startActivity(news_home);
                break;

            case R.id.about:

                fab.startAnimation(rotate_backward);
                parent.startAnimation(fab_close);
                Intent about_home = new Intent(HomePageGridActivity.this,
                        About_home.class);
                startActivity(about_home);
                break;


            case R.id.contact:

                fab.startAnimation(rotate_backward);
                parent.startAnimation(fab_close);
                Intent contact_home = new Intent(HomePageGridActivity.this,
                        Contact_home.class);
                startActivity(contact_home);
                break;

            case R.id.settings:

                animateFAB();
                Intent settings_home = new Intent(HomePageGridActivity.this,
                        Setngs_HomeActivity.class);
                startActivity(settings_home);
                break;
            case R.id.atmLocatorButton:
                Intent atmLocator = new Intent(HomePageGridActivity.this, LocatorTabbedActivity.class);
                atmLocator.putExtra("flag", "atm");
                startActivity(atmLocator);
                break;
            case R.id.branchLocatorButton:
                Intent branchLocator = new Intent(HomePageGridActivity.this, LocatorTabbedActivity.class);
                branchLocator.putExtra("flag", "branch");
                startActivity(branchLocator);
                break;
            case R.id.button_myrequests:

                // Viewing requests needs connectivity. Offline, only a toast is shown.
                if (cd.isConnectingToInternet()) {
                    Intent intent_my_requests = new Intent(HomePageGridActivity.this, Ac_OpenMyRequestsActivity.class);
                    startActivity(intent_my_requests);
                } else {
                    Toast.makeText(HomePageGridActivity.this, R.string.please_check_your_connection_and_try_again, Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.button_ac_Loan:

                Intent intent_ac_open = new Intent(HomePageGridActivity.this, LoanHomeActivity.class);
                // The account-opening screens are told the user is an existing customer.
                intent_ac_open.putExtra("IsCustomer", true);
                startActivity(intent_ac_open);

                break;
            case R.id.button_Deposit:
                Intent intent1 = new Intent(HomePageGridActivity.this, DepositHomeActivity.class);
                intent1.putExtra("IsCustomer", true);
                startActivity(intent1);
                break;

            case R.id.button_Dnmdprocs:

                Log.e("hdgfhdsg","jhdf");

                Intent intent_demand= new Intent(HomePageGridActivity.this, DemandRecoveryActivityTest.class);
                startActivity(intent_demand);
                break;

            case R.id.button_requestChequeBook:

                Intent intent2 = new Intent(HomePageGridActivity.this, RequestChequeBookActivity.class);
                startActivity(intent2);
                break;
            case R.id.button_PCA_monthly_statement:
                // The status is read again from preferences on every tap rather than reused from
                // onCreate, so a status written by another screen is seen.
                SharedPreferences PCAStatus = getApplicationContext().getSharedPreferences("PCADetails", Context.MODE_PRIVATE);
                PCAAccStatus = PCAStatus.getString("PCAAccStatus", "");
                // "1" means a request is in process and "2" means it is on hold. "3" fetches this
                // month's statement. Any other value, including the empty default, opens PCA
                // account opening.
                switch (PCAAccStatus){
                    case "1":
                        Toast.makeText(HomePageGridActivity.this, R.string.request_already_submitted_under_processing,Toast.LENGTH_SHORT).show();
                        break;
                    case "2":
                        Toast.makeText(HomePageGridActivity.this, R.string.request_is_in_hold_status,Toast.LENGTH_SHORT).show();
                        break;
                    case "3":
                        String year = "", month = "";
                        Calendar calendar = Calendar.getInstance();
                        year = String.valueOf(calendar.get(Calendar.YEAR));
                        // Calendar months count from 0, so the +1 gives the usual number. A tap in
                        // March sends month "3" along with the current year.
                        month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
                        new PCAStatement().execute(UrlPCAStatement, helperIMPS.getMacID(), appKey, year, month);
                        break;
                    default:
                        Intent intent_pcaAccOpen = new Intent(HomePageGridActivity.this, PCAAccountOpeningActivity.class);
                        startActivity(intent_pcaAccOpen);
                }

                break;
            case R.id.btnprepaid:
                startActivity(new Intent(HomePageGridActivity.this,
                        RechargeActivity.class));
                break;
            case R.id.buttonprepaid:
                startActivity(new Intent(HomePageGridActivity.this,
                        RechargeActivity.class));
                break;
            case R.id.button_mini_stmnt:
                startActivity(new Intent(HomePageGridActivity.this,
                        Pasbk_trnscnFromToActivity.class));
                break;

            case R.id.buttonpostpaid:
                startActivity(new Intent(HomePageGridActivity.this,
                        PostpaidActivity.class));
                break;
            case R.id.buttondatacard:
                startActivity(new Intent(HomePageGridActivity.this,
                        DatacardActivity.class));
                break;
            case R.id.buttonlandline:
                startActivity(new Intent(HomePageGridActivity.this,
                        Land_lineActivity.class));
                break;
            case R.id.buttonelectricity:
                startActivity(new Intent(HomePageGridActivity.this,
                        KSEBActivity.class));
                break;
            case R.id.buttondth:
                startActivity(new Intent(HomePageGridActivity.this,
                        DthActivity.class));
                break;
            case R.id.button_psbk:
                startActivity(new Intent(HomePageGridActivity.this,
                        Pasbk_AllacountsActivity.class));
                break;

            case R.id.button_eft:
                // Without a device id nothing is sent. neftkey "1" or "2" opens NEFT directly. Any
                // other value first asks the server whether the sender is registered, and
                // IsSenderRegistered picks the next screen.
                String macID = helperIMPS.getMacID();
                if (macID == null)
                    Toast.makeText(HomePageGridActivity.this,
                            R.string.please_enable_your_wifi_and_try_again, Toast.LENGTH_SHORT).show();
                else if (neftkey.matches("1")) {
                    Intent intent_neft = new Intent(HomePageGridActivity.this,
                            NEFTActivity.class);
                    intent_neft.putExtra("isIMPS", false);
                    intent_neft.putExtra("mode", "NEFT");
                    startActivity(intent_neft);
                } else if (neftkey.matches("2")) {
                    Intent intent_neft = new Intent(HomePageGridActivity.this,
                            NEFTActivity.class);
                    intent_neft.putExtra("isIMPS", false);
                    intent_neft.putExtra("mode", "NEFT");
                    startActivity(intent_neft);
                } else {
                    new IsSenderRegistered().execute(Url, macID, appKey, "NEFT");
                }
                break;
            case R.id.button_ceft:
                // qrType "1" and unknown types open the payment screen at once. "2" opens it only
                // for an onboarded user with a vpa, and otherwise starts onboarding.
                if (qrType.equals("1")) {
                    startActivity(new Intent(HomePageGridActivity.this, PaymentMid.class));
                } else if (qrType.equals("2")) {
                    if (isCustomerOnboarded) {
                        if (!TextUtils.isEmpty(vpa))
                            startActivity(new Intent(HomePageGridActivity.this, PaymentMid.class));
                        else
                            Toast.makeText(HomePageGridActivity.this, R.string.qr_activation_msg, Toast.LENGTH_LONG).show();
                    } else {
                        onBoardingButtonType = "4";
                        new QRCustomerOnBoarding().execute(Url4, appKey, mUUID);
                    }
                } else {
                    startActivity(new Intent(HomePageGridActivity.this, PaymentMid.class));
                }

                break;
            case R.id.button_imdt:
                // impskey "0" runs the sender check in NEFT mode, and "3" or "4" opens the NEFT
                // screen in IMPS mode. "5" opens the Maximus screen. Any other value, such as "1"
                // or "2", first asks for a debit account and then runs the IMPS sender check with
                // it.
                String macID1 = helperIMPS.getMacID();
                if (impskey.matches("0"))
                {
                    if (macID1 == null)
                        Toast.makeText(HomePageGridActivity.this,
                                R.string.please_enable_your_wifi_and_try_again, Toast.LENGTH_SHORT).show();
                    else {
                        new IsSenderRegistered().execute(Url, macID1, appKey, "NEFT");
                    }
                }
                else if (impskey.matches("3")) {
                    Intent intent_imps = new Intent(HomePageGridActivity.this,
                            NEFTActivity.class);
                    intent_imps.putExtra("isIMPS", true);
                    intent_imps.putExtra("mode", "IMPS");
                    startActivity(intent_imps);
                } else if (impskey.matches("4")) {
                    Intent intent_imps = new Intent(HomePageGridActivity.this,
                            NEFTActivity.class);
                    intent_imps.putExtra("isIMPS", true);
                    intent_imps.putExtra("mode", "IMPS");
                    startActivity(intent_imps);
                } else if (impskey.matches("5")) {
                    Intent intent_imps = new Intent(HomePageGridActivity.this,
                            MaximusActivity.class);
                    intent_imps.putExtra("isIMPS", true);
                    intent_imps.putExtra("mode", "IMPS");
                    startActivity(intent_imps);
                } else {
                    if (macID1 == null)
                        Toast.makeText(HomePageGridActivity.this,
                                R.string.please_enable_your_wifi_and_try_again, Toast.LENGTH_SHORT).show();
                    else {

                        showDialogForSbSelection();


                    }
                }
                break;
            case R.id.button_pay:
                // Same qrType routing as ceft, but the target is the camera screen.
                if (qrType.equals("1")) {
                    startActivity(new Intent(HomePageGridActivity.this, CameraTestActivity.class));
                } else if (qrType.equals("2")) {
                    if (isCustomerOnboarded) {
                        if (!TextUtils.isEmpty(vpa))
                            startActivity(new Intent(HomePageGridActivity.this, CameraTestActivity.class));
                        else
                            Toast.makeText(HomePageGridActivity.this, R.string.qr_activation_msg, Toast.LENGTH_LONG).show();
                    } else {
                        onBoardingButtonType = "1";
                        new QRCustomerOnBoarding().execute(Url4, appKey, mUUID);
                    }
                } else {
                    startActivity(new Intent(HomePageGridActivity.this, CameraTestActivity.class));
                }
                break;
            case R.id.button_cancel_mid:
                Intent intent_cancelmmid = new Intent(HomePageGridActivity.this,
                        IMPSCancelMMIDActivity.class);
                startActivity(intent_cancelmmid);
                break;
            case R.id.button_topup:
                Intent intent_topup = new Intent(HomePageGridActivity.this,
                        TopUp_Down.class);
                startActivity(intent_topup);
                break;
            case R.id.button_show:
                // qrType "1" and unknown types need a stored key row. Without one, CreateKey
                // fetches and stores it and then opens AddActivity itself, and offline only a
                // toast is shown.
                if (qrType.equals("1")) {
                    if (key == null) {
                        if (cd.isConnectingToInternet()) {
                            new CreateKey().execute(Url3, appKey, mUUID);
                        } else {
                            Toast.makeText(context,
                                    R.string.you_are_offline,
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        startActivity(new Intent(HomePageGridActivity.this, AddActivity.class));
                    }
                } else if (qrType.equals("2")) {
                    if (isCustomerOnboarded) {
                        if (!TextUtils.isEmpty(vpa))
                            startActivity(new Intent(HomePageGridActivity.this, AddActivity.class));
                        else
                            Toast.makeText(HomePageGridActivity.this, R.string.qr_activation_msg, Toast.LENGTH_LONG).show();
                    } else {
                        onBoardingButtonType = "2";
                        new QRCustomerOnBoarding().execute(Url4, appKey, mUUID);
                    }
                } else {
                    if (key == null) {
                        if (cd.isConnectingToInternet()) {
                            new CreateKey().execute(Url3, appKey, mUUID);
                        } else {
                            Toast.makeText(context,
                                    R.string.you_are_offline,
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        startActivity(new Intent(HomePageGridActivity.this, AddActivity.class));
                    }
                }

                break;
            case R.id.button_pps:
                showPopup(v);
                break;

            case R.id.button_scan_pay:
                showScanPopup(v);
                break;

            case R.id.button_fixed_deposit:
                Intent fixedDeposit = new Intent(HomePageGridActivity.this, OpenFixedDeposit.class);
                fixedDeposit.putExtra("deposit_type", "FD");
                startActivity(fixedDeposit);
                break;
            case R.id.button_cumulative_deposit:
                Intent cumulativeDeposit = new Intent(HomePageGridActivity.this, OpenFixedDeposit.class);
                cumulativeDeposit.putExtra("deposit_type", "CC");
                startActivity(cumulativeDeposit);
                break;
            case R.id.button_recurring_deposit:
                Intent recurringDeposit = new Intent(HomePageGridActivity.this, OpenFixedDeposit.class);
                recurringDeposit.putExtra("deposit_type", "RD");
                startActivity(recurringDeposit);
                break;

            case R.id.iv_logout:
                onBackPressed();
                break;
            case R.id.iv_notification:
                Intent notificationIntent = new Intent(HomePageGridActivity.this, NotificationDisplayActivity.class);
                startActivity(notificationIntent);
                break;
            case R.id.iv_scanner:
                startActivity(new Intent(HomePageGridActivity.this, CameraTestActivity.class));
                break;
            case R.id.button_favourate:
                // qrType "1" and unknown types list beneficiaries when online. "2" does so only
                // for an onboarded user with a vpa, and otherwise starts onboarding.
                if (qrType.equals("1")) {
                    if (cd.isConnectingToInternet()) {
                        new getBeneficiaryDetails().execute(urlbenef, helperIMPS.getMacID(), appKey);
                    } else {
                        Toast.makeText(HomePageGridActivity.this, R.string.please_check_your_connection_and_try_again, Toast.LENGTH_SHORT).show();
                    }

                } else if (qrType.equals("2")) {
                    if (isCustomerOnboarded) {
                        if (!TextUtils.isEmpty(vpa))
                            new getBeneficiaryDetails().execute(urlbenef, helperIMPS.getMacID(), appKey);
                        else
                            Toast.makeText(HomePageGridActivity.this, R.string.qr_activation_msg, Toast.LENGTH_LONG).show();
                    } else {
                        onBoardingButtonType = "3";
                        new QRCustomerOnBoarding().execute(Url4, appKey, mUUID);
                    }
                } else {
                    if (cd.isConnectingToInternet()) {
                        new getBeneficiaryDetails().execute(urlbenef, helperIMPS.getMacID(), appKey);
                    } else {
                        Toast.makeText(HomePageGridActivity.this, R.string.please_check_your_connection_and_try_again, Toast.LENGTH_SHORT).show();
                    }
                }

                break;

            case R.id.button_ac_NRI:

                // The opening request is passed as a JSON string extra with product type 4 and
                // scheme NRI. If building it throws, the error is reported and the screen is not
                // opened.
                JSONObject acOpendata = new JSONObject();
                try {
                    acOpendata.put("appKey", appKey);
                    acOpendata.put("ProductType", 4);
                    acOpendata.put("ProductScheme", "NRI");
                    acOpendata.put("macID", helperIMPS.getMacID());
                    Intent intent_nri = new Intent(HomePageGridActivity.this, Ac_openNRIAddressActivity.class);
                    intent_nri.putExtra("Acopenobj", acOpendata.toString());
                    startActivity(intent_nri);
                } catch (JSONException e) {
                    ErrorReporting.reportError(e, this.getClass().getName(), regUser);
                    e.printStackTrace();
                }
                break;
            case R.id.btDefaultAcc:
                // Only an onboarded user with a vpa reaches the cancelable default-account dialog.
                // Otherwise onboarding starts, and on success it opens the non-cancelable form.
                if (isCustomerOnboarded) {
                    if (!TextUtils.isEmpty(vpa)) {
                        defaultDialogBit = 2;
                        defaultAccountDialog();
                    } else
                        Toast.makeText(HomePageGridActivity.this, R.string.qr_activation_msg, Toast.LENGTH_LONG).show();
                } else {
                    onBoardingButtonType = "4";
                    new QRCustomerOnBoarding().execute(Url4, appKey, mUUID);
                }
                break;
        }

    }

    /**
     * Shows the PPS options popup. Both choices open the same request screen, told apart by the
     * "type" extra ("Request" or "status"), and then close the popup.
     */
    public void showPopup(View v) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_pps_options);
        dialog.show();
        LinearLayout layoutReqest = dialog.findViewById(R.id.layoutReqest);
        LinearLayout layoutStatus = dialog.findViewById(R.id.layoutStatus);


        layoutReqest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(HomePageGridActivity.this, PPS_RequestActivity.class);
                intent.putExtra("type", "Request");
                context.startActivity(intent);
                dialog.dismiss();

            }
        });
        layoutStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(HomePageGridActivity.this, PPS_RequestActivity.class);
                intent.putExtra("type", "status");
                context.startActivity(intent);
                dialog.dismiss();

            }
        });
    }

    /**
     * Reuses the PPS options layout, hiding its PPS part and showing the transfer part with scan,
     * show and default entries.
     */
    public void showScanPopup(View v) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_pps_options);
        dialog.show();
        LinearLayout layoutPPS = dialog.findViewById(R.id.ll_pps);
        LinearLayout layoutTransfer = dialog.findViewById(R.id.ll_transfer);
        LinearLayout layoutScan = dialog.findViewById(R.id.ll_scan);
        LinearLayout layoutShow = dialog.findViewById(R.id.ll_show);
        LinearLayout layoutDefault = dialog.findViewById(R.id.ll_default);
        TextView defText = dialog.findViewById(R.id.def_fav_text);
        // The third entry is labelled by qrType: favourites for "1", default account otherwise.
        if (qrType.equals("1")) {
            defText.setText("Favourites");
        } else {
            defText.setText("Default Account");
        }

        // The window attributes are copied first so that only the size changes: full width, height
        // fitted to content.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(layoutParams);

        layoutPPS.setVisibility(View.GONE);
        layoutTransfer.setVisibility(View.VISIBLE);
        layoutScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the tiles, this entry and the show entry always require onboarding and a
                // vpa, whatever qrType is.
                if (isCustomerOnboarded) {
                    if (!TextUtils.isEmpty(vpa))
                        startActivity(new Intent(HomePageGridActivity.this, CameraTestActivity.class));
                    else
                        Toast.makeText(HomePageGridActivity.this, R.string.qr_activation_msg, Toast.LENGTH_LONG).show();
                } else {
                    onBoardingButtonType = "1";
                    new QRCustomerOnBoarding().execute(Url4, appKey, mUUID);
                }
                dialog.dismiss();

            }
        });
        layoutShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCustomerOnboarded) {
                    if (!TextUtils.isEmpty(vpa))
                        startActivity(new Intent(HomePageGridActivity.this, AddActivity.class));
                    else
                        Toast.makeText(HomePageGridActivity.this, R.string.qr_activation_msg, Toast.LENGTH_LONG).show();
                } else {
                    onBoardingButtonType = "2";
                    new QRCustomerOnBoarding().execute(Url4, appKey, mUUID);
                }
                dialog.dismiss();
            }
        });
        layoutDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // qrType "1" lists beneficiaries, and "2" opens the default-account dialog after
                // the onboarding and vpa checks. For other values the tap does nothing and the
                // popup stays open.
                if (qrType.equals("1")) {
                    if (cd.isConnectingToInternet()) {
                        new getBeneficiaryDetails().execute(urlbenef, helperIMPS.getMacID(), appKey);
                    } else {
                        Toast.makeText(HomePageGridActivity.this, R.string.please_check_your_connection_and_try_again, Toast.LENGTH_SHORT).show();
                    }

                } else if (qrType.equals("2")) {
                    if (isCustomerOnboarded) {
                        if (!TextUtils.isEmpty(vpa)) {
                            defaultDialogBit = 2;
                            // The popup is closed before the account dialog opens. On the other
                            // paths of this entry it stays open.
                            dialog.dismiss();
                            defaultAccountDialog();
                        } else
                            Toast.makeText(HomePageGridActivity.this, R.string.qr_activation_msg, Toast.LENGTH_LONG).show();
                    } else {
                        onBoardingButtonType = "4";
                        new QRCustomerOnBoarding().execute(Url4, appKey, mUUID);
                    }
                }
            }
        });

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When helperFn.LogOut() returns 1, every touch is dropped before it reaches any view, so
        // the screen stops reacting. Any other value passes touches on as usual.
        if (helperFn.LogOut() == 1) {
            return false;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }


    @Override
    public void onBackPressed() {
        // Back asks for confirmation instead of leaving, and the dialog cannot be dismissed
        // without a choice. Yes finishes this screen and ends the whole process with
        // System.exit(0), so other screens in it close too. The logout icon goes through here as
        // well.
        final Dialog dialog = new Dialog(HomePageGridActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_quit_popup);
        dialog.setCancelable(false);
        Button yes = dialog.findViewById(R.id.btn_yes);
        Button no = dialog.findViewById(R.id.btn_no);
        yes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
                System.exit(0);
            }
        });

        no.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    public void Quit() {
        // Ends this activity and removes its task from the recent-apps list.
        finishAndRemoveTask();
    }

    public void animateFAB() {
        // It runs no animation. It opens OthersActivity with the IMPS key and the NBFC flag as
        // extras.
        Intent i = new Intent(HomePageGridActivity.this, OthersActivity.class);
        i.putExtra("impsKey", impskey);
        i.putExtra("isNbfcActive", isNbfcActive);
        startActivity(i);
    }

    public void hideFAB() {
    }





    private void deActivationDialog() {
         // Stored in the shared dialog field so that DeactivateDevices can close it. The account
         // holder name found in onCreate is appended to the layout's message text.
         dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_deactivation_popup);
        dialog.setCancelable(false);
        Button dBtn_yes = dialog.findViewById(R.id.dBtn_yes);
        Button dBtn_no = dialog.findViewById(R.id.dBtn_no);
        TextView tvContent_msg = dialog.findViewById(R.id.tvContent_msg);
        tvContent_msg.setText(tvContent_msg.getText().toString()+accountHolderName);

        // clear extras for deactivation dialog
        SharedPreferences.Editor editorShExtras = shExtras.edit();
        // The extras file is cleared as soon as the prompt is built, so reopening the screen does
        // not show it again. The yes and no handlers clear it once more.
        editorShExtras.clear();
        editorShExtras.apply();

        dBtn_yes.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editorShExtras = shExtras.edit();
                editorShExtras.clear();
                editorShExtras.apply();

                // Yes leaves the prompt open while the request runs. It is closed only when the
                // reply parses as JSON with status and data.
                new DeactivateDevices().execute(deactivateUrl,helperIMPS.getMacID(),appKey);
            }
        });

        dBtn_no.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPreferences.Editor editorShExtras = shExtras.edit();
                editorShExtras.clear();
                editorShExtras.apply();

                dialog.dismiss();
            }

        });
        dialog.show();
    }

    /**
     * Posts macID and appKey to the deactivation path and shows the server's reply text as a
     * toast.
     */
    public class DeactivateDevices extends AsyncTask<String, Void, String> {

        private ProgressDialog Dialog = new ProgressDialog(HomePageGridActivity.this,R.style.CustomDialog);

        @Override
        protected String doInBackground(String... params) {
            String Url = params[0];
            APIRequests objAPICALL = new APIRequests(context);
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("macID", params[1]));
            nameValuePairs.add(new BasicNameValuePair("appKey", params[2]));
            return objAPICALL.postRequest(Url, nameValuePairs);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            JSONObject json;
            Dialog.dismiss();

            Log.e("Deactivate user - ", " ~"+result);

            // A reply not starting with "{" or "[" counts as failure, and so does one with leading
            // whitespace.
            if (!result.startsWith("{") && !result.startsWith("[")) {
                Toast.makeText(HomePageGridActivity.this,
                        R.string.some_thing_went_wrong_please_try_after_some_time,
                        Toast.LENGTH_SHORT).show();
            }
            else {
                try {
                    json = new JSONObject(result);
                    // The status is read but not kept. A reply without it still throws and shows
                    // the generic error instead of the message.
                    json.getString(TAG_Status);
                    String Message = json.getString(TAG_Message);
                    Toast.makeText(HomePageGridActivity.this,Message,Toast.LENGTH_LONG).show();
                    // This closes whatever the shared dialog field holds, normally the
                    // deactivation prompt.
                    dialog.dismiss();
                } catch (JSONException e) {
                    Toast.makeText(HomePageGridActivity.this,
                            R.string.some_thing_went_wrong_please_try_after_some_time,
                            Toast.LENGTH_SHORT).show();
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
    }

    /**
     * Fetches this device's per-account QR keys, stores one database row per entry, and then opens
     * AddActivity.
     */
    private class CreateKey extends AsyncTask<String, String, String> {
        private ProgressDialog prgDialog = new ProgressDialog(HomePageGridActivity.this,R.style.CustomDialog);

        @Override
        protected String doInBackground(String... params) {

            // The parser receives all three execute arguments: the key path, the app key and the
            // device UUID.
            JsonParser parser = new JsonParser(context);
            String json = parser.createKey(params);
            return json;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            String status;
            if (result != null) {
                try {
                    JSONObject j1 = new JSONObject(result);
                    // "data" must hold JSON object text. That parse failure, or any missing field
                    // below, goes to the catch, which reports the error and closes this screen.
                    data2 = j1.getString("data");
                    data = new JSONObject(data2);

                    status = j1.getString("status");
                    prgDialog.dismiss();
                    // Only a status of "true" continues. Any other status just closes the progress
                    // and stays on this screen.
                    if (status.trim().matches("true")) {
                        MobNo = j1.getString("mobno");
                        Name = j1.getString("name");
                        key_data = j1.getString("key_data");
                        JSONArray j2 = new JSONArray(key_data);
                        // isportal is read from the top level and then replaced by each row's own
                        // value, so the last row's value is kept.
                        isportal = j1.getString("isportal");
                        // Each key_data entry's "fields" gives one row. With two entries, two rows
                        // are inserted with the same UUID, mobile number and name but their own
                        // account, mid, key and product.
                        for (i = 0; i < j2.length(); i++) {
                            AcNo = j2.getJSONObject(i);
                            Array_Acno = AcNo.getJSONObject("fields");
                            acno = Array_Acno.getString("acno");
                            isportal = Array_Acno.getString("isportal");
                            mid = Array_Acno.getString("mid");
                            enckey = Array_Acno.getString("seckey");
                            productName = Array_Acno.getString("ProductName");
                            db.insertkey(mUUID, enckey, mid,
                                    MobNo, Name, isportal, acno, productName);
                        }
                        // The key field is reloaded so that the next tap on the show tile finds it
                        // set and skips this task.
                        key = db.getKey2();
                        Intent i1 = new Intent(HomePageGridActivity.this, AddActivity.class);
                        startActivity(i1);
                    }
                } catch (Exception e) {
                    ErrorReporting.reportError(e, this.getClass().getName(), regUser);
                    e.printStackTrace();
                    Log.d("Exception from splash", e.getMessage());
                    finish();
                }
            }
            else {

                prgDialog.dismiss();
                // A null reply shows the contact-administrator message.
                Toast.makeText(HomePageGridActivity.this, R.string.please_contact_administrator, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            prgDialog.setMessage(getString(R.string.loading));
            prgDialog.setCancelable(false);
            prgDialog.show();
        }
    }

    /**
     * Asks the server whether this device's sender is registered for NEFT or IMPS. It then opens
     * either the transfer screen or the sender registration screen.
     */
    public class IsSenderRegistered extends AsyncTask<String, Void, String> {

        private ProgressDialog Dialog = new ProgressDialog(HomePageGridActivity.this,R.style.CustomDialog);

        @Override
        protected String doInBackground(String... params) {
            String Url = params[0];
            APIRequests objAPICALL = new APIRequests(context);
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            nameValuePairs.add(new BasicNameValuePair("mac_id", params[1]));
            nameValuePairs.add(new BasicNameValuePair("appKey", params[2]));
            nameValuePairs.add(new BasicNameValuePair("mode", params[3]));
            // NEFT checks are started without an account number
            if (params.length > 4) {
                nameValuePairs.add(new BasicNameValuePair("AcNo", params[4]));
            }
            return objAPICALL.postRequest(Url, nameValuePairs);
        }


        @Override
        protected void onPostExecute(String result) {
            Log.e("respo", result);
            try {
                String Status = "failed";
                String mode = "";
                // Non-JSON text is turned into a message by helpersfn.respMessage. Status stays
                // "failed", so the unknown-error toast below follows it.
                if (!result.startsWith("{") && !result.startsWith("[")) {
                    String msg = helpersfn.respMessage(result);
                    Toast.makeText(HomePageGridActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
                else {
                    JSONObject d = null;
                    try {
                        d = new JSONObject(result);
                        // If status parses but mode is missing, the catch sees the parsed status.
                        // "403" or "401" then sends the user to mPIN entry and closes this screen.
                        Status = d.getString("status");
                        mode = d.getString("mode");
                    } catch (JSONException e) {
                        if (Status.matches("403") || Status.matches("401")) {

                            Toast.makeText(HomePageGridActivity.this, R.string.token_authentication_failed, Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(HomePageGridActivity.this, Reg_mPinActivity.class);
                            startActivity(intent);
                            finish();
                        }
                        e.printStackTrace();

                    }
                }
                // The progress is closed after parsing and before routing, on every path that does
                // not throw.
                Dialog.dismiss();
                // True with mode NEFT opens the NEFT transfer screen. True otherwise opens
                // IMPSActivity when impskey is "1", or IMPSNEWActivity with the picked account.
                // False opens the matching registration screen in the same way, and any other
                // status shows an unknown error.
                if (Status.equalsIgnoreCase("True")) {

                    if (mode.equalsIgnoreCase("NEFT")) {
                        Intent intent_neft = new Intent(HomePageGridActivity.this, NEFTActivity.class);
                        intent_neft.putExtra("mode", "NEFT");
                        startActivity(intent_neft);
                    } else {
                        if (impskey.matches("1")) {
                            Intent intent_neft = new Intent(HomePageGridActivity.this, IMPSActivity.class);
                            intent_neft.putExtra("mode", "IMPS");
                            startActivity(intent_neft);
                        } else {
                            Intent intent_neft = new Intent(HomePageGridActivity.this, IMPSNEWActivity.class);
                            intent_neft.putExtra("senderAcNo",senderRegAccNo);
                            startActivity(intent_neft);
                        }
                    }
                } else if (Status.equalsIgnoreCase("false")) {
                    if (mode.equalsIgnoreCase("NEFT")) {
                        Intent intent_neft = new Intent(HomePageGridActivity.this, NEFTSndrRegtnActivity.class);
                        intent_neft.putExtra("mode", "NEFT");
                        startActivity(intent_neft);
                    } else {
                        if (impskey.matches("1")) {
                            Intent intent_neft = new Intent(HomePageGridActivity.this, IMPSSndrRegtnActivity.class);
                            intent_neft.putExtra("mode", "IMPS");
                            startActivity(intent_neft);
                        } else {
                            Intent intent_neft = new Intent(HomePageGridActivity.this, IMPSNEWSndrRegtnActivity.class);
                            intent_neft.putExtra("senderAcNo", senderRegAccNo);
                            startActivity(intent_neft);
                        }
                    }

                }
                else {
                    Toast.makeText(HomePageGridActivity.this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("Error details", e.getMessage());
            }
        }

        @Override
        protected void onPreExecute() {
            Dialog.setMessage(getString(R.string.sender_verification));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }
    }

    /**
     * Fetches the saved beneficiaries for this device. On a true status it opens the beneficiary
     * payment screen with the raw "data" string. Otherwise that same field is shown as the error
     * text.
     */
    public class getBeneficiaryDetails extends AsyncTask<String, Void, String> {
        private ProgressDialog Dialog = new ProgressDialog(HomePageGridActivity.this,R.style.CustomDialog);

        @Override
        protected String doInBackground(String... params) {
            String Url = params[0];
            APIRequests objAPICALL = new APIRequests(context);
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            nameValuePairs.add(new BasicNameValuePair("mac_id", params[1]));
            nameValuePairs.add(new BasicNameValuePair("appKey", params[2]));
            return objAPICALL.postRequest(Url, nameValuePairs);
        }

        @Override
        protected void onPostExecute(String result) {
            Dialog.dismiss();
            if (!result.startsWith("{") && !result.startsWith("[")) {
                Toast.makeText(HomePageGridActivity.this, R.string.some_thing_went_wrong_please_try_after_some_time, Toast.LENGTH_SHORT).show();
            } else {

                try {
                    JSONObject json = new JSONObject(result);
                    String status = json.getString(TAG_Status);
                    String beneficiaryDetails = json.getString(TAG_Message);

                    if (status.equalsIgnoreCase("true")) {
                        Intent intent = new Intent(HomePageGridActivity.this, PaymentBenefActivity.class);
                        intent.putExtra("beneficiaryDetails", beneficiaryDetails);
                        startActivity(intent);

                    } else {
                        Toast.makeText(HomePageGridActivity.this, beneficiaryDetails, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    ErrorReporting.reportError(e, this.getClass().getName(), regUser);
                    Toast.makeText(HomePageGridActivity.this, R.string.some_thing_went_wrong_please_try_after_some_time, Toast.LENGTH_SHORT).show();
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
    }

/**
 * Builds the IMPS debit-account picker. The pay button turns the chosen label back into an
 * account, closes the picker and starts the IMPS sender check with that account.
 */
private void showDialogForSbSelection(){

    final ViewGroup contentParent = findViewById(android.R.id.content);
    // The content view is passed only to give the layout its parameters. false keeps the view from
    // being attached there, because the AlertDialog hosts it.
    View dialogView = LayoutInflater.from(this).inflate(R.layout.sb_selection_dialog_design, contentParent, false);
   Spinner spDebitAccount = dialogView.findViewById(R.id.spDebitAccount);
  Button  btPayAmount = dialogView.findViewById(R.id.btPayAmount);

    ArrayAdapter<String> mDebitAccountAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, mDisplayAccountList);
    mDebitAccountAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
    spDebitAccount.setAdapter(mDebitAccountAdapter);

    btPayAmount.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {


            String macID = helperIMPS.getMacID();
            String accountNo = spDebitAccount.getSelectedItem().toString().trim();
            for(HashMap<String, String>senderAccno: listAcno){
                // The account whose whole label equals the selected one is taken. With no match,
                // senderRegAccNo keeps whatever it held from an earlier choice.
                if(accountNo.equals((senderAccno.get("shortName") + " - " + senderAccno.get("accno")).trim())){
                    senderRegAccNo= senderAccno.get("accno");
                    break;
                }
            }
            // The picker is closed through the shared alertDialog field, which is assigned when
            // the picker is built, before any tap.
            alertDialog.dismiss();

            new IsSenderRegistered().execute(Url, macID, appKey, "IMPS", senderRegAccNo);
        }
    });

    final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
    alertDialogBuilder.setView(dialogView);
    alertDialog = alertDialogBuilder.create();
    alertDialog.show();
}
    /**
     * Shows one radio button per account and, on confirm, asks the cobrand SDK to set the chosen
     * account as the QR default. The SDK callback in onCreate saves the choice and tells the
     * server through ChangeDefaultAccount.
     */
    private void defaultAccountDialog() {
        this.dialog = new Dialog(HomePageGridActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.default_account_layout);
        Button confirmBtn = (Button) dialog
                .findViewById(R.id.dBtConfirm);
        TextView title = (TextView) dialog
                .findViewById(R.id.popup_title);

        SharedPreferences sh = getApplicationContext().getSharedPreferences("impskey", Context.MODE_PRIVATE);
        // "0" means no default has been saved yet, so the layout's own title is kept.
        String accNo = sh.getString("defaultAcc", "0");
        if (!TextUtils.equals(accNo, "0"))
            title.setText("Current default is " + accNo);

        LinearLayout layout = dialog.findViewById(R.id.layout2);
        final List<HashMap<String, String>> accountsList;
        final List<String> displayList;
        accountsList = db.getAllAccnoWithShortNameForLoanRepayment();
        displayList = new ArrayList<>();
        // The group is built at runtime. RadioGroup gives each added button without an id a
        // generated one, so getCheckedRadioButtonId below can find the checked button in the
        // dialog.
        rgAccountsGroup = new RadioGroup(HomePageGridActivity.this);
        LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rgAccountsGroup.setLayoutParams(lparam);
        layout.addView(rgAccountsGroup);
        for (HashMap<String, String> hashMap : accountsList) {
            String accno = hashMap.get("shortName") + " - " + hashMap.get("accno");
            displayList.add(accno);
            RadioButton radio_button = new RadioButton(this);
            radio_button.setText(accno);

            rgAccountsGroup.addView(radio_button);

            rgAccountsGroup.setOrientation(LinearLayout.VERTICAL);
        }
        confirmBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                int selectedId = rgAccountsGroup.getCheckedRadioButtonId();
                RadioButton selectedRadioButton = dialog.findViewById(selectedId);
                // With nothing checked, confirm does nothing and the dialog stays open.
                if (selectedRadioButton == null) {
                    return;
                }
                String acc_comp = selectedRadioButton.getText().toString();

                for (HashMap<String, String> hashMap: accountsList) {
                    // The label is mapped back to the account whose "shortName - accno" equals it.
                    // With no match, defaultAccount keeps its earlier value.
                    if(acc_comp.equals(hashMap.get("shortName") + " - " + hashMap.get("accno"))){
                        defaultAccount = hashMap.get("accno");
                        break;
                    }
                }

                // The SDK receives agent code, user id and account in that order under the service
                // "defaultAccount". The progress shown here is closed by the SDK callback.
                ArrayList<String> list = new ArrayList<>();
                list.add(agentCode);
                list.add(userId);
                list.add(defaultAccount);
                acemoneyDialog.show();
                Log.e("Dft acc params select",list.toString());
                cobrandPrepaidSdkkit.initService(agentCode, "defaultAccount", list);

                dialog.dismiss();
            }
        });

        // After a fresh onboarding (bit 1) the dialog cannot be cancelled, so the user must pick
        // an account.
        if (defaultDialogBit == 1) {
            dialog.setCancelable(false);
        }
        dialog.show();
    }

    /**
     * Posts app_key, mac_id and acno to the path given first. Argument 1 is the app key, 2 the
     * device id and 3 the account.
     */
    private class ChangeDefaultAccount extends AsyncTask<String, Void, String> {
        private ProgressDialog Dialog = new ProgressDialog(HomePageGridActivity.this,R.style.CustomDialog);

        @Override
        protected String doInBackground(String... params) {
            APIRequests objAPICALL = new APIRequests(context);
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            Log.e("ChangeDefaultAccount", "'" + params[0] + "'" + params[1] + "'" + params[2]);
            nameValuePairs.add(new BasicNameValuePair("app_key", params[1]));
            nameValuePairs.add(new BasicNameValuePair("mac_id", params[2]));
            nameValuePairs.add(new BasicNameValuePair("acno", params[3]));
            return objAPICALL.postRequest(params[0], nameValuePairs);
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("ChangeDefaultAcc api", "'" + result);
            String Status = "failed";
            Dialog.dismiss();
            // This also closes whatever the shared dialog field holds, which after a confirm is
            // the already closed account dialog.
            dialog.dismiss();
            if (!result.startsWith("{") && !result.startsWith("[")) {
                Toast.makeText(HomePageGridActivity.this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONObject d = new JSONObject(result);
                    Status = d.getString("status");

                    if (Status.equalsIgnoreCase("true")) {

                        String message = d.getString("message");
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                    } else {
                        // The default was already saved locally by the SDK callback before this
                        // request, so a false status leaves that saved value in place.
                        Toast.makeText(HomePageGridActivity.this, "QR Transaction account not updated. Try again later.", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    ErrorReporting.reportError(e, this.getClass().getName(), regUser);
                    // Status keeps its parsed value in the catch, so an auth status of "403" or
                    // "401" with a bad message field sends the user to mPIN entry.
                    if (Status.matches("403") || Status.matches("401")) {

                        Toast.makeText(HomePageGridActivity.this, R.string.token_authentication_failed, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(HomePageGridActivity.this, Reg_mPinActivity.class);
                        startActivity(intent);
                        finish();
                    }
                    Toast.makeText(HomePageGridActivity.this, "status" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }


        }

        @Override
        protected void onPreExecute() {
            Dialog.setMessage("Please wait");

            Dialog.show();
            super.onPreExecute();
        }
    }

    /**
     * Registers this device for QR payments by posting the app key and the device UUID (under
     * mac_id) to the onboarding path.
     */
    private class QRCustomerOnBoarding extends AsyncTask<String, Void, String> {
        private ProgressDialog Dialog = new ProgressDialog(HomePageGridActivity.this,R.style.CustomDialog);

        @Override
        protected String doInBackground(String... params) {
            APIRequests objAPICALL = new APIRequests(context);
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            Log.e("QRCustomerOnBoarding", "'" + params[0] + "'" + params[1] + "'" + params[2]);
            nameValuePairs.add(new BasicNameValuePair("app_key", params[1]));
            nameValuePairs.add(new BasicNameValuePair("mac_id", params[2]));
            return objAPICALL.postRequest(params[0], nameValuePairs);
        }


        @Override
        protected void onPostExecute(String result) {
            Log.e("Onboarding api", "'" + result);
            String Status = "failed";
            if (!result.startsWith("{") && !result.startsWith("[")) {
                Toast.makeText(HomePageGridActivity.this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONObject d = new JSONObject(result);
                    Status = d.getString("status");

                    if (Status.equalsIgnoreCase("true")) {
                        // "result" holds JSON text of its own. Code "200" counts as success: it
                        // stores isOnboarded and userId in the "impskey" preferences and opens the
                        // non-cancelable default-account dialog.
                        String dataV = d.getString("result");
                        JSONObject data = new JSONObject(dataV);
                        String code = data.getString("code");
                        if (code.equalsIgnoreCase("200")) {
                            userId = data.getString("userid");
                            SharedPreferences sh = getSharedPreferences("impskey", Context.MODE_PRIVATE);
                            SharedPreferences.Editor ed = sh.edit();
                            ed.putBoolean("isOnboarded", true);
                            ed.putString("userId", userId);
                            ed.apply();
                            isCustomerOnboarded = true;
                            defaultDialogBit = 1;
                            defaultAccountDialog();
                        } else {
                            Toast.makeText(HomePageGridActivity.this, "Unable to register details", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(HomePageGridActivity.this, R.string.please_contact_administrator, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    ErrorReporting.reportError(e, this.getClass().getName(), regUser);
                    // A status of "403" or "401" that parsed before the failure sends the user to
                    // mPIN entry and closes this screen. The error toast is shown in every case.
                    if (Status.matches("403") || Status.matches("401")) {

                        Toast.makeText(HomePageGridActivity.this, R.string.token_authentication_failed, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(HomePageGridActivity.this, Reg_mPinActivity.class);
                        startActivity(intent);
                        finish();
                    }
                    Toast.makeText(HomePageGridActivity.this, "status" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            // The progress is closed on every path, after any toast.
            Dialog.dismiss();


        }

        @Override
        protected void onPreExecute() {
            Dialog.setMessage("Please wait");

            Dialog.show();
            super.onPreExecute();
        }
    }



    /**
     * Asks whether to block or unblock an ATM card and opens the matching screen. With neither
     * option checked the button does nothing, and the dialog stays open after either choice.
     */
    private void atmOperationsDialog() {
        final ViewGroup contentParent = findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.atmoperations_dialog, contentParent, false);
        RadioGroup rgatmOptions = dialogView.findViewById(R.id.rgatmOptions);
        final RadioButton rbatmblocking = dialogView.findViewById(R.id.rbatmblocking);
        final RadioButton rbatmunblocking = dialogView.findViewById(R.id.rbatmunblocking);
        Button btnatmfunctions = dialogView.findViewById(R.id.btnatmfunctions);

        btnatmfunctions.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if(rbatmblocking.isChecked())
                {
                    Intent intent = new Intent(HomePageGridActivity.this,ATMBlockActivity.class);
                    startActivity(intent);
                }
                else if(rbatmunblocking.isChecked())
                {
                    Intent intent = new Intent(HomePageGridActivity.this,ATMUnblockActivity.class);
                    startActivity(intent);
                }

            }
        });

        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(this);
        alertDialogBuilder.setView(dialogView);
        // Shares the alertDialog field with the debit-account picker, replacing whatever it held.
        alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Fetches the PCA statement for the given year and month and opens MonthlyStatementActivity
     * with the raw "data" string.
     */
    private class PCAStatement extends AsyncTask<String, Void, String> {
        private ProgressDialog Dialog = new ProgressDialog(HomePageGridActivity.this,R.style.CustomDialog);

        @Override
        protected String doInBackground(String... params) {
            APIRequests objAPICALL = new APIRequests(context);
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("macID", params[1]));
            nameValuePairs.add(new BasicNameValuePair("appKey", params[2]));
            nameValuePairs.add(new BasicNameValuePair("year", params[3]));
            nameValuePairs.add(new BasicNameValuePair("month", params[4]));
            return objAPICALL.postRequest(params[0], nameValuePairs);
        }

        @Override
        protected void onPostExecute(String result) {
            String Status = "failed";
            if (!result.startsWith("{") && !result.startsWith("[")) {
                Toast.makeText(HomePageGridActivity.this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONObject d = new JSONObject(result);
                    Status = d.getString("status");

                    // Any status other than true shows the no-details message.
                    if (Status.equalsIgnoreCase("true")) {
                        String response = d.getString("data");
                        Intent PCAIntent = new Intent(HomePageGridActivity.this, MonthlyStatementActivity.class);
                        PCAIntent.putExtra("PCAStatementdata", response);
                        startActivity(PCAIntent);

                    } else {
                        Toast.makeText(HomePageGridActivity.this, R.string.no_details_found, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    ErrorReporting.reportError(e, this.getClass().getName(), regUser);
                    // A status of "403" or "401" that parsed before the failure sends the user to
                    // mPIN entry and closes this screen.
                    if (Status.matches("403") || Status.matches("401")) {

                        Toast.makeText(HomePageGridActivity.this, R.string.token_authentication_failed, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(HomePageGridActivity.this, Reg_mPinActivity.class);
                        startActivity(intent);
                        finish();
                    }
                    Toast.makeText(HomePageGridActivity.this, "status" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            // The progress is closed on every path after the reply is handled.
            Dialog.dismiss();


        }

        @Override
        protected void onPreExecute() {
            Dialog.setMessage(getString(R.string.getting_PCA_details));

            Dialog.show();
            super.onPreExecute();
        }
    }

}
