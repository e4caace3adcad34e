/*
 * Runs a poll-status screen for a signed-in user. It takes a poll id and an access token from
 * SessionManager, then runs background requests that post a poll start or end, post voter counts
 * for fixed time slots, and read back the poll flags and the counts already stored. Each request
 * is an AsyncTask. Its doInBackground builds form parameters (poid, access_token and usually the
 * GPS latitude and longitude) for ServiceHandler, and its onPostExecute enables or disables the
 * slot buttons by the time of day. The tasks pass results through the shared message, Status and
 * isDone fields and the shared progress dialog, not through return values. onCreate must run
 * first, because every task reads the ids, location and views it sets up.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clicks from all eight buttons arrive in the single onClick below, which tells them apart by view
 * id.
 */
public class poll_status extends ActionBarActivity implements View.OnClickListener{
	private static final String TAG = "MAIN LOGIN";
	private static final String TAG_ACCESS_TOKEN = "access_token";
	/**
	 * Key read from every server reply; a value exactly two characters long is treated as success
	 * by all tasks.
	 */
	private static final String TAG_RESULT = "result";
	private static final String TAG_SUCCESS = "success";
	/**
	 * Raw reply of the latest CheckStatusOfList request, or null when ServiceHandler returned
	 * nothing.
	 */
	String CHECK_RESPONSE;
	/**
	 * Each slot button posts the count from its matching EditText with a slot code ("9", "11",
	 * "1", "3" or "5"); btnLastVoteUpdate uses code "0".
	 */
	Button btn9am;
	Button btn11am;
	Button btn1pm;
	Button btn3pm;
	Button btn5pm;
	Button btnPollEnds;
	Button btnPollStart;
	Button btnLastVoteUpdate;
	
	/**
	 * Hold the count typed for each slot; CheckPollUpdateRequest fills them back from the counts
	 * the server already holds.
	 */
	EditText et9am;
	EditText etlastvote;
	EditText et11am;
	EditText et1pm;
	EditText et3pm;
	EditText et5pm;
	ConnectionDetector cd;
	Boolean isInternetPresent;
	GPSTracker gps;
	/**
	 * Refreshed in onCreate and on each click, but only when gps.canGetLocation() is true, so they
	 * stay 0 until a fix is obtained; every task except logout sends them.
	 */
	Double latitude = 0.0, longitude = 0.0;
	// Progress Dialog
	private ProgressDialog pDialog;
	/**
	 * Monitor that time_thread notifies when its request ends, whether it succeeded or not.
	 */
	static final Object lockObj = new Object();
	JSONParser jParser = new JSONParser();
	/**
	 * Set to the literal "JSON=Null" when a request returns null; onPostExecute compares it with
	 * == against the same literal, which matches because identical string literals are interned.
	 */
	String Status = "None";
	/**
	 * Carries a task's outcome from doInBackground to onPostExecute: first the raw JSON, then the
	 * literal "success" or "fail". All tasks share it, so the value read is whatever was written
	 * last.
	 */
	String message = "None";
	HashMap<String, String> hashmap_user = null;
	/**
	 * PO_ID and access_token are filled in onCreate only when the session is logged in; a task
	 * whose result is not success sets access_token back to null.
	 */
	String PO_ID=null;
	String access_token=null;
	/**
	 * Seconds since local midnight at minute resolution, computed in onPostExecute from the device
	 * clock; -1 until first computed.
	 */
	Integer TimeInSeconds=-1;
	// Session Manager Class
	private SessionManager session;
	
	/**
	 * Mirror the enabled state chosen in CheckStatusOfList; bool_btnPollStart and bool_btnPollEnds
	 * take the server's poll_starts and poll_ends flags.
	 */
	Boolean bool_btn9am = false;
	Boolean bool_btn11am = false;
	Boolean bool_btn1pm = false;
	Boolean bool_btn3pm = false;
	Boolean bool_btn5pm = false;
	Boolean bool_btnLastVoteUpdate = false;
	Boolean bool_btnPollEnds = false;
	Boolean bool_btnPollStart = false;
	/**
	 * True when the intent extra "ifpollends" is set or a poll_ends request succeeds; every check
	 * task then ends by disabling all buttons.
	 */
	Boolean isDone=false;
	/**
	 * Date.toString text written by time_thread after a successful time request.
	 */
	String Global_time=null;
	
	/**
	 * Counts read back per slot; -1 means no count has been received, so the matching EditText is
	 * left untouched.
	 */
	Integer text9am=-1;
	Integer text11am=-1;
	Integer text1pm=-1;
	Integer text3pm=-1;
	Integer text5pm=-1;
	Integer textLast=-1;
	
