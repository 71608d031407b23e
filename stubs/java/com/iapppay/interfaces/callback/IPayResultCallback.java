package com.iapppay.interfaces.callback;

/**
 * Stand-in for the billing SDK's result callback. resultCode 0 is paid, 4 is ordered, any other
 * code is unpaid with resultInfo telling why.
 */
public interface IPayResultCallback {
	void onPayResult(int resultCode, String signvalue, String resultInfo);
}
