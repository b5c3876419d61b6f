// Stand-in for the in-app billing helper's purchase record. The billing stand-in never makes one.
package ru.dalnoto.colors.util;

public class Purchase {
	private final String sku;
	private final String developerPayload;
	private final int purchaseState;

	public Purchase(String sku, String developerPayload, int purchaseState) {
		this.sku = sku;
		this.developerPayload = developerPayload;
		this.purchaseState = purchaseState;
	}

	public String getSku() {
		return sku;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public int getPurchaseState() {
		return purchaseState;
	}

	@Override
	public String toString() {
		return "Purchase: " + sku;
	}
}
