/*
 * Bundle for createChannelsFromConfig: the activity handed to every channel's init, the ordered
 * list of channel configs, and the enable flag applied afterwards.
 */
package com.tortanix.core.paymentsmall;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ZenPaymentChannelManagerConfig {
	public Activity context = null;
	public List<ZenPaymentChannelConfig> channel_configs = null;
	public Boolean enable = false;
	public ZenPaymentChannelManagerConfig() {
		context = null;
		channel_configs = new ArrayList<ZenPaymentChannelConfig>();
	}
	
	public void AddChannelConfig(ZenPaymentChannelConfig config) {
		channel_configs.add(config);
	}
}
