/*
 * Maps purchases by their sku so hasPurchase can answer ownership; adding a second purchase with
 * one sku replaces the first.
 */
package com.selnoza.infraredremoteforappletv.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * The items the user owns, by sku.
 */
public class Inventory {
	private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	public boolean hasPurchase(String sku) {
		return purchases.containsKey(sku);
	}

	void addPurchase(Purchase purchase) {
		purchases.put(purchase.getSku(), purchase);
	}
}
