package se.talvizo.netwrapper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Wrapper for networkcalls.
 * 
 * Adds:
 * - Checks on internet connectivity before trying to make the call
 * - Preset connection/socketTimeout
 * - Multiple connection attempts
 * - Checks for result
 * - Result is in separate runnable posted on the ui-thread
 *
 */
public class NetWrapper {
	/**
	 * Enum for error-status for the errorcallback
	 */
	public enum NetWrapperError {
		/**
		 * NO_INTERNET comes from a failed connectivity check. NO_DATA means a null response
		 * stream, a null SOAP body or an undecodable image. REQUEST_TIMEOUT covers connect and
		 * socket timeouts of the HTTP methods only. OUT_OF_MEMORY is only sent for images. ERROR
		 * covers everything else.
		 */
		NO_INTERNET, NO_DATA, REQUEST_TIMEOUT, ERROR, OUT_OF_MEMORY
	}

	/**
	 * CookieStore shared between instances, set at first use
	 */
	static private CookieStore mCookieStore = null;

	/**
	 * Lockobject for the cookiestore
	 */
	static private Object mCookieLock = new Object();

	/**
	 * Connectiontimeout, default 15 seconds
	 */
	private int mConnectionTimeout = 15000;

	/**
	 * Sockettimeout, default 15 seconds
	 */
	private int mSocketTimeout = 15000;

	/**
	 * Internettimeout, default 5 secconds
	 */
	private int mInternetTimeout = 5000;

	/**
	 * Number of connection attemps, default 1
	 */
	private int mConnectionAttempts = 1;

	/**
	 * Show progress or not, default false
	 */
	private boolean mShowProgressDialog = false;

	/**
	 * Listener
	 */
	private NetWrapperListener mListener = null;

	/**
	 * Listenerv2, returns statuscodes
	 */
	private NetWrapperListenerV2 mListenerV2 = null;

	/**
	 * Only used by the downloadImage callbacks.
	 */
	private NetWrapperImageListener mImageListener = null;

	/**
	 * Context
	 */
	private Context mContext = null;

	/**
	 * ProgressDialog
	 */
	public ProgressDialog mProgressDialog = null;

	/**
	 * Show toast about retries? default false
	 */
	private boolean mShowRetries = false;

	/*
	 * Constructor, pass the context and the listener.
	 */
	public NetWrapper(Context context, NetWrapperImageListener imageListener) {
		// Only the image listener is set, so this instance reports through the downloadImage
		// callbacks.
		this.mImageListener = imageListener;
		this.mContext = context;

		initializeProgressDialog(context);
	}

	/*
	 * Constructor, pass the context and the listener.
	 */
	public NetWrapper(Context context, NetWrapperListener listener) {
		this.mListener = listener;
		this.mContext = context;

		initializeProgressDialog(context);
	}

	public NetWrapper(Context context, NetWrapperListener listener, String message) {
		this.mListener = listener;
		this.mContext = context;

		initializeProgressDialog(context);
		mProgressDialog.setMessage(message);
	}

	/*
	 * Constructor, pass the context and the listener. V2 returns status-codes
	 * and returns result also on error
	 */
	public NetWrapper(Context context, NetWrapperListenerV2 listener) {
		// The V2 listener receives the results of postJson and putJson with headers, together with
		// the HTTP status code, and the errors of every call.
		this.mListenerV2 = listener;
		this.mContext = context;

		initializeProgressDialog(context);
	}

	/**
	 * Check availible internetconnection
	 * 
	 * @return true if there is an active connection
	 */
	public boolean checkInternet() {
		boolean retVal = false;

		// waitTime counts only the 100 ms sleeps, so the default 5000 ms allows about 50 checks. A
		// timeout of 0 or less skips the loop and returns false, which callers report as
		// NO_INTERNET.
		int waitTime = 0;

		// Wait until we have a connection or until the timeout expires
		while (!retVal && waitTime < mInternetTimeout) {
			try {
				// Check if connectivity is available
				ConnectivityManager cm = (ConnectivityManager) mContext
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo ni = cm.getActiveNetworkInfo();
				// A null NetworkInfo means no active network. Otherwise the network must be both
				// available and connected.
				if (ni != null && ni.isAvailable() && ni.isConnected()) {
					retVal = true;
				} else {
					retVal = false;
				}
			} catch (Exception ex) {
				Log.v("NetWrapperDebug", "checkInternet exception: " + ex.toString());
				// Any failure to query ConnectivityManager ends the wait at once and returns
				// false.
				retVal = false;

				// Set waittime to timeout, aborts with current value of retVal
				waitTime = mInternetTimeout;
			}

			// If no internet, sleep to buy time
			if (!retVal) {
				try {
					// This blocks the calling thread; in this class it is only called from the
					// request worker threads. An interrupt is logged and the wait continues.
					Thread.sleep(100);
				} catch (InterruptedException ex) {
					Log.v("NetWrapperDebug", "checkonline thread sleep exception: " + ex.toString());
				}
				waitTime += 100;
			}
		}

		return retVal;
	}

