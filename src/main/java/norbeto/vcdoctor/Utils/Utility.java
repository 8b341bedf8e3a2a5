/*
 * Collects helpers for an Android app: network and device checks, string and stream conversion,
 * form validation that reports problems through EditText and TextInputLayout errors, font and
 * drawable styling, and session handling. The form checks share one flow: trim the field text,
 * clear the EditText's own error, then set a message and request focus on failure. Callers can
 * therefore chain them and stop at the first false. Session code reads a server JSON "Status", and
 * logout clears stored login data through User_settings and SharedPreference before opening
 * SplashScreen. The static helpers need no instance, while GetStatus, logout, the date and image
 * helpers, onKey and the permission check are instance methods and need a Utility object.
 */
package norbeto.vcdoctor.Utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TypefaceSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import norbeto.vcdoctor.SplashScreen;
import norbeto.vcdoctor.entity.DocSpecialityEntity;
import norbeto.vcdoctor.entity.PatAllergiesEntity;
import norbeto.vcdoctor.entity.PatMedicationEntity;
import norbeto.vcdoctor.entity.PatVitalsEntity;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Utility {

	private static final String UTF8 = "UTF-8";
	/**
	 * Shown by hasText on the TextInputLayout when a field is blank after trimming.
	 */
	public final static String REQUIRED_MSG = "Required";
	public static final String Name_MSG = "Name should be of 3 to 50 characters";
	public static final String TasteName_MSG = "Taste name should be of 10 to 100 characters";
	public static final String City_MSG = "City name should be of 3 to 100 characters";
	private static final String Conform_MSG = "Confirm Password";
	private static final String Password_MSG = "Password";
	private static final String passwordlength_MSG = "Password at least six characters long !";
	private static final String REQUIRED_MSG_oldpassword = "Old Password Required";
	private static final String REQUIRED_MSG_newpassword = "Enter New Password";
	private static final String REQUIRED_MSG_reenterpassword = "Re-Enter New Password";
	private static final String ConformPasswordNotMatch_MSG = "Passwords do not match";
	public static final String Phone_MSG = "Phone no should be of 6 to 11 number";
	public static final String Message_MSG = "Message should be of 10 to 800 characters";
	/**
	 * Wrapped in an HTML font tag by the change-password checks, so those EditText errors render
	 * in this color.
	 */
	public static final String MSG_COLOR = "#ffffff";
	public static final String Comment_MSG = "Message should be of 10 to 100 characters";
	private static final String EMAIL_MSG = "Invalid Email";
	/**
	 * Shown by isPhoneNumber when the platform phone pattern rejects the text.
	 */
	private static final String PHONE_MSG = "###-#######";
	private static final String PHONE_MSG2 = "length must be between 6 to 15 characters !";
	private static final String PHONE_REGEX = "[0-9]{7,15}";	
	/**
	 * Each lookahead must hold somewhere in the text: a digit, a lowercase letter, an uppercase
	 * letter, one of @#$%^&+=, and no whitespace anywhere, with a total length of at least 4. For
	 * example aB3@ passes, while aB3@ x fails on the inner space.
	 */
	private static final String PASSWORD_REGEX = "^(?=.*[0-9])"
			+ "(?=.*[a-z])(?=.*[A-Z])"
			+ "(?=.*[@#$%^&+=])"
			+ "(?=\\S+$).{4,}$";
	private static final String EMAIL_REGEX = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
	
	/**
	 * Length bounds that pair with the message texts above, such as 3 and 50 for Name_MSG, for
	 * passing to length_check.
	 */
	public static final int LENGTH_3 = 3;
	public static final int LENGTH_50 = 50;
	public static final int LENGTH_6 = 6;
	public static final int LENGTH_11 = 11;
	public static final int LENGTH_100 = 100;
	public static final int LENGTH_800 = 800;
	public static final int LENGTH_10 = 10;

	/**
	 * Method for check internet is connected or not
	 * 
	 * @param context
	 * @return TRUE/FALSE
	 */
	public static boolean isConnectingToInternet(Context context) {
		// Starts false and only ever flips to true, so one connected network among all those
		// reported is enough. The loop keeps scanning after a match and logs once per connected
		// network.
		Boolean result = false;

		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);

		if (connectivityManager != null) {
			NetworkInfo[] infoAvailableNetworks = connectivityManager
					.getAllNetworkInfo();

			if (infoAvailableNetworks != null) {
				for (int i = 0; i < infoAvailableNetworks.length; i++) {
					if (infoAvailableNetworks[i].getState() == NetworkInfo.State.CONNECTED) {
						Log.e("Network is: ", "Connected");
						result = true;
					}
				}
			}
		} else {
			// The toast appears only when the connectivity service itself is missing; when the
			// service exists but no network is connected, false is returned silently.
			Log.e("Network is: ", "Not Connected");
			Toast.makeText(context.getApplicationContext(),
					"Please Check Your  internet connection", Toast.LENGTH_LONG)
					.show();
		}
		return result;
	}

	/**
	 * Method to convert inputstream to string
	 * 
	 * @param inputStream
	 * @return converted string
	 */
	public static String inputSteamToString(InputStream inputStream) {
		int i;
		StringBuffer stringBuffer = new StringBuffer();
		// Reads in chunks of up to 4028 characters, decoded with the platform default charset.
		char[] b = new char[4028];
		try {
			// The reader is not closed, so the caller keeps ownership of the stream, and unlike
			// getStringFromInputStream the line breaks are kept as read.
			InputStreamReader reader = new InputStreamReader(inputStream);
			while ((i = reader.read(b)) != -1) {
				stringBuffer.append(b, 0, i);
			}

		} catch (IOException e) {
			// Read errors are printed and swallowed, so the caller gets whatever text was read
			// before the failure, possibly an empty string.
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new String(stringBuffer.toString());
	}

	/**
	 * Method to check string is empty or not
	 * 
	 * @param value
	 * @return
	 */
	public static boolean isEmptyString(String value) {
		// The literal text null, after trimming and in lowercase only, counts as empty, so " null
		// " gives true but "NULL" gives false. Whitespace-only text is empty too.
		if (value == null || value.trim().equals("null")
				|| value.trim().length() <= 0) {
			return true;
		}
		return false;
	}

	/**
	 * Method to check special charactor
	 * 
	 * @param value
	 * @return
	 */
	public static boolean hasSpecialCharacter(final String value) {

		// Blank input, including the text null, returns false early.
		if (Utility.isEmptyString(value)) {
			return false;
		}

		// Any single listed character makes the result true. Characters not listed, such as '.',
		// '_', '$', '/' and spaces, pass, so "a.b_c" gives false while "a-b" gives true.
		return value.contains("<") || value.contains(">")
				|| value.contains(";") || value.contains("%")
				|| value.contains("\"") || value.contains("'")
				|| value.contains(",") ||

				/** ******* Additional Validation *********** */
				value.contains("#") || value.contains("&")
				|| value.contains(":") || value.contains("?")
				|| value.contains("!") ||

				/** ******* Additional Validation *********** */
				value.contains("+") || value.contains("-")
				|| value.contains("=") || value.contains("@")
				|| value.contains("^") || value.contains("*")
				|| value.contains("(") || value.contains(")")
				|| value.contains("{") || value.contains("}")
				|| value.contains("[") || value.contains("]");
	}

	/**
	 * Method for round a value to two decimal places i.e. 20.26 ~ 20.26, 20.25
	 * ~ 20.25, 20.00 ~ 20
	 * 
	 * @param stringValue
	 * @return
	 */
	public static double roundToDecimalPlaces(String stringValue) {
		// A malformed or null string makes parseDouble throw before any try block, so that
		// exception reaches the caller.
		double value = Double.parseDouble(stringValue);
		// #.## keeps at most two fraction digits, rounding in DecimalFormat's default half-even
		// mode with the default locale's separators. Format and parse use the same instance, so
		// the round trip reads back what was written.
		DecimalFormat decimalFormat = new DecimalFormat("#.##");
		String result = decimalFormat.format(value);
		try {
			// parse returns a Double when the text has a fraction and a Long when it does not.
			// 20.256 formats to 20.26 and parses as a Double, while 20.001 formats to 20 and
			// parses as a Long, which fails this cast.
			return (Double) decimalFormat.parse(result);
		} catch (ClassCastException e) {
			e.printStackTrace();
			// The whole-number case is retried as a Long, which unboxes and widens to the double
			// 20.0. Any further failure falls back to the unrounded value.
			try {
				// it's long
				return (Long) decimalFormat.parse(result);
			} catch (ParseException e1) {
				e1.printStackTrace();
				return value;
			} catch (Throwable throwable) {
				throwable.printStackTrace();
				return value;
			}
		} catch (ParseException e) {
			e.printStackTrace();
			return value;
		} catch (Throwable throwable) {
			throwable.printStackTrace();
			return value;
		}
	}

	/**
	 * Method for check match any String with REDEX
	 * 
	 * @param s
	 * @param pattern
	 * @return TRUE/FALSE
	 */
	public static boolean isMatch(String s, String pattern) {
		try {
			// The pattern is compiled on each call, and an invalid pattern or a null argument
			// throws a runtime exception that is turned into false.
			Pattern patt = Pattern.compile(pattern);
			Matcher matcher = patt.matcher(s);
			// matches requires the whole string to fit, so isMatch("abc", "b") is false.
			return matcher.matches();
		} catch (RuntimeException e) {
			return false;
		}
	}

	/**
	 * Method for check String contain substring ignore case
	 * 
	 * @param string
	 * @param substring
	 * @return TRUE/FALSE
	 */
	public static boolean containsIgnoreCaseString(String string,
			String substring) {
		// Both sides are lowercased with the default locale. Null arguments throw, and an empty
		// substring always gives true.
		string = string.toLowerCase();
		substring = substring.toLowerCase();
		if (string.contains(substring)) {
			return true;
		}
		return false;
	}

	/**
	 * This method converts dp unit to equivalent pixels,
	 * depending on device density.
	 * 
	 * @param dp
	 *            A value in dp (density independent pixels)
	 *            unit.
	 *            Which we need to convert into pixels
	 * @param context
	 *            Context to get resources and device specific
	 *            display metrics
	 * @return A float value to represent px equivalent
	 *         to dp depending on device density
	 */
	public static float convertDpToPixel(float dp, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Scales by densityDpi over the 160 dpi baseline: on a 480 dpi screen the factor is 3, so
		// 10 dp gives 30 px.
		float px = dp
				* ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
		return px;
	}

	/**
	 * This method converts device specific pixels to
	 * density independent pixels.
	 * 
	 * @param px
	 *            A value in px (pixels) unit.
	 *            Which we need to convert into db
	 * @param context
	 *            Context to get resources and
	 *            device specific display metrics
	 * @return A float value to represent dp equivalent
	 *         to px value
	 */
	public static float convertPixelsToDp(float px, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Inverse of convertDpToPixel: on the same 480 dpi screen 30 px gives 10 dp, and the
		// result is not rounded.
		float dp = px
				/ ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
		return dp;
	}

	/**
	 * Returns the name of the first Google-type account reported by AccountManager, or an empty
	 * string when there is none.
	 */
	public static String getEmail(Context context) {
		AccountManager accountManager = AccountManager.get(context);
		Account account = getAccount(accountManager);

		if (account == null) {
			return "";
		} else {
			return account.name;
		}
	}

	private static Account getAccount(AccountManager accountManager) {
		Account[] accounts = accountManager.getAccountsByType("com.google");
		Account account;
		if (accounts.length > 0) {
			account = accounts[0];
		} else {
			account = null;
		}
		return account;
	}

	@SuppressWarnings("deprecation")
	public static void hideSoftKeyboard(Activity activity) {
		// When no view has focus, getCurrentFocus returns null and the resulting exception is
		// caught, so the call then does nothing.
		try {
			InputMethodManager inputMethodManager = (InputMethodManager) activity
					.getSystemService(Activity.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(activity
					.getCurrentFocus().getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getCurrentTopActivity(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Asks for only one running task and takes its top activity; an empty task list would
		// throw from get(0).
		ComponentName componentInfo = am.getRunningTasks(1).get(0).topActivity;
		String currentActivity = componentInfo.getClassName().toString();
		return currentActivity;
	}

	/**
	 * Delegates to isValid, so with required false the regex is skipped and any text passes.
	 */
	public static boolean isEmailAddress(EditText editText, TextInputLayout til, boolean required) {
		return isValid(editText, til, EMAIL_REGEX, EMAIL_MSG, required);
	}

		/**
		 * Same delegation with PASSWORD_REGEX, applied to the trimmed text, so surrounding spaces
		 * are ignored.
		 */
		public static boolean isPassword(EditText editText, TextInputLayout til, boolean required) {
		return isValid(editText, til, PASSWORD_REGEX, "Password must contain at least one digit,one lowercase,one uppercase,one special Character", required);
	}
	
	public static boolean isPhoneNumber(EditText editText, TextInputLayout til, boolean required) {
		String text = editText.getText().toString().trim();
		editText.setError(null);
		// hasText sets the Required error and focus itself, so this returns at once without a
		// second message.
		if (required && !hasText(editText, til)) return false;
		if (!required && text.length() == 0) return true;
		// This uses the platform's Patterns.PHONE matcher rather than PHONE_REGEX. It runs even
		// when required is false, so non-empty optional text is still checked against that pattern.
		if (!android.util.Patterns.PHONE.matcher(text).matches()) {
			til.setErrorEnabled(true);
			til.setError(PHONE_MSG);
			editText.requestFocus();
			return false;
		}

		return true;
	}

	/**
	 * With required true, a blank field fails through hasText, and text that does not wholly match
	 * regex fails with errMsg. With required false nothing is checked and the result is true.
	 */
	public static boolean isValid(EditText editText, TextInputLayout til, String regex, String errMsg, boolean required) {
		String text = editText.getText().toString().trim();
		// Only the EditText's own error is cleared; an error already set on til stays until the
		// caller clears it.
		editText.setError(null);
	    if (required && !hasText(editText, til)) return false;
		if (required && !Pattern.matches(regex, text)) {
			til.setErrorEnabled(true);
			til.setError(errMsg);
			editText.requestFocus();
			return false;
		}

		return true;
	}

	public static boolean hasText(EditText editText, TextInputLayout til) {
		String text = editText.getText().toString().trim();
		editText.setError(null);
		// Length is taken after trimming, so a field of only spaces counts as blank.
		if (text.length() == 0) {
			til.setError(REQUIRED_MSG);
			editText.requestFocus();
			return false;
		}
		return true;
	}
	
	public static boolean length_check(EditText editText, TextInputLayout til, String errMsg, int minimum_length, int maximum_length) {
		String text = editText.getText().toString().trim();
		editText.setError(null);
		// Both bounds are inclusive on the trimmed length: with 3 and 50, "ab" fails and a
		// 50-character name passes.
		if (text.length() < minimum_length || text.length() > maximum_length) {
			til.setError(errMsg);
			editText.requestFocus();
			return false;
		}
		return true;
	}

	public static boolean hasPasswordText(EditText editText, TextInputLayout til) {
		String text = editText.getText().toString().trim();
		editText.setError(null);
		// Six is written here directly rather than taken from LENGTH_6, and "12345 " trims to five
		// characters and fails.
		if (text.length() < 6 ) {
			til.setErrorEnabled(true);
			til.setError(passwordlength_MSG);
			editText.requestFocus();
			return false;
		}
		return true;
	}
	
	public static boolean conpaireText(EditText editText1, EditText editText2, TextInputLayout til1, TextInputLayout til2) {
			
		String text1 = editText1.getText().toString().trim();
		String text2 = editText2.getText().toString().trim();

		editText1.setError(null);
		editText2.setError(null);
		
		// If either field is blank, both layouts get their label text as the error and focus goes
		// to the first field.
		if (text1.length() == 0 || text2.length()==0) {
		
			til1.setError(Password_MSG);
			til2.setError(Conform_MSG);
			editText1.requestFocus();
			return false;
		}
		
		// Comparison is exact and case-sensitive on trimmed text, so "abc " matches "abc". On a
		// mismatch only the second layout gets an error.
		if (text1.equals(text2)) {
			return true;
		} else {
			
			til2.setError(ConformPasswordNotMatch_MSG);
			editText2.requestFocus();
			return false;
		}
	}
	
	public static boolean conpaireTextchangepassword(EditText editText1, EditText editText2) {
			
		String text1 = editText1.getText().toString().trim();
		String text2 = editText2.getText().toString().trim();
		// These errors are set on the EditTexts themselves as HTML-styled text in MSG_COLOR, and
		// no focus is requested.
		String Colormsg="<font color='"+MSG_COLOR+"'>";
		
		editText1.setError(null);		
		editText2.setError(null);
		
		if (text1.length() == 0 || text2.length()==0) {
			editText1.setError(Html.fromHtml(Colormsg+REQUIRED_MSG_newpassword+"</font>"));			
			editText2.setError(Html.fromHtml(Colormsg+REQUIRED_MSG_reenterpassword+"</font>"));
			return false;
		}
		
		// Passes when either field has 10 or 11 characters. For a text1 of 10 characters and a
		// text2 of 5, this passes and the equality check then reports the mismatch on the second
		// field. When neither field has 10 or 11 characters, both get passwordlength_MSG.
		if((text1.length() > 9 && text1.length() < 12) || (text2.length() > 9 && text2.length() < 12)){
		
		if (text1.equals(text2)) {			
			return true;
		} else {
			
			editText2.setError(Html.fromHtml(Colormsg+ConformPasswordNotMatch_MSG+"</font>"));			
			return false;
		}
	}else{
		editText1.setError(Html.fromHtml(Colormsg+passwordlength_MSG+"</font>"));
		editText2.setError(Html.fromHtml(Colormsg+passwordlength_MSG+"</font>"));
		return false;
	}
	}
	
	public static boolean hasTextOldpassword(EditText editText) {
		String text = editText.getText().toString().trim();
		editText.setError(null);
		String Colormsg="<font color='"+MSG_COLOR+"'>";
		// Same blank test as hasText, but the error goes on the EditText in MSG_COLOR before focus
		// is requested.
		if (text.length() == 0) {
			editText.setError(Html.fromHtml(Colormsg+REQUIRED_MSG_oldpassword+"</font>"));
			editText.requestFocus();
			return false;
		}
		return true;
	}
	
	/*Convert inputStream to String */
	public static String getStringFromInputStream(InputStream is) {

		BufferedReader br = null;
		StringBuilder sb = new StringBuilder();

		String line;
		try {

			// readLine strips line terminators and nothing re-adds them, so "a\nb" becomes "ab";
			// bytes are decoded with the default charset.
			br = new BufferedReader(new InputStreamReader(is));
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closing the reader also closes the caller's stream, on success or failure.
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return sb.toString();

	}
	
	/*Set RoundCornerBackGround */
	public static void setRoundCornerBackGround(View view){
		
		GradientDrawable bg=null; 
		int r,g,b;
		 Random rand = new Random();
		  r = rand.nextInt(256);
		  g = rand.nextInt(256);
		  b = rand.nextInt(256);
		  // Alpha is fixed at 255, so the random color is always opaque; each channel is drawn
		  // from 0 to 255.
		  int color = Color.argb(255, r, g, b);
		  Math.random();
		  // The view's background must already be a GradientDrawable, such as one from a shape
		  // resource. Any other drawable throws ClassCastException and a null background throws
		  // NullPointerException.
		  bg = (GradientDrawable) view.getBackground();
		  bg.setColor(color);
	
	}

	/*Get user profile first character*/
	
	public static String Get_first_char(String data) {
		// Trims first, so "  xyz" gives "X". Blank or null input throws because there is no first
		// character.
		return data.trim().substring(0, 1).toUpperCase();
	}
	
	/*set Font To View */
	
	public static Typeface set_font(Context context) {

		// Creates a new Typeface from the assets fonts folder on each call, and a missing asset
		// makes createFromAsset throw.
		return Typeface.createFromAsset(context.getAssets(),"fonts/ROBOTO-REGULAR_0.TTF");
	}

	/*setToast*/
	
	public static void showToast(Context context,String message){
		Toast toast = Toast.makeText(context,message, Toast.LENGTH_LONG);
		toast.show();
	}
	
	
	public static int width_value(int value){
		
		
		// Returns 80 percent of value with integer division: 55 gives 55 - 1100/100 = 44. value*20
		// overflows int for values above about 107 million.
		return value - ((value*20)/100);
		
		
	}
	 
	/*set Font to Bold */
	
	public static Typeface set_font_bold(Context context) {

		// Loads from the assets root, not from the fonts folder that set_font uses.
		return Typeface.createFromAsset(context.getAssets(),"century_gothic_bold.ttf");
	}
		
	/*set actionbar font */
	
	 public static SpannableString set_actionbar_font() {


			// The text is fixed. The span covers all of it, and SPAN_EXCLUSIVE_EXCLUSIVE leaves
			// text later inserted at either edge unstyled.
			SpannableString span = new SpannableString("My Title");
			span.setSpan(new  TypefaceSpan("century_gothic.ttf"), 0, span.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			return span;
	 }
	
	
	   /**
	    * Parses the response and acts on Status before returning it. On 3 it logs out at once. On
	    * 0 it shows the server Message only while the stored login flag is true and a profile id
	    * is saved, and otherwise logs out. Invalid JSON or a missing Status throws JSONException
	    * to the caller, and org.json's getString turns a numeric Status into text, so 3 and "3"
	    * behave alike.
	    */
	   public String GetStatus(Context ctx, String jsonString) throws JSONException
	    {
	    	JSONObject jsonobject = new JSONObject(jsonString);
	    	
	    	/*First check for invalid session, then only other web service response */
	    	String status = jsonobject.getString("Status");
	    	
	    	if(status.equals("3")){
 	    		
 	    		logout(ctx);
 	    		
 	    		
 	    	}
	    	
	    	if(status.equals("0")){
 	    		
 	    		User_settings obj = new User_settings();
 	    		
 	    		boolean login = obj.loadSavedPreferences(obj.login_status,ctx);
 	    		String user_id = obj.loadSavedPreferences_string(obj.userProfileId,ctx);
 	    		
 	    		if( login == true && !user_id.equalsIgnoreCase("")){
 	    			
 	    			// A status-0 response without a Message key throws JSONException here.
 	    			showToast(ctx, jsonobject.getString("Message"));	    		
 	    		}else{
 	    			
 	    			logout(ctx);
 	    		}
 	    	}
	    	
	    	if(jsonobject.has("Status"))
	    	{
	    		status = jsonobject.getString("Status");
	    	}
	    	
	    	return status;
	    }
	   
	   /*get time parameter for login web service string */ 
	   public JSONObject getTimeParameters(Context ctx)
		{
			// The object holds one DeviceId entry read from User_settings; on a JSONException the
			// error is printed and the object is returned without it.
			JSONObject jobj = new JSONObject();
			
			
			
			try {
						User_settings obj = new User_settings();
						String device_id = obj.loadSavedPreferences_string(obj.device_id,ctx);
						
						jobj.put("DeviceId", device_id);
				

			} catch (JSONException e) {

				e.printStackTrace();
			}
			return jobj;
		}
	   
	   /*convert Bitmap  to base64 string*/
			public String BitmapTobase64(Bitmap bitmap){
				
				ByteArrayOutputStream boas = new ByteArrayOutputStream();
				// Encoding as JPEG at quality 50 drops any alpha channel, and Base64.DEFAULT wraps
				// the output, so the string contains line breaks.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 50, boas);
				byte[] byteArray = boas.toByteArray();
				String image = Base64.encodeToString(byteArray, Base64.DEFAULT);
				return image;
			}
			
			public String GetDateString(int date_no,int month_no,int year_no){
				
				// No zero padding or range check is applied: 7, 4 and 1 give "7-4-1".
				return date_no+"-"+month_no+"-"+year_no+"";
				
				
			}
			
			public String GetDateMDY(int date_no,int month_no,int year_no){
				
				// Same argument order as GetDateString with slashes instead, so 7, 4 and 1 give
				// "7/4/1".
				return date_no+"/"+month_no+"/"+year_no+"";
				
				
			}
			
			
			/*Logout app*/
			
			public void logout(Context context){
				
				/*Clear shared perference*/
	    		
	    		delete_login_data(context);
	    		
	    		// Login data is already removed when SplashScreen starts. The current activity is
	    		// not finished here and no intent flags are set.
	    		Intent intent = new Intent(context, SplashScreen.class);
	    		context.startActivity(intent);
				
				
			}
			
			public void delete_login_data(Context context){
				
				
				User_settings obj = new User_settings();
				
				// Each login key is removed one at a time, so a key left out of this list survives
				// logout.
				obj.removePreferences(obj.login_status,context);
				obj.removePreferences(obj.user_role,context);
				obj.removePreferences(obj.userId,context);
				obj.removePreferences(obj.first_name,context);
				obj.removePreferences(obj.last_name,context);
				obj.removePreferences(obj.email,context);
				obj.removePreferences(obj.mobile,context);
				obj.removePreferences(obj.gender,context);
				obj.removePreferences(obj.address,context);
				obj.removePreferences(obj.phone,context);
				obj.removePreferences(obj.zipcode,context);
				obj.removePreferences(obj.dob,context);
				obj.removePreferences(obj.city,context);
				obj.removePreferences(obj.state, context);
				obj.removePreferences(obj.userProfileId, context);
				obj.removePreferences(obj.stateId, context);
				obj.removePreferences(obj.bloodGroupType, context);
				obj.removePreferences(obj.timeZone, context);
				obj.removePreferences(obj.tumbImagePath, context);
				obj.removePreferences(obj.npi_number, context);
				obj.removePreferences(obj.DeviceStatus, context);
				obj.removePreferences(obj.unreadAppointmentCount, context);
				obj.removePreferences(obj.questionCount, context);
				
				SharedPreference sharedPreference = new SharedPreference();
				// The four lists are loaded before any removal. Each is then drained from index 0
				// and reloaded after every remove, so the loop sees the stored size; each loop
				// relies on every remove call shrinking the stored list.
				ArrayList<PatMedicationEntity> medicationItem = sharedPreference.getPMedication(context);
				ArrayList<PatAllergiesEntity> allergiesItem = sharedPreference.getPAllergies(context);
				ArrayList<PatVitalsEntity> vitalsItem = sharedPreference.getPVitals(context);
				ArrayList<DocSpecialityEntity> docspecialityItem = sharedPreference.getDSpeciality(context);
				
				try {
						if (medicationItem != null) {
							while (medicationItem.size() > 0) {
								sharedPreference.removePMedication(context, medicationItem.get(0), 0);
								medicationItem = sharedPreference.getPMedication(context);
							}
						}
						if (allergiesItem != null) {
							while (allergiesItem.size() > 0) {
								sharedPreference.removePAllergies(context, allergiesItem.get(0), 0);
								allergiesItem = sharedPreference.getPAllergies(context);
							}
						}
						if (vitalsItem != null) {
							while (vitalsItem.size() > 0) {
								sharedPreference.removePVitals(context, vitalsItem.get(0), 0);
								vitalsItem = sharedPreference.getPVitals(context);
							}
						}
						if (docspecialityItem != null) {
							while (docspecialityItem.size() > 0) {
								sharedPreference.removeDSpeciality(context, 0);
								docspecialityItem = sharedPreference.getDSpeciality(context);
							}
						}
						
				} catch (Exception e) {
				// An exception stops the draining of any remaining lists, while the login keys
				// above are already gone.
				e.printStackTrace();
			}

	    		
				
				
				
			}
			
			// Lets delete, back, enter and tab through; consumes other keys once the text reaches 15 characters
			public boolean onKey(View v, int keyCode, KeyEvent event, TextView editText) {
				// Nothing is consumed unless the given editText has focus, and returning false
				// lets the view handle the key normally.
				if (editText.isFocused()) {
					
					if (keyCode == 67) {
						return false;
					}
					if (keyCode == 4) {
						return false;
					}
					if (keyCode == 66) {
						return false;
					}
					if (keyCode == 61) {
						return false;
					}
					// The untrimmed length counts, so at 15 characters or more every other key is
					// consumed by returning true, while at 14 it passes through.
					if (editText.getText().toString().length() >= 15) 
					{
						return true;
					}
				}
				return false;
		}
			
			  public boolean checkAndGrantPermission(final Context context, final String permissionString, final int requestCode, String alertMsg) {
		            int currentAPIVersion = Build.VERSION.SDK_INT;
		            // Below Android M, permissions are granted at install time, so true is
		            // returned without asking.
		            if (currentAPIVersion >= Build.VERSION_CODES.M) {
		                if (ContextCompat.checkSelfPermission(context, permissionString) != PackageManager.PERMISSION_GRANTED) {
		                    // context is cast to Activity here and in the request calls, so a
		                    // non-Activity context throws ClassCastException.
		                    if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permissionString)) {
		                        // When a rationale is due, the request is made only once the
		                        // dialog calls back its listener.
		                        DialogRuntimePermisson dialog = new DialogRuntimePermisson(context, alertMsg, new DialogRuntimePermisson.RuntimePermissionDialogListener() {
		                            @Override
		                            public void onRuntimePermissionDialogListener() {
		                                ActivityCompat.requestPermissions((Activity) context, new String[]{permissionString}, requestCode);
		                            }
		                        });
		                        dialog.show();
		                    } else {
		                        ActivityCompat.requestPermissions((Activity) context, new String[]{permissionString}, requestCode);
		                    }

		                    // false means the permission is not yet held and a request is pending.
		                    // The outcome arrives in the activity's onRequestPermissionsResult
		                    // with requestCode.
		                    return false;
		                } else {

		                    return true;
		                }
		            } else {

		                return true;
		            }
		        }

		public String createSmallSizeTempImageWithReturnPath(Context context, Bitmap bitmap, User_settings userSettings) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// Quality-90 JPEG bytes are buffered in memory, then written to a file named by the
			// current time in milliseconds at the root of external storage. Two calls in the same
			// millisecond pick the same name, and FileOutputStream overwrites the earlier file.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
			String imageName = System.currentTimeMillis() + ".jpg";

			File destination = new File(android.os.Environment.getExternalStorageDirectory(),
					imageName);


			String absoultePath = null;

			// Any failure is printed and null is returned, and the path is saved only after the
			// write succeeds.
			try {
				destination.createNewFile();
				try (FileOutputStream fo = new FileOutputStream(destination)) {
					fo.write(bytes.toByteArray());
				}

				absoultePath = destination.getAbsolutePath();
				ArrayList<String> imageListTemp = new ArrayList<String>();

				imageListTemp.add(absoultePath);
				// A new one-element list is passed here, holding only this image's path;
				// saveStringArrayList appends the paths stored before.
				userSettings.saveStringArrayList(context, "tempImage", imageListTemp);
				Log.e("TAG", "AbsoultePath: " + destination.getAbsolutePath() + " File Name: " + imageName);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return absoultePath;

		}

		public void deleteSmallSizeTempImage(Context context) throws Exception{
			User_settings userSettings = new User_settings();
			ArrayList<String> ImageTempList = userSettings.getStringArrayList(context, "tempImage");
			// A null list makes size() throw, and that exception leaves through the throws clause.
			Log.e("TAG", "Total Temp File: " + ImageTempList.size());
			if (ImageTempList.size() > 0) {
				for (int i = 0; i < ImageTempList.size(); i++) {
					File imageShreinkFile = new File(ImageTempList.get(i));
					// Paths whose files are already gone are skipped, and the result of delete is
					// not checked.
					if (imageShreinkFile.exists()) {
						Log.e("TAG", "deleted temp file: " + imageShreinkFile.getAbsolutePath());
						imageShreinkFile.delete();
					}

				}
				// The emptied list is passed back under the tempImage key; when the loaded list
				// was already empty, nothing is written.
				ImageTempList.clear();
				userSettings.saveStringArrayList(context, "tempImage", ImageTempList);
			}
		}



}
