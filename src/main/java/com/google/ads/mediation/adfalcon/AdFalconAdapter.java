/*
 * Bridges the ADF SDK to the Google Ads mediation banner and interstitial interfaces.
 * requestBannerAd and requestInterstitialAd build targeting from the mediation request, create the
 * SDK object with the server-supplied siteID, and attach an AdFalconListener that forwards SDK
 * callbacks to the mediation listener it was built with. AdFalconHelper, created on first use,
 * converts ad sizes, error codes and targeting data between the two APIs. The last banner and
 * interstitial are kept in fields so getBannerView, showInterstitial and destroy can act on them,
 * and any setup exception is reported as NO_FILL.
 */
package com.google.ads.mediation.adfalcon;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.google.ads.AdRequest.ErrorCode;
import com.google.ads.AdRequest.Gender;
import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.MediationBannerAdapter;
import com.google.ads.mediation.MediationBannerListener;
import com.google.ads.mediation.MediationInterstitialAdapter;
import com.google.ads.mediation.MediationInterstitialListener;
import com.noqoush.adfalcon.android.sdk.ADFAd;
import com.noqoush.adfalcon.android.sdk.ADFInterstitial;
import com.noqoush.adfalcon.android.sdk.ADFListener;
import com.noqoush.adfalcon.android.sdk.ADFTargetingParams;
import com.noqoush.adfalcon.android.sdk.ADFView;
import com.noqoush.adfalcon.android.sdk.constant.ADFAdSize;
import com.noqoush.adfalcon.android.sdk.constant.ADFErrorCode;

