package tv.ouya.console.api;

import java.util.UUID;

/**
 * Stand-in for the OUYA ODK: one purchase request of a product, with a fresh order id.
 */
public class Purchasable {

	private final String productId;
	private final String orderId = UUID.randomUUID().toString();

	public Purchasable(String productId) {
		this.productId = productId;
	}

	public String getProductId() {
		return productId;
	}

	public String getOrderId() {
		return orderId;
	}
}
