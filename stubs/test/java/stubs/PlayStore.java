package stubs;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

/** Stand-in for the Play Store's billing service (API 3), registered with Robolectric so that the
 *  billing helper's bind intent reaches it. It sells the products it is given and answers unpaid: only
 *  pay() makes a product paid and owned. It signs purchase data with a key pair of its own. */
public class PlayStore extends IInAppBillingService.Stub {
	private static final String BIND = "com.android.vending.billing.InAppBillingService.BIND";
	private final KeyPair _keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
	private final Map<String, String> _catalog = new HashMap<String, String>();
	private final Map<String, String> _owned = new LinkedHashMap<String, String>();
	private String _buying;

	public PlayStore() throws GeneralSecurityException {
	}

	/** Puts this store on the device, as the Play Store app that the billing helper binds to. */
	public PlayStore install() {
		Application app = RuntimeEnvironment.getApplication();
		ComponentName name = new ComponentName("com.android.vending", "InAppBillingService");
		shadowOf(app.getPackageManager()).addServiceIfNotPresent(name);
		shadowOf(app.getPackageManager()).addIntentFilterForService(name, new IntentFilter(BIND));
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(BIND).setPackage("com.android.vending"), name, this);
		return this;
	}

	public String publicKey() {
		return Base64.getEncoder().encodeToString(_keys.getPublic().getEncoded());
	}

	public PlayStore add(String sku, String title, String price, String description) throws JSONException {
		_catalog.put(sku, new JSONObject().put("productId", sku).put("title", title).put("price", price)
				.put("description", description).toString());
		return this;
	}

	/** The user pays for sku: it becomes owned, with the sku as its purchase token. */
	public PlayStore pay(String sku) throws JSONException {
		// The purchase token is the sku itself, and the JSON carries only productId and
		// purchaseToken. The Play Store instead issues an opaque token and adds fields such as the
		// order id and purchase time.
		_owned.put(sku, new JSONObject().put("productId", sku).put("purchaseToken", sku).toString());
		return this;
	}

	public boolean owns(String sku) {
		return _owned.containsKey(sku);
	}

	/** The buy screen closes: paid, the activity gets the signed purchase; unpaid, a cancel. */
	public void finishBuy(Activity activity) {
		String purchase = _owned.get(_buying);
		Intent data = new Intent().putExtra("RESPONSE_CODE", purchase == null ? 1 : 0)
				.putExtra("INAPP_PURCHASE_DATA", purchase).putExtra("INAPP_DATA_SIGNATURE", purchase == null ? null : sign(purchase));
		ShadowActivity shadow = shadowOf(activity);
		shadow.callOnActivityResult(shadow.getLastIntentSenderRequest().requestCode,
				purchase == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
	}

	private String sign(String data) {
		try {
			Signature signer = Signature.getInstance("SHA1withRSA");
			signer.initSign(_keys.getPrivate());
			signer.update(data.getBytes());
			return Base64.getEncoder().encodeToString(signer.sign());
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Bundle answer(int response, String key, ArrayList<String> list) {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", response);
		bundle.putStringArrayList(key, list);
		return bundle;
	}

	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion == 3 && "inapp".equals(type) ? 0 : 3;
	}

	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST"))
			if (_catalog.containsKey(sku))
				details.add(_catalog.get(sku));
		return answer(0, "DETAILS_LIST", details);
	}

	/**
	 * The developer payload is ignored here, while the Play Store returns it as developerPayload
	 * in the purchase data.
	 */
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		_buying = sku;
		Bundle bundle = answer(_catalog.containsKey(sku) ? 0 : 4, "", null);
		bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
				new Intent("com.android.vending.billing.PURCHASE"), PendingIntent.FLAG_IMMUTABLE));
		return bundle;
	}

	/**
	 * Returns every owned item at once, with no INAPP_PURCHASE_ITEM_LIST or continuation token,
	 * and ignores the type. The Play Store, by contrast, pages long lists.
	 */
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> signatures = new ArrayList<String>();
		for (String purchase : _owned.values())
			signatures.add(sign(purchase));
		Bundle bundle = answer(0, "INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(_owned.values()));
		bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return bundle;
	}

	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return _owned.remove(purchaseToken) != null ? 0 : 8;
	}
}
