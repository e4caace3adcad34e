/*
 * Shows a checklist of four steps plus a final card, and fills it in from server replies. onCreate
 * loads the officer id and access token from the session, reads a GPS fix, may schedule a set of
 * same-day alarms, and starts two background requests; onResume runs the status request again each
 * time the screen returns. CheckStatusOfList turns the server's per-step fields into the
 * item1–item4 flags, which tick the cards and decide which card may open, while
 * GetEVMNumberRequest shows the assigned number in the action bar. All three AsyncTasks post poid,
 * token and coordinates, and use the shared message and Status fields to pass their outcome from
 * doInBackground to onPostExecute. A result that is not a success clears the token and logs the
 * user out.
 */
package app.calmelia.file.calmelia;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class welcome_menu extends ActionBarActivity {
	JSONParser jParser = new JSONParser();
	/**
	 * Holds the first entry of the server's evms array; GetEVMNumberRequest sets it and shows it
	 * as the action bar subtitle.
	 */
	String EVMNumbers = null;
	/**
	 * Any task whose request returns null sets this to JSON=Null; each onPostExecute tests it
	 * before it looks at message.
	 */
	String Status = "None";
	/**
	 * doInBackground first writes the raw response here, then success or fail once the result
	 * field is read; onPostExecute acts only on those two values.
	 */
	String message = "None";
	HashMap<String, String> hashmap_user=null;
	String PO_ID = null;
	String access_token = null;
	GPSTracker gps;
	/**
	 * Filled from GPSTracker in onCreate and again before logout; every request sends both as text
	 * through toString.
	 */
	Double latitude = 0.0;
	Double longitude = 0.0;
	String CHECK_RESPONSE = null;
	ImageView work1, work2, work3, work4;
	ImageView arrow1, arrow2, arrow3, arrow4;
	/**
	 * Raw polling_station_condition value from the status reply; read only when item4 is true,
	 * then parsed as an int for the step-4 screen.
	 */
	String item4Value = "-1";
	/**
	 * Flags for the four steps; CheckStatusOfList sets them so that a false step forces every
	 * later flag to false, and the click handlers below use them to gate the next card.
	 */
	Boolean item1 = false;
	Boolean item2 = false;
	Boolean item3 = false;
	Boolean item4 = false;
	ActionBar mActionBar;


	private static final String TAG = "Welcome Menu";
	private static final String TAG_RESULT = "result";
	private static final String TAG_SUCCESS = "success";
	ConnectionDetector cd;
	Boolean isInternetPresent;
	private static final String TAG_ACCESS_TOKEN = "access_token";
	private SessionManager session;

	private BroadcastReceiver mRegistrationBroadcastReceiver;
	private ProgressDialog pDialog;
	/**
	 * Request code passed to the Play services error dialog.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	/**
	 * Keeps registerReceiver to one registration between a resume and the next pause.
	 */
	private boolean isReceiverRegistered;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		session=new SessionManager(getApplicationContext());
		mActionBar = getSupportActionBar();
		assert mActionBar != null;
		mActionBar.setBackgroundDrawable(new ColorDrawable(0xff3c8dbc));


		mActionBar.setDisplayShowTitleEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(true);
		// Without a login the session is ended; otherwise PO_ID and access_token come from the
		// stored user details and go with every request below.
		if(!session.isLoggedIn()){
			session.logoutUser();
		}
		else {
			hashmap_user = session.getUserDetails();
			PO_ID=hashmap_user.get("poid");
			access_token=hashmap_user.get("access_token");
		}
		cd = new ConnectionDetector(getApplicationContext());
		isInternetPresent = cd.isConnectingToInternet();
		// Only a warning: the requests below still start, and a null reply later shows its own
		// toast.
		if(isInternetPresent==false)
		{
			showAlertDialog(welcome_menu.this,"No Internet Connection", "You don't have internet connection.", false);
		}




		// When location is off, latitude and longitude are not filled and the settings alert is
		// shown instead.
		gps = new GPSTracker(this);

		// check if GPS enabled
		if(gps.canGetLocation()){

			latitude = gps.getLatitude();
			longitude = gps.getLongitude();

		}else{
			// can't get location
			// GPS or Network is not enabled
			// Ask user to enable GPS/network in settings
			gps.showSettingsAlert();
		}
		// The date is formatted as dd-MM-yyyy so single characters can be tested: indexes 0–1 are
		// the day and 3–4 the month, and the alarm block runs only when both match the tested
		// digits.
		String now=  DateFormat.format("dd-MM-yyyy", new Date()).toString();
		Log.d("Alarm  check time:",now);
		if(now.charAt(0)=='2'&&now.charAt(1)=='1' && now.charAt(3)=='0'&& now.charAt(4)=='3')
		{
			Log.d("Alarm  check time:",now);
			// cal starts at the current moment and only its hour, minute and second are replaced,
			// so each alarm falls later the same day at 15 minutes and 2 seconds past the chosen
			// hour.
			Calendar cal=Calendar.getInstance();
			cal.setTimeInMillis(System.currentTimeMillis());


			cal.set(Calendar.HOUR_OF_DAY,9);
			cal.set(Calendar.MINUTE, 15);
			cal.set(Calendar.SECOND, 2);
			Intent alarmIntent = new Intent(welcome_menu.this, AlarmReceiverActivity.class);
			AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);

			ArrayList<PendingIntent> intentArray = new ArrayList<PendingIntent>();
			// One-shot alarms at 9am, 11am, 1pm, 3pm and 5pm, each skipped once its time has passed

			now=  DateFormat.format("dd-MM-yyyy hh:mm:ss", new Date()).toString();
			// Trace at 10:20: curr_hrs is 10, so the first test (10<=9) fails and no 9 o'clock
			// alarm is set; the later tests pass through curr_hrs<hour, so alarms are set for 11,
			// 13, 15 and 17.
			int curr_hrs=Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
			int curr_min=Calendar.getInstance().get(Calendar.MINUTE);
			int curr_sec=Calendar.getInstance().get(Calendar.SECOND);
			Log.d("Current time:",""+curr_hrs+":"+curr_min+":"+curr_sec);
			if(curr_hrs<=9)
			{
				// At 9:15 exactly, curr_min<15 and curr_hrs<9 are both false, so the 9 o'clock
				// alarm is skipped; the checks for later hours use curr_min<=15 instead.
				if(curr_min<15||curr_hrs<9) {
					Log.d("alarm 9am", "set ");
					// Each alarm has its own request code; a repeated code with an equal intent
					// would give back the same PendingIntent, and am.set would then replace the
					// earlier alarm.
					PendingIntent pendingIntent = PendingIntent.getActivity(this, 12345, alarmIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
					am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
					intentArray.add(pendingIntent);
				}
			}
			cal.setTimeInMillis(System.currentTimeMillis());
			cal.set(Calendar.HOUR_OF_DAY,11);
			cal.set(Calendar.MINUTE, 15);
			cal.set(Calendar.SECOND, 2);
			if(curr_hrs<=11 && (curr_min<=15 || curr_hrs<11) )
			{
				Log.d("alarm 11am", "set ");
				PendingIntent pendingIntent = PendingIntent.getActivity(this, 12346, alarmIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
				am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
				intentArray.add(pendingIntent);
			}
			cal.setTimeInMillis(System.currentTimeMillis());
			cal.set(Calendar.HOUR_OF_DAY,13);
			cal.set(Calendar.MINUTE, 15);
			cal.set(Calendar.SECOND, 2);
			if(curr_hrs<=13)
			{
				if(curr_min<=15||curr_hrs<13) {
					Log.d("alarm 1pm", "set ");
					PendingIntent pendingIntent = PendingIntent.getActivity(this, 12347, alarmIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
					am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
					intentArray.add(pendingIntent);
				}
			}
			cal.setTimeInMillis(System.currentTimeMillis());
			cal.set(Calendar.HOUR_OF_DAY,15);
			cal.set(Calendar.MINUTE, 15);
			cal.set(Calendar.SECOND, 2);
			if(curr_hrs<=15)
			{
				if(curr_min<=15||curr_hrs<15) {
					Log.d("alarm 3pm", "set ");
					PendingIntent pendingIntent = PendingIntent.getActivity(this, 12348, alarmIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
					am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
					intentArray.add(pendingIntent);

				}
			}
			cal.setTimeInMillis(System.currentTimeMillis());
			cal.set(Calendar.HOUR_OF_DAY,17);
			cal.set(Calendar.MINUTE, 15);
			cal.set(Calendar.SECOND, 2);
			if(curr_hrs<=17)
			{
				if(curr_min<=15||curr_hrs<17) {
					Log.d("alarm 5pm", "set ");
					PendingIntent pendingIntent = PendingIntent.getActivity(this, 12349, alarmIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
					am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
					intentArray.add(pendingIntent);
				}
			}


		}


		// Registering BroadcastReceiver
		mRegistrationBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
				sharedPreferences.getBoolean("sentTokenToServer", false);
			}
		};

		// Registers for registrationComplete local broadcasts; onResume calls this again, and
		// isReceiverRegistered keeps it to one registration.
		registerReceiver(PO_ID, access_token);
		// The GCM registration service starts only when Play services is usable; otherwise
		// checkPlayServices has already shown a repair dialog or finished the activity.
		if (checkPlayServices()) {
			// Start IntentService to register this application with GCM.
			Intent intent = new Intent(this, RegistrationIntentService.class);
			startService(intent);
		}


		// Both tasks deliver onPostExecute on the main thread only after onCreate returns, so the
		// views looked up below are assigned before the results touch them.
		new CheckStatusOfList().execute();
		new GetEVMNumberRequest().execute();



		setContentView(R.layout.welcome_menu);


		View itemLayoutView1 = findViewById(R.id.card_view1);
		View itemLayoutView2 = findViewById(R.id.card_view2);
		View itemLayoutView3 = findViewById(R.id.card_view3);
		View itemLayoutView4 = findViewById(R.id.card_view4);
		View itemLayoutView5 = findViewById(R.id.card_view5);
		work1=(ImageView)findViewById(R.id.work_done1);
		work2=(ImageView)findViewById(R.id.work_done2);
		work3=(ImageView)findViewById(R.id.work_done3);
		work4=(ImageView)findViewById(R.id.work_done4);
		arrow1=(ImageView)findViewById(R.id.right_arrow1);
		arrow2=(ImageView)findViewById(R.id.right_arrow2);
		arrow3=(ImageView)findViewById(R.id.right_arrow3);
		arrow4=(ImageView)findViewById(R.id.right_arrow4);
		// Card 1 always opens, and passes item1 as done_or_not so the step screen knows whether
		// that step is already complete.
		itemLayoutView1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent i = new Intent(v.getContext(), received_evm.class);
				i.putExtra("done_or_not", item1);
				v.getContext().startActivity(i);

			}
		});
		// Tapping a card out of order only shows a toast that names the step still missing.
		itemLayoutView2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(item1 == true) {
					Intent i = new Intent(v.getContext(), evm_number.class);
					i.putExtra("done_or_not", item2);
					v.getContext().startActivity(i);
				}
				else {
					Toast.makeText(v.getContext(), "You have not yet received EVM.", Toast.LENGTH_SHORT).show();
				}

			}
		});
		itemLayoutView3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(item2==true) {
					Intent i = new Intent(v.getContext(), reached_polling_station.class);
					i.putExtra("done_or_not", item3);
					v.getContext().startActivity(i);
				}
				else {
					Toast.makeText(v.getContext(), "Set EVM Number first.", Toast.LENGTH_SHORT).show();
				}

			}
		});
		itemLayoutView4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(item3==true) {
					Intent i = new Intent(v.getContext(), station_condition.class);

					if (item4 == true) {
						// The extra is added only once step 4 is done; item4Value then holds the
						// server's condition value and is sent as an int.
						i.putExtra("done_or_not", Integer.parseInt(item4Value));
					}
					v.getContext().startActivity(i);
				}
				else{
					Toast.makeText(v.getContext(), "Check if you have reached Polling station.", Toast.LENGTH_SHORT).show();
				}
			}
		});
		itemLayoutView5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(item4==true) {
					Intent i = new Intent(v.getContext(), before_poll_thank_you.class);
					v.getContext().startActivity(i);
				}
				else{
					Toast.makeText(v.getContext(), "please complete previous steps to proceed.", Toast.LENGTH_SHORT).show();
				}

			}
		});




	}


	public void showAlertDialog(Context context, String title, String message, Boolean status) {
		// Builds a dialog with one button; the OK handler is empty because pressing the button
		// already dismisses the dialog.
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();

		// Setting Dialog Title
		alertDialog.setTitle(title);

		// Setting Dialog Message
		alertDialog.setMessage(message);

		// Setting OK Button
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		// Showing Alert Message
		alertDialog.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * SOS, logout and camera report the click as handled; help, FAQ, SOS acknowledgement and
	 * emergency contacts open their screens and then fall through to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.sos_menu) {

			// Open SOS screen
			Intent i=new Intent(getApplicationContext(),sos.class);
			startActivity(i);
			return true;
		}
		else if (id == R.id.logout_menu) {
			// check if GPS enabled
			if(gps.canGetLocation()){

				// The fix is read again so that the logout request carries the current
				// coordinates.
				latitude = gps.getLatitude();
				longitude = gps.getLongitude();

			}else{
				// can't get location
				// GPS or Network is not enabled
				// Ask user to enable GPS/network in settings
				gps.showSettingsAlert();
			}

			new LogoutRequest().execute();
			return true;
		}
		else if (id == R.id.action_camera) {

			// Open camera screen
			Intent i = new Intent(getApplicationContext(),
					Camera.class);
			startActivity(i);
			return true;
		}
		else if (id == R.id.help_menu) {
			// Open help main menu
			Intent i=new Intent(getApplicationContext(),Guide.class);
			startActivity(i);
		}
		else if (id == R.id.faq_menu) {
			// Open FAQ screen
			Intent i=new Intent(getApplicationContext(),FAQ.class);
			startActivity(i);
		}
		else if (id == R.id.sos_aka) {
			// Open SOS acknowledgement screen
			Intent i=new Intent(getApplicationContext(),AcknowledgementSOS.class);
			startActivity(i);
		}
		else if (id == R.id.emergency_contacts) {
			// Open emergency contacts screen
			Intent i=new Intent(getApplicationContext(),EmergencyContacts.class);
			startActivity(i);
		}

		return super.onOptionsItemSelected(item);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, so ticks and gates show steps finished in the step
		// screens; on first launch it comes right after onCreate, so the status check runs twice.
		registerReceiver(PO_ID,access_token);
		new CheckStatusOfList().execute();

	}

	@Override
	protected void onPause() {
		// Unregistering here and clearing the flag lets onResume register the receiver again.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
		isReceiverRegistered = false;
		super.onPause();
	}

	private void registerReceiver(String PO_ID, String access_token){
		if(!isReceiverRegistered) {
			LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
					new IntentFilter("registrationComplete"));
			isReceiverRegistered = true;
		}
	}

	private boolean checkPlayServices() {
		GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
		// Returns true only when Play services is available; a problem the user can fix shows the
		// platform's error dialog, anything else finishes the activity, and both of those cases
		// return false.
		int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (apiAvailability.isUserResolvableError(resultCode)) {
				apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST)
						.show();
			} else {
				Log.i(TAG, "This device is not supported.");
				finish();
			}
			return false;
		}
		return true;
	}
	/**
	 * Posts poid, token and coordinates to the EVM endpoint; results come back through EVMNumbers
	 * and message, because the task's return value is always null.
	 */
	class GetEVMNumberRequest extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Fetches the EVM numbers assigned to this officer
		 * */
		protected String doInBackground(String... args) {

			// Request parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("poid", PO_ID));
			params.add(new BasicNameValuePair(TAG_ACCESS_TOKEN, access_token));
			params.add(new BasicNameValuePair("longitude", longitude.toString()));
			params.add(new BasicNameValuePair("latitude", latitude.toString()));



			// getting JSON string from URL
			ServiceHandler sh = new ServiceHandler();
			// A null reply marks Status, and onPostExecute checks that before anything else.
			String json = sh.makeServiceCall(AppConfig.URL_GET_EVMS, ServiceHandler.POST, params);
			message=json;
			if (json != null) {
				Status = "None";
				try {
					JSONObject jsonObj;
					message=json;
					jsonObj = new JSONObject(json);
					String result = jsonObj.getString(TAG_RESULT);
					Log.d("Get EVM Number Response: ", " > " + result+message);
					// A result text exactly two characters long counts as success; any other
					// length marks the task failed and clears access_token.
					if (result.length() == 2) {
						message = "success";
						JSONArray arrJson = jsonObj.getJSONArray("evms");

						// Only the first element of the evms array is kept.
						EVMNumbers = arrJson.getString(0);


					} else {
						message = "fail";
						Log.e("Error: ", "> fail "
								);
						message = "fail";
						access_token = null;
					}
				} catch (JSONException e) {
					// If the reply is not valid JSON or has no result field, message stays as the
					// raw response, which matches neither branch in onPostExecute, so nothing
					// happens.
					e.printStackTrace();
				}
			} else {
				Log.e("Error: ", "> Json length =0");
				Status = "JSON=Null";

			}

			return null;
		}

		/**
		 * Shows the EVM number in the action bar, or logs out on failure
		 * **/
		protected void onPostExecute(String result) {

			// Status is tested first, so a null reply shows only the toast; fail ends the session
			// and success sets the action bar title.
			if (Status == "JSON=Null") {
				Toast.makeText(getApplicationContext(),
						"NULL JSON: Please check your internet connection.",
						Toast.LENGTH_LONG).show();
			}
			else {
				if (message == "fail") {

					session.logoutUser();

				} else if (message == "success") {
					mActionBar.setTitle("Poll Friend");
					mActionBar.setSubtitle("EVM: "+EVMNumbers);

				}
			}
		}

	}
	/**
	 * Shows a progress dialog while the logout is posted, then ends the local session whatever the
	 * server answers.
	 */
	class LogoutRequest extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread, Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// pDialog is created here and dismissed in onPostExecute, so each run shows and closes
			// its own dialog.
			pDialog = new ProgressDialog(welcome_menu.this);
			pDialog.setMessage("Logging Out. Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		/**
		 * Sends the logout request to the server
		 * */
		protected String doInBackground(String... args) {

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("poid", PO_ID));
			params.add(new BasicNameValuePair(TAG_ACCESS_TOKEN, access_token));
			params.add(new BasicNameValuePair("longitude", longitude.toString()));
			params.add(new BasicNameValuePair("latitude", latitude.toString()));




			// getting JSON string from URL
			ServiceHandler sh = new ServiceHandler();
			String json = sh.makeServiceCall(AppConfig.URL_LOGOUT, ServiceHandler.POST, params);
			if (json != null) {
				Status = "None";
				try {
					JSONObject jsonObj;
					message=json;
					jsonObj = new JSONObject(json);
					String result = jsonObj.getString(TAG_RESULT);

					// The same two-character success test as the other tasks; a failure clears
					// access_token.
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
				Status = "JSON=Null";

			}
			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String result) {
			// dismiss the dialog after the logout request
			pDialog.dismiss();
			if (Status == "JSON=Null") {
				Toast.makeText(getApplicationContext(),
						"Please Check your internet connection.",
						Toast.LENGTH_LONG).show();
			}
			else {
				// Either answer ends the local session; only success also shows a toast, opens
				// main_login and finishes this screen.
				if (message == "fail") {
					session.logoutUser();
				} else if (message == "success") {
					Toast.makeText(getApplicationContext(),
							"Successfully Logged Out.",
							Toast.LENGTH_LONG).show();

					// Launch next screen
					Intent i = new Intent(getApplicationContext(), main_login.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);



					session.logoutUser();

					startActivity(i);
					// Closing dashboard screen
					finish();

				}
			}
		}

	}




	// check the task list done or not
	class CheckStatusOfList extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Fetches which steps of the task list are already done
		 * */
		@TargetApi(Build.VERSION_CODES.KITKAT)
		protected String doInBackground(String... args) {

			// Posts the same parameters to the status endpoint and maps the reply's four step
			// fields onto item1–item4.

			// Request parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("poid", PO_ID));
			params.add(new BasicNameValuePair(TAG_ACCESS_TOKEN, access_token));
			params.add(new BasicNameValuePair("longitude", longitude.toString()));
			params.add(new BasicNameValuePair("latitude", latitude.toString()));


			// getting JSON string from URL
			ServiceHandler sh = new ServiceHandler();
			String json = sh.makeServiceCall(AppConfig.URL_CHECK_STATUS, ServiceHandler.POST, params);
			// CHECK_RESPONSE keeps the raw reply; message is replaced by success or fail once the
			// result field is read.
			CHECK_RESPONSE =json;
			message=json;
			if (json != null) {
				Status = "None";
				try {
					JSONObject jsonObj;
					message=json;
					jsonObj = new JSONObject(json);
					String result = jsonObj.getString(TAG_RESULT);
					Log.d("Welcome Menu->Check Status Response: ", " > " + message);
					if (result.length() == 2) {
						Log.d("Welcome Menu->EVM Number: ", " > " + jsonObj.getString("received_evm"));
						message = "success";
						// Each step field is compared with the text false, and any other value
						// counts as done. Trace: received_evm true and evm_number false give item1
						// true and item2–item4 false, whatever the last two fields say.
						if(jsonObj.getString("received_evm").equals("false"))
						{
							item1 = false;
							item2 = false;
							item3 = false;
							item4 = false;
						}
						else
						{
							item1 = true;
							if(jsonObj.getString("evm_number").equals("false"))
							{
								item2 = false;
								item3 = false;
								item4 = false;
							}
							else
							{
								item2 = true;
								if(jsonObj.getString("reached_polling_station").equals("false"))
								{
									item3 = false;
									item4 = false;
								}
								else
								{
									item3 = true;
									if(jsonObj.getString("polling_station_condition").equals("false"))
									{
										item4 = false;
									}
									else
									{
										item4 = true;
										// Only the last step keeps the field's own value, which is
										// later sent as the step-4 extra.
										item4Value = jsonObj.getString("polling_station_condition");
									}
								}
							}
						}





					} else {
						message = "fail";
						Log.e("Error: ", "> fail "
						);
						message = "fail";
						access_token = null;
					}
				} catch (JSONException e) {
					// If a step field is missing, getString throws partway through, and flags set
					// before that point keep their new values.
					e.printStackTrace();
					Log.e("Error: ", "> catch"+message);
				}
			} else {
				Log.e("Error: ", "> Json length =0");
				Status = "JSON=Null";

			}

			return null;
		}

		/**
		 * Marks finished steps as done and shows arrows for the rest
		 * **/
		protected void onPostExecute(String result) {

			if (Status == "JSON=Null") {
				Toast.makeText(getApplicationContext(),
						"NULL JSON: Please check your internet connection.",
						Toast.LENGTH_LONG).show();
			}
			else {
				if (message == "fail") {

					session.logoutUser();

				} else if (message == "success") {
					// The views follow the flag cascade: each finished step shows its tick and
					// hides its arrow, and every step from the first unfinished one on shows its
					// arrow. Example: item1 and item2 true with item3 false give ticks on 1–2 and
					// arrows on 3–4.
					if(item1 == true)
					{
						work1.setVisibility(View.VISIBLE);
						arrow1.setVisibility(View.GONE);
						if(item2 == true)
						{
							work2.setVisibility(View.VISIBLE);
							arrow2.setVisibility(View.GONE);
							if(item3 == true)
							{
								work3.setVisibility(View.VISIBLE);
								arrow3.setVisibility(View.GONE);
								if(item4 == true)
								{
									work4.setVisibility(View.VISIBLE);
									arrow4.setVisibility(View.GONE);
								}
								else
								{
									work4.setVisibility(View.GONE);
									arrow4.setVisibility(View.VISIBLE);
								}
							}
							else
							{
								work3.setVisibility(View.GONE);
								work4.setVisibility(View.GONE);
								arrow3.setVisibility(View.VISIBLE);
								arrow4.setVisibility(View.VISIBLE);
							}
						}
						else
						{
							work2.setVisibility(View.GONE);
							work3.setVisibility(View.GONE);
							work4.setVisibility(View.GONE);
							arrow2.setVisibility(View.VISIBLE);
							arrow3.setVisibility(View.VISIBLE);
							arrow4.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						work1.setVisibility(View.GONE);
						work2.setVisibility(View.GONE);
						work3.setVisibility(View.GONE);
						work4.setVisibility(View.GONE);
						arrow1.setVisibility(View.VISIBLE);
						arrow2.setVisibility(View.VISIBLE);
						arrow3.setVisibility(View.VISIBLE);
						arrow4.setVisibility(View.VISIBLE);
					}

				}
			}
		}

	}

}
