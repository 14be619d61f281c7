/*
 * Connects the game's in-app purchases to the OUYA console API and reports each purchase outcome
 * to native code through finishPayment. The static applicationKey and purchasableItems must be set
 * before onCreate; only then, and only on supported hardware, is the activity marked connected.
 * When connected, it builds a purchasable list and asks asynchronously for products and receipts.
 * The listeners store those results and mirror ownership into SharedPreferences flags. The static
 * requestPurchase(int) is the entry point from native code: it checks receipts, then those flags,
 * and starts a purchase only when the item is in the loaded product list and has no matching
 * receipt.
 */
package com.evsavex.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

import tv.ouya.console.api.CancelIgnoringOuyaResponseListener;
import tv.ouya.console.api.OuyaController;
import tv.ouya.console.api.OuyaFacade;
import tv.ouya.console.api.OuyaResponseListener;
import tv.ouya.console.api.Product;
import tv.ouya.console.api.Purchasable;
import tv.ouya.console.api.PurchaseResult;
import tv.ouya.console.api.Receipt;

public class OuyaActivity extends EvsaVexActivity
{
	//Hosts our callback
	public static OuyaActivity ouyaInstance = null;
    public static final boolean DEBUG_MODE = false;
    public static final String DEBUG_KEY = "GT_OUYA";
    /**
     * Passed to the facade under the key tv.ouya.developer_id in onCreate.
     */
    public static final String DEVELOPER_ID = "YOUR_DEVELOPER_ID";

    // Purchase results reported to native code through finishPayment
    public static final int PASS_CODE = 1;
    /**
     * Sent for a bad index, an unknown product that was never bought, a blocked request, a failed
     * or cancelled purchase, or a mismatched result.
     */
    public static final int DO_NOT_PASS_CODE = 2;

    /**
     * Raw bytes parsed as an X.509 RSA public key in onCreate; if still null there, connected
     * stays false.
     */
    protected static byte[] applicationKey = null;
    /**
     * Native code asks for items by index into this array, and each entry is the product
     * identifier used with the OUYA API.
     */
    protected static String[] purchasableItems = null;
	/**
	 * Built from purchasableItems in the same order and sent with the product list request.
	 */
	protected static List<Purchasable> purchasableList = null;

    public static final String OUYA_PREF_FILE = "OUYA_FILE";
    /**
     * Formatted with a product identifier to name its flag, e.g. "gem" gives "OUYA_KEY_gem".
     */
    public static final String OUYA_PREF_KEY = "OUYA_KEY_%s";

    /**
     * Static so that guessControllerId can read it; it also gates receiver registration and every
     * request to the facade.
     */
    private static boolean connected = false;

    private OuyaFacade ouyaFacade;
    private PublicKey publicKey;
    private List<Product> productList = null;
    private ArrayList<Receipt> receiptList = null;
    /**
     * Maps each purchase's order id to its product until PurchaseListener removes it; every access
     * synchronizes on the map itself.
     */
    private final Map<String, Product> outstandingPurchaseRequests = new HashMap<String, Product>();

    private AuthBroadcastReceiver authBroadcastReceiver;

	@Override
	protected void onCreate( final Bundle savedInstanceState )
	{
        // Stored first so the static requestPurchase(int) can reach this activity.
        ouyaInstance = this;

        Bundle developerInfo = new Bundle();
        developerInfo.putString("tv.ouya.developer_id", DEVELOPER_ID);
        developerInfo.putByteArray("tv.ouya.developer_public_key", applicationKey);

        ouyaFacade = OuyaFacade.getInstance();
        ouyaFacade.init(this, developerInfo);

        // All three conditions must hold; otherwise no products or receipts are requested and
        // requestPurchase(int) can only consult the stored flags.
        if(ouyaFacade.isRunningOnOUYASupportedHardware()&&(applicationKey!=null)&&(purchasableItems!=null))
        {connected = true;

            try {
                X509EncodedKeySpec keySpec = new X509EncodedKeySpec(applicationKey);
                KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                // A malformed key is caught below, and setup carries on.
                publicKey = keyFactory.generatePublic(keySpec);
            } catch (Exception e) {
                // the public key stays unset
            }

            purchasableList = new ArrayList<Purchasable>();
            for (String item : purchasableItems) purchasableList.add(new Purchasable(item));
            // Both calls return at once; results arrive later in ProductListener and
            // ReceiptListener.
            requestProducts();
            requestReceipts();
        }
        else
        {
            connected = false;
        }

        OuyaController.init(this);
		
		super.onCreate( savedInstanceState );
	}
	
