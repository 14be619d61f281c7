package tv.ouya.console.api;

/**
 * Stand-in for the OUYA ODK: the store's answer to a purchase, naming its order and product.
 */
public class PurchaseResult {

	private final String orderId;
	private final String productIdentifier;

	public PurchaseResult(String orderId, String productIdentifier) {
		this.orderId = orderId;
		this.productIdentifier = productIdentifier;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getProductIdentifier() {
		return productIdentifier;
	}
}