	// get response of timestamp from yahoo service api
	Thread	time_thread = new Thread(new Runnable(){
		@Override
		public void run(){
			// Fetches a time reply over HTTP, cuts out the text between the <Timestamp> and
			// </Timestamp> tags, and stores its Date.toString form in Global_time.
			Log.d("Time:","Request sent for time.");
			try
			{
				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse response = httpclient
						.execute(new HttpGet("http://developer.yahooapis.com/TimeService/V1/getTime?appid=YOUR_APP_ID"));
				StatusLine statusLine = response.getStatusLine();
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					out.close();
					String responseString = out.toString();
					Log.d("Response", responseString);
					// x is the start of the opening tag, so the value begins at x plus the tag
					// length and ends at y, the start of the closing tag.
					int x = responseString.indexOf("<Timestamp>");
					int y = responseString.indexOf("</Timestamp>");
					Log.d("Response", responseString.substring(x
							+ "<Timestamp>".length(), y));
					
					String timestamp=responseString.substring(x+"<Timestamp>".length(),y);
					// The reply counts seconds since the epoch, while Date takes milliseconds,
					// hence the multiply by 1000, done in long arithmetic.
					Date time = new Date(Long.parseLong(timestamp) * 1000);
					Log.d("Time Response", time.toString());
					Global_time=time.toString();
				} else {
					// On a non-200 status the body is closed and an IOException carrying the
					// reason phrase is thrown; the catch below only logs it, so Global_time keeps
					// its previous value.
					response.getEntity().getContent().close();
					throw new IOException(statusLine.getReasonPhrase());
				}
			}
			catch(ClientProtocolException e){
				Log.d("Response", e.getMessage());
			}
			catch(IOException e){
				Log.d("Response", e.getMessage());
			}
			// Reached after success or after either caught exception, so a thread waiting on
			// lockObj is woken in both cases.
			synchronized (lockObj){ lockObj.notify(); }
		} 
	});

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before the findViewById calls below, which look up views in this layout.
		setContentView(R.layout.activity_poll_status);
		
		ActionBar mActionBar = getSupportActionBar();
		assert mActionBar != null;
		
		mActionBar.setBackgroundDrawable(new ColorDrawable(0xFF3C8DBC));
		
		mActionBar.setDisplayShowTitleEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(true);
		
		// When the session is not logged in, logoutUser is called but onCreate continues with
		// PO_ID and access_token still null.
		session = new SessionManager(getApplicationContext());
		if(!session.isLoggedIn()){
			// session false: logout the user
			session.logoutUser();
		}else{
			hashmap_user = session.getUserDetails();
			PO_ID = hashmap_user.get("poid");
			access_token = hashmap_user.get("access_token");
		}
		
		// Internet Connectivity checker
		cd = new ConnectionDetector(getApplicationContext());
		// A missing connection only raises a warning dialog; the status tasks below are still
		// started.
		isInternetPresent = cd.isConnectingToInternet();

		// check for Internet status
		if (!isInternetPresent) {
			// Internet Connection is not present
			showAlertDialog(poll_status.this, "No Internet Connection",
					"You don't have internet connection.", false);
		}
		
		// GPS Settings
		gps = new GPSTracker(poll_status.this);

		// check if GPS enabled
		if (gps.canGetLocation()) {

			// Read once here for the first requests; onClick reads them again before sending.
			latitude = gps.getLatitude();
			longitude = gps.getLongitude();
		} else {
			// can't get location
			// GPS or Network is not enabled
			// Ask user to enable GPS/network in settings
			gps.showSettingsAlert();
		}
		
		 et9am = (EditText) findViewById(R.id.et9am);
		 et11am = (EditText) findViewById(R.id.et11am);
		 et1pm= (EditText) findViewById(R.id.et1pm);
		 et3pm= (EditText) findViewById(R.id.et3pm);
		 et5pm= (EditText) findViewById(R.id.et5pm);
		 etlastvote= (EditText) findViewById(R.id.etLastVoteStatus);
		 
		 // Every button starts disabled; only the task results enable them, so nothing can be
		 // posted before the server's poll state is known.
		 btn9am=(Button) findViewById(R.id.btn9am);
		 btn9am.setOnClickListener(this);
		 btn9am.setEnabled(false);
		 
		 btn11am=(Button) findViewById(R.id.btn11am);
		 btn11am.setOnClickListener(this);
		 btn11am.setEnabled(false);
		 
		 btn1pm=(Button) findViewById(R.id.btn1pm);
		 btn1pm.setOnClickListener(this);
		 btn1pm.setEnabled(false);
		 
		 btn3pm=(Button) findViewById(R.id.btn3pm);
		 btn3pm.setOnClickListener(this);
		 btn3pm.setEnabled(false);
		 
		 btn5pm=(Button) findViewById(R.id.btn5pm);
		 btn5pm.setOnClickListener(this);
		 btn5pm.setEnabled(false);
		 
		 btnLastVoteUpdate=(Button) findViewById(R.id.btnLastVoteStatus);
		 btnLastVoteUpdate.setOnClickListener(this);
		 btnLastVoteUpdate.setEnabled(false);
		 
		 btnPollEnds=(Button) findViewById(R.id.btnPollEnds);
		 btnPollEnds.setOnClickListener(this);
		 btnPollEnds.setEnabled(false);
		 
		 btnPollStart=(Button) findViewById(R.id.btnPollStart);
		 btnPollStart.setOnClickListener(this);
		 btnPollStart.setEnabled(false);
		 
		 // Defaults to false when the caller passed no "ifpollends" extra.
		 isDone=getIntent().getBooleanExtra("ifpollends", false);
		 
		 // Both branches start the same two tasks. The isDone branch also disables everything at
		 // once, and because both tasks check isDone again in onPostExecute, the buttons are still
		 // disabled after they finish.
		 if(isDone==true){
			 btnPollEnds.setEnabled(false);
			 new CheckStatusOfList().execute();
			 new CheckPollUpdateRequest().execute();
			 setAllButtonsToDisable();
		 }else{
			 new CheckStatusOfList().execute();
			 new CheckPollUpdateRequest().execute();	 
		 }
		
	}

	/**
	 * Disables all eight buttons; called whenever isDone is true and before finishing on a
	 * successful poll end.
	 */
	public void setAllButtonsToDisable(){
		btn9am.setEnabled(false);
		btn11am.setEnabled(false);
		btn1pm.setEnabled(false);
		btn3pm.setEnabled(false);
		btn5pm.setEnabled(false);
		btnLastVoteUpdate.setEnabled(false);
		btnPollEnds.setEnabled(false);
		btnPollStart.setEnabled(false);
	}
	
	
	/**
	 * Checks connectivity again on every click; without it only a dialog is shown and no request
	 * is sent. With a connection it refreshes the location, then dispatches on the clicked view.
	 */
	@Override
	public void onClick(View v) {
		// check for Internet status
		isInternetPresent = cd.isConnectingToInternet();
		Log.e("Success: ", "> onCreate button Click");
		if (!isInternetPresent) {
			// Internet Connection is not present
			showAlertDialog(poll_status.this, "No Internet Connection",
					"You don't have internet connection.", false);
		} else {
			Log.e("Success: ", "> onClick Request sending...");
			// GPS Settings
			if (gps.canGetLocation()) {

				latitude = gps.getLatitude();
				longitude = gps.getLongitude();
			} else {

				// can't get location
				// GPS or Network is not enabled
				// Ask user to enable GPS/network in settings
				gps.showSettingsAlert();
			}
			
			switch (v.getId()) {
				// Start and end do not send directly; alertMessage asks for a yes/no confirmation
				// first.
				case R.id.btnPollStart:
					alertMessage("poll_starts");
					break;
				case R.id.btn9am:
					// An empty field sends nothing. Otherwise the typed text is sent as is, with
					// the slot code as the second argument; the same codes are the keys
					// CheckPollUpdateRequest reads back.
					if(!("".equals(et9am.getText().toString())))
						new PollStatusRequest().execute(et9am.getText().toString(),"9");
					break;
				case R.id.btn11am:
					if(!("".equals(et11am.getText().toString())))
						new PollStatusRequest().execute(et11am.getText().toString(),"11");
					break;
				case R.id.btn1pm:
					if(!("".equals(et1pm.getText().toString())))
						new PollStatusRequest().execute(et1pm.getText().toString(),"1");
					break;
				case R.id.btn3pm:
					if(!("".equals(et3pm.getText().toString())))
						new PollStatusRequest().execute(et3pm.getText().toString(),"3");
					break;
				case R.id.btn5pm:
					if(!("".equals(et5pm.getText().toString())))
						new PollStatusRequest().execute(et5pm.getText().toString(),"5");
					break;
				// Code "0" marks the last-vote update; its count comes back under key "0" as
				// textLast.
				case R.id.btnLastVoteStatus:
					if(!("".equals(etlastvote.getText().toString())))
						new PollStatusRequest().execute(etlastvote.getText().toString(),"0");
					break;
				case R.id.btnPollEnds:
					alertMessage("poll_ends");
					break;
	
				default:
					break;
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * The sos, logout and camera items return true without calling super. Other items start their
	 * screen if they match, and the return value then comes from super.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		boolean status=true;
		int id = item.getItemId();
		if(id == R.id.sos_menu){
			Intent i = new Intent(getApplicationContext(), sos.class);
        	startActivity(i);
		} else if (id == R.id.logout_menu){
			// Logout runs in the background; the session is cleared in
			// LogoutRequest.onPostExecute, not here.
			if (gps.canGetLocation()) {

				latitude = gps.getLatitude();
				longitude = gps.getLongitude();
			} else {

				// can't get location
				// GPS or Network is not enabled
				// Ask user to enable GPS/network in settings
				gps.showSettingsAlert();
			}
			// call AsyncTask to perform network operation on separate thread
			new LogoutRequest().execute();
		}else if(id == R.id.action_camera){
			Intent i = new Intent(getApplicationContext(), Camera.class);
        	startActivity(i);
		}else{
			if(id == R.id.help_menu){
				Intent i = new Intent(getApplicationContext(), Guide.class);
        		startActivity(i);
			}else if(id == R.id.faq_menu){
				Intent i = new Intent(getApplicationContext(), FAQ.class);
        		startActivity(i);
			}else if(id == R.id.sos_aka){
				Intent i = new Intent(getApplicationContext(), AcknowledgementSOS.class);
        		startActivity(i);
			}else if(id == R.id.emergency_contacts){
				Intent i = new Intent(getApplicationContext(), EmergencyContacts.class);
        		startActivity(i);
			}
			status=super.onOptionsItemSelected(item);
		}
		return status;
	}

	/**
	 * Shows a one-button dialog whose OK handler does nothing beyond closing it.
	 */
	public void showAlertDialog(Context context, String title, String message,
			Boolean status) {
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
	
	/**
	 * The argument is "poll_starts" or "poll_ends" from onClick. Yes passes it to
	 * PollStartEndRequest and No does nothing, so the request is only sent after confirmation.
	 */
	public void alertMessage(String argument) {
	    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	            switch (which){
	            case DialogInterface.BUTTON_POSITIVE:
	                //Yes button clicked
	            	new PollStartEndRequest().execute(argument);
	                break;

	            case DialogInterface.BUTTON_NEGATIVE:
	                //No button clicked
	                break;
	            }
	        }
	    };
	    String action=null;
	    // Index 5 is 's' in "poll_starts" and 'e' in "poll_ends", so this character alone picks
	    // the wording of the question.
	    if(argument.charAt(5)=='s')
	    	action="Starting";
	    else
	    	action="Ending";
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setMessage("Are you sure "+action+" Polls?").setPositiveButton("Yes", dialogClickListener)
	        .setNegativeButton("No", dialogClickListener).show();
	}
	
	/**
	 * Enables the six slot buttons but leaves the poll start and end buttons as they are.
	 */
	public void set_traning_button(){
		btn9am.setEnabled(true);
		btn11am.setEnabled(true);
		btn1pm.setEnabled(true);
		btn3pm.setEnabled(true);
		btn5pm.setEnabled(true);
		btnLastVoteUpdate.setEnabled(true);
	}
	
	// AsyncTask class
	class LogoutRequest extends AsyncTask<String, String, String> {
		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			// Shows a non-cancelable progress dialog and stores it in the shared pDialog field,
			// which each dialog-showing task replaces with its own.
			super.onPreExecute();
			pDialog = new ProgressDialog(poll_status.this);
			pDialog.setMessage("Login in. Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * send logout request to server
		 * */
		protected String doInBackground(String... args) {
			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("poid", PO_ID));
			params.add(new BasicNameValuePair("access_token", access_token));
			// getting JSON string from URL
			ServiceHandler serviceClient = new ServiceHandler();
			// Sends poid and access_token to AppConfig.URL_LOGOUT; a null reply sets Status to the
			// "JSON=Null" marker instead of changing message.
			String json = serviceClient.makeServiceCall(AppConfig.URL_LOGOUT,
					ServiceHandler.POST, params);
			if (json != null) {
				Status = "None";
				try {
					message=json;
					JSONObject jsonObj = new JSONObject(json);
					String result=jsonObj.getString(TAG_RESULT);
					Log.d("Login credential Response: ", " > " + result);
					// A result of exactly two characters gives "success"; any other length gives
					// "fail" and clears access_token. A JSONException leaves message as the raw
					// JSON, so onPostExecute then does nothing.
					if (result.length()==2){
			    		message="success";    		
					}else{
						message="fail";
						Log.e("Error: ", "> fail ");
			    		message="fail";
			    		access_token = null;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e("Error: ", "> catch");
				}
			} else {
				Log.e("Error: ", "> Json length =0");
				Status = "JSON=Null";
			}
			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String result) {
			
			// dismiss the dialog
			pDialog.dismiss();
			//to prevent exception use a toast to show error.
			if (Status=="JSON=Null"){
				// A null reply only shows a toast and keeps the session. "fail" and "success" both
				// end in session.logoutUser, and success also shows a toast.
				Toast.makeText(getApplicationContext(),
		                   "NULL JSON: Please check your internet connection.", Toast.LENGTH_LONG).show();
			}else
				if (message=="fail"){
					session.logoutUser();
				}
				else
					if (message=="success"){
						Toast.makeText(getApplicationContext(), "Saved.", Toast.LENGTH_LONG).show();
						session.logoutUser();
					}
		}
	}

	/**
	 * Reads the counts already stored for each slot, shows them in the EditTexts, and disables
	 * slot buttons whose time has passed, working after CheckStatusOfList has enabled them.
	 */
	class CheckPollUpdateRequest extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(poll_status.this);
			pDialog.setMessage("Processing. Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * fetch current voter counts from server
		 * */
		protected String doInBackground(String... args) {
			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("poid", PO_ID));
			params.add(new BasicNameValuePair("access_token", access_token));
			params.add(new BasicNameValuePair("longitude", longitude.toString()));
			params.add(new BasicNameValuePair("latitude", latitude.toString()));
			
			// getting JSON string from URL
			ServiceHandler serviceClient = new ServiceHandler();
			String json = serviceClient.makeServiceCall(AppConfig.URL_CHECK_POLL_UPDATE,
					ServiceHandler.POST, params);
			// The raw reply is logged before parsing, so a null or malformed reply still shows up
			// in the log.
			message=json;
			Log.d("Check Poll Update Response: ", " > "  + ": "+message);
			if (json != null) {
				Status = "None";
				try {
					message=json;
					JSONObject jsonObj = new JSONObject(json);
					String result=jsonObj.getString(TAG_RESULT);
					Log.d("Check Poll Update Response: ", " > " + result + ": "+message);
					//get current voters list
					String currentVotersList=jsonObj.getString("current_voters");
					//get all hashmap key,value
					JSONObject jsonObjCurrentVoters=new JSONObject(currentVotersList);
					// Each slot has its own try, so a missing or non-numeric key only leaves that
					// one field unchanged, while the other slots are still read.
					try {
	                    text9am = jsonObjCurrentVoters.getInt("9");
	                }catch(Exception e){
	                
	                }
					try {
	                    text11am = jsonObjCurrentVoters.getInt("11");
	                }catch(Exception e){
	                
	                }
					try {
	                    text1pm = jsonObjCurrentVoters.getInt("1");
	                }catch(Exception e){
	                
	                }
					try {
	                    text3pm = jsonObjCurrentVoters.getInt("3");
	                }catch(Exception e){
	                
	                }
					try {
	                    text5pm = jsonObjCurrentVoters.getInt("5");
	                }catch(Exception e){
	                
	                }
					try {
	                    // Key "0" is the last-vote slot; its count goes to textLast.
	                    textLast = jsonObjCurrentVoters.getInt("0");
	                }catch(Exception e){
	                
	                }
					// The success test runs only after current_voters parsed. A missing result or
					// current_voters key throws into the catch below, leaving message as the raw
					// JSON, so onPostExecute runs only its isDone check.
					if (result.length()==2){
			    		message="success";    		
			    	}else{
						message="fail";
						Log.e("Error: ", "> fail ");
			    		message="fail";
			    		access_token = null;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e("Error: ", "> catch" + message);
				}
			} else {
				Log.e("Error: ", "> Json length =0");
				Status = "JSON=Null";
			}
			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String result) {
			// dismiss the dialog
			pDialog.dismiss();
			//to prevent exception use a toast to show error.
			if (Status=="JSON=Null"){
				Toast.makeText(getApplicationContext(),
		                   "Please check your internet connection.", Toast.LENGTH_LONG).show();
			}else
				if (message=="fail"){
					session.logoutUser();
				}
				else
					if (message=="success"){
						// The clock is formatted as "yyyy-MM-dd HH:mm:ss", so indices 11–12 are
						// the hour digits and 14–15 the minute digits.
						Calendar c = Calendar.getInstance(); 
						SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						String formattedDate = df.format(c.getTime());
						// Char minus '0' gives the digit value, so hour text "14" gives 1, then
						// 1*10+4 = 14. With minutes "30", TimeInSeconds = 3600*14 + 60*30 = 52200.
						Integer hh=formattedDate.charAt(11)-'0';
						hh=hh*10+formattedDate.charAt(12)-'0';
						Integer mm=formattedDate.charAt(14)-'0';
						mm=mm*10+formattedDate.charAt(15)-'0';
						TimeInSeconds=3600*hh+60*mm;
						
						Log.d("hours:", TimeInSeconds.toString());
						//dissable time for button
						if(text9am!=-1){
							et9am.setText(text9am.toString());
							if(32400+3600<TimeInSeconds){
								btn9am.setEnabled(false);
							}
						}if(text11am!=-1){
							et11am.setText(text11am.toString());
							if(39600+3600<TimeInSeconds){
								btn11am.setEnabled(false);
							}
						}
						if(text1pm!=-1){
							et1pm.setText(text1pm.toString());
							if(46800+3600<TimeInSeconds){
								btn1pm.setEnabled(false);
							}
						}
						if(text3pm!=-1){
							et3pm.setText(text3pm.toString());
							if(54000+3600<TimeInSeconds){
								btn3pm.setEnabled(false);
							}
						}if(text5pm!=-1){
							et5pm.setText(text5pm.toString());
							// A 5pm count also enables the poll-end button, whatever the time.
							btnPollEnds.setEnabled(true);
							if(61200+3600<TimeInSeconds){
								btn5pm.setEnabled(false);
							}
						}if(textLast!=-1){
							etlastvote.setText(textLast.toString());
						}
						
					}if (isDone==true){
						setAllButtonsToDisable();
					}
		}
	}

	// AsyncTask class
	class PollStartEndRequest extends AsyncTask<String, String, String> {
		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			// Shows a non-cancelable dialog in the shared pDialog; it is dismissed first thing in
			// onPostExecute.
			super.onPreExecute();
			pDialog = new ProgressDialog(poll_status.this);
			pDialog.setMessage("Processing. Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * send poll start or end request to server
		 * */
		protected String doInBackground(String... args) {
			// Building Parameters
			// args[0] is "poll_starts" or "poll_ends" and is sent as a parameter name with the
			// value "true", so one endpoint handles both actions.
			String pollstartORend=args[0];
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("poid", PO_ID));
			params.add(new BasicNameValuePair("access_token", access_token));
			params.add(new BasicNameValuePair(pollstartORend, "true"));
			params.add(new BasicNameValuePair("longitude", longitude.toString()));
			params.add(new BasicNameValuePair("latitude", latitude.toString()));
			
			// getting JSON string from URL
			ServiceHandler serviceClient = new ServiceHandler();
			String json = serviceClient.makeServiceCall(AppConfig.URL_PO_STATUS,
					ServiceHandler.POST, params);
			message=json;
			if (json != null) {
				Status = "None";
				try {
					message=json;
					JSONObject jsonObj = new JSONObject(json);
					String result=jsonObj.getString(TAG_RESULT);
					Log.d("Poll Start End Response: ", " > " + result);
					if (result.length()==2){
			    		message="success";
			    		// Index 5 is 'e' only for "poll_ends", so only a successful end sets
			    		// isDone.
			    		if(pollstartORend.charAt(5)=='e')
			    			isDone=true;
					}else{
						message="fail";
						Log.e("Error: ", "> fail ");
			    		message="fail";
			    		access_token = null;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e("Error: ", "> catch" + message);
				}
			} else {
				Log.e("Error: ", "> Json length =0");
				Status = "JSON=Null";
			}
			return pollstartORend;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String result) {
			// dismiss the dialog
			pDialog.dismiss();
			
			// This toast shows message before the outcome checks, so the user sees "success",
			// "fail", or the raw JSON when parsing failed.
			Toast.makeText(getApplicationContext(),
                    message, Toast.LENGTH_LONG).show();
			//to prevent exception use a toast to show error.
			if (Status=="JSON=Null"){
				Toast.makeText(getApplicationContext(),
		                   "NULL JSON: Please check your internet connection.", Toast.LENGTH_LONG).show();
			}else
				if (message=="fail"){
					session.logoutUser();
				}
				else
					if (message=="success"){
						Toast.makeText(getApplicationContext(), "Saved.", Toast.LENGTH_LONG).show();
						// After a successful end all buttons are disabled and the activity
						// finishes. finish() does not stop this method, so CheckStatusOfList below
						// is still started.
						if(isDone){
							setAllButtonsToDisable();
							finish();
						}
						// A successful start is followed by a fresh status read, which enables the
						// slot buttons whose hour has already passed.
						new CheckStatusOfList().execute();
					}
		}
	}
	
	// Check current status of list: polls started or ended
	class CheckStatusOfList extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			// Unlike the other tasks, this one shows no progress dialog, so it runs without
			// blocking the screen.
			super.onPreExecute();
		}

		/**
		 * fetch poll start/end status from server
		 * */
		@TargetApi(Build.VERSION_CODES.KITKAT)
		protected String doInBackground(String... args) {
			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("poid", PO_ID));
			params.add(new BasicNameValuePair("access_token", access_token));
			params.add(new BasicNameValuePair("longitude", longitude.toString()));
			params.add(new BasicNameValuePair("latitude", latitude.toString()));
			
			// getting JSON string from URL
			ServiceHandler serviceClient = new ServiceHandler();
			String json = serviceClient.makeServiceCall(AppConfig.URL_CHECK_STATUS,
					ServiceHandler.POST, params);
			// The raw reply is kept in CHECK_RESPONSE as well as in message.
			CHECK_RESPONSE=json;
			message=json;
			if (json != null) {
				Status = "None";
				try {
					message=json;
					JSONObject jsonObj = new JSONObject(json);
					String result=jsonObj.getString(TAG_RESULT);
					Log.d("MAIN LOGIN->Check Status Response: ", " > " + result);
					// On success poll_starts and poll_ends are read as text: only the exact text
					// "false" gives false, and any other value counts as true. A missing key
					// throws into the catch and leaves both flags unchanged.
					if (result.length()==2){
			    		message="success";
			    		if(jsonObj.getString("poll_starts").equals("false"))
			    			bool_btnPollStart=false;
			    		else
			    			bool_btnPollStart=true;
			    		if(jsonObj.getString("poll_ends").equals("false"))
			    			bool_btnPollEnds=false;
			    		else
			    			bool_btnPollEnds=true;
					}else{
						message="fail";
						Log.e("Error: ", "> fail ");
			    		message="fail";
			    		access_token = null;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e("Error: ", "> catch" + message);
				}
			} else {
				Log.e("Error: ", "> Json length =0");
				Status = "JSON=Null";
			}
			return null;
		}

		/**
		 * After completing background task enable buttons by time of day
		 * **/
		@TargetApi(Build.VERSION_CODES.KITKAT)
		protected void onPostExecute(String msg) {
			//to prevent exception use a toast to show error.
			if (Status=="JSON=Null"){
				Toast.makeText(getApplicationContext(),
		                   "NULL JSON: Please check your internet connection.", Toast.LENGTH_LONG).show();
			}else if (message=="fail"){
					session.logoutUser();
			}else if (message=="success"){
				Calendar c = Calendar.getInstance(); 
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String formattedDate = df.format(c.getTime());
				// Same clock parsing as CheckPollUpdateRequest: hour and minute digits become
				// seconds since midnight.
				Integer hh=formattedDate.charAt(11)-'0';
				hh=hh*10+formattedDate.charAt(12)-'0';
				Integer mm=formattedDate.charAt(14)-'0';
				mm=mm*10+formattedDate.charAt(15)-'0';
				TimeInSeconds=3600*hh+60*mm;
					
				Log.d("hours:", TimeInSeconds.toString());
				
				// msg is the value doInBackground returned. A "poll_starts" or "poll_ends" value
				// picks a fixed branch, and anything else uses the server flags.
				if(msg!=null){
					if(msg.equals("poll_starts")){
						bool_btnPollStart=true;
						bool_btnPollEnds=false;
						btnPollStart.setEnabled(false);
						
						// Slot thresholds in seconds since midnight, compared with strict <: at
						// 9:00 exactly (32400) the 9am button stays disabled, and from 9:01
						// (32460) it is enabled.
						Integer x_nine=9*3600;
						Integer x_eleven=11*3600;
						Integer x_onepm=13*3600;
						Integer x_threepm=15*3600;
						Integer x_fivepm=17*3600;
						
						if(x_nine<TimeInSeconds){
							btn9am.setEnabled(true);
							bool_btn9am=true;
						}else{
							btn9am.setEnabled(false);
							bool_btn9am=false;
						}
						if(x_eleven<TimeInSeconds){
							btn11am.setEnabled(true);
							bool_btn11am=true;
						}else{
							btn11am.setEnabled(false);
							bool_btn11am=false;
						}
						if(x_onepm<TimeInSeconds){
							btn1pm.setEnabled(true);
							bool_btn1pm=true;
						}else{
							btn1pm.setEnabled(false);
							bool_btn1pm=false;
						}
						if(x_threepm<TimeInSeconds){
							btn3pm.setEnabled(true);
							bool_btn3pm=true;
						}else{
							btn3pm.setEnabled(false);
							bool_btn3pm=false;
						}
						// The 5pm threshold also controls btnLastVoteUpdate, so the last-vote
						// count opens at the same time as the 5pm slot.
						if(x_fivepm<TimeInSeconds){
							btn5pm.setEnabled(true);
							btnLastVoteUpdate.setEnabled(true);
							bool_btn5pm=true;
						}else{
							btn5pm.setEnabled(false);
							btnLastVoteUpdate.setEnabled(false);
							bool_btn5pm=false;
						}
						
					
					}else if(msg.equals("poll_ends")){
						// On poll end every button and flag is cleared before the activity
						// finishes.
						btnPollEnds.setEnabled(false);
						btnPollStart.setEnabled(false);
						btn9am.setEnabled(false);
						btn11am.setEnabled(false);
						btn1pm.setEnabled(false);
						btn3pm.setEnabled(false);
						btn5pm.setEnabled(false);
						btnLastVoteUpdate.setEnabled(false);
						
						bool_btn9am=false;
						bool_btn11am=false;
						bool_btn1pm=false;
						bool_btn3pm=false;
						bool_btn5pm=false;
						bool_btnLastVoteUpdate=false;
						bool_btnPollEnds=false;
						bool_btnPollStart=false;

						finish();
						
					}else{
						// Any other msg value gets the same treatment as a null msg below.
						bool_btnPollEnds=false;
						btnPollStart.setEnabled(true);
						if(bool_btnPollStart && (!bool_btnPollEnds)){
							btnPollStart.setEnabled(false);
							Integer x_nine=9*3600;
							Integer x_eleven=11*3600;
							Integer x_onepm=13*3600;
							Integer x_threepm=15*3600;
							Integer x_fivepm=17*3600;
							//if pollStarts==true
							if(x_nine<TimeInSeconds){
								btn9am.setEnabled(true);
								bool_btn9am=true;
							}else{
								btn9am.setEnabled(false);
								bool_btn9am=false;
							}
							if(x_eleven<TimeInSeconds){
								btn11am.setEnabled(true);
								bool_btn11am=true;
							}else{
								btn11am.setEnabled(false);
								bool_btn11am=false;
							}
							if(x_onepm<TimeInSeconds){
								btn1pm.setEnabled(true);
								bool_btn1pm=true;
							}else{
								btn1pm.setEnabled(false);
								bool_btn1pm=false;
							}
							if(x_threepm<TimeInSeconds){
								btn3pm.setEnabled(true);
								bool_btn3pm=true;
							}else{
								btn3pm.setEnabled(false);
								bool_btn3pm=false;
							}
							if(x_fivepm<TimeInSeconds){
								btn5pm.setEnabled(true);
								btnLastVoteUpdate.setEnabled(true);
								bool_btn5pm=true;
							}else{
								btn5pm.setEnabled(false);
								btnLastVoteUpdate.setEnabled(false);
								bool_btn5pm=false;
							}
						}
					}
				}else{
					// bool_btnPollEnds is forced false just before the test, so only the server's
					// poll_starts flag decides. For a started poll at 15:30 (55800), the 9am–3pm
					// buttons are enabled because 55800 > 54000, while 5pm and last vote stay
					// disabled because 55800 < 61200.
					bool_btnPollEnds=false;
					btnPollStart.setEnabled(true);
					if(bool_btnPollStart && (!bool_btnPollEnds)){
						// Once a poll has started the start button is disabled again, right after
						// being enabled above, so it is only clickable while the poll_starts flag
						// is false.
						btnPollStart.setEnabled(false);
						Integer x_nine=9*3600;
						Integer x_eleven=11*3600;
						Integer x_onepm=13*3600;
						Integer x_threepm=15*3600;
						Integer x_fivepm=17*3600;
						//if pollStarts==true
						if(x_nine<TimeInSeconds){
							btn9am.setEnabled(true);
							bool_btn9am=true;
						}else{
							btn9am.setEnabled(false);
							bool_btn9am=false;
						}
						if(x_eleven<TimeInSeconds){
							btn11am.setEnabled(true);
							bool_btn11am=true;
						}else{
							btn11am.setEnabled(false);
							bool_btn11am=false;
						}
						if(x_onepm<TimeInSeconds){
							btn1pm.setEnabled(true);
							bool_btn1pm=true;
						}else{
							btn1pm.setEnabled(false);
							bool_btn1pm=false;
						}
						if(x_threepm<TimeInSeconds){
							btn3pm.setEnabled(true);
							bool_btn3pm=true;
						}else{
							btn3pm.setEnabled(false);
							bool_btn3pm=false;
						}
						if(x_fivepm<TimeInSeconds){
							btn5pm.setEnabled(true);
							btnLastVoteUpdate.setEnabled(true);
							bool_btn5pm=true;
						}else{
							btn5pm.setEnabled(false);
							btnLastVoteUpdate.setEnabled(false);
							bool_btn5pm=false;
						}
					}
				}
				
				// The poll-end button is enabled only once the 5pm slot is open, which is after
				// 17:00.
				if(bool_btn5pm)
					btnPollEnds.setEnabled(true);
				
				if(bool_btn5pm){
					
				}
				Log.d("Currnet Date and time", formattedDate);
			}
			// Checked after every outcome so a finished poll never leaves buttons enabled.
			if(isDone==true){
				setAllButtonsToDisable();
			}
		}
	}

	// AsyncTask class
	class PollStatusRequest extends AsyncTask<String, String, String> {
		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			// Shows a non-cancelable dialog in the shared pDialog until the count has been sent.
			super.onPreExecute();
			pDialog = new ProgressDialog(poll_status.this);
			pDialog.setMessage("Processing. Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * send current voter count to server
		 * */
		protected String doInBackground(String... args) {
			// Building Parameters
			// args come from onClick: the typed count text and the slot code, sent as
			// current_voters and time_field.
			String curr_voters=args[0];
			String time_field=args[1];
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("poid", PO_ID));
			params.add(new BasicNameValuePair("access_token", access_token));
			params.add(new BasicNameValuePair("current_voters",curr_voters));
			params.add(new BasicNameValuePair("time_field",time_field));
			params.add(new BasicNameValuePair("longitude", longitude.toString()));
			params.add(new BasicNameValuePair("latitude", latitude.toString()));
			
			// getting JSON string from URL
			ServiceHandler serviceClient = new ServiceHandler();
			String json = serviceClient.makeServiceCall(AppConfig.URL_POLL_UPDATE,
					ServiceHandler.POST, params);
			message=json;
			if (json != null) {
				Status = "None";
				try {
					message=json;
					JSONObject jsonObj = new JSONObject(json);
					String result=jsonObj.getString(TAG_RESULT);
					Log.d("Vote Update Response: ", " > " + result + ": "+message);
					// On a result that is not two characters long, message is set to "fail" and
					// the token is cleared, so onPostExecute logs out.
					if (result.length()==2){
			    		message="success";    		
					}else{
						message="fail";
						Log.e("Error: ", "> fail ");
			    		access_token = null;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e("Error: ", "> catch" + message);
				}
			} else {
				Log.e("Error: ", "> Json length =0");
				Status = "JSON=Null";
			}
			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String result) {
			// dismiss the dialog
			pDialog.dismiss();
			
			//to prevent exception use a toast to show error.
			if (Status=="JSON=Null"){
				Toast.makeText(getApplicationContext(),
		                   "Please check your Internet connection.", Toast.LENGTH_LONG).show();
			}else
				if (message=="fail"){
					Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
					session.logoutUser();
				}
				else
					if (message=="success"){
						// After a saved count both checks run again, so the counts shown and the
						// button states reflect the new value.
						Toast.makeText(getApplicationContext(), "Saved.", Toast.LENGTH_LONG).show();
						new CheckStatusOfList().execute();
						new CheckPollUpdateRequest().execute();
					}
		}
	}
}
