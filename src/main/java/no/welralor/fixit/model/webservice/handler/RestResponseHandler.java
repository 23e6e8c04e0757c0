/*
 * Base Volley listener for every reply type. onResponse saves the reply and sends it to onSuccess
 * when its ResponseCode counts as success, or to the failure path otherwise; onErrorResponse also
 * sends transport errors to the failure path. Failures are turned into RestClientException values
 * for onFailure. Both entry points end in onFinish, which dismisses any dialog opened by
 * showProgressDialog.
 */
package no.welralor.fixit.model.webservice.handler;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;
import android.view.WindowManager;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import no.welralor.fixit.FixITCoreApplication;
import no.welralor.fixit.R;
import no.welralor.fixit.model.webservice.RestClientException;

public abstract class RestResponseHandler<T extends RestResponseHandler.DefaultResponse> implements Response.Listener<T>, Response.ErrorListener {

	protected ProgressDialog progressDialog;
	/**
	 * Public and never assigned in this base class; subclasses use checksum as the
	 * RestRequestCache key and checksumKey for checksum mapping.
	 */
	public String checksum;
	public String checksumKey;

	/**
	 * Last reply passed to onResponse; subclasses read it later, and GetSitesResponseHandler
	 * overwrites it with a copy from disk.
	 */
	protected T response;

	/**
	 * Null until addSuccessResponseCode is first called; the codes in it are accepted in addition
	 * to 200.
	 */
	protected ArrayList<Integer> successResponseCodes;

	/**
	 * Failures in each step are swallowed, so the returned dialog may be null or may not be
	 * showing.
	 */
	protected ProgressDialog showProgressDialog(Activity activity, String message) {
		try {
			progressDialog = new ProgressDialog(activity);
			progressDialog.setMessage(message);
			progressDialog.show();
		} catch (Exception e) {
		}

		try {
			progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} catch (Exception e) {
		}
		return progressDialog;
	}

	protected void dismissProgressDialog() {
		if (progressDialog != null) {

			try {
				progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			} catch (Exception e) {}

			try {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			} catch (Exception e) {

			}
			progressDialog = null;
		}
	}

	public void onStart() {
	}

	@Override
	public void onResponse(T response) {
		this.response = response;
		if (isSuccessResponse(response)) {
			onSuccess(response);
		} else {
			handleSuccessResponseFailure(response);
		}

		onFinish();
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		handleFailureMessage(error);
		onFinish();
	}

	public abstract void onSuccess(T response);

	/**
	 * Override in client to react to errors.
	 *
	 * @param error
	 */
	public void onFailure(Throwable error) {
	}

	public void onFinish() {
		dismissProgressDialog();
		progressDialog = null;
	}

	public void addSuccessResponseCode(int code) {
		if (successResponseCodes == null) {
			successResponseCodes = new ArrayList<Integer>();
		}
		successResponseCodes.add(code);
	}

	/**
	 * A null reply is never a success; otherwise the ResponseCode alone decides.
	 */
	public boolean isSuccessResponse(T response) {
		if (response == null) {
			return false;
		}
		return isSuccessResponseCode(response.ResponseCode);
	}

	public boolean isSuccessResponseCode(int code) {
		// Example: 200 is always accepted, 201 only after addSuccessResponseCode(201), and 250 is
		// rejected unless it has been added. Adding the same code twice changes nothing.
		if (code != 200) {
			if (successResponseCodes == null || !successResponseCodes.contains(code)) {
				return false;
			}
		}
		return true;
	}

	/* Process errors */

	public void processGeneralFailure() {
		processGeneralFailure(500);
	}

	public void processGeneralFailure(int code) {
		String title = FixITCoreApplication.getApp().getString(R.string.webservice_general_error, "" + code);
		onFailure(new RestClientException(code, title));
		onFinish();
	}

	/**
	 * For a ServerError, the body is decoded with the charset from its headers and logged; if that
	 * charset is unsupported, the logged text is empty. Every error then ends as a code 500
	 * failure.
	 */
	public void processGeneralFailure(Throwable error) {
		if (error instanceof ServerError) {
			ServerError serverError = (ServerError) error;

			String jsonString = "";
			try {
				jsonString = new String(serverError.networkResponse.data, HttpHeaderParser.parseCharset(serverError.networkResponse.headers));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			Log.i("fixit", jsonString);
		}
		Log.e("fixit", "exception", error);
		processGeneralFailure();
	}

	public void processGeneralFailure(Throwable error, int code) {
		Log.e("fixit", "exception", error);
		processGeneralFailure(code);
	}

	public void handleSuccessResponseFailure(T response) {
		// Code 250 is not logged as an error here or in handleFailureMessage, but it still reaches
		// onFailure.
		if (response.ResponseCode != 250) {
			Log.e("fixit", "webservice error response: " + " " + response.ResponseCode + " : " + response.ResponseMessage);
		}
		String resource = null;
		// The server's message is used when present; an empty or missing message falls back to the
		// general error text with the code filled in, for example 404.
		if (response.ResponseMessage != null && response.ResponseMessage.length() > 0) {
			resource = response.ResponseMessage;
		} else {
			resource = FixITCoreApplication.getApp().getString(R.string.webservice_general_error, "" + response.ResponseCode);
		}

		handleFailureMessage(new RestClientException(response.ResponseCode, resource));
	}

	/**
	 * A RestClientException keeps its own code, a NoConnectionError becomes code 500 with the
	 * connection error text, and anything else goes through processGeneralFailure.
	 */
	protected void handleFailureMessage(Throwable t) {
		if (t instanceof RestClientException) {
			if (((RestClientException) t).getErrorCode() != 250) {
				Log.e("fixit", "exception", t);
			}
			onFailure(t);
			onFinish();
		} else if (t instanceof NoConnectionError) {
			String resource = FixITCoreApplication.getApp().getString(R.string.webservice_connection_error);
			onFailure(new RestClientException(500, resource));
			onFinish();
		} else {
			processGeneralFailure(t);
		}
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class DefaultResponse {
		public String CheckSum;
		public int ResponseCode;
		public String ResponseMessage;

		public boolean shouldCacheWithCheckSum() {
			return true;
		}
	}
}