	/**
	 * Does a network-get
	 * 
	 * @param url
	 *            url to call e.g. http://www.google.com
	 */
	public void get(final String url) {
		// The dialog is shown on the caller's thread before the worker starts, so with the dialog
		// enabled the request must be started from the UI thread.
		if (mShowProgressDialog)
			mProgressDialog.show();

		// Each request runs on its own new thread. Results and errors reach the listener through
		// sendResult and sendError.
		Thread getThread = new Thread() {
			public void run() {
				int connectionAttempt = 1;
				boolean success = false;
				while (!success && connectionAttempt <= mConnectionAttempts) {
					try {
						// If it is a retry, update ui to show retry
						if (connectionAttempt != 1 && mShowRetries) {
							showRetryToast(connectionAttempt);
						}

						// Check internet connectivity
						if (checkInternet()) {
							// Create a new HttpClient
							HttpParams httpParameters = new BasicHttpParams();
							HttpConnectionParams.setConnectionTimeout(httpParameters, mConnectionTimeout);
							HttpConnectionParams.setSoTimeout(httpParameters, mSocketTimeout);

							// A new client is built on every attempt with the current timeouts. A
							// value of 0 for either timeout means no limit.
							HttpClient httpclient = new DefaultHttpClient(httpParameters);

							synchronized (mCookieLock) {
								// mCookieStore is static. The first client created by any instance
								// donates its store, and every later client in get(url) and
								// putJson(url, jsonObject) shares it. The other request methods
								// keep the default store of their own new client.
								if (mCookieStore == null) {
									// First time
									mCookieStore = ((DefaultHttpClient) httpclient).getCookieStore();
								} else {
									// Second+ time, reuse
									((DefaultHttpClient) httpclient).setCookieStore(mCookieStore);
								}
							}

							HttpGet httpget = new HttpGet(url);

							// Execute HTTP Get Request
							HttpResponse response = httpclient.execute(httpget);

							HttpEntity entity = response.getEntity();
							// A response without an entity throws here and ends in the generic
							// ERROR branch. A null stream is retried and reported as NO_DATA on
							// the last attempt.
							InputStream is = entity.getContent();

							if (is != null) {
								sendResult(is);
								success = true;
							} else if (connectionAttempt == mConnectionAttempts) {
								sendError(NetWrapperError.NO_DATA, mContext
										.getString(R.string.netwrapper_error_no_data));
							}
						} else {
							// No internet, abort
							connectionAttempt = mConnectionAttempts;
							sendError(NetWrapperError.NO_INTERNET, mContext
									.getString(R.string.netwrapper_error_no_internet));
						}

					} catch (ConnectTimeoutException ex) {
						if (connectionAttempt == mConnectionAttempts)
							sendError(NetWrapperError.REQUEST_TIMEOUT, ex.toString());
					} catch (SocketTimeoutException ex) {
						if (connectionAttempt == mConnectionAttempts)
							sendError(NetWrapperError.REQUEST_TIMEOUT, ex.toString());
					} catch (Exception ex) {
						if (connectionAttempt == mConnectionAttempts)
							sendError(NetWrapperError.ERROR, ex.toString());
					}

					// After no internet the counter was set to the limit, so this increment takes
					// it past the limit and the loop ends after a single NO_INTERNET error.
					// Failures on earlier attempts are not reported, because only the last attempt
					// calls sendError. The next attempt starts without delay apart from the
					// connectivity check.
					connectionAttempt++;
				}
			}
		};
		getThread.start();
	}

	/**
	 * Does a network-delete with values in the header
	 * 
	 * @param url
	 *            url to call e.g. http://www.google.com
	 * @param headerValues
	 *            values to use as header, like app-credentials or
	 *            session-cookies
	 */
	public void delete(final String url, final List<NameValuePair> headerValues) {
		if (mShowProgressDialog)
			mProgressDialog.show();

		Thread thread = new Thread() {
			public void run() {
				int connectionAttempt = 1;
				boolean success = false;
				while (!success && connectionAttempt <= mConnectionAttempts) {
					try {
						// If it is a retry, update ui to show retry
						if (connectionAttempt != 1 && mShowRetries) {
							showRetryToast(connectionAttempt);
						}

						// Check internet connectivity
						if (checkInternet()) {

							// Create a new HttpClient
							HttpParams httpParameters = new BasicHttpParams();
							HttpConnectionParams.setConnectionTimeout(httpParameters, mConnectionTimeout);
							HttpConnectionParams.setSoTimeout(httpParameters, mSocketTimeout);

							HttpClient httpclient = new DefaultHttpClient(httpParameters);
							HttpDelete httpdelete = new HttpDelete(url);

							// Headers are added in list order, and addHeader does not replace, so
							// repeated names become separate headers. headerValues must not be
							// null.
							for (int i = 0; i < headerValues.size(); i++){
								httpdelete.addHeader(headerValues.get(i).getName(), headerValues.get(i).getValue());
							}

							// Execute HTTP Delete Request
							HttpResponse response = httpclient.execute(httpdelete);

							HttpEntity entity = response.getEntity();
							InputStream is = entity.getContent();

							if (is != null) {
								sendResult(is);
								success = true;
							} else if (connectionAttempt == mConnectionAttempts) {
								sendError(NetWrapperError.NO_DATA, mContext
										.getString(R.string.netwrapper_error_no_data));
							}
						} else {
							// No internet, abort
							connectionAttempt = mConnectionAttempts;
							sendError(NetWrapperError.NO_INTERNET, mContext
									.getString(R.string.netwrapper_error_no_internet));
						}

					} catch (ConnectTimeoutException ex) {
						if (connectionAttempt == mConnectionAttempts)
							sendError(NetWrapperError.REQUEST_TIMEOUT, ex.toString());
					} catch (SocketTimeoutException ex) {
						if (connectionAttempt == mConnectionAttempts)
							sendError(NetWrapperError.REQUEST_TIMEOUT, ex.toString());
					} catch (Exception ex) {
						if (connectionAttempt == mConnectionAttempts)
							sendError(NetWrapperError.ERROR, ex.toString());
					}

					connectionAttempt++;
				}
			}
		};
		thread.start();
	}

