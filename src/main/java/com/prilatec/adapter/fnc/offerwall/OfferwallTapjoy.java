/*
 * Connects the Tapjoy SDK and runs one offerwall placement for a BaseOfferwall, and also offers
 * static wrappers for reading and spending Tapjoy currency. initSDK has to succeed first, because
 * loadOfferwall, getCurrency and spendCurrency each check Tapjoy.isConnected() and fail straight
 * away when it is false. loadOfferwall stores the base and options, builds the placement with the
 * shared oListener and vListener, and requests content. oListener then reports a missing-content
 * result or an error through loadFailed, and ready content through the success code and loadAd.
 * Show displays the stored placement only once it reports ready, and dismissal goes back to the
 * base through loadClose.
 */
package com.prilatec.adapter.fnc.offerwall;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.offerwall.BaseOfferwall;
import com.prilatec.sdk.userinfo.consent.ConsentUtil;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJGetCurrencyBalanceListener;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJPlacementVideoListener;
import com.tapjoy.TJPrivacyPolicy;
import com.tapjoy.TJSpendCurrencyListener;
import com.tapjoy.Tapjoy;

import java.util.Hashtable;

public class OfferwallTapjoy {
	private BaseOfferwall mOfferwall;
	private AdEntry adEntry = null;
	private AdOption adOpt = null;
	private ARPMEntry mLabelEntry;
	/**
	 * Placement created by the latest connected loadOfferwall; it stays null until then, and Show
	 * reads it.
	 */
	private TJPlacement offerwallPlacement;


	/**
	 * Static, so it can run before any instance exists; the result arrives later through the
	 * listener rather than as a return value, and the entry's ad code is passed as the connect
	 * key.
	 */
	public static void initSDK(final BaseOfferwall offerwall, final AdEntry entry){
		Hashtable<String, Object> connectFlags = new Hashtable<>();

		connectFlags.put("TJC_OPTION_ENABLE_LOGGING", "true");

		Tapjoy.connect(offerwall.getCurrentActivity().getApplicationContext(), entry.getAdcode(), connectFlags, new TJConnectListener() {
			@Override
			public void onConnectSuccess() {
				LogUtil.write_Log("6c470ac8-6069-11eb-8e02-021baddf8c08", "Tapjoy onConnectSuccess");
				// Until this point Tapjoy.isConnected() is false, so loads and currency calls made
				// earlier fail at once.
				offerwall.initSDKSuccess();
			}

			@Override
			public void onConnectFailure() {
				LogUtil.write_Log("6c470ac8-6069-11eb-8e02-021baddf8c08", "Tapjoy onConnectFailure");
				offerwall.initSDKFail("Network SDK Init Fail");
			}
		});

	}

	/**
	 * The inputs are stored in fields first so that the placement listeners, which fire later, can
	 * reach the base and options.
	 */
	public String loadOfferwall(BaseOfferwall base, AdEntry adEntry, AdOption adOpt, ARPMEntry labelEntry)
	{
		try {
			this.mOfferwall = base;
			this.adOpt = adOpt;
			this.adEntry = adEntry;
			this.mLabelEntry = labelEntry;

			// When there is no connection, initSDK has not succeeded, so the load fails with
			// TYPE_FAIL and no placement is created.
			if (Tapjoy.isConnected()) {
				ConsentUtil.setTapjoyGdpr(mOfferwall.getContext());

				// The flag is only ever set to true here; a false option leaves any earlier
				// setting unchanged.
				if(this.adOpt.isChildDirected()){
					TJPrivacyPolicy.getInstance().setBelowConsentAge(true);
				}

				Tapjoy.setActivity(mOfferwall.getCurrentActivity());

				// The publisher id names the placement, and oListener receives its request and
				// content events.
				offerwallPlacement = Tapjoy.getPlacement(this.adEntry.getPubid(), oListener);

				offerwallPlacement.setVideoListener(vListener);

				// Asynchronous: the outcome reaches the base only through oListener.
				offerwallPlacement.requestContent();
			} else {
				mOfferwall.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
			}
		}catch(Exception e){
			LogUtil.write_Log("6c470ac8-6069-11eb-8e02-021baddf8c08",
					"Exception loadInterstitial : " + (e != null ? e.getMessage() : "unknown"));

			// Any exception in the setup above is logged and turned into a TYPE_FAIL load failure.
			mOfferwall.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
		}
		// The same tag is returned after failures too, so it cannot tell success from failure.
		return "6c470ac8-6069-11eb-8e02-021baddf8c08";
	}

	/**
	 * The balance or error comes back later through the base's callbacks; nothing is returned.
	 */
	public static void getCurrency(final BaseOfferwall offerwall) {
		if (Tapjoy.isConnected()) {
			Tapjoy.getCurrencyBalance(new TJGetCurrencyBalanceListener() {
				@Override
				public void onGetCurrencyBalanceResponse(String currencyName, int balance) {
					offerwall.onGetCurrencyBalanceSuccess(currencyName, balance);
				}

				@Override
				public void onGetCurrencyBalanceResponseFailure(String error) {
					offerwall.onGetCurrencyBalanceFail(error);
				}
			});
		} else {
			// Without a connection the fail callback runs synchronously with a fixed message.
			offerwall.onGetCurrencyBalanceFail("Offerwall SDK has not been initialized");
		}

	}

