/*
 * Wraps Play Billing for one in-app product, the ad-removal item. start or startSearchDetail must
 * run first. Each builds a new BillingClient into the shared field and connects it. Once setup
 * finishes, start checks purchase history, while startSearchDetail fetches the product's price and
 * description. buyItem looks up the product and launches the purchase flow; the later purchase
 * update triggers the history check again, which records ownership through Persistence and reports
 * it to the SearchListener. cancelItem consumes every in-app purchase the client reports as owned
 * and clears the stored flag after each successful consume.
 */
package com.dalneren.photo.sticker.creator.wastickerapps.inapp;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.dalneren.photo.sticker.creator.wastickerapps.util.Persistence;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class InAppUtil {
	/**
	 * The same id is sent in every query and matched against the returned SKUs, so a mismatch
	 * leaves every lookup with no match.
	 */
	private static final String AD_REMOVAL_BUY_ID = "ad_removal";
	public static int BUY_ACTION=1354;
	/**
	 * Replaced by each call to start or startSearchDetail. searchDetail, searchItem, buyItem and
	 * cancelItem dereference it, so calling buyItem or cancelItem before either setup method
	 * throws a NullPointerException.
	 */
	private BillingClient billingClient;

	String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

	Boolean isAdsDisabled = false;

	/**
	 * Queries details for the ad-removal product and hands the first matching entry to the
	 * listener as an InAppData with hasBought false and skuAdRemoval left null. If the list is
	 * null or lacks the id, nothing reaches the listener.
	 */
	private void searchDetail(final Activity ac, final SearchListenerDetail listener)
	{
		System.out.println("InAppUtil.searchDetail");

		List<String> skuList = new ArrayList<String> ();
		skuList.add(AD_REMOVAL_BUY_ID);
		SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
		params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
		billingClient.querySkuDetailsAsync(params.build(),
				new SkuDetailsResponseListener() {
					@Override
					public void onSkuDetailsResponse(BillingResult billingResult,
													 List<SkuDetails> skuDetailsList) {
						// The response code is not inspected; only the list decides what happens.
						if (skuDetailsList != null) {
							for (SkuDetails skuDetails : skuDetailsList) {
								if(skuDetails.getSku().equals(AD_REMOVAL_BUY_ID)){
									String price = skuDetails.getPrice();
									String description = skuDetails.getDescription();
									// InAppData is an inner, non-static class, so it is created
									// through this InAppUtil instance.
									InAppData data=new InAppData();
									data.description=description;
									
									data.price=price;
									data.hasBought=false;
									listener.dataUpdate(data);
									return;
								}
							}
						}

					}
				});
	}
	/**
	 * Scans the in-app purchase history and stops at the first record that includes the ad-removal
	 * id. It persists ownership as true and reports boughtItem(true). It only ever reports true:
	 * when no record matches, the listener is not called and the stored flag keeps its previous
	 * value.
	 */
	private void searchItem(final Activity ac, final SearchListener listener)
	{
		System.out.println("InAppUtil.searchItem");


		List<String> skuList = new ArrayList<String> ();
		skuList.add(AD_REMOVAL_BUY_ID);
		SkuDetailsParams.Builder params2 = SkuDetailsParams.newBuilder();
		params2.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);


		PurchaseHistoryResponseListener oo=new PurchaseHistoryResponseListener() {

			@Override
			public void onPurchaseHistoryResponse(BillingResult billingResult,
					List<PurchaseHistoryRecord> list) {
				if(list==null || list.size()==0)
					System.out.println("InAppUtil.searchItem.queryPurchaseHistoryAsync.onPurchaseHistoryResponse() [PurchaseHistoryRecord] NAO COMPROU NADA AINDA");
				if (list != null) {
					for (PurchaseHistoryRecord purchase : list) {
						System.out.println("InAppUtil.searchItem.queryPurchaseHistoryAsync.onPurchaseHistoryResponse() "+purchase.getSkus()+" [PurchaseHistoryRecord] getOriginalJson() : "+purchase.getOriginalJson());

						// A history record can hold several SKUs, so contains looks for ours among
						// them rather than comparing a single id.
						if(purchase.getSkus().contains(AD_REMOVAL_BUY_ID))
						{
							Persistence.storeAdPurchase(ac, true);
							listener.boughtItem(true);
							return;
						}
					}
				}

			}
		};
		billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP,oo);
	}
	/**
	 * Fetches fresh SkuDetails because launchBillingFlow takes a SkuDetails object, not the id,
	 * then opens the purchase screen from the given activity. The purchase outcome arrives later
	 * in the PurchasesUpdatedListener installed by start or startSearchDetail, not in this method.
	 */
	public void buyItem(final Activity ac) {
		System.out.println("InAppUtil.buyItem");
		List<String> skuList = new ArrayList<String> ();
		skuList.add(AD_REMOVAL_BUY_ID);
		SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
		params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
		billingClient.querySkuDetailsAsync(params.build(),new SkuDetailsResponseListener() {
			@Override
			public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {

				System.out.println("InAppUtil.buyItem.onSkuDetailsResponse PRIMEIRO LISTANDO ITENS : "+skuDetailsList);


				if (skuDetailsList != null) {
					for (SkuDetails skuDetails : skuDetailsList) {
						System.out.println("InAppUtil.buyItem.onSkuDetailsResponse skuDetails : "+skuDetails);

						if (skuDetails.getSku().equals(AD_REMOVAL_BUY_ID)) {
							BillingFlowParams flowParams = BillingFlowParams.newBuilder()
									.setSkuDetails(skuDetails)
									.build();
							// This result only tells whether the flow could be launched; it is
							// logged and not acted on.
							BillingResult result = billingClient.launchBillingFlow(ac, flowParams);
							System.out.println("InAppUtil.buyItem.onSkuDetailsResponse result : "+result);
							return;
						}
					}
				}

			}
		});

	}
	/**
	 * Consumes each purchase the client currently reports as owned, without filtering by SKU, so
	 * the item can be bought again. Each consume runs and reports on its own, and only a
	 * successful one writes false to the stored ad-purchase flag.
	 */
	public void cancelItem(final Activity ac) {
		System.out.println("InAppUtil.cancelItem");

		List<String> skuList = new ArrayList<String> ();
		skuList.add(AD_REMOVAL_BUY_ID);
		SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
		params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

		PurchasesResponseListener oo2=new PurchasesResponseListener() {

			@Override
			public void onQueryPurchasesResponse(BillingResult billingResult,
					List<Purchase> list) {

				// A null or empty list ends the query without touching the stored flag.
				if(list==null || list.size()==0)
				{
					System.out.println("InAppUtil.cancelItem.onQueryPurchasesResponse() NAO ACHOU NENHUMA COMPRA PARA CANCELAR (CONSUMIR)");
					return;
				}
				System.out.println("InAppUtil.cancelItem.onQueryPurchasesResponse() purchasesList SIZE : "+list.size());
				if (list != null) {
					// p is final so the consume callback can still read its SKUs for logging.
					for (final Purchase p : list) {
						System.out.println("InAppUtil.cancelItem.onQueryPurchasesResponse() [CANCELANDO] p.getSkus() "+p.getSkus()+" [Purchase] getOriginalJson() : "+p.getOriginalJson());
						ConsumeParams consumeParams = ConsumeParams.newBuilder()
								.setPurchaseToken(p.getPurchaseToken()).build();

						billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
							@Override
							public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
								System.out.println("InAppUtil.cancelItem.onConsumeResponse [RESPONSE_CODE] : "+billingResult.getResponseCode());

								// Any response other than OK leaves the stored flag as it was.
								if(billingResult.getResponseCode()== BillingClient.BillingResponseCode.OK)
								{
									System.out.println("InAppUtil.cancelItem.onConsumeFinished [CANCELADO] : "+p.getSkus());
									Persistence.storeAdPurchase(ac, false);
								}

							}
						});

					}
				}

			}
		};
		billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP,oo2);

	}	
	public void destroy(Activity ac) {
		System.out.println("InAppUtil.destroy IMPLEMENTAR");
	}
	/**
	 * Creates and connects a new billing client, then runs the history check when setup finishes
	 * and again on every purchase update, reporting through listener. The setup result is only
	 * logged, so the history query runs whatever code it carries; a disconnect is logged and the
	 * connection is not restarted.
	 */
	public void start(final Activity ac, final SearchListener listener) {
		System.out.println("InAppUtil.start");

		// The billing library's builder requires enablePendingPurchases before build. The update
		// listener ignores the purchases it is handed and re-reads the full history instead.
		billingClient = BillingClient.newBuilder(ac).enablePendingPurchases().setListener(new PurchasesUpdatedListener() {
			@Override
			public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
				System.out.println("InAppUtil.start.onPurchasesUpdated list : "+list);
				searchItem(ac,listener);
			}
		}).build();

		billingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				System.out.println("InAppUtil.start.onBillingSetupFinished "+billingResult);
				searchItem(ac,listener);
			}
			@Override
			public void onBillingServiceDisconnected() {
				System.out.println("InAppUtil.onBillingServiceDisconnected");
			}
		});

	}

	/**
	 * Same client setup as start, but on connection it fetches price and description for listener
	 * instead of checking history. Purchase updates still go through searchItem and
	 * searchListener. Calling it after start replaces the client that start built.
	 */
	public void  startSearchDetail(final Activity ac, final SearchListener searchListener, final SearchListenerDetail listener) {

		System.out.println("InAppUtil.startSearchDetail IMPLEMENTAR");

		billingClient = BillingClient.newBuilder(ac).enablePendingPurchases().setListener(new PurchasesUpdatedListener() {
			@Override
			public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
				System.out.println("InAppUtil.startSearchDetail.onPurchasesUpdated billingResult : "+billingResult+" ; [list] : "+list);

				searchItem(ac, searchListener);
			}
		}).build();

		billingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				System.out.println("InAppUtil.startSearchDetail.onBillingSetupFinished");
				searchDetail(ac,listener);
			}
			@Override
			public void onBillingServiceDisconnected() {
				System.out.println("InAppUtil.startSearchDetail.onBillingServiceDisconnected");
			}
		});

	}

	/**
	 * Receives the product data produced by searchDetail.
	 */
	public interface SearchListenerDetail{
		void dataUpdate(InAppData data);
        void error();
	}
	/**
	 * searchItem is the only caller and always passes true.
	 */
	public interface SearchListener{
		void boughtItem(boolean b1);        
	}
	/**
	 * Filled by searchDetail with price and description only; hasBought is set to false there and
	 * skuAdRemoval stays null.
	 */
	public class InAppData
	{	
		public SkuDetails skuAdRemoval; 
		public boolean hasBought=false;
		public String price;
		public String description;
		@Override
		public String toString() {
			return "InAppData{" +
					"skuAdRemoval=" + skuAdRemoval +
					", hasBought=" + hasBought +
					", price='" + price + '\'' +
					", description='" + description + '\'' +
					'}';
		}
	}

}