	/**
	 * Does a network-get with values in the header
	 * 
	 * @param url
	 *            url to call e.g. http://www.google.com
	 * @param headerValues
	 *            values to use as header, like app-credentials or
	 *            session-cookies
	 */
	public void get(final String url, final List<NameValuePair> headerValues) {
		if (mShowProgressDialog)
			mProgressDialog.show();

		Thread getThread = new Thread() {
			public void run() {
				int connectionAttempt = 1;
				boolean success = false;
				while (!success && connectionAttempt <= mConnectionAttempts) {
					try {
						// If it is a retry, update ui to show retry
						if (connectionAttempt != 1 && mShowRetries) {
							showRetryToast(connectionAttempt);
						}

						// Check internet connectivity
						if (checkInternet()) {
							// Create a new HttpClient
							HttpParams httpParameters = new BasicHttpParams();
							HttpConnectionParams.setConnectionTimeout(httpParameters, mConnectionTimeout);
							HttpConnectionParams.setSoTimeout(httpParameters, mSocketTimeout);

							HttpClient httpclient = new DefaultHttpClient(httpParameters);
							HttpGet httpget = new HttpGet(url);

							for (int i = 0; i < headerValues.size(); i++){
								httpget.addHeader(headerValues.get(i).getName(), headerValues.get(i).getValue());
							}

							// Execute HTTP Get Request
							HttpResponse response = httpclient.execute(httpget);

							HttpEntity entity = response.getEntity();
							InputStream is = entity.getContent();

							if (is != null) {
								sendResult(is);
								success = true;
							} else if (connectionAttempt == mConnectionAttempts) {
								sendError(NetWrapperError.NO_DATA, mContext
										.getString(R.string.netwrapper_error_no_data));
							}
						} else {
							// No internet, abort
							connectionAttempt = mConnectionAttempts;
							sendError(NetWrapperError.NO_INTERNET, mContext
									.getString(R.string.netwrapper_error_no_internet));
						}

					} catch (ConnectTimeoutException ex) {
						if (connectionAttempt == mConnectionAttempts)
							sendError(NetWrapperError.REQUEST_TIMEOUT, ex.toString());
					} catch (SocketTimeoutException ex) {
						if (connectionAttempt == mConnectionAttempts)
							sendError(NetWrapperError.REQUEST_TIMEOUT, ex.toString());
					} catch (Exception ex) {
						if (connectionAttempt == mConnectionAttempts)
							sendError(NetWrapperError.ERROR, ex.toString());
					}

					connectionAttempt++;
				}
			}
		};
		getThread.start();
	}

	/**
	 * Does a network-post of a JSONObject
	 * 
	 * @param url
	 *            url to call e.g. http://www.google.com
	 * @param jsonObject
	 *            JSONObject to send as data
	 */
	public void postJson(final String url, final JSONObject jsonObject) {
		if (mShowProgressDialog)
			mProgressDialog.show();

		Thread thread = new Thread() {
			public void run() {
				int connectionAttempt = 1;
				boolean success = false;

				// Counts connection resets across all restarts of the attempt loop. It is never
				// cleared within this call.
				int econnResettedRetryCount = 0;

				while (!success && connectionAttempt <= mConnectionAttempts) {
					try {
						// If it is a retry, update ui to show retry
						if (connectionAttempt != 1 && mShowRetries) {
							showRetryToast(connectionAttempt);
						}

						// Check internet connectivity
						if (checkInternet()) {
							// Create a new HttpClient and Post Header
							HttpParams httpParameters = new BasicHttpParams();
							HttpConnectionParams.setConnectionTimeout(httpParameters, mConnectionTimeout);
							HttpConnectionParams.setSoTimeout(httpParameters, mSocketTimeout);

							HttpClient httpclient = new DefaultHttpClient(httpParameters);
							HttpPost httppost = new HttpPost(url);
							httppost.addHeader("content-type", "application/json");
							// The body is the JSON text encoded as UTF-8.
							httppost.setEntity(new StringEntity(jsonObject.toString(), "utf-8"));

							// Execute HTTP Post Request
							HttpResponse response = httpclient.execute(httppost);

							HttpEntity entity = response.getEntity();
							InputStream is = entity.getContent();

							if (is != null) {
								sendResult(is);
								success = true;
							} else if (connectionAttempt == mConnectionAttempts) {
								sendError(NetWrapperError.NO_DATA, mContext
										.getString(R.string.netwrapper_error_no_data));
							}
						} else {
							// No internet, abort
							connectionAttempt = mConnectionAttempts;
							sendError(NetWrapperError.NO_INTERNET, mContext
									.getString(R.string.netwrapper_error_no_internet));
						}

					} catch (ConnectTimeoutException ex) {
						if (connectionAttempt == mConnectionAttempts)
							sendError(NetWrapperError.REQUEST_TIMEOUT, ex.toString());
					} catch (SocketTimeoutException ex) {
						if (connectionAttempt == mConnectionAttempts)
							sendError(NetWrapperError.REQUEST_TIMEOUT, ex.toString());
					} catch (IOException ex) {
						// On connection reset, restart the attempts
						if (ex.toString().toLowerCase(Locale.ENGLISH).contains("econnreset")) {
							// A connection reset is recognised only by the text "econnreset" in
							// the exception. The text is lower-cased with an English locale so the
							// match does not depend on the device locale.
							econnResettedRetryCount++;

							// Retry 3 times
							if (econnResettedRetryCount <= 3) {
								// Setting the counter to 0 lets the increment at the bottom of the
								// loop make it 1, so a connection reset restarts the full set of
								// attempts. Up to 3 restarts are allowed. With one attempt
								// configured and a reset on every try, the request runs 4 times
								// and the fourth reset sends ERROR.
								connectionAttempt = 0;
							} else {
								connectionAttempt = mConnectionAttempts;
								sendError(NetWrapperError.ERROR, ex.toString());
							}
						} else if (connectionAttempt == mConnectionAttempts) {
							sendError(NetWrapperError.ERROR, ex.toString());
						}
					} catch (Exception ex) {
						if (connectionAttempt == mConnectionAttempts)
							sendError(NetWrapperError.ERROR, ex.toString());
					}

					connectionAttempt++;
				}
			}
		};
		thread.start();
	}

