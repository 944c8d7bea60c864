/*
 * Configuration for the Google Play channel. The constructor names the channel class and its type
 * key and starts the channel unselected. google_public_key carries the key that the channel passes
 * to billing setup.
 */
package com.tortanix.core.payment;

import com.tortanix.core.paymentsmall.ZenPaymentChannelConfig;

public class ZenPaymentChannelConfigGooglePlay extends ZenPaymentChannelConfig {
    public String google_public_key;
    public ZenPaymentChannelConfigGooglePlay()
    {
        channel_class_name = "com.tortanix.core.payment.ZenPaymentChannelGooglePlay";
        type = "google_play";
        selected = false;
    }

}
