// Stand-in for the in-app billing helper's inventory: nothing is ever bought, so it holds no purchase.
package ru.dalnoto.colors.util;

public class Inventory {
	public Purchase getPurchase(String sku) {
		return null;
	}
}