	/**
	 * Does a network-post of a JSON string with headers
	 * 
	 * @param url
	 *            url to call e.g. http://www.google.com
	 * @param headerValues
	 *            headerValues to pass in header
	 * @param json
	 *            JSON string to send as data
	 */
	public void postJson(final String url, final List<NameValuePair> headerValues, final String json) {
		if (mShowProgressDialog)
			mProgressDialog.show();

		Thread thread = new Thread() {
			@SuppressWarnings("deprecation")
			public void run() {
				int connectionAttempt = 1;
				boolean success = false;
				while (!success && connectionAttempt <= mConnectionAttempts) {
					try {
						// If it is a retry, update ui to show retry
						if (connectionAttempt != 1 && mShowRetries) {
							showRetryToast(connectionAttempt);
						}
						// Check internet connectivity
						if (checkInternet()) {
							// Create a new HttpClient and Post Header
							HttpParams httpParameters = new BasicHttpParams();
							HttpConnectionParams.setConnectionTimeout(httpParameters, mConnectionTimeout);
							HttpConnectionParams.setSoTimeout(httpParameters, mSocketTimeout);

							HttpClient httpclient = new DefaultHttpClient(httpParameters);
							HttpPost httppost = new HttpPost(url);
							// The content type is added before the caller's headers. A caller
							// header with the same name is added as a second header, not a
							// replacement.
							httppost.addHeader("content-type", "application/json");
							for (int i = 0; i < headerValues.size(); i++){
								httppost.addHeader(headerValues.get(i).getName(), headerValues.get(i).getValue());
							}
							httppost.setEntity(new StringEntity(json, "utf-8"));

							// Execute HTTP Post Request
							HttpResponse response = httpclient.execute(httppost);

							int responseCode = response.getStatusLine().getStatusCode();
							InputStream is = null;
							// Only a 200 response has its body read. For other codes the stream
							// stays null, inputStreamToString then returns "", and the listener
							// gets the status code with an empty stream.
							if (responseCode == 200) {
								HttpEntity entity = response.getEntity();
								is = entity.getContent();
							}
							// Any status code counts as success, so a non-200 answer is delivered
							// and never retried.
							sendResult(responseCode, is);
							success = true;
						} else {
							// No connection, abort
							connectionAttempt = mConnectionAttempts;
							sendError(NetWrapperError.NO_INTERNET, mContext
									.getString(R.string.netwrapper_error_no_internet));
						}
					} catch (ConnectTimeoutException ex) {
						if (connectionAttempt == mConnectionAttempts)
							sendError(NetWrapperError.REQUEST_TIMEOUT, ex.toString());
					} catch (SocketTimeoutException ex) {
						if (connectionAttempt == mConnectionAttempts)
							sendError(NetWrapperError.REQUEST_TIMEOUT, ex.toString());
					} catch (Exception ex) {
						if (connectionAttempt == mConnectionAttempts)
							sendError(NetWrapperError.ERROR, ex.toString());
					}

					connectionAttempt++;
				}
			}
		};
		thread.start();
	}

	/**
	 * Does a network-put of a JSONObject, with cookiestore
	 * 
	 * @param url
	 *            url to call e.g. http://www.google.com
	 * @param jsonObject
	 *            JSONObject to send as data
	 */
	public void putJson(final String url, final JSONObject jsonObject) {
		if (mShowProgressDialog)
			mProgressDialog.show();

		Thread thread = new Thread() {
			public void run() {
				int connectionAttempt = 1;
				boolean success = false;
				while (!success && connectionAttempt <= mConnectionAttempts) {
					try {
						// If it is a retry, update ui to show retry
						if (connectionAttempt != 1 && mShowRetries) {
							showRetryToast(connectionAttempt);
						}

						// Check internet connectivity
						if (checkInternet()) {

							// Create a new HttpClient
							HttpParams httpParameters = new BasicHttpParams();
							HttpConnectionParams.setConnectionTimeout(httpParameters, mConnectionTimeout);
							HttpConnectionParams.setSoTimeout(httpParameters, mSocketTimeout);

							HttpClient httpclient = new DefaultHttpClient(httpParameters);

							synchronized (mCookieLock) {
								if (mCookieStore == null) {
									// First time
									Log.v("NetWrapperDebug", "getCookiestore");
									mCookieStore = ((DefaultHttpClient) httpclient).getCookieStore();
								} else {
									// Second+ time, reuse
									Log.v("NetWrapperDebug", "setCookiestore");
									((DefaultHttpClient) httpclient).setCookieStore(mCookieStore);
								}
							}

							HttpPut httpput = new HttpPut(url);
							httpput.addHeader("content-type", "application/json");
							httpput.setEntity(new StringEntity(jsonObject.toString(), "utf-8"));

							// Execute HTTP Put Request
							HttpResponse response = httpclient.execute(httpput);

							HttpEntity entity = response.getEntity();
							InputStream is = entity.getContent();

							if (is != null) {
								sendResult(is);
								success = true;
							} else if (connectionAttempt == mConnectionAttempts) {
								sendError(NetWrapperError.NO_DATA, mContext
										.getString(R.string.netwrapper_error_no_data));
							}
						} else {
							// No internet, abort
							connectionAttempt = mConnectionAttempts;
							sendError(NetWrapperError.NO_INTERNET, mContext
									.getString(R.string.netwrapper_error_no_internet));
						}

					} catch (ConnectTimeoutException ex) {
						if (connectionAttempt == mConnectionAttempts)
							sendError(NetWrapperError.REQUEST_TIMEOUT, ex.toString());
					} catch (SocketTimeoutException ex) {
						if (connectionAttempt == mConnectionAttempts)
							sendError(NetWrapperError.REQUEST_TIMEOUT, ex.toString());
					} catch (Exception ex) {
						if (connectionAttempt == mConnectionAttempts)
							sendError(NetWrapperError.ERROR, ex.toString());
					}

					connectionAttempt++;
				}
			}
		};
		thread.start();
	}

