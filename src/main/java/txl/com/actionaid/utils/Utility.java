/*
 * Static helpers used across the app's screens: they store small images in private storage, build
 * the yes/no, three-option and info dialogs, open the map and symbol screens, and process login
 * results. The dialog helpers inflate a custom layout, style it according to AlertPurpose and wire
 * button clicks to navigation. Several of those paths cast the Context to Activity or to a
 * listener interface, so callers must pass a matching Activity. The auth-key helper keeps
 * SharedPreferences and CONSTANTS.USER_AUTH_KEY in step. The remaining helpers build a timestamped
 * image path under external storage and report network state.
 */
package txl.com.actionaid.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import txl.com.actionaid.CONSTANTS.ApplicationClass;
import txl.com.actionaid.CONSTANTS.CONSTANTS;
import txl.com.actionaid.CONSTANTS.Enum.AlertPurpose;
import txl.com.actionaid.CONSTANTS.Interfaces;
import txl.com.actionaid.ChooseSymbolActivity;
import txl.com.actionaid.MarkOnMapActivity;
import txl.com.actionaid.R;
import txl.com.actionaid.SplashScreen;
import txl.com.actionaid.beans.ServerResponse;
import txl.com.actionaid.network.NetComResponse;

public class Utility {

	/*
	 * Saving image in internal memory
	 */
	public static void saveImageInInternalMemory(Context context,
			Bitmap userImage, String imageName) {
		// Any exception is printed and swallowed. Since the old file is deleted first, a failure
		// can leave no file at all.
		try {
			deleteImageIfExists(context, imageName);
			FileOutputStream fileOutputStream = context.openFileOutput(
					imageName, Context.MODE_PRIVATE);

			// Image has to be saved with compression
			Bitmap resizedUserImage = Bitmap.createScaledBitmap(userImage, 40,
					64, true);

			// The image is always scaled to 40x64 regardless of its aspect ratio. PNG is lossless,
			// so the quality value 100 has no effect.
			resizedUserImage.compress(Bitmap.CompressFormat.PNG, 100,
					fileOutputStream);

			fileOutputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * Getting image from internal memory
	 */
	public Bitmap getImageFromInternalMemory(Context context, String imageName) {

		// Unlike the other helpers this one is an instance method. It returns null when the file
		// is missing or cannot be read or decoded.
		Bitmap userImage = null;
		try {
			FileInputStream fileInputStream = context.openFileInput(imageName);
			userImage = BitmapFactory.decodeStream(fileInputStream);
			fileInputStream.close();

		} catch (Exception e) {
			userImage = null;
		}
		return userImage;

	}

	/*
	 * Deleting image from internal memory if it already there
	 */
	public static void deleteImageIfExists(Context context, String filename) {

		// getFileStreamPath resolves the name inside the app's private files directory, which is
		// where openFileOutput writes.
		File file = context.getFileStreamPath(filename);
		if (null != file)
			if (file.exists())
				file.delete();
	}

	/**
	 * The title is shown only when it is non-empty. The yes/no labels replace the layout's
	 * defaults only when they are non-empty, so passing null keeps the layout text.
	 */
	public static void showCustomAlertBox(final Context context,
			final AlertPurpose alertPurpose, String title, String message,
			String yes, String no, final boolean finishActivity) {

		final Dialog alertBox = new Dialog(context);
		alertBox.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertBox.setContentView(R.layout.custom_alert_yes_no);

		if (null != title && title.length() > 0) {

			TextView alertTitle = (TextView) alertBox
					.findViewById(R.id.txt_alert_title);
			alertTitle.setText(title);
			alertTitle.setVisibility(View.VISIBLE);

			// A titled alert shows the divider for every purpose except ENABLE_GPS, which instead
			// gets a larger bold title.
			if (alertPurpose != AlertPurpose.ENABLE_GPS) {
				alertBox.findViewById(R.id.view_alert_divider)
						.setVisibility(View.VISIBLE);
			}

			if (alertPurpose == AlertPurpose.ENABLE_GPS) {
				alertTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				alertTitle.setTypeface(null, Typeface.BOLD);
			}

		}

		TextView alertMessage = (TextView) alertBox
				.findViewById(R.id.txt_alert_message);
		alertMessage.setText(message);

		final TextView txtPositive = ((TextView) alertBox
				.findViewById(R.id.txt_alert_positive));
		final TextView txtNegative = ((TextView) alertBox
				.findViewById(R.id.txt_alert_negative));

		if (null != yes && yes.length() > 0) {
			txtPositive.setText(yes);
		}

		if (null != no && no.length() > 0) {
			txtNegative.setText(no);
		}

		if (alertPurpose == AlertPurpose.GO_TO_MAP_EDIT_SCREEN) {
			alertMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);

			txtPositive.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			txtPositive.setTypeface(null, Typeface.BOLD);

			txtNegative.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			txtNegative.setTypeface(null, Typeface.BOLD);

		} else if (alertPurpose == AlertPurpose.ENABLE_GPS) {
			alertMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

			txtPositive.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			txtPositive.setTypeface(null, Typeface.BOLD);

			txtNegative.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			txtNegative.setTypeface(null, Typeface.BOLD);
		}

		txtPositive.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertBox.dismiss();

				// startMarkOnMapActivity casts the context to Interfaces.OnAddToMapOptionSelected,
				// so for this purpose the caller must implement it.
				if (alertPurpose == AlertPurpose.GO_TO_MAP_EDIT_SCREEN) {
					startMarkOnMapActivity(context);
				} else if (alertPurpose == AlertPurpose.ENABLE_GPS) {

					//-- go to location setting screen
					
					Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					// For ENABLE_GPS the system location settings open and the calling Activity
					// finishes, whatever finishActivity says.
					context.startActivity(intent);
					((Activity) context).finish();
				}

				if (finishActivity) {
					((Activity) context).finish();
				}
			}
		});
		txtNegative.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				alertBox.dismiss();

				// For ENABLE_GPS, declining only records the choice in RunOrder and leaves the
				// current screen open unless finishActivity is true.
				if (alertPurpose == AlertPurpose.GO_TO_MAP_EDIT_SCREEN) {
					startChooseSymbolActivity(context);
				} else if (alertPurpose == AlertPurpose.ENABLE_GPS) {

					//-- location settings declined
					
					RunOrder.getInstance().setProviderScreenLaunched(true);
				}

				if (finishActivity) {
					((Activity) context).finish();
				}
			}
		});

		// The transparent window background lets the layout's own shape show instead of the
		// default dialog frame.
		alertBox.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		alertBox.show();
	}

	/**
	 * For GO_TO_MAP_EDIT_SCREEN the positive button opens the symbol chooser and the negative one
	 * opens map marking, the reverse of showCustomAlertBox. Cancel only dismisses and ignores
	 * finishActivity.
	 */
	public static void show3OptionAlertBox(final Context context,
			final AlertPurpose alertPurpose, String title,
			String positiveBtnTxt, String negativeBtnTxt, String cancelBtnTxt,
			final boolean finishActivity) {
		final Dialog alertBox = new Dialog(context);
		alertBox.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertBox.setContentView(R.layout.custom_alert_3_options);

		if (null != title && title.length() > 0) {
			TextView txtAlertTitle = (TextView) alertBox
					.findViewById(R.id.txt_alert_title);
			txtAlertTitle.setText(title);
			txtAlertTitle.setVisibility(View.VISIBLE);
		}
		final TextView txtPositive = ((TextView) alertBox
				.findViewById(R.id.txt_alert_positive));
		final TextView txtNegative = ((TextView) alertBox
				.findViewById(R.id.txt_alert_negative));
		final TextView txtCancel = ((TextView) alertBox
				.findViewById(R.id.txt_alert_cancel));

		if (null != positiveBtnTxt && positiveBtnTxt.length() > 0) {
			txtPositive.setText(positiveBtnTxt);
		}

		if (null != negativeBtnTxt && negativeBtnTxt.length() > 0) {
			txtNegative.setText(negativeBtnTxt);
		}

		if (null != cancelBtnTxt && cancelBtnTxt.length() > 0) {
			txtCancel.setText(cancelBtnTxt);
		}

		if (alertPurpose == AlertPurpose.GO_TO_MAP_EDIT_SCREEN) {
			txtCancel.setTypeface(null, Typeface.BOLD);
		}

		txtPositive.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertBox.dismiss();
				if (alertPurpose == AlertPurpose.GO_TO_MAP_EDIT_SCREEN) {
					startChooseSymbolActivity(context);
				}

				if (finishActivity) {
					((Activity) context).finish();
				}
			}
		});
		txtNegative.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				alertBox.dismiss();
				if (alertPurpose == AlertPurpose.GO_TO_MAP_EDIT_SCREEN) {
					startMarkOnMapActivity(context);
				}
				if (finishActivity) {
					((Activity) context).finish();
				}

			}
		});

		txtCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertBox.dismiss();

			}
		});
		alertBox.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		alertBox.show();
	}

	/**
	 * Clears the stored key by saving an empty string, then returns to SplashScreen and finishes
	 * the current screen, so the context must be an Activity.
	 */
	public static void handleLogout(Context context) {

		saveUserAuthKey(context, "");

		Toast.makeText(context, context.getResources().getString(R.string.ok),
				Toast.LENGTH_SHORT).show();

		context.startActivity(new Intent(context, SplashScreen.class));
		((Activity) context).finish();
	}

	/**
	 * With no title the divider is removed. With no description the message view is hidden,
	 * leaving only the OK button.
	 */
	public static void showInfoAlertBox(final Context context,
			final AlertPurpose alertPurpose, String title, String desc,
			final boolean finishActivity) {
		final Dialog alertBox = new Dialog(context);
		alertBox.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertBox.setContentView(R.layout.custom_alert_info);

		if (null != title && title.length() > 0) {
			((TextView) alertBox.findViewById(R.id.txt_info_title))
					.setText(title);
			alertBox.findViewById(R.id.txt_info_title).setVisibility(
					View.VISIBLE);
		} else {
			alertBox.findViewById(R.id.view_info_divider).setVisibility(
					View.GONE);
		}

		final TextView txtOk = ((TextView) alertBox
				.findViewById(R.id.txt_info_ok));

		TextView alertMessage = (TextView) alertBox
				.findViewById(R.id.txt_info_message);
		if (null != desc && desc.length() > 0) {
			alertMessage.setText(desc);
		} else {
			alertMessage.setVisibility(View.GONE);
		}

		// EMAIL_VALIDATION gives OK white bold text on a red background, and EMAIL_SENT gives bold
		// 22sp text. Other purposes keep the layout's styling.
		if (alertPurpose == AlertPurpose.EMAIL_VALIDATION) {
			txtOk.setTextColor(context.getResources().getColor(
					R.color.txt_color_white));
			txtOk.setBackgroundColor(context.getResources().getColor(
					R.color.bg_color_red));
			txtOk.setTypeface(null, Typeface.BOLD);
		} else if (alertPurpose == AlertPurpose.EMAIL_SENT) {
			txtOk.setTypeface(null, Typeface.BOLD);
			txtOk.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
		}

		txtOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertBox.dismiss();
				if (finishActivity) {
					((Activity) context).finish();
				}
			}
		});
		alertBox.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		alertBox.show();
	}

	/**
	 * Null returns false. Otherwise the whole sequence must match Android's built-in EMAIL_ADDRESS
	 * pattern.
	 */
	public final static boolean isValidEmail(CharSequence target) {
		if (target == null) {
			return false;
		} else {
			return Patterns.EMAIL_ADDRESS.matcher(target)
					.matches();
		}
	}

	public static void startHomeScreen(Context context) {
		Intent intent = new Intent(context, MarkOnMapActivity.class);
		// The receiving screen reads this flag from the extras.
		intent.putExtra("key.isSafeCityScreen", true);
		context.startActivity(intent);
	}

	public static void startMarkOnMapActivity(Context context) {
		((Interfaces.OnAddToMapOptionSelected) context).OnMarkRoadSelected();
	}

	/**
	 * The application context must be ApplicationClass, which holds the listener that actually
	 * handles the request.
	 */
	public static void startAddSymbolActivity(Context context, int resId) {
		((ApplicationClass) context.getApplicationContext())
				.getMapActivityListener().OnAddSymbolSelected(resId);
	}

	public static void startChooseSymbolActivity(Context context) {
		Intent intent = new Intent(context, ChooseSymbolActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Store the userAuthKey into SharedPreferences
	 * 
	 * @param userAuthKey
	 *            <p>
	 *            {@link String} value of userAuthKey recieved on success from
	 *            server
	 *            </p>
	 */
	public static void saveUserAuthKey(Context context, String userAuthKey) {
		// The key is stored in the "sp.UserData" file under the name "sp.SearchFilterCity", so
		// readers must use exactly that name.
		SharedPreferences sharedpreferences = context.getSharedPreferences(
				"sp.UserData", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedpreferences.edit();
		editor.putString("sp.SearchFilterCity", userAuthKey);
		editor.commit();

		// The key is mirrored in a static field so later code can read it without opening
		// preferences. That copy lasts only as long as the process.
		CONSTANTS.USER_AUTH_KEY = userAuthKey;

	}

	/**
	 * Returns true only when the server message starts with "The data exists". Every other outcome
	 * returns false, and some of them also show a toast.
	 */
	public static boolean handleUserLoginResponse(Context context,
			NetComResponse response, boolean isSignin) {

		boolean isAuthenticationRequired = false;

		// A null response object shows nothing and returns false.
		if (response.mResponseObject != null) {

			ServerResponse serverResponse = ((ServerResponse) response.mResponseObject);

			String message = "";

			if (serverResponse != null
					&& serverResponse.getResponseMessage() != null) {

				// The message is compared case-insensitively with the SUCCESS enum's name.
				if (serverResponse.getResponseMessage()
						.equalsIgnoreCase(NetComResponse.NetComEnum.SUCCESS.name())) {
					if (serverResponse.getResponseData() != null
							&& serverResponse.getResponseData().length() > 0) {
						String title = "";

						// store the received userAuthKey
						saveUserAuthKey(context, serverResponse.getResponseData());
						if (isSignin)
							title = context.getResources().getString(R.string.ok);
						else
							title = context.getResources().getString(R.string.ok);
						
						// finishActivity is true here, so either dialog button also closes the
						// calling Activity.
						showCustomAlertBox(
								context,
								AlertPurpose.GO_TO_MAP_EDIT_SCREEN, title,
								context.getResources().getString(R.string.ok), null, null, true);
					} else {
						if (isSignin)
							message = context.getResources().getString(R.string.ok);
						else
							message = context.getResources().getString(R.string.ok);
					}

				} else if (serverResponse.getResponseMessage().startsWith(
						"The data exists")) {
					isAuthenticationRequired = true;
				} else {
					message = serverResponse.getResponseMessage();
				}
			} else {
				message = "No response from server";
			}

			// The toast appears only for non-empty messages. The success-with-key path leaves
			// message empty, so it shows only the dialog.
			if (null != message && message.length() > 0
					&& !isAuthenticationRequired) {
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			}

		}

		return isAuthenticationRequired;
	}

	/**
	 * Builds a path such as ".../_Action_Aid_/Media/Map Drawings/Map_Drawing_<millis>.jpg". Two
	 * calls within the same millisecond return the same path.
	 */
	public static String genrateImageFilePath() {

		String cameraDirPath = getImageDir();

		String imgFileName = "Map_Drawing_"
				+ System.currentTimeMillis() + ".jpg";

		return cameraDirPath + "/" + imgFileName;
	}

	private static String getImageDir() {
		String imageDirPath = Environment.getExternalStorageDirectory()
				.toString() + "/_Action_Aid_/Media/Map Drawings";

		// The result of checkPathExists is ignored, so the path is returned even when the
		// directory could not be created.
		checkPathExists(imageDirPath);
		return imageDirPath;
	}

	/**
	 * Creates missing directories and then reports whether the path exists. Null or empty input
	 * returns false without touching the disk.
	 */
	private static boolean checkPathExists(String path) {
		if (null != path && path.length() > 0) {
			File filePath = new File(path);
			if (null != filePath) {
				if (!filePath.exists()) {
					filePath.mkdirs();
				}
				return filePath.exists();
			}
		}
		return false;
	}
	
	/**
	 * Returns true only when an active network exists and is both available and connected. A
	 * missing service, no active network or any exception gives false.
	 */
	public static boolean checkInternet( Context context)
	{
		   try

	       {

	           ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.
	                   CONNECTIVITY_SERVICE);
	           if (conMgr != null)
	           {
	               NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();

	               if (  activeNetwork != null )
	               {
	                   if( activeNetwork.isAvailable() && activeNetwork.isConnected() )
	                   {
	                       return true;
	                   }
	                   else
	                   {
	                       return false;
	                   }
	               }
	           }
	       }
	       catch (Exception ex)
	       {
	           return false;
	       }

	       return false;
	}
	
}
