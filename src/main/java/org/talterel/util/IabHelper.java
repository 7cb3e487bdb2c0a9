/*
 * Wraps the Play Store's in-app billing service for this app's package. startSetup binds to the
 * service and reports whether API 3 in-app items are supported; the other calls use the bound
 * _service it stores. Inventory queries and consumes run work() on a new thread, then post done()
 * to the main looper, which clears the busy flag before calling the listener. A purchase spans two
 * calls: launchPurchaseFlow opens the buy screen and keeps the listener and request code, and
 * handleActivityResult, given the activity's result, finishes it. The _asyncOperation flag lets
 * one of these operations run at a time, and a second start throws IabAsyncInProgressException.
 */
package org.talterel.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

/**
 * Talks to the Play Store's in-app billing service (API 3): binds to it, queries product details and
 * owned purchases, verifies each purchase's signature with the app's public key, buys and consumes.
 * Async calls run off the main thread and answer on it, one at a time.
 */
public class IabHelper {
	/**
	 * Codes 0 and 3 are the billing service's own response codes. The negative codes are made here
	 * for local failures, so they cannot clash with the service's non-negative ones.
	 */
	public static final int BILLING_OK = 0;
	public static final int BILLING_UNAVAILABLE = 3;
	public static final int ERROR_REMOTE = -1001;
	public static final int ERROR_BAD_RESPONSE = -1002;
	public static final int ERROR_VERIFICATION = -1003;
	public static final int ERROR_SEND_INTENT = -1004;
	private static final String ITEM_TYPE_INAPP = "inapp";

	public static class IabAsyncInProgressException extends Exception {
		public IabAsyncInProgressException(String message) {
			super(message);
		}
	}

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	/**
	 * This is the application context, so the service binding does not hold on to the activity
	 * that created the helper.
	 */
	private final Context _context;
	private final String _packageName;
	private final String _publicKey;
	private final Handler _mainHandler = new Handler(Looper.getMainLooper());
	private IInAppBillingService _service;
	/**
	 * Holds the name of the operation in progress, or null when none is running. It is set and
	 * cleared only through the synchronized flag methods, and it appears in the busy exception's
	 * message.
	 */
	private String _asyncOperation;
	/**
	 * _requestCode and _purchaseListener carry a pending purchase flow from launchPurchaseFlow to
	 * handleActivityResult. A non-null listener marks a flow as pending.
	 */
	private int _requestCode;
	private OnIabPurchaseFinishedListener _purchaseListener;

	public IabHelper(Context context, String base64PublicKey) {
		_context = context.getApplicationContext();
		_packageName = context.getPackageName();
		_publicKey = base64PublicKey;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		// setPackage makes the intent explicit for the Play Store package, because bindService
		// rejects implicit service intents on newer Android versions.
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		ServiceConnection connection = new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder binder) {
				// Android calls this on the main thread once the bind succeeds. The support
				// check's code becomes the setup result, or ERROR_REMOTE if the call fails.
				_service = IInAppBillingService.Stub.asInterface(binder);
				int response;
				try {
					response = _service.isBillingSupported(3, _packageName, ITEM_TYPE_INAPP);
				} catch (RemoteException e) {
					response = ERROR_REMOTE;
				}
				listener.onIabSetupFinished(new IabResult(response, "Checked in-app billing v3 support."));
			}