	/**
	 * Does a network-put of a JSON string with headers
	 * 
	 * @param url
	 *            url to call e.g. http://www.google.com
	 * @param headerValues
	 *            headerValues to pass in header
	 * @param json
	 *            JSON string to send as data
	 */
	public void putJson(final String url, final List<NameValuePair> headerValues, final String json) {
		if (mShowProgressDialog)
			mProgressDialog.show();

		Thread thread = new Thread() {
			@SuppressWarnings("deprecation")
			public void run() {
				int connectionAttempt = 1;
				boolean success = false;
				while (!success && connectionAttempt <= mConnectionAttempts) {
					try {
						// If it is a retry, update ui to show retry
						if (connectionAttempt != 1 && mShowRetries) {
							showRetryToast(connectionAttempt);
						}
						// Check internet connectivity
						if (checkInternet()) {
							// Create a new HttpClient
							HttpParams httpParameters = new BasicHttpParams();
							HttpConnectionParams.setConnectionTimeout(httpParameters, mConnectionTimeout);
							HttpConnectionParams.setSoTimeout(httpParameters, mSocketTimeout);

							HttpClient httpclient = new DefaultHttpClient(httpParameters);

							HttpPut httpput = new HttpPut(url);
							httpput.addHeader("content-type", "application/json");
							for (int i = 0; i < headerValues.size(); i++){
								httpput.addHeader(headerValues.get(i).getName(), headerValues.get(i).getValue());
							}
							httpput.setEntity(new StringEntity(json, "utf-8"));

							// Execute HTTP Put Request
							HttpResponse response = httpclient.execute(httpput);

							int responseCode = response.getStatusLine().getStatusCode();
							InputStream is = null;
							if (responseCode == 200) {
								HttpEntity entity = response.getEntity();
								is = entity.getContent();
							}
							sendResult(responseCode, is);
							success = true;
						} else {
							// No connection, abort
							connectionAttempt = mConnectionAttempts;
							sendError(NetWrapperError.NO_INTERNET, mContext
									.getString(R.string.netwrapper_error_no_internet));
						}
					} catch (ConnectTimeoutException ex) {
						if (connectionAttempt == mConnectionAttempts)
							sendError(NetWrapperError.REQUEST_TIMEOUT, ex.toString());
					} catch (SocketTimeoutException ex) {
						if (connectionAttempt == mConnectionAttempts)
							sendError(NetWrapperError.REQUEST_TIMEOUT, ex.toString());
					} catch (Exception ex) {
						if (connectionAttempt == mConnectionAttempts)
							sendError(NetWrapperError.ERROR, ex.toString());
					}

					connectionAttempt++;
				}
			}
		};
		thread.start();
	}

	/**
	 * Does a network-post of form-encoded values
	 * 
	 * @param url
	 *            url to call e.g. http://www.google.com
	 * @param nameValuePairs
	 *            values to send as post
	 */
	public void post(final String url, final List<NameValuePair> nameValuePairs) {
		if (mShowProgressDialog)
			mProgressDialog.show();

		Thread thread = new Thread() {
			public void run() {
				int connectionAttempt = 1;
				boolean success = false;
				while (!success && connectionAttempt <= mConnectionAttempts) {
					try {
						// If it is a retry, update ui to show retry
						if (connectionAttempt != 1 && mShowRetries) {
							showRetryToast(connectionAttempt);
						}
						// Check internet connectivity
						if (checkInternet()) {
							// Create a new HttpClient and Post Header
							HttpParams httpParameters = new BasicHttpParams();
							HttpConnectionParams.setConnectionTimeout(httpParameters, mConnectionTimeout);
							HttpConnectionParams.setSoTimeout(httpParameters, mSocketTimeout);

							HttpClient httpclient = new DefaultHttpClient(httpParameters);
							HttpPost httppost = new HttpPost(url);
							httppost.addHeader("content-type", "application/x-www-form-urlencoded;charset=UTF-8");
							httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

							// Execute HTTP Post Request
							HttpResponse response = httpclient.execute(httppost);

							HttpEntity entity = response.getEntity();
							InputStream is = entity.getContent();

							if (is != null) {
								sendResult(is);
								success = true;
							} else if (connectionAttempt == mConnectionAttempts) {
								sendError(NetWrapperError.NO_DATA, mContext
										.getString(R.string.netwrapper_error_no_data));
							}
						} else {
							// No internet
							connectionAttempt = mConnectionAttempts;
							sendError(NetWrapperError.NO_INTERNET, mContext
									.getString(R.string.netwrapper_error_no_internet));
						}

					} catch (ConnectTimeoutException ex) {
						if (connectionAttempt == mConnectionAttempts)
							sendError(NetWrapperError.REQUEST_TIMEOUT, ex.toString());
					} catch (SocketTimeoutException ex) {
						if (connectionAttempt == mConnectionAttempts)
							sendError(NetWrapperError.REQUEST_TIMEOUT, ex.toString());
					} catch (Exception ex) {
						if (connectionAttempt == mConnectionAttempts)
							sendError(NetWrapperError.ERROR, ex.toString());
					}
					connectionAttempt++;
				}
			}
		};
		thread.start();
	}

