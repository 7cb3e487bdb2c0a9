package org.talterel.util;

import org.json.JSONException;
import org.json.JSONObject;

/** An owned product, read from the billing service's signed purchase data. */
public class Purchase {
	private final String _sku;
	final String _token;

	Purchase(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		_sku = o.getString("productId");
		_token = o.getString("purchaseToken");
	}

	public String getSku() {
		return _sku;
	}
}
