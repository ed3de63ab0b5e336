/* Stand-in for the Tencent QQ wallet openpay SDK (com.tencent.mobileqq.openpay.api.OpenApiFactory):
 * gives an IOpenApi bound to an app id. Whether mobile QQ is there is asked of the package
 * manager (on this host it is not, so the pay page shows "cannot pay"). execApi hands a complete
 * order to the QQ app; QQ's answer comes back as an intent on the scheme "qwallet"+appId whose
 * query carries retCode (0 = paid), retMsg and payByWeChat. No answer arrives unless a test sends
 * that intent itself. */
package com.tencent.mobileqq.openpay.api;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.tencent.mobileqq.openpay.data.pay.PayApi;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;

public class OpenApiFactory {

    private static final String QQ_PACKAGE = "com.tencent.mobileqq";

    public static IOpenApi getInstance(Context context, String appId) {
        return new OpenApi(context, appId);
    }

    private static class OpenApi implements IOpenApi {
        private final Context context;
        private final String appId;

        OpenApi(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean isMobileQQInstalled() {
            try {
                context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean isMobileQQSupportApi(String apiName) {
            return "pay".equals(apiName) && isMobileQQInstalled();
        }

        @Override
        public boolean execApi(PayApi api) {
            if (!isMobileQQInstalled() || !api.checkParams()) {
                return false;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setPackage(QQ_PACKAGE);
            intent.putExtra("appId", api.appId);
            intent.putExtra("serialNumber", api.serialNumber);
            intent.putExtra("callbackScheme", api.callbackScheme);
            intent.putExtra("tokenId", api.tokenId);
            intent.putExtra("pubAcc", api.pubAcc);
            intent.putExtra("pubAccHint", api.pubAccHint);
            intent.putExtra("nonce", api.nonce);
            intent.putExtra("timeStamp", api.timeStamp);
            intent.putExtra("bargainorId", api.bargainorId);
            intent.putExtra("sig", api.sig);
            intent.putExtra("sigType", api.sigType);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean handleIntent(Intent intent, IOpenApiListener listener) {
            Uri data = intent == null ? null : intent.getData();
            if (data == null || !("qwallet" + appId).equals(data.getScheme())) {
                return false;
            }
            PayResponse response = new PayResponse();
            response.apiName = "pay";
            String retCode = data.getQueryParameter("retCode");
            try {
                response.retCode = retCode == null ? -1 : Integer.parseInt(retCode);
            } catch (NumberFormatException e) {
                response.retCode = -1;
            }
            response.retMsg = data.getQueryParameter("retMsg");
            response.payByWeChat = "1".equals(data.getQueryParameter("payByWeChat"));
            if (listener != null) {
                listener.onOpenResponse(response);
            }
            return true;
        }
    }
}