	/**
	 * SOAP-post, the properties are added one by one to the request.
	 * 
	 * @param url
	 *            web-service-url
	 * @param namespace
	 *            namespace
	 * @param methodName
	 *            webservice-method's name
	 * @param properties
	 *            properties to add to the request
	 */
	public void postSoap(final String url, final String namespace, final String methodName, final Vector<PropertyInfo> properties) {
		if (mShowProgressDialog)
			mProgressDialog.show();

		Thread thread = new Thread() {
			public void run() {
				int connectionAttempt = 1;
				boolean success = false;
				while (!success && connectionAttempt <= mConnectionAttempts) {
					try {
						// If it is a retry, update ui to show retry
						if (connectionAttempt != 1 && mShowRetries) {
							showRetryToast(connectionAttempt);
						}
						// Check internet connectivity
						if (checkInternet()) {
							SoapObject request = new SoapObject(namespace, methodName);
							for (PropertyInfo property : properties) {
								request.addProperty(property);
							}

							SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
									SoapEnvelope.VER11);
							// Switches ksoap2 to its .NET-compatible encoding of the request.
							envelope.dotNet = true;
							envelope.setOutputSoapObject(request);

							// The SOAP transport gets only the connection timeout; mSocketTimeout
							// plays no part in SOAP calls.
							final HttpTransportSE httpTransport = new HttpTransportSE(url, mConnectionTimeout);

							// The SOAP action is the namespace plus the method name, with a slash
							// added when missing. Namespace "urn:svc" and method "GetData" give
							// "urn:svc/GetData".
							String webServiceNameSpace = namespace;
							if (!webServiceNameSpace.endsWith("/"))
								webServiceNameSpace += "/";
							httpTransport.call(webServiceNameSpace + methodName, envelope);

							// bodyIn must be a SoapObject. Any other body, such as a SOAP fault,
							// fails the cast and is handled by the generic catch below.
							SoapObject response = (SoapObject) envelope.bodyIn;

							if (response != null) {
								// Only the first property of the response is passed on
								InputStream is = new ByteArrayInputStream(response.getProperty(0).toString().getBytes(
										"utf-8"));

								// The stream is built from the first response property as UTF-8
								// bytes and is never null, so success is set whenever a response
								// body arrived.
								if (is != null) {
									success = true;
									sendResult(is);
								}
							} else if (connectionAttempt == mConnectionAttempts) {
								sendError(NetWrapperError.NO_DATA, mContext
										.getString(R.string.netwrapper_error_no_data));
							}
						} else {
							// No internet, abort
							connectionAttempt = mConnectionAttempts;
							sendError(NetWrapperError.NO_INTERNET, mContext
									.getString(R.string.netwrapper_error_no_internet));
						}

					} catch (Exception ex) {
						// SOAP has no timeout-specific catch, so timeouts are reported as ERROR.
						if (connectionAttempt == mConnectionAttempts)
							sendError(NetWrapperError.ERROR, ex.toString());
					}
					connectionAttempt++;
				}
			}
		};
		thread.start();
	}

	/**
	 * Send error to listener
	 * 
	 * @param status
	 *            errorstatus
	 * @param message
	 *            errormessage, might be empty
	 */
	private void sendError(final NetWrapperError status, final String message) {
		Activity act = null;
		try {
			// If mContext is not an Activity, the ClassCastException is swallowed, act stays null,
			// and the listener is called directly on the worker thread.
			act = (Activity) mContext;
		} catch (Exception ex) {
		}

		if (act != null) {
			try {
				// Hiding the dialog and calling the listener happen on the UI thread.
				// runOnUiThread queues the runnable because this is called from a worker thread.
				act.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							mProgressDialog.hide();
							if (mListenerV2 != null) {
								mListenerV2.error(status, message);
							} else {
								mListener.error(status, message);
							}
						} catch (Exception ex) {
							Log.v("NetWrapperDebug", "sendError exception: " + ex.toString());
						}
					}
				});
			} catch (Exception ex) {
				Log.v("NetWrapperDebug", "sendError exception: " + ex.toString());
			}
		} else {
			try {
				if (mListenerV2 != null) {
					mListenerV2.error(status, message);
				} else {
					mListener.error(status, message);
				}
				mProgressDialog.hide();
			} catch (Exception ex) {
				Log.v("NetWrapperDebug", "sendError exception: " + ex.toString());
			}
		}
		// This runs on the worker thread right after the runnable is queued, so the dismiss can
		// happen before the queued hide. Failures are logged in dismissProgressDialog.
		dismissProgressDialog();
	}

	/**
	 * Send result to listener
	 * 
	 * @param is
	 *            result from call
	 */
	private synchronized void sendResult(InputStream is) throws IOException {
		// Synchronized on the instance, so concurrent requests of one NetWrapper deliver their
		// results one at a time.
		// The whole response is read on the worker thread and rebuffered, so the listener
		// reads from memory on the UI thread. The bytes pass through a String using the
		// platform default charset. A read error is thrown to the request.
		final InputStream readIs = new ByteArrayInputStream(inputStreamToString(is).getBytes());
		try {
			Activity act = null;
			try {
				act = (Activity) mContext;
			} catch (Exception ex) {
			}

			if (act != null) {
				act.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							mProgressDialog.hide();
							mListener.result(readIs);
						} catch (Exception ex) {
							Log.v("NetWrapperDebug", "sendResult exception: " + ex.toString());
						}
					}
				});
			} else {
				try {
					mListener.result(readIs);
					mProgressDialog.hide();
				} catch (Exception ex) {
					Log.v("NetWrapperDebug", "sendResult exception: " + ex.toString());
				}
			}

		} catch (Exception ex) {
			Log.v("NetWrapperDebug", "sendResult exception: " + ex.toString());
		}
		dismissProgressDialog();
	}

	/**
	 * Send result to listener including statuscode
	 * 
	 * @param httpStatusCode
	 *            statuscode from call
	 * @param is
	 *            result-stream from call
	 */
	private synchronized void sendResult(final int httpStatusCode, InputStream is) throws IOException {
		final InputStream readIs = new ByteArrayInputStream(inputStreamToString(is).getBytes());
		try {
			Activity act = null;
			try {
				act = (Activity) mContext;
			} catch (Exception ex) {
			}

			if (act != null) {
				act.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							mProgressDialog.hide();

							// A V2 listener gets the status code as well. Otherwise the plain
							// listener gets only the stream.
							if (mListenerV2 != null) {
								mListenerV2.result(httpStatusCode, readIs);
							} else {
								mListener.result(readIs);
							}
						} catch (Exception ex) {
							Log.v("NetWrapperDebug", "sendResult exception: " + ex.toString());
						}
					}
				});
			} else {
				try {
					if (mListenerV2 != null) {
						mListenerV2.result(httpStatusCode, readIs);
					} else {
						mListener.result(readIs);
					}
					mProgressDialog.hide();
				} catch (Exception ex) {
					Log.v("NetWrapperDebug", "sendResult exception: " + ex.toString());
				}
			}

		} catch (Exception ex) {
			Log.v("NetWrapperDebug", "sendResult exception: " + ex.toString());
		}
		dismissProgressDialog();
	}

	/**
	 * Image callbacks require mContext to be an Activity. Otherwise the cast fails, the result is
	 * logged and not delivered. The dialog is hidden here although downloadImage never shows it.
	 */
	private synchronized void sendImageResult(final Object identifier, final Bitmap image) {
		try {
			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						mProgressDialog.hide();
						mImageListener.imageDownloaded(mContext, identifier, image);
					} catch (Exception ex) {
						Log.v("NetWrapperDebug", "sendImageResult exception: " + ex.toString());
					}
				}
			});
		} catch (Exception ex) {
			Log.v("NetWrapperDebug", "sendImageResult exception: " + ex.toString());
		}
		dismissProgressDialog();
	}

	/**
	 * Same Activity requirement as sendImageResult; with any other context the error is only
	 * logged.
	 */
	private void sendImageError(final NetWrapperError status, final Object identifier, final String message) {
		try {
			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						mProgressDialog.hide();
						mImageListener.imageDownloadError(status, identifier, message);
					} catch (Exception ex) {
						Log.v("NetWrapperDebug", "sendImageError exception: " + ex.toString());
					}
				}
			});
		} catch (Exception ex) {
			Log.v("NetWrapperDebug", "sendImageError exception: " + ex.toString());
		}
		dismissProgressDialog();
	}

	/**
	 * Set the connectiontimeout
	 * 
	 * @param timeout
	 *            number of milliseconds before aborting connectionattemt, 0 is
	 *            infinity
	 */
	public void setConnectionTimout(int timeout) {
		// Read each time an attempt builds its client. It is also the timeout passed to the SOAP
		// transport.
		mConnectionTimeout = timeout;
	}

	/**
	 * Set the internettimeout
	 * 
	 * @param timeout
	 *            number of milliseconds before failing check
	 */
	public void setInternetTimeout(int timeout) {
		// With 0 or less, checkInternet returns false at once and every request fails with
		// NO_INTERNET.
		mInternetTimeout = timeout;
	}

	/**
	 * Set the number of retries, default=1
	 * 
	 * @param attempts
	 *            number of times to attempt connection, this should be at
	 *            least 1, no attempt limit is imposed
	 */
	public void setNumConnectionAttempts(int attempts) {
		// With 0 or less the attempt loop never runs, so no request is made and the listener is
		// never called. The limit is read on every pass of the loop.
		mConnectionAttempts = attempts;
	}

	/**
	 * Set the sockettimeout
	 * 
	 * @param timeout
	 *            number of milliseconds before aborting connectionattemt, 0 is
	 *            infinity
	 */
	public void setSocketTimeout(int timeout) {
		mSocketTimeout = timeout;
	}

	/**
	 * Set the message to show in the progressdialog
	 * 
	 * @param message
	 *            message to show
	 */
	public void setProgressDialogMessage(String message) {
		// mProgressDialog is created in every constructor, so this can be called right after
		// construction.
		mProgressDialog.setMessage(message);
	}

	/**
	 * Show "connection failed, retrying" toast?
	 * 
	 * @param show
	 *            false to not show
	 */
	public void setShowRetries(boolean show) {
		mShowRetries = show;
	}

	/**
	 * Show progressbar or no?
	 * 
	 * @param show
	 *            show progressbar?
	 */
	public void setShowProgressDialog(boolean show) {
		mShowProgressDialog = show;
	}

	/**
	 * Shows toast "connection failed trying again (x/y)"
	 * 
	 * @param connectionAttempt
	 *            what attempt is this
	 */
	public void showRetryToast(final int connectionAttempt) {
		// The toast needs an Activity's UI thread; with another context the retry goes on
		// without it.
		if (!(mContext instanceof Activity))
			return;
		((Activity) mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					// Counts retries, not attempts. With 3 attempts, the second attempt shows
					// "1/2" and the third "2/2".
					Toast.makeText(
							mContext,
							mContext.getString(R.string.netwrapper_error_retry)
									+ " " + (connectionAttempt - 1) + "/"
									+ (mConnectionAttempts - 1),
							Toast.LENGTH_SHORT).show();
				} catch (Exception ex) {
					Log.v("NetWrapperDebug", "showRetryToast exception: " + ex.toString());
				}
			}
		});
	}

	/**
	 * Initialize progressdialog, setmessage and cancelable
	 * 
	 * @param context
	 *            the context to use
	 */
	private void initializeProgressDialog(Context context) {
		// Setup dialog
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setMessage(context
				.getString(R.string.netwrapper_loading_standard));
		// Touches outside the dialog do not close it.
		mProgressDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * Dismiss progressdialog if possible If your dialog is already dismiss or
	 * if the activity has ended
	 */
	private void dismissProgressDialog() {
		try {
			mProgressDialog.dismiss();
		} catch (Exception ex) {
			Log.v("NetWrapperDebug", "Exception dismissing progressdialog");
		}
	}

	/**
	 * Wrapper to convert an inputstream to a string
	 * 
	 * @param is
	 *            inputstream
	 * @return outputstring
	 * @throws IOException
	 *             when reading fails, e.g. a timeout or a reset while the body is read
	 */
	public static synchronized String inputStreamToString(InputStream is) throws IOException {
		// Returns "" for a null stream. A read error is thrown, so the request that is reading
		// the body reports it or tries again. Static and synchronized, so all instances convert
		// one stream at a time.
		String retVal = "";
		try {
			int BUFFER_SIZE = 1024;
			byte[] reqBuffer = new byte[BUFFER_SIZE];

			ByteArrayOutputStream result = new ByteArrayOutputStream();

			while (true) {
				// read returns -1 at end of stream. A 0-byte read appends nothing and loops again.
				int len = is.read(reqBuffer, 0, BUFFER_SIZE);
				if (len < 0) {
					break;
				}
				result.write(reqBuffer, 0, len);
			}

			retVal = result.toString();
		} catch (IOException ex) {
			throw ex;
		} catch (Exception ex) {
			Log.v("NetWrapperDebug", "inputStreamToString exception: " + ex.toString());
		}

		return retVal;
	}

	public void downloadImage(Object identifier, String imageUrl) {
		// Width and height of 0 mean the image is not scaled.
		downloadImage(identifier, imageUrl, 0, 0);
	}

	/**
	 * Download image and pass the Bitmap to the image listener, scaled if a
	 * width or height is given
	 * 
	 * @param imageUrl
	 */
	public void downloadImage(final Object identifier, final String imageUrl, final int width, final int height) {
		// No progress dialog is shown for image downloads.
		Thread thread = new Thread() {
			public void run() {
				int connectionAttempt = 1;
				boolean success = false;
				// Only set by an OutOfMemoryError, which also ends the loop, so it is only read on
				// that final attempt.
				boolean outOfMemory = false;

				while (!success && connectionAttempt <= mConnectionAttempts) {
					try {
						// If it is a retry, update ui to show retry
						if (connectionAttempt != 1 && mShowRetries) {
							showRetryToast(connectionAttempt);
						}

						// Check internet connectivity
						if (checkInternet()) {

							Bitmap finishedBmp = null;

							// Try to create final bitmap
							try {
								InputStream is = (InputStream) new URL(imageUrl).getContent();

								// With both sizes given, the image is scaled uniformly by the
								// smaller ratio so it fits inside width × height. An 800×600 image
								// into 400×400 gives ratios 0.5 and 0.667, so scaling is 0.5 and
								// the result is 400×300. Ratios above 1 enlarge the image.
								if (width != 0 && height != 0) {
									Bitmap bmp = BitmapFactory.decodeStream(is);

									Matrix matrix = new Matrix();

									float scaleWidth = ((float) width) / bmp.getWidth();
									float scaleHeight = ((float) height) / bmp.getHeight();
									float scaling;
									if (scaleWidth <= scaleHeight) {
										scaling = scaleWidth;
									} else {
										scaling = scaleHeight;
									}

									matrix.postScale(scaling, scaling);
									matrix.postRotate(0);
									// Filtering is on, so the scaled bitmap is smoothed.
									finishedBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(),
											matrix, true);
								} else if (width != 0) {
									// Width only: uniform scale to that width. An 800×600 image
									// with width 200 gives 200×150.
									Bitmap bmp = BitmapFactory.decodeStream(is);

									Matrix matrix = new Matrix();

									float scaleWidth = ((float) width) / bmp.getWidth();

									matrix.postScale(scaleWidth, scaleWidth);
									matrix.postRotate(0);
									finishedBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(),
											matrix, true);
								} else if (height != 0) {
									// Height only: uniform scale to that height. An 800×600 image
									// with height 300 gives 400×300.
									Bitmap bmp = BitmapFactory.decodeStream(is);

									Matrix matrix = new Matrix();

									float scaleHeight = ((float) height) / bmp.getHeight();

									matrix.postScale(scaleHeight, scaleHeight);
									matrix.postRotate(0);
									finishedBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(),
											matrix, true);
								} else {
									// No size given, so the bitmap keeps its decoded size.
									finishedBmp = BitmapFactory.decodeStream(is);
								}
							} catch (Exception ex) {
								// If BitmapFactory cannot decode the stream, it returns null and
								// the size calls above throw, landing here. In the unscaled case
								// finishedBmp simply stays null. Either way the attempt is retried
								// and the last one reports NO_DATA.
								Log.v("NetWrapperDebug", "Exception when scaling bitmap: " + ex.toString());
								finishedBmp = null;
							} catch (OutOfMemoryError ex) {
								Log.v("NetWrapperDebug",
										"OutOfMemoryError when scaling bitmap: " + ex.toString());
								finishedBmp = null;
								outOfMemory = true;
								// Out of memory stops retrying. Setting the counter to the limit
								// makes the check below send OUT_OF_MEMORY at once, and the loop
								// then ends.
								connectionAttempt = mConnectionAttempts;
							}

							// Send the bitmap, or an error on the last attempt
							if (finishedBmp != null) {
								success = true;
								sendImageResult(identifier, finishedBmp);
							} else if (connectionAttempt == mConnectionAttempts) {
								if (outOfMemory) {
									sendImageError(NetWrapperError.OUT_OF_MEMORY, identifier, mContext
											.getString(R.string.netwrapper_error_out_of_memory));
								} else {
									sendImageError(NetWrapperError.NO_DATA, identifier, mContext
											.getString(R.string.netwrapper_error_no_data));
								}
							}
						} else {
							// No internet, abort
							connectionAttempt = mConnectionAttempts;
							sendImageError(NetWrapperError.NO_INTERNET, identifier, mContext
									.getString(R.string.netwrapper_error_no_internet));
						}

					} catch (Exception ex) {
						if (connectionAttempt == mConnectionAttempts)
							sendImageError(NetWrapperError.ERROR, identifier, ex.toString());
					}

					connectionAttempt++;
				}
			}
		};
		thread.start();
	}
}
