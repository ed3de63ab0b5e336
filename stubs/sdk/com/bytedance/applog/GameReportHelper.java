/* Stand-in for the ByteDance AppLog game helper (com.bytedance.applog.GameReportHelper): each
 * predefined game event becomes one AppLog event (kept in memory by the AppLog stand-in, never
 * sent). */
package com.bytedance.applog;

public class GameReportHelper {

    public static void onEventCreateGameRole(String roleId) {
        AppLog.record("create_gamerole", "gamerole_id=" + roleId);
    }

    public static void onEventUpdateLevel(int level) {
        AppLog.record("update_level", "level=" + level);
    }

    public static void onEventRegister(String method, boolean success) {
        AppLog.record("register", "method=" + method + ", is_success=" + success);
    }

    public static void onEventPurchase(String contentType, String contentName, String contentId, int contentNum,
                                       String paymentChannel, String currency, boolean success, int currencyAmount) {
        AppLog.record("purchase", "content_type=" + contentType + ", content_name=" + contentName
                + ", content_id=" + contentId + ", content_num=" + contentNum + ", payment_channel=" + paymentChannel
                + ", currency=" + currency + ", is_success=" + success + ", currency_amount=" + currencyAmount);
    }
}
