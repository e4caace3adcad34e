/*
 * Collects the polling officer's total count of electors and posts it to the server, or shows the
 * stored count if it was already submitted. onCreate reads the officer id and access token from
 * SessionManager, checks connectivity and reads a GPS fix, then wires the OK button. Three
 * AsyncTask inner classes (logout, submit total, fetch stored total) build the same poid, token
 * and coordinate parameters and parse a JSON "result" field. They report back through the shared
 * Status and message fields, which each onPostExecute reads to choose a toast, a logout or
 * navigation.
 */
package app.calmelia.file.calmelia;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for entering the total electors; its menu also offers logout and other app screens.
 */
public class total_electrols extends ActionBarActivity {
  // flag for Internet connection status
  Boolean isInternetPresent;
JSONParser jParser= new JSONParser();
  // Connection detector class
  ConnectionDetector cd;
  GPSTracker gps;
  
  /**
   * Filled only when GPSTracker can get a location, and sent as strings by every request below.
   */
  Double latitude = 0.0, longitude = 0.0;
  private static final String TAG_RESULT = "result";
  private static final String TAG_ACCESS_TOKEN = "access_token";

	private static final String TAG_SUCCESS = "success";
	
  /**
   * Set to "JSON=Null" when a server call returns nothing and back to "None" when one returns a
   * reply, so only a call without a reply takes the null-response branch.
   */
  String Status = "None";
  /**
   * Holds the raw response first, then the literal "success" or "fail"; onPostExecute compares
   * against those same interned literals.
   */
  String message = "None";
  private static final String TAG = "MAIN LOGIN";
  HashMap<String, String> hashmap_user = null;
  
