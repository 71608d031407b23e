package com.ipay;

import android.app.Activity;

import com.iapppay.interfaces.callback.IPayResultCallback;
import com.iapppay.sdk.main.IAppPayOrderUtils;

import java.util.UUID;

/**
 * Stand-in for the billing SDK, which can't be had here. Every order answers unpaid, unless a
 * test's own call to answerNextPaid has set the next one paid.
 */
public class IpayInterface {
	private static final int RESULT_UNPAID = 3;

	private static boolean sNextPaid;
	private static boolean sNextSigned;

	public static void ipayInit(Activity activity) {
	}

	public static void startPayForHighFunction(Activity activity, IPayResultCallback callback) {
		answer(callback);
	}

	public static void startPayForCourse(Activity activity, IPayResultCallback callback, float charge) {
		answer(callback);
	}

	/**
	 * For tests only: the next order answers paid, with a sign that checks out if signed is
	 * true and a forged one otherwise.
	 */
	public static void answerNextPaid(boolean signed) {
		sNextPaid = true;
		sNextSigned = signed;
	}

	private static void answer(IPayResultCallback callback) {
		if (!sNextPaid) {
			callback.onPayResult(RESULT_UNPAID, null, "支付未完成");
			return;
		}
		sNextPaid = false;
		String sign = sNextSigned ? IAppPayOrderUtils.issueSign() : UUID.randomUUID().toString();
		callback.onPayResult(0, sign, "支付成功");
	}
}
