/* Stand-in for the Tencent QQ wallet openpay SDK (com.tencent.mobileqq.openpay.data.pay.PayApi):
 * the order handed to mobile QQ. checkParams accepts it only when every field the order needs is
 * filled in (pubAcc and pubAccHint are optional). */
package com.tencent.mobileqq.openpay.data.pay;

public class PayApi {
    public String appId;
    public String serialNumber;
    public String callbackScheme;
    public String tokenId;
    public String pubAcc;
    public String pubAccHint;
    public String nonce;
    public long timeStamp;
    public String bargainorId;
    public String sig;
    public String sigType;

    public boolean checkParams() {
        return filled(appId) && filled(serialNumber) && filled(callbackScheme) && filled(tokenId)
                && filled(nonce) && timeStamp > 0 && filled(bargainorId) && filled(sig) && filled(sigType);
    }

    private static boolean filled(String s) {
        return s != null && s.length() > 0;
    }
}