	@Override
	public void onStart()
	{   
		if(connected)
        {
	        IntentFilter authIntentFilter =	new IntentFilter();
	        authIntentFilter.addAction("android.accounts.LOGIN_ACCOUNTS_CHANGED");
	        authBroadcastReceiver =	new AuthBroadcastReceiver();
	        // A change of logged-in accounts triggers a fresh receipt request.
	        registerReceiver(authBroadcastReceiver,	authIntentFilter);
        }

		super.onStart();
	}
	
	@Override
	public void onStop()
	{
		if(connected)
        {
		    // Unregisters only under the same condition that made onStart register.
		    unregisterReceiver(authBroadcastReceiver);
        }

		super.onStop();
	}
	
	@Override
	public void onDestroy()
	{   
		// Shuts the facade down on every destroy, whether connected or not.
		ouyaFacade.shutdown();
		super.onDestroy();
	}

    @Override
    protected void gamePostLeaderboard( int score, int challengeId, int deviceId, int mode )
    {
        super.gamePostLeaderboard(score, challengeId, deviceId, mode);
    }
	
	//Actual request calls
    private void requestProducts()
    {
        if(connected)
        {
        ouyaFacade.requestProductList(this, purchasableList, new ProductListener ());
        }
    }

    private void requestReceipts()
    {
        if(connected)
        {
            ouyaFacade.requestReceipts(this, new ReceiptListener ());
        }
    }

    private void checkReceipts()
    {
    }

    private void requestPurchase(Product product) throws GeneralSecurityException, UnsupportedEncodingException, JSONException
    {
        if(connected)
        {
            // A new Purchasable supplies the order id that PurchaseListener later uses to find
            // this product again.
            Purchasable purchasable = new Purchasable(product.getIdentifier());
            String orderId = purchasable.getOrderId();

            synchronized(outstandingPurchaseRequests)
            {
                outstandingPurchaseRequests.put(orderId,product);
            }

            ouyaFacade.requestPurchase(this, purchasable, new PurchaseListener(product));
        }
    }

    public static void requestPurchase( int itemId )
    {
        if( (ouyaInstance != null) )
        {
            // Valid indexes run from 0 to length minus 1, so with three items index 3 is answered
            // at once with DO_NOT_PASS_CODE.
            if((itemId < 0)||(itemId >= purchasableItems.length))
            {
                ouyaInstance.finishPayment(DO_NOT_PASS_CODE);
                return;
            }

            String productID = purchasableItems[itemId];

            Product requestedItem = null;
            // productList stays null until ProductListener succeeds, so early calls go straight to
            // the offline check below.
            if(ouyaInstance.productList!=null)
            {
            for( Product product : ouyaInstance.productList )
            {
                if( product.getIdentifier().equals(productID) )
                {
                    requestedItem = product;
                    break;
                }
            }
            }

            if( (requestedItem != null) )
            {
                // A matching cached receipt passes at once without asking the store again.
                if(ouyaInstance.isOnlinePurchased(requestedItem))
                {
                    ouyaInstance.finishPayment(PASS_CODE);
                }
                else
                {
                    try {
                        ouyaInstance.requestPurchase( requestedItem );
                    } catch (Exception e) {
                        // something blocked this request
                        ouyaInstance.finishPayment(DO_NOT_PASS_CODE);
                    }
                }
            }
            else
            {
                // Used when the product list is not loaded or lacks this id, so earlier stored
                // purchases still pass.
                if(ouyaInstance.isOfflinePurchased(productID))
                {
                    ouyaInstance.finishPayment(PASS_CODE);
                }
                else
                {
                    ouyaInstance.finishPayment(DO_NOT_PASS_CODE);
                }
            }
        }
    }

    private boolean isOfflinePurchased(String productID)
    {
        SharedPreferences purchaseSettings = getSharedPreferences(OUYA_PREF_FILE, Context.MODE_PRIVATE);
        // A product with no stored flag counts as not purchased.
        boolean purchased = purchaseSettings.getBoolean(String.format(OUYA_PREF_KEY, productID), false);

        return purchased;
    }

