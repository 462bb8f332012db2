/*
 * Loads a Fyber banner into a host BaseAdView and reports the result back to that view. loadAdView
 * initialises the Fyber SDK when it has not been initialised or was initialised with a different
 * app id. It then replaces any earlier ad spot with a new one that carries a view unit controller,
 * and requests an ad for the entry's pubid. The listener field handles the answer: on success it
 * binds the unit to the host view and forwards impression and click events, and on failure it
 * reports no-fill or fail. The host view, the entry and the current spot are instance state that
 * these callbacks read, and onDestroy releases the spot.
 */
package com.prilatec.adapter.fnc.adview;

import android.view.View;

import com.prilatec.adapter.fnc.FNCLog;
import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.adview.BaseAdView;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.fyber.inneractive.sdk.external.ImpressionData;
import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.fyber.inneractive.sdk.external.InneractiveAdRequest;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveAdViewEventsListenerWithImpressionData;
import com.fyber.inneractive.sdk.external.InneractiveAdViewUnitController;
import com.fyber.inneractive.sdk.external.InneractiveErrorCode;
import com.fyber.inneractive.sdk.external.InneractiveUnitController;
import com.fyber.inneractive.sdk.external.OnFyberMarketplaceInitializedListener;

public class AdViewFyber {
    private AdEntry adEntry;
    private BaseAdView mAdView;
    /**
     * The only spot whose success callback is accepted. It is replaced on every load and cleared
     * by onDestroy.
     */
    private InneractiveAdSpot mBannerSpot;
    private ARPMEntry mLabelEntry;

    public AdViewFyber() {
    }

