/*
 * addApi and addScope ignore their argument, and connect() only checks whether the Play services
 * package is installed, unlike the real client, which connects to Play services for the added
 * APIs.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

/** Stand-in for Play services' API client: connect() answers on the main looper, connected when Play
 *  services are installed, else failed with the availability result. */
public class GoogleApiClient {
	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);
		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {
		private final GoogleApiClient _client = new GoogleApiClient();

		public Builder(Context context) {
			_client._context = context;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			_client._callbacks = callbacks;
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			_client._failedListener = listener;
			return this;
		}

		public Builder addApi(Object api) {
			return this;
		}

		public Builder addScope(Object scope) {
			return this;
		}

		public GoogleApiClient build() {
			return _client;
		}
	}

	private Context _context;
	private ConnectionCallbacks _callbacks;
	private OnConnectionFailedListener _failedListener;
	private boolean _connected;

	public void connect() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				int available = GooglePlayServicesUtil.isGooglePlayServicesAvailable(_context);
				_connected = available == ConnectionResult.SUCCESS;
				if (_connected)
					_callbacks.onConnected(null);
				else
					_failedListener.onConnectionFailed(new ConnectionResult(available));
			}
		});
	}

	public boolean isConnected() {
		return _connected;
	}

	public void disconnect() {
		_connected = false;
	}
}