public class AdFalconAdapter 
implements MediationBannerAdapter<AdFalconNetworkExtras, AdFalconServerParameters>,
MediationInterstitialAdapter<AdFalconNetworkExtras, AdFalconServerParameters>{

	/**
	 * Created by requestBannerAd, returned by getBannerView and torn down in destroy.
	 */
	private ADFView bannerView;
	private ADFInterstitial interstitialAd;
	
	@Override
	public Class<AdFalconNetworkExtras> getAdditionalParametersType() {
		return AdFalconNetworkExtras.class;
	}

	@Override
	public Class<AdFalconServerParameters> getServerParametersType() {
		return AdFalconServerParameters.class;
	}

	@Override
	public void destroy() {
		// Teardown exceptions are swallowed, so destroy never throws to the mediation caller.
		try{
			if(bannerView!=null){
				bannerView.destroy();
			}
			
			if(interstitialAd!=null){
				// Removing the listener keeps later SDK callbacks from reaching the mediation
				// listener after destroy.
				interstitialAd.setListener(null);
			}
		}catch(Exception ex){}
	}
	
	@Override
	public View getBannerView() {
		return bannerView;
	}
	
	@Override
	public void requestBannerAd(
			MediationBannerListener listener,
			Activity activity,
			AdFalconServerParameters serverParams,
			AdSize admobAdSize, MediationAdRequest adRequest,
			AdFalconNetworkExtras additional) {
	
		try{			
			Log.i("AdFalconSDK", "Mediation Requests Banner Ad: "+admobAdSize.toString());
			
			AdFalconHelper helper = AdFalconHelper.getInstance();
			
			ADFTargetingParams targetingParams = helper.buildTargetingParams(adRequest);
			// Throws for sizes it does not map, which lands in the catch below as NO_FILL before
			// any view is created.
			ADFAdSize adSize = helper.toAdSize(admobAdSize);
			
			AdFalconListener adapterListener = new AdFalconListener(this, listener);
			
			bannerView = new ADFView(activity);
			bannerView.setTestMode(adRequest.isTesting()); 	
			// Starts the load; the outcome arrives through adapterListener's onLoadAd or onError.
			bannerView.initialize(serverParams.siteID, adSize, targetingParams, adapterListener, false);
		}catch(Exception ex){
			listener.onFailedToReceiveAd(this, ErrorCode.NO_FILL);
			Log.e("AdFalconSDK", ex.getMessage());
		}
	}
	
	
	@Override
	public void requestInterstitialAd(
			MediationInterstitialListener listener, 
			Activity activity,
			AdFalconServerParameters serverParams, 
			MediationAdRequest adRequest, 
			AdFalconNetworkExtras additional) {
				
		try{
			Log.i("AdFalconSDK", "Mediation Requests Interstitial Ad");
			
			AdFalconListener adapterListener = new AdFalconListener(this, listener);
			
			ADFTargetingParams targetParams = AdFalconHelper.getInstance().buildTargetingParams(adRequest);
			
			// Loading begins at once; showInterstitial acts only after the SDK reports the ad
			// ready.
			interstitialAd = new ADFInterstitial(activity, serverParams.siteID, adapterListener, targetParams, adRequest.isTesting());
			interstitialAd.loadInterstitialAd();
		}catch(Exception ex){
			listener.onFailedToReceiveAd(this, ErrorCode.NO_FILL);
			Log.e("AdFalconSDK", ex.getMessage());
		}
	}

	@Override
	public void showInterstitial() {
		// Does nothing until a load has finished, so an early call is ignored rather than failing.
		if(interstitialAd!=null && interstitialAd.isReady()){
			interstitialAd.showInterstitialAd();
		}
	}

	/**
	 * Each instance is built with one of the two mediation listeners, the other staying null; most
	 * callbacks choose between them by checking whether the ad is an ADFView.
	 */
	private class AdFalconListener
	implements ADFListener{
		private AdFalconAdapter adapter;
		private MediationBannerListener bannerListener;
		private MediationInterstitialListener interstitialListener;
		// set when an ad has loaded; a banner screen presented after that is reported as a click
		private boolean adLoaded=false;
		
		public AdFalconListener(AdFalconAdapter adapter, MediationBannerListener listener){
			this.adapter = adapter;
			this.bannerListener = listener;
		}
		
		
		public AdFalconListener(AdFalconAdapter adapter, MediationInterstitialListener listener){
			this.adapter = adapter;
			this.interstitialListener = listener;
		}
		
		@Override
		public void onDismissAdScreen(ADFAd arg0) {
			if(arg0 instanceof ADFView){
				bannerListener.onDismissScreen(adapter);
			}else{
				interstitialListener.onDismissScreen(adapter);
			}
		}

		@Override
		public void onError(ADFAd arg0, ADFErrorCode arg1, String arg2) {
			// Clearing the flag keeps a later present-screen event from being reported as a click.
			adLoaded = false;
			
			AdFalconHelper helper = AdFalconHelper.getInstance();
			
			if(arg0 instanceof ADFView){
				bannerListener.onFailedToReceiveAd(adapter, helper.toMediationError(arg1));
			}else{
				interstitialListener.onFailedToReceiveAd(adapter, helper.toMediationError(arg1));
			}
		}

		@Override
		public void onLeaveApplication() {
			
			// No ad object is passed here, so the choice rests on which listener was supplied.
			if(bannerListener!=null)
				bannerListener.onLeaveApplication(adapter);
			else
				interstitialListener.onLeaveApplication(adapter);
		}

		@Override
		public void onLoadAd(ADFAd arg0) {
			adLoaded = true;
			if(arg0 instanceof ADFView)
				bannerListener.onReceivedAd(adapter);
			else
				interstitialListener.onReceivedAd(adapter);
		}

		/**
		 * Example: after onLoadAd sets adLoaded, the first banner present-screen reports
		 * onPresentScreen and onClick; the flag is then cleared, so another present without a new
		 * load reports no click.
		 */
		@Override
		public void onPresentAdScreen(ADFAd arg0) {
			
			if(arg0 instanceof ADFView){
				bannerListener.onPresentScreen(adapter);
				if(adLoaded)
					bannerListener.onClick(adapter);
			}else{
				interstitialListener.onPresentScreen(adapter);
			}
			
			adLoaded = false;
		}
		
	}
	
	private static class AdFalconHelper{
		private static AdFalconHelper instance;

		/**
		 * Created on first use; it keeps no state besides this instance, so every caller gets the
		 * same converter.
		 */
		public static AdFalconHelper getInstance() {
			if (instance == null)
				instance = new AdFalconHelper();
			return instance;
		}
		
		public ADFAdSize toAdSize(AdSize mediationSize) throws Exception{
			ADFAdSize size = null;
			
			Log.i("AdFalconSDK", "AdSize: "+mediationSize.getWidth()+"x"+mediationSize.getHeight());		
			
			// Only five fixed sizes map exactly; 320x50 becomes AD_UNIT_320x50, while 300x50
			// matches nothing and throws.
			if (mediationSize.getWidth() == 320 && mediationSize.getHeight() == 50) {
				size = ADFAdSize.AD_UNIT_320x50;
			} else if (mediationSize.getWidth() == 468 && mediationSize.getHeight() == 60) {
				size = ADFAdSize.AD_UNIT_468x60;
			} else if (mediationSize.getWidth() == 728 && mediationSize.getHeight() == 90) {
				size = ADFAdSize.AD_UNIT_728x90;
			} else if (mediationSize.getWidth() == 300 && mediationSize.getHeight() == 250) {
				size = ADFAdSize.AD_UNIT_300x250;
			} else if (mediationSize.getWidth() == 120 && mediationSize.getHeight() == 600) {
				size = ADFAdSize.AD_UNIT_120x600;
			}else if(mediationSize.getWidth()<=0 && mediationSize.getHeight()<=0){
				size = ADFAdSize.AD_UNIT_AUTO_BANNER;
			} else {
				throw new Exception("Not supported Ad Unit Size: "+mediationSize.toString());
			}		
			
			return size;
		}
		
		public ErrorCode toMediationError(ADFErrorCode adfError){
			// Codes not listed below, and null, keep this INTERNAL_ERROR default.
			ErrorCode error = ErrorCode.INTERNAL_ERROR;
			
			if (adfError == ADFErrorCode.GENERIC_SDK_ERROR) {
				error = ErrorCode.INTERNAL_ERROR;
			} else if (adfError == ADFErrorCode.COMMUNICATION_ERROR) {
				error = ErrorCode.NETWORK_ERROR;
			} else if (adfError == ADFErrorCode.INTERNAL_SERVER_ERROR) {
				error = ErrorCode.INTERNAL_ERROR;
			} else if (adfError == ADFErrorCode.INVALID_PARAM) {
				error = ErrorCode.INVALID_REQUEST;
			} else if (adfError == ADFErrorCode.MISSING_PARAM) {
				error = ErrorCode.INVALID_REQUEST;
			} else if (adfError == ADFErrorCode.NO_AVAILABLE_AD) {
				error = ErrorCode.NO_FILL;
			}
			
			return error;
		}
		
		
		public ADFTargetingParams buildTargetingParams(
				MediationAdRequest request)
		{
						
			// A null request yields null targeting, which callers pass straight to the SDK.
			ADFTargetingParams targetingParams = null;
			if(request!=null){
				targetingParams = new ADFTargetingParams();
				
				if(request.getBirthday()!=null){
					targetingParams.setBirthdate(request.getBirthday());
				}
				if(request.getGender()!=null && request.getGender()!=Gender.UNKNOWN){
					// Any known gender other than MALE is sent as 2; UNKNOWN is not sent.
					int gender = request.getGender()== Gender.MALE ? 1 : 2;			
					targetingParams.setGender(gender);
				}
				if(request.getLocation()!=null){
					double latitude = request.getLocation().getLatitude();
					double longitude = request.getLocation().getLongitude();					
					targetingParams.setLocationLatitude(latitude);
					targetingParams.setLocationLongitude(longitude);
				}
				if(request.getKeywords()!=null){
					// Keywords are appended to the list the params object already holds.
					for(String keyword : request.getKeywords()){
						targetingParams.getKeywords().add(keyword);
					}
				}
			}
						
			return targetingParams;
					
		}
	}
}