			public void onServiceDisconnected(ComponentName name) {
				_service = null;
			}
		};
		// If no service matches the intent, or the bind is refused, setup answers
		// BILLING_UNAVAILABLE at once. Otherwise the answer comes later from onServiceConnected.
		if (_context.getPackageManager().queryIntentServices(intent, 0).isEmpty()
				|| !_context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			listener.onIabSetupFinished(new IabResult(BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
		}
	}

	/** Work that runs off the main thread; done() then runs on the main thread, after the async operation ends. */
	private abstract class Async implements Runnable {
		/**
		 * work() sets _result itself. If it throws, run() replaces _result with ERROR_REMOTE, and
		 * done() still runs.
		 */
		abstract void work() throws RemoteException, JSONException;

		abstract void done();

		IabResult _result;

		void start() {
			new Thread(this).start();
		}

		public void run() {
			try {
				work();
			} catch (RemoteException | JSONException e) {
				_result = new IabResult(ERROR_REMOTE, "Billing service error: " + e);
			}
			// flagEndAsync runs before done(), so a listener can start the next operation from its
			// callback without getting IabAsyncInProgressException.
			_mainHandler.post(new Runnable() {
				public void run() {
					flagEndAsync();
					done();
				}
			});
		}
	}

	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
			List<String> moreSubsSkus, final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
		// Throws before any thread starts if another operation is already in progress.
		flagStartAsync("refresh inventory");
		new Async() {
			Inventory _inventory = new Inventory();

			void work() throws RemoteException, JSONException {
				Bundle owned = _service.getPurchases(3, _packageName, ITEM_TYPE_INAPP, null);
				// Any RESPONSE_CODE other than 0 ends work() with that code as the result, and the
				// listener gets an empty inventory.
				_result = new IabResult(owned.getInt("RESPONSE_CODE"), "Queried owned items.");
				if (_result.isFailure())
					return;
				ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
				// The two lists are parallel: the signature at index i belongs to the data at
				// index i. A purchase that fails verification is logged and left out, so
				// hasPurchase stays false for it. Purchase data that does not parse throws
				// JSONException, which turns the whole query into ERROR_REMOTE.
				for (int i = 0; i < data.size(); i++) {
					Purchase purchase = new Purchase(data.get(i));
					if (verify(data.get(i), signatures.get(i)))
						_inventory._purchaseMap.put(purchase.getSku(), purchase);
					else
						Log.w("IabHelper", "Signature verification failed for sku " + purchase.getSku());
				}
				// Details are asked only for the skus in moreItemSkus. A sku with no entry in
				// DETAILS_LIST gets no details, so hasDetails is false for it.
				if (querySkuDetails) {
					Bundle query = new Bundle();
					query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(moreItemSkus));
					Bundle details = _service.getSkuDetails(3, _packageName, ITEM_TYPE_INAPP, query);
					// This replaces the owned-items result, so when both queries succeed the
					// listener sees only this second code.
					_result = new IabResult(details.getInt("RESPONSE_CODE"), "Queried product details.");
					if (_result.isFailure())
						return;
					for (String json : details.getStringArrayList("DETAILS_LIST")) {
						SkuDetails sku = new SkuDetails(json);
						_inventory._skuMap.put(sku._sku, sku);
					}
				}
			}

			void done() {
				listener.onQueryInventoryFinished(_result, _inventory);
			}
		}.start();
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
		consumeAsync(Collections.singletonList(purchase), listener);
	}

	/** Consumes the purchases in turn in one async operation and answers for each. */
	public void consumeAsync(final List<Purchase> purchases, final OnConsumeFinishedListener listener)
			throws IabAsyncInProgressException {
		flagStartAsync("consume");
		new Async() {
			List<IabResult> _results = new ArrayList<IabResult>();

			void work() throws RemoteException {
				for (Purchase purchase : purchases)
					_results.add(new IabResult(_service.consumePurchase(3, _packageName, purchase._token),
							"Consumed sku " + purchase.getSku()));
			}

			// If consumePurchase threw partway through, _results is shorter than purchases, and
			// each purchase without its own result gets the shared error. For example, with three
			// purchases and a throw on the second, the first gets its code and the second and
			// third get ERROR_REMOTE.
			void done() {
				for (int i = 0; i < purchases.size(); i++)
					listener.onConsumeFinished(purchases.get(i), i < _results.size() ? _results.get(i) : _result);
			}
		}.start();
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String payload) throws IabAsyncInProgressException {
		// The flag stays set while the buy screen is open. It is cleared in handleActivityResult,
		// or below when the screen cannot be started.
		flagStartAsync("launchPurchaseFlow");
		IabResult failure;
		try {
			Bundle buy = _service.getBuyIntent(3, _packageName, sku, ITEM_TYPE_INAPP, payload);
			int response = buy.getInt("RESPONSE_CODE");
			if (response == BILLING_OK) {
				_requestCode = requestCode;
				_purchaseListener = listener;
				PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
				// The result comes back through the activity's onActivityResult with requestCode.
				// The activity must pass it on to handleActivityResult.
				activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				return;
			}
			failure = new IabResult(response, "Unable to buy item.");
		} catch (RemoteException | IntentSender.SendIntentException e) {
			// A remote failure of getBuyIntent is reported with the same code as a failed send.
			failure = new IabResult(ERROR_SEND_INTENT, "Failed to send intent.");
		}
		flagEndAsync();
		listener.onIabPurchaseFinished(failure, null);
	}

	/** Reads back the purchase flow's result; answers false for a request code that is not its own. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Also answers false when no flow is pending, so a repeated result for the same code is
		// ignored after the first one.
		if (requestCode != _requestCode || _purchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = _purchaseListener;
		_purchaseListener = null;
		flagEndAsync();
		// A missing RESPONSE_CODE extra reads as 0, which means success. A null data Intent counts
		// as a bad response.
		int response = data == null ? ERROR_BAD_RESPONSE : data.getIntExtra("RESPONSE_CODE", 0);
		String json = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
		// This default stays in place only when the checks below pass but verify fails.
		IabResult result = new IabResult(ERROR_VERIFICATION, "Signature verification failed.");
		Purchase purchase = null;
		if (resultCode != Activity.RESULT_OK || response != BILLING_OK || json == null) {
			// A failure whose code is still BILLING_OK, such as RESULT_CANCELED with response 0 or
			// a missing purchase JSON, becomes ERROR_BAD_RESPONSE, so the listener never sees
			// success here. RESULT_CANCELED with response 1 reports 1.
			result = new IabResult(response == BILLING_OK ? ERROR_BAD_RESPONSE : response,
					"Purchase canceled or failed.");
		} else if (verify(json, data.getStringExtra("INAPP_DATA_SIGNATURE"))) {
			try {
				purchase = new Purchase(json);
				result = new IabResult(BILLING_OK, "Purchase successful.");
			} catch (JSONException e) {
				result = new IabResult(ERROR_BAD_RESPONSE, "Failed to parse purchase data.");
			}
		}
		listener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	/** Checks the service's SHA1withRSA signature of purchase data against the app's public key. */
	private boolean verify(String data, String signature) {
		try {
			// The key is decoded and parsed on every call. A malformed key or signature throws
			// IllegalArgumentException or a GeneralSecurityException, and both read as not
			// verified.
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(_publicKey, Base64.DEFAULT))));
			// Verification covers the UTF-8 bytes of the JSON exactly as received. Any change to
			// the string, such as parsing and reserializing it, would make the signature fail.
			verifier.update(data.getBytes(StandardCharsets.UTF_8));
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			return false;
		}
	}

	/**
	 * Synchronized because the flag is set on the caller's thread and cleared on the main thread.
	 */
	private synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
		if (_asyncOperation != null) {
			throw new IabAsyncInProgressException("Can't start " + operation + ": " + _asyncOperation + " is in progress.");
		}
		_asyncOperation = operation;
	}

	public synchronized void flagEndAsync() {
		_asyncOperation = null;
	}
}