    public View loadAdView(BaseAdView baseAdView, AdEntry entry, ARPMEntry labelEntry) {
        this.mAdView = baseAdView;
        this.mLabelEntry = labelEntry;
        this.adEntry = entry;
        try {
            // Initialisation is skipped only when the SDK is already initialised with this entry's
            // adcode. For example, if the SDK was initialised with app id A and the entry carries
            // B, the SDK is destroyed and then initialised again with B.
            if (!InneractiveAdManager.wasInitialized() || !InneractiveAdManager.getAppId().equals(entry.getAdcode())) {
                if (InneractiveAdManager.wasInitialized()) {
                    InneractiveAdManager.destroy();
                }
                // The init callback only logs. The ad request below runs straight away and does
                // not wait for initialisation to finish.
                InneractiveAdManager.initialize(this.mAdView.getContext(), entry.getAdcode(), new OnFyberMarketplaceInitializedListener() {
                    public void onFyberMarketplaceInitialized(FyberInitStatus fyberInitStatus) {
                        FNCLog.write("b0745bea-6069-11eb-8e02-021baddf8c08", "Initialise status: " + fyberInitStatus.toString());
                    }
                });
            }
            // Destroy the previous spot before creating a new one, so only one spot is live. A
            // late success from the old spot fails the identity check in the listener.
            InneractiveAdSpot inneractiveAdSpot = this.mBannerSpot;
            if (inneractiveAdSpot != null) {
                inneractiveAdSpot.destroy();
            }
            this.mBannerSpot = InneractiveAdSpotManager.get().createSpot();
            // The view unit controller is added before the request. The success callback later
            // casts the selected controller back to this type.
            InneractiveAdViewUnitController inneractiveAdViewUnitController = new InneractiveAdViewUnitController();
            this.mBannerSpot.addUnitController(inneractiveAdViewUnitController);
            // The request uses the entry's pubid, while initialisation uses its adcode.
            InneractiveAdRequest inneractiveAdRequest = new InneractiveAdRequest(entry.getPubid());
            // The listener is attached before requestAd, so the result of this request goes to it.
            this.mBannerSpot.setRequestListener(this.listener);
            this.mBannerSpot.requestAd(inneractiveAdRequest);
        } catch (Exception e) {
            StringBuilder sb = new StringBuilder();
            sb.append("Exception loadAdView : ");
            sb.append(e != null ? e.getMessage() : "unknown");
            FNCLog.write("b0745bea-6069-11eb-8e02-021baddf8c08", sb.toString());
            this.mAdView.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), this.adEntry);
        }
        // Returns the host view itself, not a Fyber view. The ad is placed inside it later through
        // bindView.
        return this.mAdView;
    }

    /**
     * Destroys and clears the current spot. Calling it again does nothing while the spot is null.
     */
    public void onDestroy() {
        InneractiveAdSpot inneractiveAdSpot = this.mBannerSpot;
        if (inneractiveAdSpot != null) {
            inneractiveAdSpot.destroy();
            this.mBannerSpot = null;
        }
    }

    /**
     * Shared request listener for every spot this adapter creates. It reads mBannerSpot, mAdView
     * and adEntry at the time each callback runs.
     */
    InneractiveAdSpot.RequestListener listener = new InneractiveAdSpot.RequestListener() {
        public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot inneractiveAdSpot) {
            // A success from any spot other than the current one, such as a spot replaced by a
            // newer load, is reported as TYPE_FAIL and is not bound.
            if (inneractiveAdSpot != AdViewFyber.this.mBannerSpot) {
                FNCLog.write("b0745bea-6069-11eb-8e02-021baddf8c08", "Wrong Banner Spot : Recevied - " + inneractiveAdSpot + ", Actual -" + String.valueOf(AdViewFyber.this.mBannerSpot));
                AdViewFyber.this.mAdView.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), AdViewFyber.this.adEntry);
                return;
            }
            // The cast relies on the InneractiveAdViewUnitController that loadAdView added to this
            // spot.
            InneractiveAdViewUnitController inneractiveAdViewUnitController = (InneractiveAdViewUnitController) AdViewFyber.this.mBannerSpot.getSelectedUnitController();
            inneractiveAdViewUnitController.setEventsListener(new InneractiveAdViewEventsListenerWithImpressionData() {
                public void onAdImpression(InneractiveAdSpot inneractiveAdSpot) {
                    FNCLog.write("b0745bea-6069-11eb-8e02-021baddf8c08", "onAdImpression");
                }

                // Success is reported to the host only in the impression variant that carries
                // impression data. The plain onAdImpression above only logs.
                public void onAdImpression(InneractiveAdSpot inneractiveAdSpot, ImpressionData impressionData) {
                    FNCLog.write("b0745bea-6069-11eb-8e02-021baddf8c08", "onAdImpressionWithImpressionData");
                    AdViewFyber.this.mAdView.loadSuccess(AdViewFyber.this.adEntry);
                }

                public void onAdClicked(InneractiveAdSpot inneractiveAdSpot) {
                    FNCLog.write("b0745bea-6069-11eb-8e02-021baddf8c08", "onAdClicked");
                    AdViewFyber.this.mAdView.loadClicked(AdViewFyber.this.adEntry);
                }

                public void onAdWillCloseInternalBrowser(InneractiveAdSpot inneractiveAdSpot) {
                    FNCLog.write("b0745bea-6069-11eb-8e02-021baddf8c08", "onAdWillCloseInternalBrowser");
                }

                public void onAdWillOpenExternalApp(InneractiveAdSpot inneractiveAdSpot) {
                    FNCLog.write("b0745bea-6069-11eb-8e02-021baddf8c08", "onAdWillOpenExternalApp");
                }

                // Display errors are only logged. No failure is reported here.
                public void onAdEnteredErrorState(InneractiveAdSpot inneractiveAdSpot, InneractiveUnitController.AdDisplayError adDisplayError) {
                    FNCLog.write("b0745bea-6069-11eb-8e02-021baddf8c08", "onAdEnteredErrorState");
                }

                public void onAdExpanded(InneractiveAdSpot inneractiveAdSpot) {
                    FNCLog.write("b0745bea-6069-11eb-8e02-021baddf8c08", "onAdExpanded");
                }

                public void onAdResized(InneractiveAdSpot inneractiveAdSpot) {
                    FNCLog.write("b0745bea-6069-11eb-8e02-021baddf8c08", "onAdResized");
                }

                public void onAdCollapsed(InneractiveAdSpot inneractiveAdSpot) {
                    FNCLog.write("b0745bea-6069-11eb-8e02-021baddf8c08", "onAdCollapsed");
                }
            });
            // Binding places the loaded ad inside the host view. Impressions and clicks then
            // arrive through the events listener set above.
            inneractiveAdViewUnitController.bindView(AdViewFyber.this.mAdView);
        }

        public void onInneractiveFailedAdRequest(InneractiveAdSpot inneractiveAdSpot, InneractiveErrorCode inneractiveErrorCode) {
            FNCLog.write("b0745bea-6069-11eb-8e02-021baddf8c08", "onInneractiveFailedAdRequest error : " + inneractiveErrorCode);
            // NO_FILL maps to TYPE_NOFILL, and every other error code maps to TYPE_FAIL.
            if (inneractiveErrorCode == InneractiveErrorCode.NO_FILL) {
                AdViewFyber.this.mAdView.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName(), AdViewFyber.this.adEntry);
            } else {
                AdViewFyber.this.mAdView.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), AdViewFyber.this.adEntry);
            }
        }
    };
}
