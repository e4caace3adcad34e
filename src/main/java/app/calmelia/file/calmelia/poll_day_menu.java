/*
 * Shows the poll-day checklist of six steps plus logout, asks the server which steps are finished,
 * and opens each step's screen only when the step before it is finished. onCreate and onResume
 * refresh the connection state and GPS fix, then start CheckStatusOfList, which posts the stored
 * poid, access token and coordinates to the status endpoint and sets item1 to item6 on a
 * background thread. Its onPostExecute then shows a done icon or an arrow for each step. The click
 * handlers read the item flags at click time, so they follow the last finished status check.
 * LogoutRequest posts the same credentials to the logout endpoint, and the shared fields Status
 * and message carry each task's outcome from the background thread to the UI thread.
 */
package app.calmelia.file.calmelia;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class poll_day_menu extends ActionBarActivity {

	private ProgressDialog pDialog;
	JSONParser jParser = new JSONParser();

	/**
	 * Set to "JSON=Null" when a server call returns no body; both tasks' onPostExecute check it
	 * before looking at message.
	 */
	String Status = "None";
	/**
	 * Holds "success" or "fail" after a parsed response, or the raw response body when parsing
	 * stopped early; onPostExecute acts only on the two literals.
	 */
	String message = "None";
	// flag for Internet connection status
	Boolean isInternetPresent;

	private SessionManager session;

	// Connection detector class
	ConnectionDetector cd;
	// GPS Location
	GPSTracker gps;
	// JSON Response node names
	private static final String TAG_SUCCESS = "success";
	/**
	 * Key read from every response; a value of exactly two characters counts as success.
	 */
	private static final String TAG_RESULT = "result";
	private static final String TAG_ACCESS_TOKEN = "access_token";

	// of current device
	Double latitude = 0.0;
	/**
	 * Filled from GPSTracker in onCreate, onResume and the logout menu item; both tasks call
	 * toString on these, so they need a value before a task runs.
	 */
	Double longitude = 0.0;
	
	// id from sharedPrefernce
	HashMap<String, String> hashmap_user = null;
	/**
	 * Read from the session in onCreate and sent with every request; access_token is set to null
	 * when the server reports a failure.
	 */
	String PO_ID = null;
	String access_token = null;
	/**
	 * Raw body of the last status check, stored by CheckStatusOfList.
	 */
	String CHECK_RESPONSE = null;

	/**
	 * Done icons for steps 1 to 6, shown when the step is finished.
	 */
	ImageView work1;
	ImageView work2;
	ImageView work3;
	ImageView work4;
	ImageView work5;
	ImageView work6;
	
	/**
	 * Arrows for steps 1 to 6, shown while the step is still open.
	 */
	ImageView arrow1;
	ImageView arrow2;
	ImageView arrow3;
	ImageView arrow4;
	ImageView arrow5;
	ImageView arrow6;
	
	/**
	 * Completion of steps 1 to 6 from the last status check; CheckStatusOfList keeps them a
	 * prefix, so once one is false every later one is false too.
	 */
	Boolean item1=false;
	Boolean item2=false;
	Boolean item3=false;
	Boolean item4=false;
	Boolean item5=false;
	Boolean item6=false;
	
	private static final String TAG = "Poll Day Menu";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Session manager
		session = new SessionManager(getApplicationContext());
		
		ActionBar mActionBar = getSupportActionBar();
		assert mActionBar != null;
		mActionBar.setBackgroundDrawable(new ColorDrawable(0xFF3C8DBC));
		mActionBar.setDisplayShowTitleEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(true);
		
		// Checking for user session
		// if user is not logged in,take him to Login Activity
		if (!session.isLoggedIn()) 
		{
			// With no logged-in session, PO_ID and access_token stay null for the requests below.
			session.logoutUser();
		} else {

			hashmap_user = session.getUserDetails();
			PO_ID = hashmap_user.get("poid");
			access_token = hashmap_user.get("access_token");
		}

		// Tried to check internet connection
		// creating connection detector class instance
		cd = new ConnectionDetector(getApplicationContext());
		// A missing connection only raises an alert; the status check below is still started.
		isInternetPresent = cd.isConnectingToInternet();
		if (!isInternetPresent) 
		{
			// Internet Connection is not present
			// Ask user to connect to Internet
			showAlertDialog(poll_day_menu.this,"No Internet Connection",
							"You don't have internet connection.", false);
		}
				
		// tracked your location
		gps = new GPSTracker(poll_day_menu.this);
		// check if GPS enabled
		if (gps.canGetLocation()) 
		{
			latitude = gps.getLatitude();
			longitude = gps.getLongitude();


		} else {
			// Can't get user's current location
			gps.showSettingsAlert();
		}
		
		//logic for checking which work layouts to make visible
		new CheckStatusOfList().execute();
	
		// The layout is set after the status task starts; this works because AsyncTask runs
		// onPostExecute on the main thread only after onCreate returns, when the icon and arrow
		// fields below are already looked up.
		setContentView(R.layout.poll_day_menu);
		
		//Item 1 - Setting Total number of voters
				View itemLayoutView1 = findViewById(R.id.card_view1);
				//Item 2 - Mock Poll
				View itemLayoutView2 = findViewById(R.id.card_view2);
				//Item 3 - Poll Status (Positive, Negative, Invalid votes)
				View itemLayoutView3 = findViewById(R.id.card_view3);
				//Item 4 - Reached Discharging(DC) center
				View itemLayoutView4 = findViewById(R.id.card_view4);
				//Item 5 - Submitted EVM's
				View itemLayoutView5 = findViewById(R.id.card_view5);
				//Item 6 - Got Release Orders
				View itemLayoutView6 = findViewById(R.id.card_view6);
				//Item 7 - Logout
				View itemLayoutView7 = findViewById(R.id.card_view7);
		
        // Looked up once here and updated later by CheckStatusOfList.onPostExecute.
        work1 = (ImageView) findViewById(R.id.work_done1);
        work2 = (ImageView) findViewById(R.id.work_done2);
        work3 = (ImageView) findViewById(R.id.work_done3);
        work4 = (ImageView) findViewById(R.id.work_done4);
        work5 = (ImageView) findViewById(R.id.work_done5);
        work6 = (ImageView) findViewById(R.id.work_done6);
        
        arrow1 = (ImageView) findViewById(R.id.right_arrow1);
        arrow2 = (ImageView) findViewById(R.id.right_arrow2);
        arrow3 = (ImageView) findViewById(R.id.right_arrow3);
        arrow4 = (ImageView) findViewById(R.id.right_arrow4);
        arrow5 = (ImageView) findViewById(R.id.right_arrow5);
        arrow6 = (ImageView) findViewById(R.id.right_arrow6);
        
				// Step 1 always opens and passes the current item1 as the total_voters extra.
				itemLayoutView1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {


						Intent intent = new Intent(v.getContext(),total_electrols.class);
						intent.putExtra("total_voters", item1);
						v.getContext().startActivity(intent);
					}
				});


				// Each later card opens only when the previous step's flag is true; for example,
				// with item1 false this card shows a toast and starts nothing.
				itemLayoutView2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					if( item1 )
					{
						Intent intent = new Intent(v.getContext(), mock_poll.class);
						v.getContext().startActivity(intent);
					}
						else
						Toast.makeText(v.getContext(),"Set Total Voters first.",Toast.LENGTH_SHORT).show();
					}
				});

				// Needs item2 and passes item3 as the ifpollends extra, following the same pattern
				// as the cards below.
				itemLayoutView3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						if( item2 )
						{
							Intent intent = new Intent(v.getContext(), poll_status.class);
							intent.putExtra("ifpollends", item3);
							v.getContext().startActivity(intent);

						}
						else
							Toast.makeText(v.getContext(),"Finish mock poll before starting polling.",Toast.LENGTH_SHORT).show();
					}
				});

				itemLayoutView4.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						if( item3 )
						{
							Intent intent = new Intent(v.getContext(), reached_dc_center.class);
							intent.putExtra("reached_dc", item4);
							v.getContext().startActivity(intent);

						}
						else
							Toast.makeText(v.getContext(),"Polling not yet finished.",Toast.LENGTH_SHORT).show();
					}
				});

				itemLayoutView5.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						if( item4 )
						{
							Intent intent = new Intent(v.getContext(), submitted_evm.class);
							intent.putExtra("sealed_evm", item5);
							v.getContext().startActivity(intent);

						}
						else
							Toast.makeText(v.getContext(),"Please check if you have reached Strong Room.",Toast.LENGTH_SHORT).show();
					}
				});

				itemLayoutView6.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if( item5 )
						{
							Intent intent = new Intent(v.getContext(), received_release_order.class);
							intent.putExtra("received_release", item6);
							v.getContext().startActivity(intent);

						}
						else
							Toast.makeText(v.getContext(),"Submit EVM before taking release order.",Toast.LENGTH_SHORT).show();
					}
				});

				// Preferences are cleared at once on the UI thread without waiting for the server
				// reply; the request still carries credentials because LogoutRequest reads the
				// PO_ID and access_token fields, not the preferences.
				itemLayoutView7.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						new LogoutRequest().execute();
						//Clear SharedPreference
						session.editor.clear();
						session.editor.commit();

					}
				});
		
    }
	
	
	/**
	 * Shows an alert with a single OK button that only closes it.
	 */
	public void showAlertDialog(Context context, String title, String message,
			Boolean status) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();

		// Set Dialog Title
		alertDialog.setTitle(title);

		// Set Dialog Message
		alertDialog.setMessage(message);

		// Set OK Button
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			// Left empty, so OK simply dismisses the dialog.
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		// Show Alert Message
		alertDialog.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main_menu, menu);

		return super.onCreateOptionsMenu(menu);

	}

	/**
	 * SOS, logout and camera return true; help, FAQ, SOS acknowledgement and emergency contacts
	 * break and fall through to the superclass call.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.sos_menu:

			Intent i = new Intent(getApplicationContext(), sos.class);
			startActivity(i);
			return true;

		case R.id.logout_menu:

			// Refreshes the coordinates so the logout request sends the current position.
			if (gps.canGetLocation()) {
				latitude = gps.getLatitude();
				longitude = gps.getLongitude();

			} else {
				// Can't get user's current location
				gps.showSettingsAlert();
			}

			new LogoutRequest().execute();
			return true;
		case R.id.action_camera:
			Intent in = new Intent(getApplicationContext(), Camera.class);
			startActivity(in);
			return true;

		case R.id.help_menu:
			Intent in1 = new Intent(getApplicationContext(), Guide.class);
			startActivity(in1);
			break;

		case R.id.faq_menu:
			Intent in2 = new Intent(getApplicationContext(), FAQ.class);
			startActivity(in2);
			break;

		case R.id.sos_aka:
			Intent in3 = new Intent(getApplicationContext(), AcknowledgementSOS.class);
			startActivity(in3);
			break;

		case R.id.emergency_contacts:
			Intent in4 = new Intent(getApplicationContext(), EmergencyContacts.class);
			startActivity(in4);
			break;


		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens welcome_menu in a cleared task and consumes the key, so earlier screens are
		// not returned to.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			Intent in = new Intent(getApplicationContext(), welcome_menu.class);
			in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(in);
			finish();

			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		// Repeats the connection and GPS checks and re-runs the status check, so the ticks update
		// after the user returns from a step screen; on first launch the check runs here as well
		// as in onCreate.
		super.onResume();

		cd = new ConnectionDetector(getApplicationContext());
		isInternetPresent = cd.isConnectingToInternet();
		if (!isInternetPresent)
		{
			showAlertDialog(poll_day_menu.this,"No Internet Connection",
							"You don't have internet connection.", false);
		}

		gps = new GPSTracker(poll_day_menu.this);
		if (gps.canGetLocation())
		{
			latitude = gps.getLatitude();
			longitude = gps.getLongitude();
		} else {
			// Can't get user's current location
			gps.showSettingsAlert();
		}

		// refresh which work layouts are visible
		new CheckStatusOfList().execute();
	}

	/**
	 * Posts poid, token and position to the logout endpoint while a progress dialog is shown, then
	 * routes on the result.
	 */
	class LogoutRequest extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is cancelable, so the user can close it before the reply arrives.
			pDialog = new ProgressDialog(poll_day_menu.this);
			pDialog.setMessage("Logging Out. Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();

		}

		@Override
		protected String doInBackground(String... args) {
			// Building Parameters

			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("poid", PO_ID));
			params.add(new BasicNameValuePair("access_token", access_token));
			params.add(new BasicNameValuePair("longitude", longitude.toString()));
			params.add(new BasicNameValuePair("latitude", latitude.toString()));
			ServiceHandler serviceClient = new ServiceHandler();
			String json = serviceClient.makeServiceCall(AppConfig.URL_LOGOUT,
					ServiceHandler.POST, params);

			if (json != null) {
				Status = "None";
				try {
					message = json;
					JSONObject jsonObj = new JSONObject(json);

					// getString throws JSONException when the key is missing; the catch leaves
					// message holding the raw body, so onPostExecute only dismisses the dialog.
					String result = jsonObj.getString(TAG_RESULT);

					// Any two-character result is success; a result of any other length takes the
					// fail branch.
					if (result.length() == 2) {
						message = "success";
					} else {
						message = "fail";
						message = "fail";
						access_token = null;
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// A null body means no usable reply; onPostExecute then shows the connection
				// toast.
				Status = "JSON=Null";
			}

			return null;
		}

		protected void onPostExecute(String result) {
			// Dismissed before any branch, so the dialog closes whatever the outcome.
			pDialog.dismiss();

			// Status and message are only assigned these literals or a raw body, and identical
			// literals share one instance, so the reference comparison matches exactly those
			// literals.
			if (Status == "JSON=Null") {
				Toast.makeText(getApplicationContext(),
						"Please Check your internet connection.",
						Toast.LENGTH_LONG).show();

			} else {

				if (message == "fail") {

					session.logoutUser();
				} else if (message == "success") {

					// successfully Logged Out
					Toast.makeText(getApplicationContext(),
							"Successfully Logged Out.", Toast.LENGTH_LONG)
							.show();

					Intent i = new Intent(getApplicationContext(),
							main_login.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// The session is ended before the login screen is started and this activity
					// finishes.
					session.logoutUser();
					startActivity(i);
					finish();

				}

			}

		}

	}
	
	/**
	 * Posts poid, token and position to the status endpoint and turns the reply into the item1 to
	 * item6 flags, then redraws the icons.
	 */
	class CheckStatusOfList extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@TargetApi(Build.VERSION_CODES.KITKAT)
		@Override
		protected String doInBackground(String... args) {
			// Building Parameters

			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("poid", PO_ID));
			params.add(new BasicNameValuePair("access_token", access_token));
			params.add(new BasicNameValuePair("longitude", longitude.toString()));
			params.add(new BasicNameValuePair("latitude", latitude.toString()));
			ServiceHandler serviceClient = new ServiceHandler();
			String json = serviceClient.makeServiceCall(AppConfig.URL_CHECK_STATUS,
					ServiceHandler.POST, params);
			// Both fields take the raw body first; message is overwritten below once the result is
			// known.
			CHECK_RESPONSE = json;
			message = json;
			if (json != null) {
				Status = "None";
				try {
					message = json;
					JSONObject jsonObj = new JSONObject(json);

					String result = jsonObj.getString(TAG_RESULT);
					Log.d("Poll Day Menu->Check Status Response: ", " > "+result+message);
					// The same two-character rule as logout decides success.
					if (result.length() == 2) {
						message = "success";

						// Stages are checked in order, and each one is read only when the one
						// before it is done; the first value equal to "false" sets that flag and
						// all later ones false. For example, total_voters "10", mock_poll_ends
						// "yes" and poll_ends "false" give item1 and item2 true and item3 to item6
						// false. Any value other than the exact text "false" counts as done, and a
						// JSON boolean false also reads as "false".
						if(jsonObj.getString("total_voters").equals("false"))
						{
							item1=false;
							item2=false;
							item3=false;
							item4=false;
							item5=false;
							item6=false;
						}
						else
						{
							item1=true;
							if(jsonObj.getString("mock_poll_ends").equals("false")){
								item2=false;
								item3=false;
								item4=false;
								item5=false;
								item6=false;}
							else
							{
								item2=true;
								if(jsonObj.getString("poll_ends").equals("false")){
									item3=false;
									item4=false;
									item5=false;
									item6=false;}
								else
								{
									item3=true;
									if(jsonObj.getString("reached_dc").equals("false")){
										item4=false;
										item5=false;
										item6=false;}
									else
									{
										item4=true;
										if(jsonObj.getString("sealed_evm").equals("false")){
											item5=false;
											item6=false;}
										else
										{
											item5=true;
											if(jsonObj.getString("received_release").equals("false"))
											{
												item6=false;}
											else
											{
												item6=true;
											}
										}
									}
								}
							}
						}
							
					} else {
						// A failed result clears the token, and onPostExecute logs the session
						// out.
						message = "fail";
						
						Log.e("Error: ", "> fail ");
						
						message = "fail";
						access_token = null;

					}

				} catch (JSONException e) {
					// A missing stage key throws after the earlier flags were already set, so the
					// flags can change while message keeps the raw body and the icons are not
					// redrawn; the click gating still uses the new flags.
					e.printStackTrace();
					Log.e("Error: ", "> catch"+message);
				}
			} else {
				Log.e("Error: ", "> Json length =0");
				
				Status = "JSON=Null";
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// A null body only shows a toast, so icons and flags keep their previous state.
			if (Status == "JSON=Null") {
				Toast.makeText(getApplicationContext(),
						"NULL JSON: Please check your internet connection.",
						Toast.LENGTH_LONG).show();

			} else {

				if (message == "fail") {
					// The server rejected the credentials, so the session is ended.
					session.logoutUser();
				} else if (message == "success") {
					
				//If true work.
				//If false make visible arrow.
				
					if(item1)
					{
						// Icons are redrawn as a prefix: steps up to the first false flag get
						// ticks, and that step and every later one get arrows. For example, item1
						// to item3 true and item4 false gives ticks on 1 to 3 and arrows on 4 to
						// 6.
						work1.setVisibility(View.VISIBLE);
						arrow1.setVisibility(View.GONE);
						
						if(item2)
						{
							work2.setVisibility(View.VISIBLE);
							arrow2.setVisibility(View.GONE);
							
							if(item3)
							{
								work3.setVisibility(View.VISIBLE);
								arrow3.setVisibility(View.GONE);
								
								if(item4)
								{
									work4.setVisibility(View.VISIBLE);
									arrow4.setVisibility(View.GONE);
									
									if(item5)
									{
										work5.setVisibility(View.VISIBLE);
										arrow5.setVisibility(View.GONE);
										
										if(item6)
										{
											work6.setVisibility(View.VISIBLE);
											arrow6.setVisibility(View.GONE);
										}
										else
										{
											work6.setVisibility(View.GONE);
											arrow6.setVisibility(View.VISIBLE);
										}
									}
									else
									{
										work5.setVisibility(View.GONE);
										work6.setVisibility(View.GONE);
										arrow5.setVisibility(View.VISIBLE);
										arrow6.setVisibility(View.VISIBLE);
									}
								}
								else
								{
									work4.setVisibility(View.GONE);
									work5.setVisibility(View.GONE);
									work6.setVisibility(View.GONE);
									arrow4.setVisibility(View.VISIBLE);
									arrow5.setVisibility(View.VISIBLE);
									arrow6.setVisibility(View.VISIBLE);
								}
							}
							else
							{
								work3.setVisibility(View.GONE);
								work4.setVisibility(View.GONE);
								work5.setVisibility(View.GONE);
								work6.setVisibility(View.GONE);
								arrow3.setVisibility(View.VISIBLE);
								arrow4.setVisibility(View.VISIBLE);
								arrow5.setVisibility(View.VISIBLE);
								arrow6.setVisibility(View.VISIBLE);
							}
						}
						else
						{
							work2.setVisibility(View.GONE);
							work3.setVisibility(View.GONE);
							work4.setVisibility(View.GONE);
							work5.setVisibility(View.GONE);
							work6.setVisibility(View.GONE);
							arrow2.setVisibility(View.VISIBLE);
							arrow3.setVisibility(View.VISIBLE);
							arrow4.setVisibility(View.VISIBLE);
							arrow5.setVisibility(View.VISIBLE);
							arrow6.setVisibility(View.VISIBLE);
						}	
					}
					else
					{
						// No step finished: every tick is hidden and every arrow is shown.
						work1.setVisibility(View.GONE);
						work2.setVisibility(View.GONE);
						work3.setVisibility(View.GONE);
						work4.setVisibility(View.GONE);
						work5.setVisibility(View.GONE);
						work6.setVisibility(View.GONE);
						arrow1.setVisibility(View.VISIBLE);
						arrow2.setVisibility(View.VISIBLE);
						arrow3.setVisibility(View.VISIBLE);
						arrow4.setVisibility(View.VISIBLE);
						arrow5.setVisibility(View.VISIBLE);
						arrow6.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}
	
}