  private SessionManager session;
  /**
   * Shared by LogoutRequest and TotalNumberRequest, each of which replaces it in onPreExecute and
   * dismisses it in onPostExecute.
   */
  private ProgressDialog pDialog;
  EditText et_total_num;
  Button btnOkay;

  
  /**
   * Officer id and token from the session; both stay null if the user was not logged in.
   */
  String PO_ID = null;
  String access_token = null;
  /**
   * Written by GetTotalVotersRequest in the background and shown in the field afterwards.
   */
  Integer TotalVoters = 0;  
	  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_total_electrols);
		
				
		//setting action bar background
		ActionBar mActionBar= getSupportActionBar();
        assert mActionBar != null;
        mActionBar.setBackgroundDrawable(new ColorDrawable(0xFF3C8DBC));
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(true);
        
        session = new SessionManager(getApplicationContext());
		// A session that is not logged in is ended straight away; otherwise the stored id and
		// token are loaded for later requests.
		if(session.isLoggedIn()==false){
						session.logoutUser();
		}else{
				hashmap_user = session.getUserDetails();
				PO_ID = hashmap_user.get("poid");
				access_token = hashmap_user.get("access_token");
		}
		
		// creating connection detector class instance
			cd = new ConnectionDetector(getApplicationContext());

			// get Internet status
			isInternetPresent = cd.isConnectingToInternet();

			// check for Internet status
			if (!isInternetPresent) {
				// Internet connection is not present
				// Ask user to connect to Internet
				showAlertDialog(this, "No Internet Connection",
						"You don't have internet connection.", false);
			}
			
			// creating GPS Class object
			gps = new GPSTracker(this);

			
			// Takes an initial fix so a request started before any button press still has
			// coordinates; if no location is available the settings prompt is shown instead.
			if(gps.canGetLocation()){           	
	        	
            	latitude = gps.getLatitude();
            	longitude = gps.getLongitude();           	
            	            	
            }else{
            	// Can't get user's current location           	
            	// Show alert to setting the location
            	// This will open location setting
            	 gps.showSettingsAlert();
            }
			
	  et_total_num = (EditText) findViewById(R.id.etTotalElectrols);
	  btnOkay= (Button) findViewById(R.id.btnTotalElectrolsOK);
	  
	  // already submitted: load the stored total and lock the button
	  Boolean isDone = getIntent().getBooleanExtra("total_voters",false);
	  // GetTotalVotersRequest then fills the field, and the disabled button keeps the total from
	  // being submitted again.
	  if(isDone){
		  new GetTotalVotersRequest().execute();
		  btnOkay.setEnabled(false); 
	  }
	  btnOkay.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// An empty field only logs and sends nothing; any non-empty text is sent as typed,
			// with no numeric check here.
			if("".equals(et_total_num.getText().toString())){
				Log.e("Total Voters: ","> Empty field");
			}else{
				// Connectivity is checked again on each click because it may have changed since
				// onCreate.
				isInternetPresent = cd.isConnectingToInternet();
				Log.e("Success: ","> onCreate button Click");
				if(!isInternetPresent){
					showAlertDialog(total_electrols.this, "No Internet Connection",
							"You don't have internet connection.", false);
				}else{
					Log.e("Success: ","> onCreate Total Number of voters Request sending...");					
				
					 // The location is re-read so the submission carries the newest fix; without
					 // one, the previous coordinates are used.
					 if(gps.canGetLocation()){           	
		   	        	
		            	latitude = gps.getLatitude();
		            	longitude = gps.getLongitude();	
		            }else{
		            	// Can't get user's current location           	
		            	// Show alert to setting the location
		            	// This will open location setting
		            	 gps.showSettingsAlert();
		            }
					 
					 // Runs the POST in the background; its onPostExecute decides between the
					 // toast, a logout and leaving the screen.
					 new TotalNumberRequest().execute();
				}
			}
		}
	});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main_menu, menu);
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		// Menu choices that return true stop here; help, FAQ, SOS acknowledgement and emergency
		// contacts start their screen and then also go through super.
		if (id == R.id.sos_menu) {
			//Go to SOS activity
			Intent i = new Intent(getApplicationContext(), sos.class);
			startActivity(i);
			return true;
		}else if(id == R.id.logout_menu){
			// Logout refreshes the location too, since the logout request sends coordinates.
			if(gps.canGetLocation()){           	
	        	
            	latitude = gps.getLatitude();
            	longitude = gps.getLongitude();	
            	
            }else{
            	// Can't get user's current location           	
            	// Show alert to setting the location
            	// This will open location setting
            	 gps.showSettingsAlert();
            }
			new LogoutRequest().execute();
			return true;
		}else if(id ==R.id.action_camera){
			//Go to camera activity
			Intent i = new Intent(getApplicationContext(), Camera.class);
			startActivity(i);
			return true;
		}else if(id ==R.id.help_menu){
			//Go to help activity
			Intent i = new Intent(getApplicationContext(), Guide.class);
			startActivity(i);
		}else if(id ==R.id.faq_menu){
			//Go to FAQ activity
			Intent i = new Intent(getApplicationContext(), FAQ.class);
			startActivity(i);
		}else if(id ==R.id.sos_aka){
			//Go to acknodgement for sos activity
			Intent i = new Intent(getApplicationContext(), AcknowledgementSOS.class);
			startActivity(i);
		}else if(id ==R.id.emergency_contacts){
			//Go to Emergency Contacts activity
			Intent i = new Intent(getApplicationContext(), EmergencyContacts.class);
			startActivity(i);
		}else if(id ==R.id.emergency_contacts){
			//Go to Emergency Contacts activity
			Intent i = new Intent(getApplicationContext(), EmergencyContacts.class);
			startActivity(i);
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Shows a one-button modal dialog; the status argument is not used by the body.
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
			// Left empty because pressing a dialog button already closes it.
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		// Showing Alert Message
		alertDialog.show();
	}
	/**
	 * Background Async Task logout request
	 * */
	class LogoutRequest extends AsyncTask<String, String, String> {
		
		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(total_electrols.this);
			pDialog.setMessage("Logging Out. Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		/**
		 * getting response check
		 * */
		protected String doInBackground(String... args) {
			
			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			
			// The same four keys (poid, access token, longitude, latitude) are sent by every task
			// in this class; the submit request adds total_voters.
			params.add(new BasicNameValuePair("poid", PO_ID));
			params.add(new BasicNameValuePair(TAG_ACCESS_TOKEN, access_token));
			params.add(new BasicNameValuePair("longitude", longitude.toString()));
			params.add(new BasicNameValuePair("latitude", latitude.toString()));

			ServiceHandler sh = new ServiceHandler();
			// Making a POST request to url and getting response
	        String json = sh.makeServiceCall(AppConfig.URL_LOGOUT, ServiceHandler.POST, params);
						
			// A null response means the service call produced nothing, and is reported through
			// Status rather than message.
			if (json != null) {
				Status = "None";
				try {
					message= json;
					JSONObject jsonObj = new JSONObject(json);
					// getString throws JSONException when "result" is missing, so message keeps
					// the raw response and neither "success" nor "fail" branch runs afterwards.
					String result = jsonObj.getString(TAG_RESULT);
					Log.d("Login credential Response: ", " > " + result);
					// a two-character result counts as success
					if(result.length()==2) {
							message = "success";							
					} else {
						message="fail";
						Log.e("Error: ","> "+"fail " );
						message = "fail";
						// Clearing the token on a failed result means any later request from this
						// screen sends a null token.
						access_token=null;
						
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Log.e("Error: ","> "+"catch" );
				}

			} else {
				Log.e("Error: ","> "+"Json length =0");
				Status = "JSON=Null";
			}

			return null;
		}

		/**
		 * After completing background task handle the result
		 * **/
		@Override
		protected void onPostExecute(String result) {
			// dismiss the dialog once done
			pDialog.dismiss();
			// Empty response: only a toast is shown and the session stays open.
			if(Status=="JSON=Null"){
				Toast toast = Toast.makeText(getApplicationContext(),
						"NULL JSON: Please check your internet connection.",
						Toast.LENGTH_LONG);
				toast.show();
			}else if (message=="fail"){
				// A failed result still ends the session, so logout completes locally even when
				// the server refuses it.
				session.logoutUser();
			}else if (message =="success"){
				Toast toast = Toast.makeText(getApplicationContext(),
						"Saved.",
						Toast.LENGTH_LONG);
				toast.show();
				
				// The session is ended after the confirmation toast on success too; both outcomes
				// log the user out.
				session.logoutUser();
				
			}
		}
	}
	
	/**
	 * Sends the entered total with the officer's credentials and location, then returns to
	 * poll_day_menu on success.
	 */
	class TotalNumberRequest extends AsyncTask<String, String, String> {
		
		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(total_electrols.this);
			pDialog.setMessage("Processing. Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		/**
		 * getting response check
		 * */
		protected String doInBackground(String... args) {
	        // Reads the field's current text when the task runs, so that exact string is sent as
	        // total_voters.
	        String totalnum = et_total_num.getText().toString();

			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("poid", PO_ID));
			params.add(new BasicNameValuePair(TAG_ACCESS_TOKEN, access_token));
			params.add(new BasicNameValuePair("total_voters", totalnum));
			params.add(new BasicNameValuePair("longitude", longitude.toString()));
			params.add(new BasicNameValuePair("latitude", latitude.toString()));
			ServiceHandler sh = new ServiceHandler();
			// Making a POST request to url and getting response
	        String json = sh.makeServiceCall(AppConfig.URL_POLL_UPDATE, ServiceHandler.POST, params);
						
			// Set before the null check so a non-JSON reply is kept in message for the error log
			// in the catch block.
			message= json;
			if (json != null) {
				Status = "None";
				try {
					message= json;
					JSONObject jsonObj = new JSONObject(json);
					String result = jsonObj.getString(TAG_RESULT);
					Log.d("Login credential Response: ", " > " + result);
					// a two-character result counts as success
					if(result.length()==2) {
							message = "success";							
					} else {
						message="fail";
						Log.e("Error: ","> "+"fail " );
						message = "fail";
						// As in the logout task, a refused update also drops the stored token
						// before onPostExecute logs the user out.
						access_token=null;
						
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Log.e("Error: ","> "+"catch"+message );
				}

			} else {
				Log.e("Error: ","> "+"Json length =0");
				Status = "JSON=Null";
			}

			return null;
		}

		/**
		 * After completing background task handle the result
		 * **/
		@Override
		protected void onPostExecute(String result) {
			// dismiss the dialog once done
			pDialog.dismiss();
			if(Status=="JSON=Null"){
				Toast toast = Toast.makeText(getApplicationContext(),
						"NULL JSON: Please check your internet connection.",
						Toast.LENGTH_LONG);
				toast.show();
			}else if (message=="fail"){
				//logout
				session.logoutUser();
			}else if (message =="success"){
				Toast toast = Toast.makeText(getApplicationContext(),
						"Saved.",
						Toast.LENGTH_LONG);
				toast.show();
				
				// After a saved total the app returns to poll_day_menu and this activity finishes,
				// so Back does not reopen the entry form.
				Intent i = new Intent(total_electrols.this, poll_day_menu.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);	
				total_electrols.this.finish();
				
			}
		}
	}
	
	/**
	 * Fetches the total already stored for this officer and puts it into the field; it runs only
	 * when the starting intent says the total was submitted.
	 */
	class GetTotalVotersRequest extends AsyncTask<String, String, String> {
		
		@Override
		protected void onPreExecute() {
			// No progress dialog here, so pDialog is not touched by this task.
			super.onPreExecute();
			
		}

		/**
		 * getting the stored total number of voters
		 * */
		protected String doInBackground(String... args) {
			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("poid", PO_ID));
			params.add(new BasicNameValuePair(TAG_ACCESS_TOKEN, access_token));
			params.add(new BasicNameValuePair("longitude", longitude.toString()));
			params.add(new BasicNameValuePair("latitude", latitude.toString()));
			ServiceHandler sh = new ServiceHandler();
			// Making a POST request to url and getting response
	        String json = sh.makeServiceCall(AppConfig.URL_CHECK_POLL_UPDATE, ServiceHandler.POST, params);
			
			// The raw response is logged before parsing so that empty or malformed replies can be
			// seen in the log.
			message=json;
			Log.d("Get Total Voters Compete Response: ", " > " + message);
						
			if (json != null) {
				Status = "None";
				try {
					message= json;
					
					JSONObject jsonObj = new JSONObject(json);
					String result = jsonObj.getString(TAG_RESULT);
					Log.d("Get EVM Number Response: ", " > " + result);					
										
					// a two-character result counts as success
					if(result.length()==2) {
							message = "success";
			                // getInt throws JSONException if total_voters is missing or not a
			                // number; message has then already been set to "success", so the field
			                // shows the default 0.
			                TotalVoters	= jsonObj.getInt("total_voters");		                
							
					} else {
						message="fail";
						Log.e("Error: ","> "+"fail " );
						message = "fail";
						access_token=null;
						
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Log.e("Error: ","> "+"catch"+message );
				}

			} else {
				Log.e("Error: ","> "+"Json length =0");
				Status = "JSON=Null";
			}

			return null;
		}

		/**
		 * After completing background task handle the result
		 * **/
		@Override
		protected void onPostExecute(String result) {
			// Unlike the submit task, the null-response toast here omits the connectivity hint.
			if(Status=="JSON=Null"){
				Toast toast = Toast.makeText(getApplicationContext(),
						"NULL JSON",
						Toast.LENGTH_LONG);
				toast.show();
			}else if (message=="fail"){
				session.logoutUser();
			}else if (message =="success"){
				// Shows the stored total; the OK button was disabled in onCreate, so the value can
				// only be viewed.
				et_total_num.setText(TotalVoters.toString());
				
			}
		}
	}
}
