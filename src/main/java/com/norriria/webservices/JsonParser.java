/*
 * Sends form-encoded HTTPS POST requests to server endpoints and returns the response body as a
 * string. Each public method takes a varargs array whose first element is the URL and whose later
 * elements fill named form fields in a fixed order. It gets a client from SSLCheck, executes the
 * post, copies the HTTP_AUTHTOKEN response header into the shared token field and then into the
 * "token" SharedPreferences file, and then branches on the status code. A 200 or 403 body goes
 * back to the caller; other statuses and caught exceptions go to ErrorReporting and the method
 * returns a fixed string instead.
 */
package com.norriria.webservices;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;

import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Each method builds its own client, so the token field is the only request state carried from one
 * call to the next on the same instance.
 */
public class JsonParser {

    /**
     * Opens the "token" SharedPreferences file after each response and builds helperFunctions in
     * the constructor, so it must stay valid for the object's whole life.
     */
    Context ctx;
    /**
     * Holds the latest HTTP_AUTHTOKEN value read by any method on this instance. It starts as null
     * and is saved to preferences after every executed request, whether or not that response
     * carried a new value.
     */
    String token;
    HelperFunctions helperFunctions;
    /**
     * Only 200 has a named constant; the 403 and 401 branches below compare against literal codes.
     */
    public static final int STATUS_OK = 200;
    Boolean isUpgrade;
    /**
     * Read once at construction and passed as the user argument of every ErrorReporting call, so
     * reports from this instance carry the name as it was when the object was created.
     */
    private final String regUser;

    /**
     * Both this constructor and every request method use the context, through HelperFunctions and
     * getSharedPreferences.
     */
    public JsonParser(Context contex) {
        this.ctx = contex;
        helperFunctions = new HelperFunctions(ctx);
        regUser = helperFunctions.getCustomerName();
    }