	/**
	 * The amount goes to Tapjoy as given, and the new balance or the error comes back through the
	 * base's callbacks.
	 */
	public static void spendCurrency(final BaseOfferwall offerwall, int amount) {
		if (Tapjoy.isConnected()) {
			Tapjoy.spendCurrency(amount, new TJSpendCurrencyListener() {
				@Override
				public void onSpendCurrencyResponse(String currencyName, int balance) {
					offerwall.onSpendCurrencySuccess(currencyName, balance);
				}

				@Override
				public void onSpendCurrencyResponseFailure(String error) {
					offerwall.onSpendCurrencyFail(error);
				}
			});
		} else {
			offerwall.onSpendCurrencyFail("Offerwall SDK has not been initialized");
		}

	}

	// placement 리스너 선언
	TJPlacementListener oListener = new TJPlacementListener() {
		// A successful request can still carry no content; only that case is reported as a failure
		// here, and available content is reported later by onContentReady.
		@Override
		public void onRequestSuccess(TJPlacement placement) {
			LogUtil.write_Log("6c470ac8-6069-11eb-8e02-021baddf8c08", "onRequestSuccess for placement " + placement.getName());
			// 컨텐츠 유무 파악 -> false 일 경우 나타나는 log
			if (!placement.isContentAvailable()) {
				LogUtil.write_Log("6c470ac8-6069-11eb-8e02-021baddf8c08", "No Offerwall content available");
				mOfferwall.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
			}
		}

		@Override
		public void onRequestFailure(TJPlacement placement, TJError error) {
			// Offerwall 컨텐츠 요청 실패 시 TJError 의 message 를 기록합니다.
			LogUtil.write_Log("6c470ac8-6069-11eb-8e02-021baddf8c08", "Offerwall error: " + error.message);

			mOfferwall.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
		}

		// The success code is set before loadAd so the base already holds it when it handles the
		// loaded ad.
		@Override
		public void onContentReady(TJPlacement placement) {
			LogUtil.write_Log("6c470ac8-6069-11eb-8e02-021baddf8c08", "Offerwall request success : " + placement.getName());

			mOfferwall.nSuccesCode = "6c470ac8-6069-11eb-8e02-021baddf8c08";

			mOfferwall.loadAd();
		}

		@Override
		public void onContentShow(TJPlacement placement) {
			LogUtil.write_Log("6c470ac8-6069-11eb-8e02-021baddf8c08", "onContentShow for placement " + placement.getName());
			// 컨텐츠가 열릴 때 호출됩니다.
		}

		// Of the view events, only dismissal is forwarded to the base; show and click are just
		// logged.
		@Override
		public void onContentDismiss(TJPlacement placement) {
			LogUtil.write_Log("6c470ac8-6069-11eb-8e02-021baddf8c08", "onContentDismiss for placement " + placement.getName());

			mOfferwall.loadClose();
		}

		// The request is logged and marked completed at once so the placement is not left waiting;
		// no purchase is handled here.
		@Override
		public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId) {

			LogUtil.write_Log("6c470ac8-6069-11eb-8e02-021baddf8c08", "onPurchaseRequest for placement " + placement.getName());
			LogUtil.write_Log("6c470ac8-6069-11eb-8e02-021baddf8c08", "onPurchaseRequest for placement " + request.getRequestId());
			LogUtil.write_Log("6c470ac8-6069-11eb-8e02-021baddf8c08", "onPurchaseRequest for placement " + productId);

			request.completed();
		}

		// Likewise logged and completed without granting the item in this adapter.
		@Override
		public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity) {

			LogUtil.write_Log("6c470ac8-6069-11eb-8e02-021baddf8c08", "onRewardRequest for placement " + placement.getName());
			LogUtil.write_Log("6c470ac8-6069-11eb-8e02-021baddf8c08", "onRewardRequest for placement " + request.getRequestId());
			LogUtil.write_Log("6c470ac8-6069-11eb-8e02-021baddf8c08", "onRewardRequest for placement " + itemId);
			LogUtil.write_Log("6c470ac8-6069-11eb-8e02-021baddf8c08", "onRewardRequest for placement " + quantity);

			request.completed();
		}

		@Override
		public void onClick(TJPlacement placement) {
			LogUtil.write_Log("6c470ac8-6069-11eb-8e02-021baddf8c08", "onClick for placement " + placement.getName());
		}
	};


	/**
	 * Video events are only logged; none of them reach the base offerwall.
	 */
	TJPlacementVideoListener vListener = new TJPlacementVideoListener() {
		/**
		 * 비디오 콘텐츠의 재생이 시작되면 호출됩니다.
		 */
		@Override
		public void onVideoStart(TJPlacement placement) {
			LogUtil.write_Log("6c470ac8-6069-11eb-8e02-021baddf8c08", "Video has started has started for: " + placement.getName());
		}

		/**
		 * 비디오 재생 중에 오류가 있는 경우에 호출됩니다.
		 */
		@Override
		public void onVideoError(TJPlacement placement, String message) {
			LogUtil.write_Log("6c470ac8-6069-11eb-8e02-021baddf8c08", "Video error: " + message + " for " + placement.getName());
		}

		/**
		 * 비디오 콘텐츠를 재생이 완료되면 호출됩니다.
		 */
		@Override
		public void onVideoComplete(TJPlacement placement) {
			LogUtil.write_Log("6c470ac8-6069-11eb-8e02-021baddf8c08", "Video has completed for: " + placement.getName());
		}
	};


	/**
	 * Offerwall Show.
	 */
	public void Show() {
		// If no placement exists yet or its content is not ready, the call does nothing, so an
		// early Show is silently ignored.
		if(offerwallPlacement != null && offerwallPlacement.isContentReady()) {
			offerwallPlacement.showContent();

			// showAd is reported right after showContent is called, without waiting for
			// onContentShow.
			mOfferwall.showAd();
		}
	}
}
