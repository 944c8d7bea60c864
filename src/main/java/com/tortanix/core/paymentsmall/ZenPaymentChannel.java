/*
 * Contract each payment channel implements: the manager calls init with its config, activity and
 * listener, forwards activity lifecycle events, and sends product, purchase, consume, restore and
 * subscription requests, whose results come back through the listener.
 */
package com.tortanix.core.paymentsmall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public interface ZenPaymentChannel {

	public static String TAG = "zenpaymentchannel";
	public String getPaymentChannelName();
	
	public void requestProducts(String[] SkuIds, String[] skuSubIds);
	public void purchase(String SkuId);
	public void consume(String purchaseId);
	
	public void getUnverifiedReceiptList();
	
	public void restore();
	public void registerSubscriptionGroup(String group_name, String[] product_ids);
	
	public void init(ZenPaymentChannelConfig config, Activity context, ZenPaymentListener listener);
	public ZenPaymentChannelConfig getConfig();
	
	public void onCreate(Bundle savedInstanceState);
	public void onStart();
	public void onPause();
	public void onResume();	
	public void onStop();	
	public void onDestroy();
	
	/**
	 * Returning true claims the result, and the manager then offers it to no other channel.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data);
	public void onNewIntent(Intent intent);
}
