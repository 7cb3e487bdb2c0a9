/*
 * Parses one product's JSON from the service's details list. A missing productId throws
 * JSONException. A missing title, price or description becomes an empty string through optString.
 */
package org.talterel.util;

import org.json.JSONException;
import org.json.JSONObject;

/** A product's store listing, read from the billing service's JSON. */
public class SkuDetails {
	final String _sku;
	private final String _title;
	private final String _price;
	private final String _description;

	SkuDetails(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		_sku = o.getString("productId");
		_title = o.optString("title");
		_price = o.optString("price");
		_description = o.optString("description");
	}

	public String getTitle() {
		return _title;
	}

	public String getPrice() {
		return _price;
	}

	public String getDescription() {
		return _description;
	}
}
