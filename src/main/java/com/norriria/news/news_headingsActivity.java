/*
 * Fetches news headlines from the server and lists them, and a tap on a row opens
 * news_contentActivity with that row's heading and content. onCreate builds the endpoint from the
 * ip string resource plus "/passbook/news/". When a connection is available it starts latestNews;
 * otherwise it only shows a toast. latestNews shows a non-cancelable progress dialog, calls
 * JsonParser.News on a worker thread, parses the reply with helper.getNews on the UI thread and
 * binds the adapter. listNews is shared by the task and onItemClick, so a row position is looked
 * up in the same list the adapter shows.
 */
package com.norriria.news;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.norriria.DB.DatabaseHelper;
import com.norriria.adapters.Adapter_listvwnews;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ConnectionDetector;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.HelperIMPS;
import com.norriria.webservices.JsonParser;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressWarnings("unused")
public class news_headingsActivity extends BaseActivity implements
		android.widget.AdapterView.OnItemClickListener {
	Context context;
	HelperFunctions helpersfn;
	HelperIMPS helperImps;
	ConnectionDetector cd;
	String appKey;
	String url = "";
	HelperFunctions helper;
	/**
	 * Stays null until latestNews finishes; no rows exist before then, so onItemClick only runs
	 * once this is set.
	 */
	ArrayList<HashMap<String, String>> listNews = null;
	Adapter_listvwnews obj_adapter_news;
	DatabaseHelper dbhelpr;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// Touches are dropped while LogOut() returns 1, the same rule the content screen uses.
		if (helpersfn.LogOut() == 1)
			return false;

		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newsheading);
		context = this;
		cd = new ConnectionDetector(getApplicationContext());
		helper = new HelperFunctions(this);
		dbhelpr = new DatabaseHelper(this);
		helpersfn = new HelperFunctions(this);
		helperImps = new HelperIMPS(this);

		url = getString(R.string.ip) + "/passbook/news/";
		appKey = getString(R.string.appKey);
		if (cd.isConnectingToInternet()) {
			// The varargs reach JsonParser.News in this order: endpoint URL, app key, MAC ID.
			new latestNews().execute(url, appKey, helperImps.getMacID());
		} else {

			Toast.makeText(this, R.string.no_internet_connection_please_check_your_connection_settings_and_try_again,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returns true without inflating any menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private class latestNews extends AsyncTask<String, String, String> {
		/**
		 * Built when the task object is created. onPostExecute dismisses it after both the list
		 * branch and the empty branch.
		 */
		private ProgressDialog prgDialog = new ProgressDialog(news_headingsActivity.this, R.style.CustomDialog);

		@Override
		protected String doInBackground(String... arg0) {

			JsonParser objstatus = new JsonParser(context);
			String strres = objstatus.News(arg0);

			return strres;

		}

		@Override
		protected void onPostExecute(String strResult) {
			super.onPostExecute(strResult);
			// getNews must return a list, not null, because size() is called next; an empty list
			// gives the "no news" toast.
			listNews = helper.getNews(strResult);
			if (listNews.size() > 0) {

				obj_adapter_news = new Adapter_listvwnews(listNews, news_headingsActivity.this);
				ListView lstvw = findViewById(R.id.listvwnewsheading);
				lstvw.setAdapter(obj_adapter_news);
				// The listener is attached only after the adapter, so every clickable position
				// indexes listNews.
				lstvw.setOnItemClickListener(news_headingsActivity.this);

			} else {
				Toast.makeText(news_headingsActivity.this, R.string.no_news_available_now, Toast.LENGTH_LONG).show();
			}
			prgDialog.dismiss();

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			prgDialog.setMessage(getString(R.string.news_updating));
			prgDialog.setCancelable(false);
			prgDialog.show();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		Intent in = new Intent(news_headingsActivity.this, news_contentActivity.class);
		// The adapter wraps this same listNews, so position 0 is the first headline and its map
		// holds both keys.
		in.putExtra("heading", listNews.get(position).get("heading"));
		in.putExtra("content", listNews.get(position).get("content"));
		startActivity(in);
	}
}
