package org.talterel.util;

import java.util.HashMap;
import java.util.Map;

/** The product details and owned purchases that a query found, by sku. */
public class Inventory {
	final Map<String, SkuDetails> _skuMap = new HashMap<String, SkuDetails>();
	final Map<String, Purchase> _purchaseMap = new HashMap<String, Purchase>();

	public boolean hasDetails(String sku) {
		return _skuMap.containsKey(sku);
	}

	public SkuDetails getSkuDetails(String sku) {
		return _skuMap.get(sku);
	}

	public boolean hasPurchase(String sku) {
		return _purchaseMap.containsKey(sku);
	}

	public Purchase getPurchase(String sku) {
		return _purchaseMap.get(sku);
	}
}