    /**
     * Builds the client used by every request. A TLS SSLContext whose trust checks come from
     * CustomX509TrustManager is wrapped in CustomSSLSocketFactory and given the browser-compatible
     * hostname verifier. That factory is registered for the "https" scheme in the connection
     * manager of a fresh DefaultHttpClient, and a client built on that manager is returned.
     */
    private HttpClient SSLCheck(HttpClient client) {
        SSLContext tls = null;
        try {
            // Asking for "TLS" lets the platform provider choose which protocol versions to offer.
            tls = SSLContext.getInstance("TLS");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        try {
            // Passing null for key managers leaves key selection to the platform default, while
            // the one-element trust manager array makes CustomX509TrustManager decide which server
            // certificate chains are accepted.
            tls.init(null, new TrustManager[]{new CustomX509TrustManager()}, new SecureRandom());
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        // Only this client's connection manager and parameters are used; the https scheme is
        // registered on that manager's registry, not on a per-request basis.
        HttpClient httpClient = new DefaultHttpClient();
        SSLSocketFactory sslSocketFactory = null;
        try {
            // The custom factory receives the already-initialised TLS context, so the trust
            // manager chosen above governs every handshake made through it.
            sslSocketFactory = new CustomSSLSocketFactory(tls);
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (UnrecoverableKeyException e) {
            e.printStackTrace();
        }
        // Browser-compatible matching lets a wildcard certificate such as *.example.com match
        // deeper names like a.b.example.com, which the strict verifier rejects.
        sslSocketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        ClientConnectionManager clientConnectionManager = httpClient.getConnectionManager();
        SchemeRegistry schemeRegistry = clientConnectionManager.getSchemeRegistry();
        // Schemes are looked up by name, so any https URL uses this factory; 443 is only the port
        // used when the URL gives none.
        schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));
        // The returned client shares the manager that holds the https registration above, so its
        // requests go through the custom socket factory.
        return new DefaultHttpClient(clientConnectionManager, httpClient.getParams());
    }


    /**
     * Posts appKey from params[1] and mUUID from params[2] to the URL in params[0]. It returns the
     * body for 200 or 403, otherwise "no". The array is read before the try block, so fewer than
     * three elements throws ArrayIndexOutOfBoundsException straight to the caller.
     */
    public String createKey(String... params) {
        Log.d("in create json", "");
        // The client and its TLS setup are rebuilt on every call; nothing is cached between
        // requests.
        HttpClient client = SSLCheck(new DefaultHttpClient());
        HttpPost post;
        HttpResponse response;
        // HttpPost is built outside the try, so a malformed URL in params[0] raises
        // IllegalArgumentException to the caller instead of being reported.
        post = new HttpPost(params[0]);
        int status;
        List<NameValuePair> nameValuePairs = new ArrayList<>(2);
        nameValuePairs.add(new BasicNameValuePair("appKey", params[1]));
        nameValuePairs.add(new BasicNameValuePair("mUUID", params[2]));

        String result = null;
        try {
            // UrlEncodedFormEntity without a charset argument uses HttpClient's default content
            // charset, ISO-8859-1, when percent-encoding the values.
            post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            // Connection or handshake failures throw here; the outer catch reports them and the
            // method returns "no" without touching the stored token.
            response = client.execute(post);
            status = response.getStatusLine().getStatusCode();
            Log.d("status from json", "" + status);

            // code for save token
            try {
                // Each pass reads the same first HTTP_AUTHTOKEN header, so a response with 6
                // headers assigns the same value 6 times, and one with no headers leaves token
                // unchanged. If headers exist but none is HTTP_AUTHTOKEN, getFirstHeader returns
                // null, the NullPointerException is caught below, and token keeps its earlier
                // value.
                for (Header head : response.getAllHeaders()) {
                    token = response.getFirstHeader("HTTP_AUTHTOKEN").getValue();
                }
            } catch (Exception e) {
                // A missing token header is reported like any other failure, and the method still
                // goes on to save the token and check the status.
                ErrorReporting.reportError(e, getClass().getName(), regUser);
                Log.d("from program:==>", "error" + e.getMessage());
            }
            try {
                // The file and the key are both named "token"; MODE_PRIVATE limits the file to
                // this app.
                SharedPreferences sharedPreferences = ctx.getSharedPreferences("token", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = sharedPreferences.edit();
                // Stores the field, not a value from this response, so without a new header the
                // earlier token is written again. Before any token has been seen the field is
                // null, and putting null in Android's SharedPreferences removes the key.
                edit.putString("token", token);
                // apply updates memory at once and writes to disk in the background, so the method
                // does not wait for storage before reading the body.
                edit.apply();
            } catch (Exception e) {
                ErrorReporting.reportError(e, getClass().getName(), regUser);
                Log.d("in token exeption", "" + e.getMessage());
            }

            // The status is checked only after the token is saved, so a rejected or failed request
            // still updates the stored token when the header is present.
            if (status == STATUS_OK) {
                result = EntityUtils.toString(response.getEntity());
                return result;
            } else if (status == 403) {
                result = EntityUtils.toString(response.getEntity());
                Log.d("response", result);
                return result;
            } else {
                // For any other code, e.g. 500, the body is read and attached to the report
                // together with the code; control then leaves the try and reaches the "no" return.
                result = EntityUtils.toString(response.getEntity());
                ErrorReporting.reportError(new Exception("Status Not OK"), getClass().getName(), regUser, "Response code: " + status + " , " + result);
            }
        } catch (Exception exception) {
            ErrorReporting.reportError(exception, getClass().getName(), regUser);
            Log.d("error in ", "" + exception.getMessage());
        }

        // Reached for every status other than 200 and 403 and for every caught exception.
        return "no";
    }

    /**
     * Posts appKey, macID and mobileNo from params[1] to params[3], then adds acPart and dob only
     * when params[4] or params[5] is non-null and non-empty. The array must still have at least
     * six elements: {url, key, mac, mobile, "", dobValue} posts four fields, with dob but no
     * acPart.
     */
    public String ForgotPin(String... params) {

        HttpClient client = SSLCheck(new DefaultHttpClient());
        HttpPost post;
        HttpResponse response;
        post = new HttpPost(params[0]);
        int status;
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("appKey", params[1]));
        nameValuePairs.add(new BasicNameValuePair("macID", params[2]));
        nameValuePairs.add(new BasicNameValuePair("mobileNo", params[3]));
        // The null test comes first, so a null element is skipped without calling isEmpty on it.
        if (null != params[4] && !params[4].isEmpty())
            nameValuePairs.add(new BasicNameValuePair("acPart", params[4]));
        if (null != params[5] && !params[5].isEmpty())
            nameValuePairs.add(new BasicNameValuePair("dob", params[5]));

        String result = null;
        String response1;
        try {
            post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            response = client.execute(post);
            // Same sequence as createKey from here on: save the token, then branch on 200, 403 or
            // anything else.
            status = response.getStatusLine().getStatusCode();

            // code for save token
            try {
                for (Header head : response.getAllHeaders()) {
                    token = response.getFirstHeader("HTTP_AUTHTOKEN").getValue();
                }
            } catch (Exception e) {
                ErrorReporting.reportError(e, getClass().getName(), regUser);
                Log.d("from program:==>", "error" + e.getMessage());
            }
            try {
                SharedPreferences sharedPreferences = ctx.getSharedPreferences("token", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putString("token", token);
                edit.apply();
            } catch (Exception e) {
                ErrorReporting.reportError(e, getClass().getName(), regUser);
                Log.d("in token exeption", "" + e.getMessage());
            }

            if (status == STATUS_OK) {
                result = EntityUtils.toString(response.getEntity());
                return result;
            } else if (status == 403) {
                response1 = EntityUtils.toString(response.getEntity());
                Log.d("response", response1);
                return response1;
            } else {
                response1 = EntityUtils.toString(response.getEntity());
                ErrorReporting.reportError(new Exception("Status Not OK"), getClass().getName(), regUser, "Response code: " + status + " , " + response1);
            }
        } catch (Exception exception) {
            ErrorReporting.reportError(exception, getClass().getName(), regUser);
            Log.d("error in ", "" + exception.getMessage());
        }
        // Like createKey, "no" marks both unexpected statuses and caught exceptions.
        return "no";
    }

    /**
     * Registers a person who is not yet a customer. params: url, UUID, appKey, first name, last
     * name, mobile number with country code, device type, email.
     */
    public String newCustomerREgistration(String... params) {

        // Fields are taken purely by position; nothing checks the array length or contents before
        // they are read.
        HttpClient client = SSLCheck(new DefaultHttpClient());
        HttpPost post;
        HttpResponse response;
        post = new HttpPost(params[0]);
        int status;
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(7);
        // The element the doc comment calls UUID is params[1], and it is posted under the name
        // macID.
        nameValuePairs.add(new BasicNameValuePair("macID", params[1]));
        nameValuePairs.add(new BasicNameValuePair("appKey", params[2]));
        nameValuePairs.add(new BasicNameValuePair("firstName", params[3]));
        nameValuePairs.add(new BasicNameValuePair("lastName", params[4]));
        nameValuePairs.add(new BasicNameValuePair("mobileNo", params[5]));
        nameValuePairs.add(new BasicNameValuePair("devType", params[6]));
        nameValuePairs.add(new BasicNameValuePair("email", params[7]));

        String result = null;
        String response2;
        try {
            post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            response = client.execute(post);
            // The status code is stored but not acted on until after the token has been captured
            // and saved.
            status = response.getStatusLine().getStatusCode();

            // code for save token
            try {
                for (Header head : response.getAllHeaders()) {
                    token = response.getFirstHeader("HTTP_AUTHTOKEN").getValue();
                }
            } catch (Exception e) {
                ErrorReporting.reportError(e, getClass().getName(), regUser);
                Log.d("from program:==>", "error" + e.getMessage());
            }
            try {
                SharedPreferences sharedPreferences = ctx.getSharedPreferences("token", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putString("token", token);
                edit.apply();
            } catch (Exception e) {
                ErrorReporting.reportError(e, getClass().getName(), regUser);
                Log.d("in token exeption", "" + e.getMessage());
            }

            if (status == STATUS_OK) {
                result = EntityUtils.toString(response.getEntity());
                return result;
            } else if (status == 403) {
                response2 = EntityUtils.toString(response.getEntity());
                Log.d("response", response2);
                return response2;
            } else {
                response2 = EntityUtils.toString(response.getEntity());
                ErrorReporting.reportError(new Exception("Status Not OK"), getClass().getName(), regUser, "Response code: " + status + " , " + response2);
            }
        } catch (Exception exception) {
            ErrorReporting.reportError(exception, getClass().getName(), regUser);
            Log.d("error in ", "" + exception.getMessage());
        }
        // Callers get "no" for a 500 as well as for a network failure, with no way to tell them
        // apart from the return value.
        return "no";
    }

    /**
     * Posts macID from params[1], appKey from params[2] and UUID from params[3], returning the 200
     * or 403 body or "no" otherwise.
     */
    public String checkDevice(String... params) {

        HttpClient client = SSLCheck(new DefaultHttpClient());
        HttpPost post;
        HttpResponse response;
        post = new HttpPost(params[0]);
        int status;
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
        nameValuePairs.add(new BasicNameValuePair("macID", params[1]));
        nameValuePairs.add(new BasicNameValuePair("appKey", params[2]));
        nameValuePairs.add(new BasicNameValuePair("UUID", params[3]));
        // The device identifiers and the URL go to logcat at error level on every call, before the
        // request is sent.
        Log.e("TAG", "macID:" + params[1]);
        Log.e("TAG", "UUID:" + params[3]);
        Log.e("TAG", "url:" + params[0]);


        String result = null;
        String response2;
        try {
            post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            response = client.execute(post);
            status = response.getStatusLine().getStatusCode();

            // code for save token
            try {
                for (Header head : response.getAllHeaders()) {
                    token = response.getFirstHeader("HTTP_AUTHTOKEN").getValue();
                }
            } catch (Exception e) {
                ErrorReporting.reportError(e, getClass().getName(), regUser);
                Log.d("from program:==>", "error" + e.getMessage());
            }
            try {
                SharedPreferences sharedPreferences = ctx.getSharedPreferences("token", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putString("token", token);
                edit.apply();
            } catch (Exception e) {
                ErrorReporting.reportError(e, getClass().getName(), regUser);
                Log.d("in token exeption", "" + e.getMessage());
            }

            if (status == STATUS_OK) {
                result = EntityUtils.toString(response.getEntity());
                return result;
            } else if (status == 403) {
                response2 = EntityUtils.toString(response.getEntity());
                // This method's 403 branch logs the body at error level instead of debug.
                Log.e("response", response2);
                return response2;
            } else {
                response2 = EntityUtils.toString(response.getEntity());
                ErrorReporting.reportError(new Exception("Status Not OK"), getClass().getName(), regUser, "Response code: " + status + " , " + response2);
            }
        } catch (Exception exception) {
            ErrorReporting.reportError(exception, getClass().getName(), regUser);
            Log.d("error in ", "" + exception.getMessage());
        }
        // The return value follows the same "no" convention as createKey.
        return "no";
    }

    /**
     * Posts appKey from params[1] and macID from params[2]; checkDevice takes these two in the
     * opposite positions, so arguments must be ordered for each method separately.
     */
    public String News(String... params) {

        HttpClient client = SSLCheck(new DefaultHttpClient());
        HttpPost post;
        HttpResponse response;
        post = new HttpPost(params[0]);
        int status;
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

        nameValuePairs.add(new BasicNameValuePair("appKey", params[1]));
        nameValuePairs.add(new BasicNameValuePair("macID", params[2]));

        String result = null;
        String response2;
        try {
            post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            response = client.execute(post);
            // The token block runs before the body is read, so a later failure in
            // EntityUtils.toString still leaves any new token saved.
            status = response.getStatusLine().getStatusCode();
            // code for save token
            try {
                for (Header head : response.getAllHeaders()) {
                    token = response.getFirstHeader("HTTP_AUTHTOKEN").getValue();
                }
            } catch (Exception e) {
                ErrorReporting.reportError(e, getClass().getName(), regUser);
                Log.d("from program:==>", "error" + e.getMessage());
            }
            try {
                SharedPreferences sharedPreferences = ctx.getSharedPreferences("token", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putString("token", token);
                edit.apply();
            } catch (Exception e) {
                ErrorReporting.reportError(e, getClass().getName(), regUser);
                Log.d("in token exeption", "" + e.getMessage());
            }

            if (status == STATUS_OK) {
                result = EntityUtils.toString(response.getEntity());
                return result;
            } else if (status == 403) {
                response2 = EntityUtils.toString(response.getEntity());
                Log.d("response", response2);
                return response2;
            } else {
                response2 = EntityUtils.toString(response.getEntity());
                ErrorReporting.reportError(new Exception("Status Not OK"), getClass().getName(), regUser, "Response code: " + status + " , " + response2);
            }
        } catch (Exception exception) {
            ErrorReporting.reportError(exception, getClass().getName(), regUser);
            // Failures here are logged under their own tag, but reporting and the "no" return are
            // the same as in the other methods.
            Log.d("Ex download news==>", "" + exception.getMessage());
        }
        return "no";
    }

    /**
     * Posts macID, oldPIN, newPIN and appKey from params[1] to params[4], with the PINs in the
     * form body rather than the URL. It returns the 200 or 403 body, otherwise "no".
     */
    public String changePin(String... params) {

        HttpClient client = SSLCheck(new DefaultHttpClient());
        HttpPost post;
        HttpResponse response;
        post = new HttpPost(params[0]);
        int status;
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);

        nameValuePairs.add(new BasicNameValuePair("macID", params[1]));
        nameValuePairs.add(new BasicNameValuePair("oldPIN", params[2]));
        nameValuePairs.add(new BasicNameValuePair("newPIN", params[3]));
        nameValuePairs.add(new BasicNameValuePair("appKey", params[4]));
        String result = null;
        String response2;
        try {
            post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            response = client.execute(post);
            // A rejected PIN change still updates the stored token if the response carries the
            // header.
            status = response.getStatusLine().getStatusCode();

            // code for save token
            try {
                for (Header head : response.getAllHeaders()) {
                    token = response.getFirstHeader("HTTP_AUTHTOKEN").getValue();
                }
            } catch (Exception e) {
                ErrorReporting.reportError(e, getClass().getName(), regUser);
                Log.d("from program:==>", "error" + e.getMessage());
            }
            try {
                SharedPreferences sharedPreferences = ctx.getSharedPreferences("token", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putString("token", token);
                edit.apply();
            } catch (Exception e) {
                ErrorReporting.reportError(e, getClass().getName(), regUser);
                Log.d("in token exeption", "" + e.getMessage());
            }

            if (status == STATUS_OK) {
                result = EntityUtils.toString(response.getEntity());
                return result;
            } else if (status == 403) {
                response2 = EntityUtils.toString(response.getEntity());
                Log.d("response", response2);
                return response2;
            } else {
                response2 = EntityUtils.toString(response.getEntity());
                ErrorReporting.reportError(new Exception("Status Not OK"), getClass().getName(), regUser, "Response code: " + status + " , " + response2);
            }
        } catch (Exception exception) {
            ErrorReporting.reportError(exception, getClass().getName(), regUser);
            Log.d("in jsonparser 112==>", "" + exception.getMessage());
        }
        // Fewer than five elements throw before the try block, so no report is sent for that case.
        return "no";
    }

    /**
     * Posts PIN, macID and appKey from params[1] to params[3], plus an optional ServerKey. It also
     * returns the body for 401, and its fallback is "ok" rather than "no", so a caller cannot tell
     * an unhandled status or exception from a literal "ok" body by value alone.
     */
    public String getTransactionDetails(String... params) {

        HttpClient client = SSLCheck(new DefaultHttpClient());
        HttpPost post;
        HttpResponse response;
        post = new HttpPost(params[0]);
        int status;
        String result = null;
        String response2;
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("PIN", params[1]));
        nameValuePairs.add(new BasicNameValuePair("macID", params[2]));
        nameValuePairs.add(new BasicNameValuePair("appKey", params[3]));

        Log.e("TAG1", "macID:" + params[2]);

        Log.e("TAG1", "url:" + params[0]);
        // The length check makes ServerKey optional, so a four-element array works. The condition
        // holds for any non-empty string: "abc" and "  " both pass because isEmpty is false, while
        // "" fails both tests and the field is left out.
        if (params.length > 4 && params[4] != null && (!TextUtils.isEmpty(params[4]) || TextUtils.getTrimmedLength(params[4]) != 0))
            nameValuePairs.add(new BasicNameValuePair("ServerKey", params[4]));
        try {
            post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            Log.e("asdasd", "getTransactionDetails: ");
            // The logs placed before and after show whether execute returned or threw.
            response = client.execute(post);
            Log.e("asdasd", "after");
            status = response.getStatusLine().getStatusCode();
            // code for save token
            try {
                for (Header head : response.getAllHeaders()) {
                    token = response.getFirstHeader("HTTP_AUTHTOKEN").getValue();
                }
            } catch (Exception e) {
                ErrorReporting.reportError(e, getClass().getName(), regUser);
                Log.d("from program:==>", "error" + e.getMessage());
            }
            try {
                SharedPreferences sharedPreferences = ctx.getSharedPreferences("token", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putString("token", token);
                edit.apply();
            } catch (Exception e) {
                ErrorReporting.reportError(e, getClass().getName(), regUser);
                Log.d("in token exeption", "" + e.getMessage());
            }

            if (status == STATUS_OK) {
                result = EntityUtils.toString(response.getEntity());
                Log.d("response", result);
                return result;
            } else if (status == 403) {
                response2 = EntityUtils.toString(response.getEntity());
                Log.d("response", response2);
                return response2;
            } else if (status == 401) {
                response2 = EntityUtils.toString(response.getEntity());
                Log.d("response", response2);
                return response2;
            } else {
                response2 = EntityUtils.toString(response.getEntity());
                ErrorReporting.reportError(new Exception("Status Not OK"), getClass().getName(), regUser, "Response code: " + status + " , " + response2);
            }
        } catch (Exception exception) {
            ErrorReporting.reportError(exception, getClass().getName(), regUser);
            Log.d("from program:==>", "error" + exception.getMessage());
        }
        // Reached for statuses other than 200, 401 and 403 and for caught exceptions.
        return "ok";
    }

    /**
     * Posts MacId, Categories, Month and Status from params[1] to params[4], with capitalised
     * field names and no appKey, plus an optional ServerKey from params[5]. It returns the 200 or
     * 403 body, otherwise "ok".
     */
    public String getTransactionHistory(String... params) {

        HttpClient client = SSLCheck(new DefaultHttpClient());
        HttpPost post;
        String result = null;
        HttpResponse response;
        post = new HttpPost(params[0]);
        int status;
        String responseTxt;

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("MacId", params[1]));
        nameValuePairs.add(new BasicNameValuePair("Categories", params[2]));
        nameValuePairs.add(new BasicNameValuePair("Month", params[3]));
        nameValuePairs.add(new BasicNameValuePair("Status", params[4]));

        Log.e("TAG1", "Mac: " + params[1]);
        Log.e("TAG1", "Category: " + params[2]);
        Log.e("TAG1", "Month: " + params[3]);
        Log.e("TAG1", "Filter: " + params[4]);
        Log.e("TAG1", "url: " + params[0]);
        // Same optional-field rule as getTransactionDetails, shifted by one: a six-element array
        // with params[5] = "k" adds ServerKey, while a five-element array omits it.
        if (params.length > 5 && params[5] != null && (!TextUtils.isEmpty(params[5]) || TextUtils.getTrimmedLength(params[5]) != 0))
            nameValuePairs.add(new BasicNameValuePair("ServerKey", params[5]));
        try {
            post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            Log.e("asdasd", "getTransactionDetails: ");
            response = client.execute(post);
            Log.e("asdasd", "after");
            // Only 200 and 403 return a body here; a 401 falls through to the error report.
            status = response.getStatusLine().getStatusCode();
            // code for save token
            try {
                for (Header head : response.getAllHeaders()) {
                    token = response.getFirstHeader("HTTP_AUTHTOKEN").getValue();
                }
            } catch (Exception e) {
                ErrorReporting.reportError(e, getClass().getName(), regUser);
                Log.d("from program:==>", "error" + e.getMessage());
            }
            try {
                SharedPreferences sharedPreferences = ctx.getSharedPreferences("token", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putString("token", token);
                edit.apply();
            } catch (Exception e) {
                ErrorReporting.reportError(e, getClass().getName(), regUser);
                Log.d("in token exeption", "" + e.getMessage());
            }

            if (status == STATUS_OK) {
                result = EntityUtils.toString(response.getEntity());
                Log.d("response", result);
                return result;
            } else if (status == 403) {
                responseTxt = EntityUtils.toString(response.getEntity());
                Log.d("response", responseTxt);
                return responseTxt;
            } else {
                responseTxt = EntityUtils.toString(response.getEntity());
                ErrorReporting.reportError(new Exception("Status Not OK"), getClass().getName(), regUser, "Response code: " + status + " , " + responseTxt);
            }
        } catch (Exception exception) {
            ErrorReporting.reportError(exception, getClass().getName(), regUser);
            Log.d("from program:==>", "error" + exception.getMessage());
        }
        // Shares the "ok" fallback with getTransactionDetails, not the "no" used by the earlier
        // methods.
        return "ok";
    }

    /**
     * Posts macID from params[1], appKey from params[2] and acNo from params[3], returning the 200
     * or 403 body or "ok" otherwise.
     */
    public String getFdRdDetails(String... params) {
        HttpClient client = SSLCheck(new DefaultHttpClient());
        HttpPost post;
        String result = null;
        HttpResponse response;
        post = new HttpPost(params[0]);
        int status;
        String responseTxt;
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();


        nameValuePairs.add(new BasicNameValuePair("macID", params[1]));
        nameValuePairs.add(new BasicNameValuePair("appKey", params[2]));
        nameValuePairs.add(new BasicNameValuePair("acNo", params[3]));

        try {
            post.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            response = client.execute(post);

            // As in the other methods, the token is captured and saved before the status decides
            // what is returned.
            status = response.getStatusLine().getStatusCode();
            // code for save token
            try {
                for (Header head : response.getAllHeaders()) {
                    token = response.getFirstHeader("HTTP_AUTHTOKEN").getValue();
                }
            } catch (Exception e) {
                ErrorReporting.reportError(e, getClass().getName(), regUser);
                Log.d("from program:==>", "error" + e.getMessage());
            }
            try {
                SharedPreferences sharedPreferences = ctx.getSharedPreferences("token", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putString("token", token);
                edit.apply();
            } catch (Exception e) {
                ErrorReporting.reportError(e, getClass().getName(), regUser);
                Log.d("in token exeption", "" + e.getMessage());
            }

            if (status == STATUS_OK) {
                result = EntityUtils.toString(response.getEntity());
                Log.d("response", result);
                return result;
            } else if (status == 403) {
                responseTxt = EntityUtils.toString(response.getEntity());
                Log.d("response", responseTxt);
                return responseTxt;
            } else {
                responseTxt = EntityUtils.toString(response.getEntity());
                ErrorReporting.reportError(new Exception("Status Not OK"), getClass().getName(), regUser, "Response code: " + status + " , " + responseTxt);
            }
        } catch (Exception exception) {
            ErrorReporting.reportError(exception, getClass().getName(), regUser);
            Log.d("from program:==>", "error" + exception.getMessage());
        }
        // A missing body or a read failure ends here through the outer catch.
        return "ok";
    }

    /**
     * Posts mac_id from params[1] and app_key from params[2], spelled in snake_case as in
     * checkSarvatraStatus, so callers must use this spelling and order for this endpoint. It
     * returns the 200 or 403 body, otherwise "ok".
     */
    public String getMIDForCancel(String... params) {

        HttpClient client = SSLCheck(new DefaultHttpClient());
        HttpPost post;
        String result = null;
        HttpResponse response;
        post = new HttpPost(params[0]);
        int status;
        String responseTxt;

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("mac_id", params[1]));
        nameValuePairs.add(new BasicNameValuePair("app_key", params[2]));

        try {
            post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            Log.e("asdasd", "getTransactionDetails: ");
            response = client.execute(post);
            Log.e("asdasd", "after");
            // A 401 is not special-cased here; it is reported with its body and the method returns
            // "ok".
            status = response.getStatusLine().getStatusCode();
            // code for save token
            try {
                for (Header head : response.getAllHeaders()) {
                    token = response.getFirstHeader("HTTP_AUTHTOKEN").getValue();
                }
            } catch (Exception e) {
                ErrorReporting.reportError(e, getClass().getName(), regUser);
                Log.d("from program:==>", "error" + e.getMessage());
            }
            try {
                SharedPreferences sharedPreferences = ctx.getSharedPreferences("token", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putString("token", token);
                edit.apply();
            } catch (Exception e) {
                ErrorReporting.reportError(e, getClass().getName(), regUser);
                Log.d("in token exeption", "" + e.getMessage());
            }

            if (status == STATUS_OK) {
                result = EntityUtils.toString(response.getEntity());
                Log.d("response", result);
                return result;
            } else if (status == 403) {
                responseTxt = EntityUtils.toString(response.getEntity());
                Log.d("response", responseTxt);
                return responseTxt;
            } else {
                responseTxt = EntityUtils.toString(response.getEntity());
                ErrorReporting.reportError(new Exception("Status Not OK"), getClass().getName(), regUser, "Response code: " + status + " , " + responseTxt);
            }
        } catch (Exception exception) {
            ErrorReporting.reportError(exception, getClass().getName(), regUser);
            Log.d("from program:==>", "error" + exception.getMessage());
        }
        return "ok";
    }

    /**
     * Posts mac_id, app_key and original_channel_refno from params[1] to params[3]. A 200 or 403
     * body is logged and returned, and anything else yields "ok".
     */
    public String checkSarvatraStatus(String... params) {
        HttpClient client = SSLCheck(new DefaultHttpClient());
        HttpPost post;
        HttpResponse response;
        post = new HttpPost(params[0]);
        int status;
        String responseTxt;

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("mac_id", params[1]));
        nameValuePairs.add(new BasicNameValuePair("app_key", params[2]));
        nameValuePairs.add(new BasicNameValuePair("original_channel_refno", params[3]));

        try {
            post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            Log.e("asdasd", "getTransactionDetails: ");
            response = client.execute(post);
            Log.e("asdasd", "after");
            status = response.getStatusLine().getStatusCode();
            // code for save token
            try {
                for (Header head : response.getAllHeaders()) {
                    token = response.getFirstHeader("HTTP_AUTHTOKEN").getValue();
                }
            } catch (Exception e) {
                ErrorReporting.reportError(e, getClass().getName(), regUser);
                Log.d("from program:==>", "error" + e.getMessage());
            }
            try {
                SharedPreferences sharedPreferences = ctx.getSharedPreferences("token", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putString("token", token);
                edit.apply();
            } catch (Exception e) {
                ErrorReporting.reportError(e, getClass().getName(), regUser);
                Log.d("in token exeption", "" + e.getMessage());
            }

            if (status == STATUS_OK) {
                // The 200 and 403 branches read and return the body the same way; only the status
                // that led there differs.
                responseTxt = EntityUtils.toString(response.getEntity());
                Log.d("response", responseTxt);
                return responseTxt;
            } else if (status == 403) {
                responseTxt = EntityUtils.toString(response.getEntity());
                Log.d("response", responseTxt);
                return responseTxt;
            } else {
                responseTxt = EntityUtils.toString(response.getEntity());
                ErrorReporting.reportError(new Exception("Status Not OK"), getClass().getName(), regUser, "Response code: " + status + " , " + responseTxt);
            }
        } catch (Exception exception) {
            ErrorReporting.reportError(exception, getClass().getName(), regUser);
            Log.d("from program:==>", "error" + exception.getMessage());
        }
        // Reached for every status other than 200 and 403 and for caught exceptions.
        return "ok";
    }
}
