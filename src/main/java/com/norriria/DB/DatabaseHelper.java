/*
 * Keeps a local SQLite cache of a customer's bank accounts, transactions, notifications, profile,
 * photos, bill-payment beneficiaries, category listings and a draft for opening a deposit account,
 * with insert, read, count and delete helpers over each table. Most account, transaction and
 * device values are AES-encrypted with a key held in SharedPreferences. onCreate generates and
 * stores that key through setsksKey, and encode and decode load it into the static sks field
 * through getsksKey on first use. update_db is the main write path: it parses a server response,
 * empties the account and transaction tables and refills them through insertAccount and
 * insertTrnscn, then stores key rows through insertkey. Lookups by account number encode the
 * search value first, and readers decode the columns they return.
 */
package com.norriria.DB;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;
import android.util.Log;

import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.norriria.models.CategoryDetails;
import com.norriria.models.Notifications;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SQLiteOpenHelper subclass for the database named by dbName. Every read helper takes columns by
 * position, so the column order in onCreate is part of the contract for every reader.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Customer name taken once in the constructor. It is passed to ErrorReporting in every catch
	 * block, so a later name change is not seen by this instance.
	 */
	private final String regUser;
	HelperFunctions helpersfn;
	/**
	 * Static, so one key is shared by all instances in the process. It stays null until getsksKey
	 * runs, which is why encode, decode and insertAccount check for null before they use it.
	 */
	public static SecretKeySpec sks = null;
	final static String dbName = "db_transaction";
	/**
	 * Slot codes that getImage and insertImgSelfie use to pick a tbl_Photos column. For example,
	 * code 2 selects both ImgProof and ImgProofType.
	 */
	final static int ImgSelfie = 1, ImgProof = 2, ImgPAN = 3, ImgPassport = 4, ImgVisa = 5;
	/**
	 * Needed by getsksKey and setsksKey to reach the "sksKey" SharedPreferences file.
	 */
	private Context ctxt = null;

	public DatabaseHelper(Context context) {
		// Schema version 31. Raising it makes SQLiteOpenHelper call onUpgrade, which drops every
		// table and wipes all cached data.
		super(context, dbName, null, 31);
		this.ctxt = context;
		helpersfn = new HelperFunctions(context);
		regUser = helpersfn.getCustomerName();
	}

	final static String tblDetails = "tbl_Details";
	final static String colmacId = "macId";
	/**
	 * onCreate and insertkey create and write tbl_Enckey with literal column names such as
	 * colmacId and colEnkey, not with the values of these constants. For that reason getKey,
	 * getKey2 and getCustomerName read its columns by position: 0 colmacId, 1 colEnkey, 2 colMid,
	 * 3 colMob, 4 colName, 5 colIsportal, 6 colacno, 7 colproductname.
	 */
	final static String tblEnckey = "tbl_Enckey";
	final static String colEnkey = "Enkey";
	final static String colMob = "MobNo";
	final static String colName = "Name";

	final static String colacno = "acno";

	final static String colMid = "Mid";
	final static String tbltoken = "tbl_token";
	final static String coltoken = "token";
	final static String colIsportal = "isportal";
	final static String colPrdctName = "ProductName";
	/**
	 * Notification columns by position are 0 nID, 1 From, 2 Message, 3 Status, 4 Mid, 5
	 * Refcaption, 6 Referencenos, 7 Amount and 8 Type. The notification readers depend on this
	 * order.
	 */
	final static String tblnotification = "tbl_notification";

	final static String colnID = "nID";
	final static String colNotificationAmount = "NotificationAmount";
	final static String colNotificationFrom = "NotificationFrom";
	final static String colNotificationMessage = "NotificationMessage";

	final static String colNotificationStatus = "NotificationStatus";
	final static String colNotificationMid = "NotificationMid";
	final static String colNotificationRefcaption = "NotificationRefcaption";

	final static String colNotificationReferencenos = "NotificationReferencenos";

	final static String colNotificationType = "NotificationType";

	/**
	 * Beneficiary columns by position are 0 ID, 1 ConsumerNo, 2 ConsumerName, 3 ContactMobile and
	 * 4 SectionNo. Values are stored as plain text, not encrypted.
	 */
	final static String tblBeneficiary = "tbl_BeneficiaryDetails";
	final static String colConsumerNo = "ConsumerNo";
	final static String colConsumerName = "ConsumerName";
	final static String colContactMobile = "ContactMobile";
	final static String colSectionNo = "SectionNo";

	/**
	 * Account columns by position are 0 PK_Acno, 1 Balance, 2 ProductName, 3 ProdshortName, 4
	 * isPCA, 5 IsAllowTransaction, 6 AccountDetails, 7 IsAllowCheckBook, 8 AccType, 9 IsATMactive,
	 * 10 colAmountOD, 11 colCertificateAvailable, 12 InstCount, 13 colIsThroughMyBank and 14
	 * colAccDueDate. Every column holds encode output.
	 */
	final static String tblAccount = "tbl_Account";
	/**
	 * Transaction columns by position are 0 FK_Acno, 1 CrOrDr, 2 trnAmount, 3 Particular and 4
	 * trnDate. Only trnDate is stored unencrypted, which lets getTransactionsFromTo filter on it
	 * with SQLite DATE().
	 */
	final static String tbltransaction = "tbl_transactions";
	final static String colAcno = "Acno";
	final static String colBal = "Balance";
	final static String colCrorDr = "CrOrDr";
	final static String colIsPCA = "isPCA";
	final static String colProdShortName = "ProdshortName";
	final static String coltrnAmount = "trnAmount";
	final static String coltrnDate = "trnDate";
	final static String colParticular = "Particular";
	/**
	 * Category columns by position are 0 ID, 1 Category, 2 Title, 3 Address1, 4 Address2, 5
	 * PhoneNumber, 6 Mail and 7 Image. Image is a blob that only updateImage fills.
	 */
	final static String tblCategory = "tbl_CategoryDetails";
	final static String colCategory = "Category";
	final static String colID = "ID";
	final static String colTitle = "Title";
	final static String colAddress1 = "Address1";
	final static String colAddress2 = "Address2";
	final static String colPhone = "PhoneNumber";
	final static String colMail = "Mail";
	final static String colImg = "Image";
	/**
	 * Profile columns by position are 0 ID followed by FirstName through PostalCode at 1 to 8. The
	 * table is kept to a single row by insertProfile.
	 */
	final static String tblProfile = "tbl_Profile";
	final static String colFirstName = "FirstName";
	final static String colLastName = "LastName";
	final static String colGender = "Gender";
	final static String colDOB = "DOB";
	final static String colProfession = "Profession";
	final static String colCity = "City";
	final static String colMonthlyIncome = "MonthlyIncome";
	final static String colPostalCode = "PostalCode";

	final static String colAccountDetails = "AccountDetails";
	final static String colIsAllowTransaction = "IsAllowTransaction";

	/**
	 * Photo columns by position are 0 ID, 1 ImgSelfie, 2 ImgProof, 3 ImgProofType, 4 ImgPAN, 5
	 * ImgPassport and 6 ImgVisa. The positions in getImage follow this order.
	 */
	final static String tblPhotos = "tbl_Photos";
	final static String colImgSelfie = "ImgSelfie";
	final static String colImgProof = "ImgProof";
	final static String colImgPassport = "ImgPassport";
	final static String colImgVisa = "ImgVisa";
	final static String colImgPAN = "ImgPAN";
	final static String colImgProofType = "ImgProofType";

	final static String colIsAllowChequeBook = "IsAllowCheckBook";

	final static String colAccType = "AccType";

	final static String colIsATMCard = "IsATMactive";

	final static String colInstCount = "InstCount";

	final static String colAccountNo = "AccountNo";

	final static String colCertificateAvailable = "colCertificateAvailable";

	final static String colIsThroughMyBank = "colIsThroughMyBank";

	final static String colAccDueDate = "colAccDueDate";

	final static String colAmountOD = "colAmountOD";
	/**
	 * Draft deposit-account columns by position are 0 DepositType, 1 ProductID, 2 MaturityAmount,
	 * 3 AccountNo, 4 Amount, 5 Duration, 6 Mode, 7 Roi, 8 MaturityOptionCode, 9 MaturityDate and
	 * 10 toAccNo. getDrctAccOpening reads them in this order.
	 */
	final static String tblDirectAccOpeningData = "tbl_DirectAccOpening";

	final static String colDuration = "Duration";
	final static String colMode = "Mode";
	final static String colRoi = "Roi";
	final static String colAmount = "Amount";
	final static String colMaturityAmount = "MaturityAmount";
	final static String colProductID = "ProductID";
	final static String coldepositType = "DepositType";
	final static String colMaturityOptionCode = "MaturityOptionCode";
	final static String colMaturityDate = "MaturityDate";
	final static String coltoAccNo = "toAccNo";

	// demand processing
	final static String tblDemandProcessing = "tbl_DemandProcessing";
	/**
	 * These TAG_DP_ values are the column names of tbl_DemandProcessing. Its column order is acno,
	 * ProductName, IsPCA, PrnAmt, InterestAmt, FineAmt, Discount, OtherAmt, ODRN, TotalDue. acno
	 * is the primary key, so a repeated account number is not inserted.
	 */
	private static String TAG_DP_ACNUM = "acno";
	private static String TAG_DP_PRODUCTNAME = "ProductName";
	private static String TAG_DP_PRINCIPALEAMT = "PrnAmt";
	private static String TAG_DP_INTERESTAMT = "InterestAmt";
	private static String TAG_DP_FINEAMT = "FineAmt";
	private static String TAG_DP_OTHERAMT = "OtherAmt";
	private static String TAG_DP_DISCOUNT = "Discount";
	private static String TAG_DP_TOTALVDUE = "TotalDue";

	private static String TAG_DP_PCA = "IsPCA";
	private static String TAG_DP_ODRN = "ODRN";

	// Json
	private static String TAG_IsCertificateAvailable = "IsCertificateAvailable";
	/**
	 * These tags serve three purposes: they are the keys read from the server JSON in update_db,
	 * the keys of the map handed to insertAccount, and the keys of the maps that readers return.
	 */
	private static String TAG_IS_THROUGH_MYBANK = "IsThroughMyBank";
	private static String TAG_AMOUNT = "trnamount";
	private static String TAG_CRORDR = "crordr";
	private static String TAG_PARTICULAR = "particulars";
	private static String TAG_BALAMT = "balAmt";
	private static String TAG_ACNO = "acno";
	private static String TAG_ACC_TYPE = "AccType";
	private static String TAG_INST_COUNT = "InstCount";
	private static String TAG_PROD_SHORT_NAME = "ProductShortName";
	private static String TAG_ISPCA = "IsPCA";

	private static String TAG_AccDueDate = "DueDate";

	private static String TAG_IS_ALLOW_TRANSACTION = "IsAllowTransaction";
	private static String TAG_IS_ALLOW_CHEQUEBOOK = "IsAllowChequeBook";

	private static String TAG_PRODUCTNAME = "productName";
	private static String TAG_ACCOUNT_DETAILS = "AccountDetails";
	private static String TAG_IS_ATM = "IsATMActive";
	private static String TAG_AMOUNT_OD = "AmountOD";

	/**
	 * Also used as a column name in getTransactionsFromTo and readTransactions. SQLite column
	 * names are case-insensitive, so "trndate" resolves to the trnDate column.
	 */
	private static String TAG_TRNDATE = "trndate";

	/**
	 * Returns the number of cached category rows; 0 means insertCategoryDetails has not stored any
	 * yet. The database is left open.
	 */
	public int checkCatgory() {
		SQLiteDatabase db = this.getReadableDatabase();
		int rowCount = 0;
		if (db != null) {
			String selectQuery = "select * from tbl_CategoryDetails";
			Cursor cursor = db.rawQuery(selectQuery, null);
			rowCount = cursor.getCount();
			cursor.close();
		}
		return rowCount;

	}

	/**
	 * Empties the draft table. After this, the next insertDrctAccOpeningDepositType lands on rowid
	 * 1 again, because SQLite gives the first row of an empty rowid table rowid 1. The update
	 * methods rely on that rowid.
	 */
	public void deleteDrctAccOpengMaturityOptCode() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("delete from tbl_DirectAccOpening");
		db.close();
	}

	/**
	 * Returns the number of rows removed, so 0 means no notification had that nID.
	 */
	public int deleteNotification(int nId) {
		return this.getWritableDatabase().delete(tblnotification,
				colnID + "=" + nId, null);
	}

	/**
	 * Type 2 is the same type that getPCANotification reads. Type 1 is the one
	 * getPaymentNotificationCount counts.
	 */
	public int deletePCANotification() {
		return this.getWritableDatabase().delete(tblnotification,
				colNotificationType + "=2", null);
	}

	/**
	 * update_db calls this before refilling, so accounts missing from a new server response do not
	 * remain in the cache.
	 */
	public void deleteTables() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(tblAccount, null, null);
		db.delete(tbltransaction, null, null);
		db.close();
	}

	public void deletetblEnckeyTables() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(tblEnckey, null, null);
		db.close();
	}

	// To decode AES encrypted data...
	public String decode(String encryptedData) {
		if (sks == null)
			getsksKey();
		byte[] decryptedValue = null;

		byte[] decodedValue = Base64.decode(encryptedData, Base64.DEFAULT);
		try {
			Cipher c = Cipher.getInstance("AES");
			c.init(Cipher.DECRYPT_MODE, sks);
			decryptedValue = c.doFinal(decodedValue);
		} catch (Exception e) {
			ErrorReporting.reportError(e, getClass().getName(), regUser);
			Log.e("error", "AES decryption error" + e.getMessage());
		}

		if (decryptedValue == null)
			return null;
		// Uses the platform default charset, the same one encode uses in getBytes, so the round
		// trip returns the original text.
		return new String(decryptedValue);
	}

	// To encrypt in AES...
	public String encode(String data) {
		if (sks == null)
			getsksKey();
		byte[] encryptedVal = null;
		try {
			Cipher c = Cipher.getInstance("AES");
			c.init(Cipher.ENCRYPT_MODE, sks);
			encryptedVal = c.doFinal(data.getBytes());
		} catch (Exception e) {
			ErrorReporting.reportError(e, getClass().getName(), regUser);
			Log.e("errr", "AES encryption error");
		}
		if (encryptedVal == null)
			return null;
		String encryptedValue = Base64.encodeToString(encryptedVal,
				Base64.DEFAULT);
		return encryptedValue;
	}

	/**
	 * PK_Acno is the primary key, so at most one row matches and the loop ends with that row's
	 * value. The value found is decoded before it is returned.
	 */
	public String getAccountExtraDetails(String acno) {
		String accountDetails = "";
		SQLiteDatabase db = this.getReadableDatabase();
		try {
			Cursor cursor = db.rawQuery("select " + colAccountDetails
					+ " from " + tblAccount + " where PK_Acno =?",
					new String[] { encode(acno) });
			if (cursor.moveToFirst()) {
				do {
					accountDetails = cursor.getString(0);
				} while (cursor.moveToNext());
			}

			cursor.close();
		} catch (SQLException mSQLException) {
			ErrorReporting.reportError(mSQLException, getClass().getName(),
					regUser);
			Log.e("sqlerror==>", mSQLException.getMessage());
		}
		db.close();
		accountDetails = decode(accountDetails);
		return accountDetails;
	}

	/**
	 * Selects accounts whose encrypted IsAllowCheckBook flag equals encode("1"), the form
	 * update_db writes for true. Each map holds the decoded account number from column 0 and the
	 * short name from column 3. The method returns an empty list, never null, when no account
	 * qualifies.
	 */
	public List<HashMap<String, String>> getAllAccnoForChequeBookRequest() {
		List<HashMap<String, String>> accno = null;
		accno = new ArrayList<HashMap<String, String>>();
		SQLiteDatabase db = this.getReadableDatabase();
		try {
			Cursor cursor = db.rawQuery("select * from " + tblAccount
					+ " where " + colIsAllowChequeBook + " =?",
					new String[] { encode("1") });
			if (cursor.moveToFirst()) {
				do {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("accno", decode(cursor.getString(0)));
					map.put("shortName", decode(cursor.getString(3)));
					accno.add(map);
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (SQLException mSQLException) {
			ErrorReporting.reportError(mSQLException, getClass().getName(),
					regUser);
			Log.d("sqlerror==>", mSQLException.getMessage());
		}

		db.close();

		return accno;

	}

	/**
	 * Same shape as the cheque-book query, filtered on the IsAllowTransaction flag instead.
	 */
	public List<HashMap<String, String>> getAllAccnoWithShortName() {
		List<HashMap<String, String>> accno = null;
		accno = new ArrayList<HashMap<String, String>>();
		SQLiteDatabase db = this.getReadableDatabase();
		try {
			Cursor cursor = db.rawQuery("select * from " + tblAccount
					+ " where " + colIsAllowTransaction + " =?",
					new String[] { encode("1") });
			if (cursor.moveToFirst()) {
				do {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("accno", decode(cursor.getString(0)));
					map.put("shortName", decode(cursor.getString(3)));
					accno.add(map);
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (SQLException mSQLException) {
			ErrorReporting.reportError(mSQLException, getClass().getName(),
					regUser);
			Log.d("sqlerror==>", mSQLException.getMessage());
		}

		db.close();

		return accno;

	}


	/**
	 * Both bound values are encoded because the stored flag and type are ciphertext. Filtering on
	 * plain "1" or "5" would match nothing.
	 */
	public List<HashMap<String, String>> getAllAccnoWithShortNameForLoanRepayment() {
		List<HashMap<String, String>> accno = null;
		accno = new ArrayList<HashMap<String, String>>();
		SQLiteDatabase db = this.getReadableDatabase();
		try {
			Cursor cursor = db.rawQuery("select * from " + tblAccount
							+ " where " + colIsAllowTransaction + " =? and "+colAccType+" =?",
					new String[] { encode("1"), encode("5")});// 5 means Loan
			if (cursor.moveToFirst()) {
				do {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("accno", decode(cursor.getString(0)));
					map.put("shortName", decode(cursor.getString(3)));
					accno.add(map);
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (SQLException mSQLException) {
			ErrorReporting.reportError(mSQLException, getClass().getName(),
					regUser);
			Log.d("sqlerror==>", mSQLException.getMessage());
		}

		db.close();

		return accno;

	}

	/**
	 * A row whose isPCA is NULL makes the != test NULL, so that row is excluded along with rows
	 * flagged "1".
	 */
	public List<HashMap<String, String>> getAllAccnoWithoutPCA() {
		List<HashMap<String, String>> accno = null;
		accno = new ArrayList<HashMap<String, String>>();
		SQLiteDatabase db = this.getReadableDatabase();
		try {
			Cursor cursor = db.rawQuery("select * from " + tblAccount
					+ " where " + colIsPCA + " !=? and " + colIsAllowTransaction
					+ " =?", new String[] { encode("1"), encode("1") });
			if (cursor.moveToFirst()) {
				do {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("accno", decode(cursor.getString(0)));
					map.put("shortName", decode(cursor.getString(3)));
					accno.add(map);
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (SQLException mSQLException) {
			ErrorReporting.reportError(mSQLException, getClass().getName(),
					regUser);
			Log.d("sqlerror==>", mSQLException.getMessage());
		}

		db.close();

		return accno;

	}

	/**
	 * Columns 9 and 8 are IsATMactive and AccType in the onCreate order. The map exposes them
	 * under the keys isAtmActive and isEasyPay.
	 */
	public List<HashMap<String, String>> getAllAtmAccnoWithShortName() {
		List<HashMap<String, String>> accno = null;
		accno = new ArrayList<HashMap<String, String>>();
		SQLiteDatabase db = this.getReadableDatabase();
		try {
			Cursor cursor = db.rawQuery("select * from " + tblAccount
					+ " where " + colIsAllowTransaction + " =? AND "
					+ colIsATMCard + " =?",
					new String[] { encode("1"), encode("1") });

			if (cursor.moveToFirst()) {
				do {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("accno", decode(cursor.getString(0)));
					map.put("shortName", decode(cursor.getString(3)));
					map.put("isAtmActive", decode(cursor.getString(9)));
					map.put("isEasyPay", decode(cursor.getString(8)));
					accno.add(map);
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (SQLException mSQLException) {
			ErrorReporting.reportError(mSQLException, getClass().getName(),
					regUser);
			Log.d("sqlerror==>", mSQLException.getMessage());
		}

		db.close();

		return accno;

	}

	/**
	 * Returns every cached account, decoded, keyed by the TAG_ names that update_db uses. Columns
	 * 4 to 7 (isPCA, transaction flag, account details, cheque-book flag) are not included.
	 */
	public ArrayList<HashMap<String, String>> getAll_acntDetails() {
		SQLiteDatabase db = this.getReadableDatabase();

		ArrayList<HashMap<String, String>> alist = new ArrayList<HashMap<String, String>>();
		try {
			String selectQuery = "select * from " + tblAccount;
			Cursor cursor = db.rawQuery(selectQuery, null);
			if (cursor.moveToFirst()) {
				do {
					HashMap<String, String> ac_map = new HashMap<String, String>();
					ac_map.put(TAG_PRODUCTNAME,
							decode(cursor.getString(2)));
					ac_map.put(TAG_BALAMT, decode(cursor.getString(1)));
					ac_map.put(TAG_ACNO, decode(cursor.getString(0)));
					ac_map.put(TAG_ACC_TYPE, decode(cursor.getString(8)));
					ac_map.put(TAG_INST_COUNT, decode(cursor.getString(12)));
					ac_map.put(TAG_IS_ATM, decode(cursor.getString(9)));
					ac_map.put(TAG_AMOUNT_OD, decode(cursor.getString(10)));
					ac_map.put(TAG_IsCertificateAvailable,
							decode(cursor.getString(11)));
					ac_map.put(TAG_IS_THROUGH_MYBANK,
							decode(cursor.getString(13)));
					ac_map.put(TAG_AccDueDate,
							decode(cursor.getString(14)));

					alist.add(ac_map);
				} while (cursor.moveToNext());

			}

			cursor.close();
		} catch (SQLException mSQLException) {
			ErrorReporting.reportError(mSQLException, getClass().getName(),
					regUser);
			Log.d("sqlerror==>", mSQLException.getMessage());
		}
		db.close();

		return alist;
	}

	/**
	 * Category values are plain text, so no decode is applied. String.valueOf turns a null
	 * category into the text "null", which then matches only a row with that literal category.
	 */
	public ArrayList<CategoryDetails> getBankCategoryDetails(String category) {
		SQLiteDatabase db = this.getReadableDatabase();
		ArrayList<CategoryDetails> details = new ArrayList<CategoryDetails>();
		if (db != null) {
			String selectQuery = "select * from tbl_CategoryDetails"
					+ " where Category=?";
			Cursor cursor = db.rawQuery(selectQuery,
					new String[] { String.valueOf(category) });
			if (cursor.moveToFirst()) {
				do {
					CategoryDetails bankdetails = new CategoryDetails();

					bankdetails.setCategory(cursor.getString(1));
					bankdetails.setTitle(cursor.getString(2));
					bankdetails.setAddress1(cursor.getString(3));
					bankdetails.setAddress2(cursor.getString(4));
					bankdetails.setPhoneNo(cursor.getString(5));
					bankdetails.setMail(cursor.getString(6));
					bankdetails.setImage(cursor.getBlob(7));
					details.add(bankdetails);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return details;
	}

	/**
	 * Returns column 4 (colName) of the first tbl_Enckey row, unencrypted. It returns null when
	 * the table is empty or the read fails.
	 */
	public String getCustomerName() {
		String name = null;
		HashMap<String, String> key = new HashMap<String, String>();
		String query = "";
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			query = "select * from " + tblEnckey + " LIMIT 1";
			Cursor cursor = db.rawQuery(query, null);
			if (cursor.moveToFirst()) {

				name = cursor.getString(4);
			}
			cursor.close();
		} catch (Exception e) {
			ErrorReporting.reportError(e, getClass().getName(), regUser);
			Log.d("error reding key ", e.getMessage());
			return null;
		}
		return name;
	}


	/**
	 * Returns only the first draft row, keyed by column constant. It returns null when no draft
	 * exists or the read fails.
	 */
	public HashMap<String, String> getDrctAccOpening() {
		HashMap<String, String> drctAccopengHashMap = null;
		String query = "";
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			query = "select * from " + tblDirectAccOpeningData;
			Cursor cursor = db.rawQuery(query, null);
			if (cursor.moveToFirst()) {
				drctAccopengHashMap = new HashMap<String, String>();
				drctAccopengHashMap.put(coldepositType, cursor.getString(0));
				drctAccopengHashMap.put(colProductID, cursor.getString(1));
				drctAccopengHashMap.put(colMaturityAmount, cursor.getString(2));
				drctAccopengHashMap.put(colAccountNo, cursor.getString(3));
				drctAccopengHashMap.put(colAmount, cursor.getString(4));
				drctAccopengHashMap.put(colDuration, cursor.getString(5));
				drctAccopengHashMap.put(colMode, cursor.getString(6));
				drctAccopengHashMap.put(colRoi, cursor.getString(7));
				drctAccopengHashMap.put(colMaturityOptionCode,
						cursor.getString(8));
				drctAccopengHashMap.put(colMaturityDate, cursor.getString(9));
				drctAccopengHashMap.put(coltoAccNo, cursor.getString(10));
			}
			cursor.close();
		} catch (Exception e) {
			ErrorReporting.reportError(e, getClass().getName(), regUser);
			Log.d("error reding key ", e.getMessage());
			return null;
		}
		return drctAccopengHashMap;
	}

	/**
	 * Fills the map only for the slot named by num. An unknown code gives an empty map. When
	 * tbl_Photos has no row, the method returns null and leaves the database open.
	 */
	public HashMap<String, String> getImage(int num) {
		HashMap<String, String> list = new HashMap<String, String>();
		SQLiteDatabase db = this.getReadableDatabase();
		String selectQueryProfile = "select * from " + tblPhotos;
		Cursor cursorProfile = db.rawQuery(selectQueryProfile, null);
		if (cursorProfile.moveToFirst()) {
			Log.e("", "cursorProfile.moveToFirst");

			switch (num) {
			case ImgSelfie:
				list.put("ImgSelfie", cursorProfile.getString(1));
				break;
			case ImgProof:
				list.put("ImgProof", cursorProfile.getString(2));
				list.put("ImgProofType", cursorProfile.getString(3));
				break;
			case ImgPAN:
				list.put("ImgPAN", cursorProfile.getString(4));
				break;
			case ImgPassport:
				list.put("ImgPassport", cursorProfile.getString(5));
				break;
			case ImgVisa:
				list.put("ImgVisa", cursorProfile.getString(6));
				break;
			default:
				break;
			}
			cursorProfile.close();

			db.close();
			return list;
		}
		cursorProfile.close();

		return null;
	}

	/**
	 * insertImgSelfie uses this count to choose between insert (0 rows) and update (any rows).
	 */
	public int getImageCount() {
		String countQuery = "SELECT  * FROM " + tblPhotos;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/**
	 * Returns columns 1 to 7 of the first tbl_Enckey row, or null when the table is empty or
	 * unreadable. Column 0 (colmacId) is not returned.
	 */
	public HashMap<String, String> getKey(String urlsError) {
		HashMap<String, String> key = new HashMap<String, String>();
		String query = "";
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			query = "select * from " + tblEnckey;
			Cursor cursor = db.rawQuery(query, null);
			Log.e("getKey", "- " + query);
			if (cursor.moveToFirst()) {
				key.put("enc_key", cursor.getString(1));
				key.put("mid", cursor.getString(2));
				key.put("mobno", cursor.getString(3));
				key.put("name", cursor.getString(4));
				key.put("isportal", cursor.getString(5));
				key.put("acno", cursor.getString(6));
				key.put("ProductName", cursor.getString(7));
				cursor.close();
			} else {
				cursor.close();
				return null;
			}
		} catch (Exception e) {
			ErrorReporting.reportError(e, getClass().getName(), regUser);
			Log.d("error reding key ", e.getMessage());
			return null;
		}
		return key;
	}

	/**
	 * Same read as getKey, without the log line.
	 */
	public HashMap<String, String> getKey2() {
		HashMap<String, String> key = new HashMap<String, String>();
		String query = "";
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			query = "select * from " + tblEnckey;
			Cursor cursor = db.rawQuery(query, null);
			if (cursor.moveToFirst()) {
				key.put("enc_key", cursor.getString(1));
				key.put("mid", cursor.getString(2));
				key.put("mobno", cursor.getString(3));
				key.put("name", cursor.getString(4));
				key.put("isportal", cursor.getString(5));
				key.put("acno", cursor.getString(6));
				key.put("ProductName", cursor.getString(7));
				cursor.close();
			} else {
				cursor.close();
				return null;
			}
		} catch (Exception e) {
			ErrorReporting.reportError(e, getClass().getName(), regUser);
			Log.d("error reding key ", e.getMessage());
			return null;
		}
		return key;
	}

	/**
	 * Decodes column 0 (PK_macId) of the single tbl_Details row that insertDetails keeps. It
	 * returns null when there is no row.
	 */
	public String getMacId() {
		String macId = null;
		SQLiteDatabase db = this.getReadableDatabase();
		if (db != null) {
			String selectQuery = "select * from " + tblDetails;
			Cursor cursor = db.rawQuery(selectQuery, null);
			if (cursor.moveToFirst()) {
				macId = decode(cursor.getString(0));
			}
			cursor.close();
		}
		return macId;
	}

	/**
	 * insertNotification never sets NotificationStatus, so each new row keeps the column default
	 * of 0 and is counted here.
	 */
	public int getNotificationCount() {
		String countQuery = "SELECT  * FROM " + tblnotification + " WHERE "
				+ colNotificationStatus + "=0";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}
	/**
	 * Newest first, since nID autoincrements. Column 3 (status) is skipped when building each
	 * Notifications object. The method returns null rather than an empty list when there are none.
	 */
	public List<Notifications> getNotifications() {
		List<Notifications> notification = null;
		notification = new ArrayList<Notifications>();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from " + tblnotification + " ORDER BY "
				+ colnID +" DESC ",null);
		if (cursor.moveToFirst()) {
			Log.e("Entered GetNotification","1111");

			do {
				Log.e("Entered GetNotification", cursor.getInt(0) + " : "
						+ cursor.getString(1) + " : " + cursor.getString(2) + " : "
						+ cursor.getString(4) + " : "
						+ cursor.getString(5) + " : " + cursor.getString(6));
				Notifications list = new Notifications(cursor.getString(1),
						cursor.getString(2), cursor.getString(4),
						cursor.getString(5), cursor.getString(6),
						cursor.getString(7), cursor.getInt(8));
				list.setNid(cursor.getInt(0));

				notification.add(list);
			} while (cursor.moveToNext());
			cursor.close();
			db.close();
			return notification;
		}
		else
		{
			Log.e("didn't GetNotification","1111");
			cursor.close();
			db.close();
		}

		return null;
	}
	
	/**
	 * Binds "2" as text against the INTEGER column; SQLite's numeric affinity converts it for the
	 * comparison. The method returns null when there are no type 2 rows.
	 */
	public List<Notifications> getPCANotification() {
		List<Notifications> notification = null;
		notification = new ArrayList<Notifications>();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from " + tblnotification + " WHERE "
				+ colNotificationType +" = ? ",new String[] { "2" });
		if (cursor.moveToFirst()) {
			Log.e("Entered GetNotification","1111");

			do {
				Log.e("Entered GetNotification", cursor.getInt(0) + " : "
						+ cursor.getString(1) + " : " + cursor.getString(2) + " : "
						+ cursor.getString(4) + " : "
						+ cursor.getString(5) + " : " + cursor.getString(6));
				Notifications list = new Notifications(cursor.getString(1),
						cursor.getString(2), cursor.getString(4),
						cursor.getString(5), cursor.getString(6),
						cursor.getString(7), cursor.getInt(8));
				list.setNid(cursor.getInt(0));

				notification.add(list);
			} while (cursor.moveToNext());
			cursor.close();
			db.close();
			return notification;
		}
		else
		{
			Log.e("didn't GetNotification","1111");
			cursor.close();
			db.close();
		}

		return null;
	}
	public int getPaymentNotificationCount() {
		String countQuery = "SELECT  * FROM " + tblnotification + " WHERE "
				+ colNotificationType + " = 1 ";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/**
	 * The array is sized from getCount before iteration, so its length equals the number of
	 * beneficiaries. Each entry is column 1 (ConsumerNo) followed by a run of trailing spaces. It
	 * returns null when the table is empty.
	 */
	public String[] getPrevPayments() {
		String query = "";

		SQLiteDatabase db = this.getReadableDatabase();
		query = "select * from " + tblBeneficiary;
		Cursor cursor = db.rawQuery(query, null);
		String[] conNo = new String[cursor.getCount()];
		if (cursor.moveToFirst()) {
			int i = 0;
			do {
				conNo[i] = cursor.getString(1) + "                                           ";
				Log.e("", "conNo[" + i + "]" + conNo[i]);
				i++;
			} while (cursor.moveToNext());
			cursor.close();
			db.close();
			return conNo;
		}
		cursor.close();

		return null;

	}

	/**
	 * Reads only the first row, which is the one row insertProfile keeps. It returns null when no
	 * profile is saved.
	 */
	public HashMap<String, String> getProfile() {
		HashMap<String, String> list = new HashMap<String, String>();
		SQLiteDatabase db = this.getReadableDatabase();
		String selectQueryProfile = "select * from " + tblProfile;
		Cursor cursorProfile = db.rawQuery(selectQueryProfile, null);
		if (cursorProfile.moveToFirst()) {
			list.put(colFirstName, cursorProfile.getString(1));
			list.put(colLastName, cursorProfile.getString(2));
			list.put(colGender, cursorProfile.getString(3));
			list.put(colDOB, cursorProfile.getString(4));
			list.put(colProfession, cursorProfile.getString(5));
			list.put(colCity, cursorProfile.getString(6));
			list.put(colMonthlyIncome, cursorProfile.getString(7));
			list.put(colPostalCode, cursorProfile.getString(8));
			cursorProfile.close();
			db.close();
			return list;
		}
		cursorProfile.close();
		return null;

	}

	public int getProfileCount() {
		String countQuery = "SELECT  * FROM " + tblProfile;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		int count = cursor.getCount();
		cursor.close();
		return count;

	}

	/**
	 * The account number is encoded to match FK_Acno, while trnDate is plain text so SQLite DATE()
	 * can compare it. BETWEEN includes both ends. Both bounds must be in a form DATE() accepts,
	 * such as YYYY-MM-DD; otherwise DATE() yields NULL and no row matches. Returns null, not an
	 * empty list, when nothing is found.
	 */
	public ArrayList<HashMap<String, String>> getTransactionsFromTo(String acno,
			String fromDate, String toDate) {
		String query = "";

		SQLiteDatabase db = this.getReadableDatabase();
		query = "select * from " + tbltransaction + " where "
				+ "FK_Acno=? And DATE(" + TAG_TRNDATE + ")  BETWEEN "
				+ "DATE(?) AND DATE(?)";
		Cursor cursor = db.rawQuery(query, new String[] { encode(acno),
				String.valueOf(fromDate), String.valueOf(toDate) });
		ArrayList<HashMap<String, String>> alist = new ArrayList<HashMap<String, String>>();
		if (cursor.moveToFirst()) {
			do {
				Log.d("DAte", cursor.getString(4));
				HashMap<String, String> amap = new HashMap<String, String>();
				amap.put(TAG_TRNDATE, cursor.getString(4));
				amap.put(TAG_PARTICULAR, decode(cursor.getString(3)));
				amap.put(TAG_AMOUNT, decode(cursor.getString(2)));
				amap.put(TAG_CRORDR, decode(cursor.getString(1)));
				alist.add(amap);

			} while (cursor.moveToNext());
			cursor.close();
			db.close();
			return alist;
		}
		cursor.close();

		return null;
	}




	/**
	 * Reads the AccountDetails column of tbl_Account exactly as getAccountExtraDetails does.
	 * tbl_DemandProcessing is not read here.
	 */
	public String getdemandProcExtraDetails(String acno) {
		String accountDetails = "";
		SQLiteDatabase db = this.getReadableDatabase();
		try {
			Cursor cursor = db.rawQuery("select " + colAccountDetails
					+ " from " + tblAccount + " where PK_Acno =?",
					new String[] { encode(acno) });
			if (cursor.moveToFirst()) {
				do {
					accountDetails = cursor.getString(0);
				} while (cursor.moveToNext());
			}

			cursor.close();
		} catch (SQLException mSQLException) {
			ErrorReporting.reportError(mSQLException, getClass().getName(),
					regUser);
			Log.e("sqlerror==>", mSQLException.getMessage());
		}
		db.close();
		accountDetails = decode(accountDetails);
		return accountDetails;
	}

	/**
	 * Decodes column 1 (mPin) of the tbl_Details row. Callers can tell cases apart by the result:
	 * "" means no row is stored, and null means the database could not be opened.
	 */
	public String getmPin() {
		String mPin = null;
		SQLiteDatabase db = this.getReadableDatabase();
		if (db != null) {
			String selectQuery = "select * from " + tblDetails;
			Cursor cursor = db.rawQuery(selectQuery, null);
			if (cursor.moveToFirst()) {
				mPin = decode(cursor.getString(1));
				cursor.close();
			} else {
				cursor.close();
				return "";
			}

		} else {
			return null;
		}
		return mPin;
	}

	/**
	 * Loads into the static sks the key that setsksKey saved as Base64. Malformed Base64 raises
	 * IllegalArgumentException, which is reported and leaves sks as it was. setsksKey writes
	 * preferences without resetting sks, so a key already loaded in this process stays in use.
	 */
	public void getsksKey() {
		try {
			SharedPreferences sharedpreferences = ctxt.getSharedPreferences(
					"sksKey", Context.MODE_PRIVATE);
			String skskeyBase64 = sharedpreferences.getString("skskey",
					"default");
			byte[] skskey = Base64.decode(skskeyBase64, Base64.DEFAULT);
			sks = new SecretKeySpec(skskey, 0, skskey.length, "AES");
			Log.d("key from db", "key loaded");
		} catch (IllegalArgumentException e) {
			ErrorReporting.reportError(e, getClass().getName(), regUser);
			Log.d("error: skskey", e.getMessage());
		}
	}

	/**
	 * Encrypts each map value into its column. A key missing from the map gives encode(null),
	 * which stores NULL. A second row with the same PK_Acno makes insert return -1 without
	 * throwing. update_db avoids that by emptying the table first.
	 */
	public void insertAccount(HashMap<String, String> queryValues) {
		if (sks == null)
			getsksKey();
		SQLiteDatabase db = this.getWritableDatabase();
		if (db != null) {
			ContentValues values = new ContentValues();
			values.put("PK_Acno", encode(queryValues.get(TAG_ACNO)));
			values.put(colProdShortName,
					encode(queryValues.get(TAG_PROD_SHORT_NAME)));
			values.put(colBal, encode(queryValues.get(TAG_BALAMT)));
			values.put(colPrdctName, encode(queryValues.get(TAG_PRODUCTNAME)));
			values.put(colIsPCA, encode(queryValues.get(TAG_ISPCA)));
			values.put(colIsAllowTransaction,
					encode(queryValues.get(TAG_IS_ALLOW_TRANSACTION)));
			values.put(colAccountDetails,
					encode(queryValues.get(TAG_ACCOUNT_DETAILS)));
			values.put(colIsAllowChequeBook,
					encode(queryValues.get(TAG_IS_ALLOW_CHEQUEBOOK)));
			values.put(colAccType, encode(queryValues.get(TAG_ACC_TYPE)));
			values.put(colInstCount, encode(queryValues.get(TAG_INST_COUNT)));
			values.put(colIsATMCard, encode(queryValues.get(TAG_IS_ATM)));
			values.put(colAmountOD, encode(queryValues.get(TAG_AMOUNT_OD)));
			values.put(colCertificateAvailable,
					encode(queryValues.get(TAG_IsCertificateAvailable)));
			values.put(colIsThroughMyBank,
					encode(queryValues.get(TAG_IS_THROUGH_MYBANK)));

			values.put(colAccDueDate,
					encode(queryValues.get(TAG_AccDueDate)));

			db.insert(tblAccount, null, values);
			db.close();
		}

	}

	/**
	 * Stores a beneficiary only if its ConsumerNo is new. The return value is the new row id, or
	 * -1 when the number already exists or the insert fails. Values are kept as plain text.
	 */
	public long insertBeneficiaryDetails(String consumerNo, String consumerName,
			String contactMobile, String sectionNo) {
		long insertDetails = -1;
		try {
			// check existing entry by consumerNo
			SQLiteDatabase db = this.getReadableDatabase();
			if (db != null) {
				Cursor cursor = db.rawQuery(
						"select * from " + tblBeneficiary + " where "
								+ colConsumerNo + " = ?",
						new String[] { consumerNo });

				if (cursor.getCount() == 0) {
					// consumer No not exist then insert else do nothing
					SQLiteDatabase db2 = this.getWritableDatabase();
					if (db2 != null) {
						ContentValues values = new ContentValues();
						values.put(colConsumerNo, consumerNo);
						values.put(colConsumerName, consumerName);
						values.put(colContactMobile, contactMobile);
						values.put(colSectionNo, sectionNo);
						insertDetails = db2.insert(tblBeneficiary, null, values);

						db2.close();
					}
				}
				cursor.close();
			}
		} catch (Exception e) {
			ErrorReporting.reportError(e, getClass().getName(), regUser);
			e.printStackTrace();
		}
		return insertDetails;
	}

	/**
	 * Replaces the whole category table. Each row's ID is its list index, so three items get IDs
	 * 0, 1 and 2. updateImage later attaches images by the same index. Image is not written here.
	 */
	public void insertCategoryDetails(ArrayList<CategoryDetails> categoryDetails) {
		try {
			int lenght = categoryDetails.size();
			SQLiteDatabase db = this.getWritableDatabase();
			if (db != null) {
				db.delete(tblCategory, null, null);
				for (int i = 0; i < lenght; i++) {
					ContentValues values = new ContentValues();
					values.put(colID, i);
					values.put(colCategory, categoryDetails.get(i).getCategory());
					values.put(colTitle, categoryDetails.get(i).getTitle());
					values.put(colAddress1, categoryDetails.get(i).getAddress1());
					values.put(colAddress2, categoryDetails.get(i).getAddress2());
					values.put(colPhone, categoryDetails.get(i).getPhoneNo());
					values.put(colMail, categoryDetails.get(i).getMail());
					db.insert(tblCategory, null, values);
				}
				db.close();
			}
		} catch (Exception e) {
			ErrorReporting.reportError(e, getClass().getName(), regUser);
			e.printStackTrace();
		}
	}

	/**
	 * Stored as plain text. acno is the primary key, so a repeat insert for the same account
	 * returns -1, which is what the log line records.
	 */
	public void insertDemandProcessingDetails(String acntNo, String prodName,
			String isPca, String prncplAmt, String dsct, String othrAmt,
			String intrstAmt, String chrges, String ttlDue, String dpOdrn) {
		SQLiteDatabase db = this.getWritableDatabase();
		if (db != null) {

			ContentValues values = new ContentValues();
			values.put(TAG_DP_ACNUM, acntNo);
			values.put(TAG_DP_PRODUCTNAME, prodName);
			values.put(TAG_DP_PCA, isPca);
			values.put(TAG_DP_PRINCIPALEAMT, prncplAmt);
			values.put(TAG_DP_INTERESTAMT, intrstAmt);
			values.put(TAG_DP_FINEAMT, chrges);
			values.put(TAG_DP_DISCOUNT, dsct);
			values.put(TAG_DP_OTHERAMT, othrAmt);
			values.put(TAG_DP_TOTALVDUE, ttlDue);
			values.put(TAG_DP_ODRN, dpOdrn);
			long v = db.insert(tblDemandProcessing, null, values);
			Log.e("db row", "" + v);
			db.close();

		}
	}

	/**
	 * Keeps exactly one device row by deleting before inserting. A null macId is replaced before
	 * encoding so that encode receives a value.
	 */
	public void insertDetails(String macId, String mPin) {
		if (sks == null)
			getsksKey();
		if (macId == null)
			macId = "";
		SQLiteDatabase db = this.getWritableDatabase();
		if (db != null) {
			db.delete(tblDetails, null, null);
			ContentValues values = new ContentValues();
			values.put("PK_macId", encode(macId));
			values.put("mPin", encode(mPin));
			db.insert(tblDetails, null, values);
			db.close();
		}
	}

	/**
	 * Updates only rowid 1. insertDrctAccOpeningDepositType must have created that row first,
	 * normally right after deleteDrctAccOpengMaturityOptCode. Otherwise the update changes
	 * nothing.
	 */
	public void insertDrctAccOpengMaturityOptCode(String maturityOptCd,
			String toAccNo) {
		SQLiteDatabase db = this.getWritableDatabase();
		if (db != null) {
			ContentValues cValues = new ContentValues();
			cValues.put(colMaturityOptionCode, maturityOptCd);
			cValues.put(coltoAccNo, toAccNo);
			db.update(tblDirectAccOpeningData, cValues, "rowid=?",
					new String[] { Integer.toString(1) });
			db.close();
		}
	}

	/**
	 * Starts the draft row; insertDrctAccOpeningSelectAcc and insertDrctAccOpengMaturityOptCode
	 * then fill it in. If a row already exists, the new one gets another rowid, or fails on a
	 * duplicate DepositType, and the later updates still target rowid 1.
	 */
	public void insertDrctAccOpeningDepositType(String depositType,
			String productId) {
		SQLiteDatabase db = this.getWritableDatabase();
		if (db != null) {

			ContentValues values = new ContentValues();
			values.put(coldepositType, depositType);
			values.put(colProductID, productId);
			db.insert(tblDirectAccOpeningData, null, values);
			Log.e("INSERT", "sccess");
			db.close();

		}
	}

	/**
	 * Adds the chosen account, amounts, term and rate to the draft row created by
	 * insertDrctAccOpeningDepositType.
	 */
	public void insertDrctAccOpeningSelectAcc(String acNo, String mm,
			String ia, String dur, String mod, String roi, String mmDate) {
		SQLiteDatabase db = this.getWritableDatabase();
		if (db != null) {

			ContentValues values = new ContentValues();
			values.put(colAccountNo, acNo);
			values.put(colMaturityAmount, mm);
			values.put(colAmount, ia);
			values.put(colDuration, dur);
			values.put(colMode, mod);
			values.put(colRoi, roi);
			values.put(colMaturityDate, mmDate);
			db.update(tblDirectAccOpeningData, values, "rowid=?",
					new String[] { Integer.toString(1) });
			db.close();

		}
	}

	/**
	 * Keeps tbl_Photos to one row. The first call inserts it, and later calls update every row,
	 * changing only the column chosen by imgName. The result is the new row id on insert, or the
	 * count of updated rows. imgName must be one of the five Img codes, or values stays empty.
	 */
	public long insertImgSelfie(String base64Img, int imgName,
			String proofDocType) {
		SQLiteDatabase db = this.getWritableDatabase();
		long row = 0;
		int noOfRow = getImageCount();
		if (db != null) {
			ContentValues values = new ContentValues();

			switch (imgName) {
			case ImgSelfie:
				values.put(colImgSelfie, base64Img);
				break;
			case ImgProof:
				values.put(colImgProof, base64Img);
				values.put(colImgProofType, proofDocType);
				break;
			case ImgPAN:
				values.put(colImgPAN, base64Img);
				break;
			case ImgPassport:
				values.put(colImgPassport, base64Img);
				break;
			case ImgVisa:
				values.put(colImgVisa, base64Img);
				break;
			default:
				break;
			}
			if (noOfRow == 0) {
				row = db.insert(tblPhotos, null, values);
				db.close();
			} else {
				row = db.update(tblPhotos, values, null, null);
				db.close();
			}

		}

		return row;
	}

	/**
	 * NotificationStatus is left to its default of 0 (unread) and nID is assigned by SQLite. The
	 * type decides which of the type filters above will include the row.
	 */
	public void insertNotification(String fromNotf, String msgNotf,
			String midNotf, String rfrCapc, String rfrNo, String notfAmt,
			Integer type) {

		SQLiteDatabase db = this.getWritableDatabase();
		if (db != null) {
			ContentValues values = new ContentValues();
			values.put(colNotificationFrom, fromNotf);
			values.put(colNotificationMessage, msgNotf);
			values.put(colNotificationMid, midNotf);
			values.put(colNotificationRefcaption, rfrCapc);
			values.put(colNotificationReferencenos, rfrNo);
			values.put(colNotificationAmount, notfAmt);
			values.put(colNotificationType, type);
			db.insert(tblnotification, null, values);

			db.close();
		}

	}

	/**
	 * Uses the same single-row pattern as insertImgSelfie: insert while the table is empty,
	 * otherwise overwrite every column of the existing row.
	 */
	public long insertProfile(String fName, String lName, String gender,
			String dob, String profession, String city, String income,
			String pin) {
		SQLiteDatabase db = this.getWritableDatabase();
		long row = 0;
		int noOfRow = getProfileCount();
		if (db != null) {
			ContentValues values = new ContentValues();
			values.put(colFirstName, fName);
			values.put(colLastName, lName);
			values.put(colGender, gender);
			values.put(colDOB, dob);
			values.put(colProfession, profession);
			values.put(colCity, city);
			values.put(colMonthlyIncome, income);
			values.put(colPostalCode, pin);

			if (noOfRow == 0) {
				row = db.insert(tblProfile, null, values);
				db.close();
			} else {
				row = db.update(tblProfile, values, null, null);
				db.close();
			}

		}

		return row;
	}

	/**
	 * Every field except the date is encrypted. The date stays plain text so getTransactionsFromTo
	 * can filter on it with DATE().
	 */
	public void insertTrnscn(HashMap<String, String> queryValues) {

		SQLiteDatabase db = this.getWritableDatabase();
		if (db != null) {
			ContentValues values = new ContentValues();
			values.put("FK_Acno", encode(queryValues.get(TAG_ACNO)));
			values.put(colCrorDr, encode(queryValues.get(TAG_CRORDR)));
			values.put(coltrnAmount, encode(queryValues.get(TAG_AMOUNT)));
			values.put(colParticular, encode(queryValues.get(TAG_PARTICULAR)));
			values.put(coltrnDate, queryValues.get(TAG_TRNDATE));
			db.insert(tbltransaction, null, values);

			db.close();
		}
	}

	/**
	 * Appends without clearing. Readers such as getKey take only the first row, so later rows are
	 * not returned by them. Values are stored unencrypted.
	 */
	public void insertkey(String MACId, String enkey, String MID,
			String mobileNo, String name, String isportal, String acno,
			String productName) {
		SQLiteDatabase db = this.getWritableDatabase();
		if (db != null) {
			ContentValues values = new ContentValues();
			values.put("colmacId", MACId);
			values.put("colEnkey", enkey);
			values.put("colMid", MID);
			values.put("colMob", mobileNo);
			values.put("colName", name);
			values.put("colIsportal", isportal);
			values.put("colacno", acno);
			values.put("colproductname", productName);
			long v = db.insert(tblEnckey, null, values);
			Log.e("db row", "" + v);
			db.close();

		}
	}

	/**
	 * Returns the decoded certificate flag, which update_db stores as the text of the server's
	 * integer, for example "1".
	 */
	public String isCertificateAvailable(String acno) {
		String isCertificateAvailable = "";
		SQLiteDatabase db = this.getReadableDatabase();
		try {
			Cursor cursor = db.rawQuery("select " + colCertificateAvailable
					+ " from " + tblAccount + " where PK_Acno =?",
					new String[] { encode(acno) });
			if (cursor.moveToFirst()) {
				do {
					isCertificateAvailable = cursor.getString(0);
				} while (cursor.moveToNext());
			}

			cursor.close();
		} catch (SQLException mSQLException) {
			ErrorReporting.reportError(mSQLException, getClass().getName(),
					regUser);
			Log.e("sqlerror==>", mSQLException.getMessage());
		}
		db.close();
		isCertificateAvailable = decode(isCertificateAvailable);
		return isCertificateAvailable;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table " + tblAccount + "(PK_Acno"
				+ " TEXT PRIMARY KEY," + colBal + " TEXT," + colPrdctName
				+ " TEXT," + colProdShortName + " TEXT," + colIsPCA + " TEXT,"
				+ colIsAllowTransaction + " TEXT, " + colAccountDetails
				+ " TEXT , " + colIsAllowChequeBook + " Text,"
				+ colAccType + " Text," + colIsATMCard + " Text, "
				+ colAmountOD + " Text," + colCertificateAvailable + " Text,"
				+ colInstCount + " TEXT, " + colIsThroughMyBank
				+ " Text, " + colAccDueDate + " Text);");

		db.execSQL("create table " + tbltransaction + "(FK_Acno"
				+ " TEXT," + colCrorDr + " TEXT," + coltrnAmount + " TEXT,"
				+ colParticular + " TEXT," + coltrnDate + " TEXT);");
		db.execSQL("create table " + tblDetails + "(PK_macId"
				+ " TEXT PRIMARY KEY," + "mPin TEXT);");
		db.execSQL("create table " + tblEnckey + "(colmacId TEXT,"
				+ "colEnkey TEXT,colMid TEXT,colMob TEXT,"
				+ "colName TEXT,colIsportal TEXT,colacno"
				+ " TEXT, colproductname TEXT);");

		db.execSQL("create table " + tblCategory + "(" + colID
				+ " TEXT PRIMARY KEY," + colCategory + " TEXT," + colTitle
				+ " TEXT," + colAddress1 + " TEXT," + colAddress2 + " TEXT,"
				+ colPhone + " TEXT," + colMail + " TEXT," + colImg
				+ " blob);");

		db.execSQL("create table "
				+ tblBeneficiary
				+ "("
				+ colID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
				+ colConsumerNo + " TEXT," + colConsumerName + " TEXT,"
				+ colContactMobile + " TEXT," + colSectionNo + " TEXT);");

		db.execSQL("create table " + tbltoken + "(" + coltoken + " TEXT);");
		db.execSQL("create table "
				+ tblnotification
				+ "("
				+ colnID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ colNotificationFrom
				+ " TEXT,"
				+ colNotificationMessage
				+ " TEXT,"
				+ colNotificationStatus
				+ " INTEGER DEFAULT 0,"
				+ colNotificationMid
				+ " TEXT,"
				+ colNotificationRefcaption
				+ " TEXT,"
				+ colNotificationReferencenos
				+ " TEXT,"
				+ colNotificationAmount + " TEXT," + colNotificationType + " INTEGER);");

		db.execSQL("create table " + tblProfile + "(" + colID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT," + colFirstName
				+ " TEXT," + colLastName + " TEXT," + colGender + " TEXT,"
				+ colDOB + " TEXT," + colProfession + " TEXT," + colCity
				+ " TEXT," + colMonthlyIncome + " TEXT," + colPostalCode
				+ " TEXT);");
		db.execSQL("create table " + tblPhotos + "(" + colID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT," + colImgSelfie
				+ " TEXT," + colImgProof + " TEXT," + colImgProofType
				+ " TEXT, " + colImgPAN + " TEXT," + colImgPassport + " TEXT,"
				+ colImgVisa + " TEXT);");
		
		
		db.execSQL("create table " + tblDirectAccOpeningData + "("
				+ coldepositType + " TEXT PRIMARY KEY," + colProductID
				+ " TEXT," + colMaturityAmount + " TEXT," + colAccountNo
				+ " TEXT," + colAmount + " TEXT," + colDuration + " TEXT,"
				+ colMode + " TEXT , " + colRoi + " Text, "
				+ colMaturityOptionCode + " Text," + colMaturityDate + " TEXT,"
				+ coltoAccNo + " TEXT);");
		db.execSQL("create table " + tblDemandProcessing + "(" + TAG_DP_ACNUM
				+ " TEXT PRIMARY KEY," + TAG_DP_PRODUCTNAME + " TEXT,"
				+ TAG_DP_PCA + " TEXT," + TAG_DP_PRINCIPALEAMT + " TEXT,"
				+ TAG_DP_INTERESTAMT + " TEXT," + TAG_DP_FINEAMT + " TEXT,"
				+ TAG_DP_DISCOUNT + " TEXT , " + TAG_DP_OTHERAMT + " Text, "
				+ TAG_DP_ODRN + " Text, " + TAG_DP_TOTALVDUE + " Text);");


		// Runs only when the database is created, including recreation by onUpgrade. At that point
		// no encrypted rows exist yet, so the new key does not strand older ciphertext in these
		// tables.
		setsksKey();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int i, int j) {
		db.execSQL("DROP TABLE IF EXISTS " + tblAccount);
		db.execSQL("DROP TABLE IF EXISTS " + tbltransaction);
		db.execSQL("DROP TABLE IF EXISTS " + tblDetails);
		db.execSQL("DROP TABLE IF EXISTS " + tblEnckey);
		db.execSQL("DROP TABLE IF EXISTS " + tblCategory);
		db.execSQL("DROP TABLE IF EXISTS " + tblBeneficiary);
		db.execSQL("DROP TABLE IF EXISTS " + tbltoken);
		db.execSQL("DROP TABLE IF EXISTS " + tblnotification);
		db.execSQL("DROP TABLE IF EXISTS " + tblProfile);
		db.execSQL("DROP TABLE IF EXISTS " + tblPhotos);
		db.execSQL("DROP TABLE IF EXISTS " + tblDirectAccOpeningData);
		db.execSQL("DROP TABLE IF EXISTS " + tblDemandProcessing);
		onCreate(db);
	}
	
	/**
	 * Builds the query by placing the encoded account number in quotes, and returns the account
	 * number, balance and product name. It returns null when nothing matches.
	 */
	public HashMap<String, String> readAccountDetail(String acno) {
		HashMap<String, String> list = new HashMap<String, String>();
		SQLiteDatabase db = this.getReadableDatabase();
		if (db != null) {
			String selectQuery = "select * from " + tblAccount + " where "
					+ "PK_Acno='" + encode(acno) + "'";
			Cursor cursor = db.rawQuery(selectQuery, null);
			if (cursor.moveToFirst()) {
				list.put(TAG_ACNO, decode(cursor.getString(0)));
				list.put(TAG_BALAMT, decode(cursor.getString(1)));
				list.put(TAG_PRODUCTNAME, decode(cursor.getString(2)));
				cursor.close();
				return list;
			}
			cursor.close();
		}
		return null;
	}

	/**
	 * Returns the first account row only, or null when the table is empty or the read fails.
	 */
	public HashMap<String, String> readAccountDetails() {
		HashMap<String, String> list = new HashMap<String, String>();

		String selectQuery;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			selectQuery = "select * from " + tblAccount;
			Cursor cursor = db.rawQuery(selectQuery, null);
			if (cursor.moveToFirst()) {
				list.put(TAG_ACNO, decode(cursor.getString(0)));
				list.put(TAG_BALAMT, decode(cursor.getString(1)));
				list.put(TAG_PRODUCTNAME, decode(cursor.getString(2)));
				cursor.close();
			} else {
				cursor.close();
				return null;
			}
		} catch (Exception e) {
			ErrorReporting.reportError(e, getClass().getName(), regUser);
			Log.d("error ", e.getMessage());
			return null;
		}

		return list;
	}

	/**
	 * Looks up by plain-text ConsumerNo and returns null when there is no match. The database is
	 * closed only on the found path.
	 */
	public HashMap<String, String> readBeneficiaryDetail(String conNo) {
		HashMap<String, String> list = new HashMap<String, String>();
		SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery = "select * from " + tblBeneficiary + " where "
				+ colConsumerNo + " = ?";
		Cursor cursor = db.rawQuery(selectQuery, new String[] { conNo });
		if (cursor.moveToFirst()) {
			list.put(colID, cursor.getString(0));
			list.put(colConsumerNo, cursor.getString(1));
			list.put(colConsumerName, cursor.getString(2));
			list.put(colContactMobile, cursor.getString(3));
			list.put(colSectionNo, cursor.getString(4));
			cursor.close();
			db.close();
			return list;
		}
		cursor.close();
		return null;

	}

	/**
	 * FK_acno resolves to FK_Acno because SQLite names are case-insensitive. This method returns
	 * an empty list when nothing matches, unlike getTransactionsFromTo, which returns null.
	 */
	public ArrayList<HashMap<String, String>> readTransactions(String acno)
			throws UnsupportedEncodingException {
		ArrayList<HashMap<String, String>> list2 = new ArrayList<HashMap<String, String>>();
		SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery = "select * from " + tbltransaction + " where "
				+ "FK_acno = '" + encode(acno) + "'";
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			do {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put(TAG_TRNDATE, cursor.getString(4));
				map.put(TAG_PARTICULAR, decode(cursor.getString(3)));
				map.put(TAG_AMOUNT, decode(cursor.getString(2)));
				map.put(TAG_CRORDR, decode(cursor.getString(1)));
				list2.add(map);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return list2;
	}
	/**
	 * Creates a random 128-bit AES key and stores it Base64-encoded under "skskey". apply()
	 * updates the in-memory preferences at once, so a following getsksKey in the same process
	 * reads the new value.
	 */
	public void setsksKey() 
	{
		try {
			SecureRandom sr = new SecureRandom();
			KeyGenerator kgen = KeyGenerator.getInstance("AES");
			kgen.init(128, sr);
			SecretKey skey = kgen.generateKey();
			byte[] raw = skey.getEncoded();
			SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
			SharedPreferences sharedpreferences = ctxt.getSharedPreferences(
					"sksKey", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedpreferences.edit();
			editor.putString("skskey",
					Base64.encodeToString(skeySpec.getEncoded(), Base64.DEFAULT));
			editor.apply();

		} catch (Exception e) {
			ErrorReporting.reportError(e, getClass().getName(), regUser);
			Log.e("dat", "AES secret key spec error");
		}
	}


	/**
	 * Returns the number of draft rows. The moveToFirst call does not affect getCount.
	 */
	public int tblDirectAccdbCount() {
		String countQuery = "select * from " + tblDirectAccOpeningData;
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		cursor.moveToFirst();
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/**
	 * Attaches image bytes to the category whose ID equals id, which is the list index assigned by
	 * insertCategoryDetails. The database is left open.
	 */
	public void updateImage(String id, byte[] imageBytes) {
		SQLiteDatabase db = this.getWritableDatabase();
		if (db != null) {
			try {
				ContentValues values = new ContentValues();
				values.put(colImg, imageBytes);
				db.update(tblCategory, values, colID + " = " + id, null);

			} catch (Exception e) {
				ErrorReporting.reportError(e, getClass().getName(), regUser);
				Log.d("updateImage", "started  " + e.getMessage());
			}
		}
	}

	// Returns 0 or 1 (PIN changed) on success, 2, 4, 5 or 6 for the server's
	// lock state and 3 when the response cannot be parsed.
	public int update_db(String val) {
		// The map and queryValues are reused for every account and transaction. Each iteration
		// overwrites all of their keys, so nothing carries over from the previous item.
		JSONObject json, objAcc;
		JSONArray jarray, keyArray;
		HashMap<String, String> queryValues = new HashMap<String, String>();
		HashMap<String, String> map = new HashMap<String, String>();
		Log.d("resp in update db", "response received");
		// A null response skips parsing and falls through to the final return of 3.
		if (val != null) {
			try {
				Log.d("in update db if", "parsing response");
				json = new JSONObject(val);
				String status = json.getString("status");
				// matches("true") requires the whole string to equal lowercase true, so "True"
				// takes the lock-state branch.
				if (status.matches("true")) {

					Log.d("in update db true", "status true");
					jarray = json.getJSONArray("accounts");
					// The tables are emptied before any account is parsed. A missing field in a
					// later account throws JSONException, leaving only the accounts stored so far,
					// and the method returns 3.
					deleteTables();
					int lengthJsonArr = jarray.length();
					for (int i = 0; i < lengthJsonArr; i++) {
						objAcc = jarray.getJSONObject(i);
						String acno = objAcc.getString(TAG_ACNO);
						Boolean isPCA = objAcc.getBoolean(TAG_ISPCA);
						String productName = objAcc.getString(TAG_PRODUCTNAME);
						String balAmt = objAcc.getString(TAG_BALAMT);
						String shortName = objAcc.getString(TAG_PROD_SHORT_NAME);
						Boolean isAllowTransaction = objAcc
								.getBoolean(TAG_IS_ALLOW_TRANSACTION);
						String accountDetails = objAcc
								.getString(TAG_ACCOUNT_DETAILS);
						Boolean isAllowChequeBook = objAcc
								.getBoolean(TAG_IS_ALLOW_CHEQUEBOOK);
						Boolean isAtm = objAcc.getBoolean(TAG_IS_ATM);
						Boolean isThroughMyBank = objAcc.getBoolean(TAG_IS_THROUGH_MYBANK);

						String dueDate = objAcc.getString(TAG_AccDueDate);

						String accType = objAcc.getString(TAG_ACC_TYPE);
						String instCount = objAcc.getString(TAG_INST_COUNT);
						String accountOd = objAcc.getString(TAG_AMOUNT_OD);
						// getInt requires a numeric value. For example, 1 is stored as "1" through
						// String.valueOf further down.
						int Cert_Availability = objAcc.getInt(TAG_IsCertificateAvailable);

						// Booleans become "1" or "0" because the flag queries compare the stored
						// ciphertext against encode("1").
						String strIsPCA = isPCA ? "1" : "0";
						String strIsAllowTransaction = isAllowTransaction ? "1"
                                : "0";
						String strIsAllowChequebook = isAllowChequeBook ? "1"
                                : "0";
						String strIsAtm = isAtm ? "1" : "0";
						String strIsThroughMyBank = isThroughMyBank ? "1" : "0";

						map.put(TAG_ACNO, acno);
						map.put(TAG_BALAMT, balAmt);
						map.put(TAG_PRODUCTNAME, productName);
						map.put(TAG_PROD_SHORT_NAME, shortName);
						map.put(TAG_ISPCA, strIsPCA);
						map.put(TAG_AccDueDate, dueDate);
						map.put(TAG_IS_ALLOW_TRANSACTION, strIsAllowTransaction);
						map.put(TAG_ACCOUNT_DETAILS, accountDetails);
						map.put(TAG_IS_ALLOW_CHEQUEBOOK, strIsAllowChequebook);
						map.put(TAG_ACC_TYPE, accType);
						map.put(TAG_INST_COUNT, instCount);
						map.put(TAG_IS_ATM, strIsAtm);
						map.put(TAG_AMOUNT_OD, accountOd);
						map.put(TAG_IsCertificateAvailable,
								String.valueOf(Cert_Availability));
						map.put(TAG_IS_THROUGH_MYBANK, strIsThroughMyBank);
						insertAccount(map);

						// Each transaction is stored with its parent account's acno. Both are
						// encoded the same way, so FK_Acno matches PK_Acno in the readers.
						JSONArray jarray2 = objAcc.getJSONArray("transactions");
						int lengthJArr2 = jarray2.length();
						for (int j = 0; j < lengthJArr2; j++) {
							JSONObject objTrn = jarray2.getJSONObject(j);

							String crordr = objTrn.getString(TAG_CRORDR);
							String amount = objTrn.getString(TAG_AMOUNT);
							String particular = objTrn.getString(TAG_PARTICULAR);
							String date = objTrn.getString(TAG_TRNDATE);
							queryValues.put(TAG_ACNO, acno);
							queryValues.put(TAG_CRORDR, crordr);
							queryValues.put(TAG_AMOUNT, amount);
							queryValues.put(TAG_PARTICULAR, particular);
							queryValues.put(TAG_TRNDATE, date);
							insertTrnscn(queryValues);
						}
					}
					// The insertkey_details array is optional: any JSONException in this block is
					// reported and skipped, and parsing continues to isPinchanged with the
					// accounts already stored.
					int kcount = 0;
					try {
						keyArray = json.getJSONArray("insertkey_details");
						if (keyArray != null) {
							int lengthKr = keyArray.length();
							for (kcount = 0; kcount < lengthKr; kcount++) {
								JSONObject object = keyArray
										.getJSONObject(kcount);
								String comID = object.getString("uuid");
								String key = object.getString("seckey");
								String MID = object.getString("mid");
								String mobNo = object.getString("MobNo");
								String Name = object.getString("Name");
								String isportal = object.getString("isportal");
								String acno = object.getString("AcNo");
								String productName = object
										.getString("ProductName");
								insertkey(comID, key, MID, mobNo, Name,
										isportal, acno, productName);

							}
						}
					} catch (Exception e) {
						ErrorReporting.reportError(e, getClass().getName(),
								regUser);
						e.printStackTrace();
					}
					// isPinchanged is required. If it is missing, the outer catch returns 3 even
					// though accounts and keys have already been written.
					boolean pin = json.getBoolean("isPinchanged");
					if (pin)
						return 1;
					else
						return 0;
				}

				else {
					// Maps the server's lock code to a return value. "1" (case-insensitive) gives
					// 2, "4" gives 4 and "6" gives 6; any other value, for example "0" or "3",
					// gives 5. A missing is_locked throws JSONException and gives 3.
					if (json.getString("is_locked").equalsIgnoreCase("1")) {
						return 2;
					}
					if (json.getString("is_locked").equals("4"))
					{
						return 4;
					} else if (json.getString("is_locked").equals("6"))
					{
						return 6;
					}
					return 5;
				}

			} catch (JSONException e) {
				ErrorReporting.reportError(e, getClass().getName(), regUser);
				e.printStackTrace();
				Log.d("From UpdateDb==> ", "in Postexecute" + e.getMessage());
				Log.e("From UpdateDb==> ", "in Postexecute" + e.getMessage());
				// 3 stands for a response that cannot be parsed, the same code returned for a null
				// response.
				return 3;
			}

		}
		return 3;
	}
}
