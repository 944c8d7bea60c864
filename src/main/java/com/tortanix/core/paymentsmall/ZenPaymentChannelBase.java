/*
 * Abstract base for payment channels that defines integer channel constants and keeps a private
 * channel number, set by subclasses through SetPaymentChannel and starting at 0 until they do.
 */
package com.tortanix.core.paymentsmall;

public abstract class ZenPaymentChannelBase implements ZenPaymentChannel {

	public static final int ZenPaymentChannelGooglePlay_2 = 10000;
	public static final int ZenPaymentChannelAmazon = 10001;
	public static final int ZenPaymentChannelNaver = 10002;
	public static final int ZenPaymentChannelChinaMobileMM = 1;
	public static final int ZenPaymentChannelChinaMobileHeGame = 2;
	public static final int ZenPaymentChannelChinaTele = 3;
	public static final int ZenPaymentChannelChinaUni = 4;
	public static final int ZenPaymentChannelChinaUniSingle = 5;
	
	private int m_iPaymentChannel = 0;
	
	protected void SetPaymentChannel(int p)
	{
		m_iPaymentChannel = p; 
	}
}
