package com.iapppay.sdk.main;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the billing SDK's result check: a sign checks out only if this stand-in issued
 * it for a paid result.
 */
public class IAppPayOrderUtils {
	private static final Set<String> sIssued = new HashSet<String>();

	/** Issues the sign of a paid result (called by the stand-in's IpayInterface). */
	public static synchronized String issueSign() {
		String sign = UUID.randomUUID().toString();
		sIssued.add(sign);
		return sign;
	}

	public static synchronized boolean checkPayResult(String signvalue, String publicKey) {
		return sIssued.contains(signvalue);
	}
}
