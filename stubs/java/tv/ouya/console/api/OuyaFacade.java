package tv.ouya.console.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stand-in for the OUYA ODK's store. It is an app store: this device is no OUYA hardware, the store
 * lists no product, holds no receipt and sells nothing, unless a test's own call sets ouyaHardware,
 * adds to listed or receipts, or sets selling. It answers each request by calling its listener.
 */
public class OuyaFacade {

	private static final OuyaFacade instance = new OuyaFacade();

	public boolean ouyaHardware = false;
	public boolean selling = false;
	public final List<Product> listed = new ArrayList<Product>();
	public final List<Receipt> receipts = new ArrayList<Receipt>();

	public static OuyaFacade getInstance() {
		return instance;
	}

	// The store stand-in checks no developer credentials
	public void init(Context context, Bundle developerInfo) {
	}

	public boolean isRunningOnOUYASupportedHardware() {
		return ouyaHardware;
	}

	public void requestProductList(Context context, List<Purchasable> purchasables, OuyaResponseListener<List<Product>> listener) {
		List<Product> products = new ArrayList<Product>();
		for (Product product : listed)
			for (Purchasable purchasable : purchasables)
				if (purchasable.getProductId().equals(product.getIdentifier()))
					products.add(product);
		listener.onSuccess(products);
	}

	public void requestReceipts(Context context, OuyaResponseListener<Collection<Receipt>> listener) {
		listener.onSuccess(new ArrayList<Receipt>(receipts));
	}

	public void requestPurchase(Context context, Purchasable purchasable, OuyaResponseListener<PurchaseResult> listener) {
		if (!selling) {
			listener.onFailure(2001, "The purchase of " + purchasable.getProductId() + " did not succeed", Bundle.EMPTY);
			return;
		}
		receipts.add(new Receipt(purchasable.getProductId()));
		listener.onSuccess(new PurchaseResult(purchasable.getOrderId(), purchasable.getProductId()));
	}

	public boolean processActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void shutdown() {
	}
}
