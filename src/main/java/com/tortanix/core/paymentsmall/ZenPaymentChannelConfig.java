/*
 * Plain settings for one payment channel, read by the manager and init.
 */
package com.tortanix.core.paymentsmall;

public class ZenPaymentChannelConfig {
	public String channel_class_name;
	public boolean is_default;
	public boolean selected;
	
	public String type;
	public String device_id;
	public String verify_url;
}