    private void setOfflinePurchased(String productID, boolean isPurchased)
    {
        SharedPreferences purchaseSettings = getSharedPreferences(OUYA_PREF_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = purchaseSettings.edit();
        edit.putBoolean(String.format(OUYA_PREF_KEY, productID), isPurchased);
        // commit writes synchronously before returning.
        edit.commit();
    }

    private boolean isOnlinePurchased(Product currentProduct)
    {//check if the product was purchased already and is available
        // Null until the first receipt response; matching is by identifier only.
        if(receiptList!=null)
        {
        for(Receipt receipt : receiptList)
        {
            if(receipt.getIdentifier().equals(currentProduct.getIdentifier()))
            {
                return true;
            }
        }
        }

        return false;
    }

    /**
     * Joins identifiers with commas and no trailing comma, e.g. three products give "a,b,c".
     */
    private String getProductsString( List<Product> products )
    {
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < products.size(); i++) {
            stringBuffer.append( products.get(i).getIdentifier() );
            if (i < products.size() - 1) {
                stringBuffer.append(',');
            }
        }

        return stringBuffer.toString();
    }

    private String getReceiptsString( Collection<Receipt> receipts )
    {
        StringBuffer stringBuffer;
        stringBuffer = new StringBuffer ();
        int i = 0;
        for( Receipt receipt : receipts )
        {
            stringBuffer.append( receipt.getIdentifier() );
            // The counter i stands in for an index, since a Collection cannot be indexed.
            if( i < receipts.size()-1 )
            {
                stringBuffer.append( ',' );
            }
            i++;
        }
        return stringBuffer.toString();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult( requestCode, resultCode, data );
        // Passes every result on to the facade, which needs it to finish purchase screens it
        // opened.
        OuyaFacade.getInstance().processActivityResult(requestCode, resultCode, data );
    }

    /**
     * When connected, reports the OUYA controller; otherwise defers to the base class's guess.
     */
    public static final int guessControllerId()
    {return (connected)?CONTROLLER_OUYA:EvsaVexActivity.guessControllerId();}

    //native callback receiving the purchase result code
    public native void finishPayment(int code);

	//Internal callbacks
    private class AuthBroadcastReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Receipts are fetched again after an account change, so ownership follows the
            // signed-in user.
            requestReceipts();
        }
    }

    private class ProductListener extends CancelIgnoringOuyaResponseListener<List<Product>>
    {
        @Override
        public void onSuccess(List<Product> products)
        {
            // Replaces any earlier list, then resets each listed product's flag to false; the
            // receipt responses set owned ones back to true.
            productList = products;

            for(Product product : productList )
            {
                setOfflinePurchased(product.getIdentifier(), false);
            }
        }

        @Override
        public void onFailure(int errorCode, String errorMsg, Bundle bundle)
        {
        }
    }

    private class ReceiptListener implements OuyaResponseListener<Collection<Receipt>>
    {
        @Override
        public void onSuccess(Collection<Receipt> receiptResponse)
        {
            // Created lazily and then only appended to, so each response adds to the receipts
            // already held.
            if(receiptList==null)
            {receiptList = new ArrayList<Receipt> ();}

            for(Receipt receipt : receiptResponse)
            {
                // Stores ownership so that isOfflinePurchased succeeds even before the product
                // list arrives.
                setOfflinePurchased(receipt.getIdentifier(), true);
                receiptList.add(receipt);
            }
        }

        @Override
        public void onFailure(int errorCode, String errorMsg, Bundle bundle)
        {
        }

        @Override
        public void onCancel()
        {
        }
    }

    private class PurchaseListener implements OuyaResponseListener<PurchaseResult> {
        private Product product;

        PurchaseListener(Product product) {
            this.product = product;
        }

        @Override
        public void onSuccess(PurchaseResult purchaseResult) {
            String orderId = purchaseResult.getOrderId();

            Product outstandingProduct = null;
            synchronized(outstandingPurchaseRequests)
            {
                // Removing the entry ensures each order id is matched only once.
                outstandingProduct = outstandingPurchaseRequests.remove(orderId);
            }

            // The order must be known, and both the result's product and this listener's product
            // must match it; otherwise onFailure sends DO_NOT_PASS_CODE. On success only receipts
            // are refreshed here, and this listener sends no PASS_CODE.
            if( (outstandingProduct == null)
            ||  (!outstandingProduct.getIdentifier().equals(purchaseResult.getProductIdentifier()))
            ||  (!outstandingProduct.getIdentifier().equals(product.getIdentifier())) )
            {onFailure(3004, "Purchased product is not the same as purchase request product", Bundle.EMPTY);}
            else
            {requestReceipts();}
        }

        @Override
        public void onFailure(int errorCode, String errorMsg, Bundle optionalData) {
            // Each failure, including the mismatch above, reports DO_NOT_PASS_CODE to native code.
            finishPayment(DO_NOT_PASS_CODE);
        }

        @Override
        public void onCancel() {
            // Cancelling the purchase is treated the same way as a failure.
            finishPayment(DO_NOT_PASS_CODE);
        }
    }
}
