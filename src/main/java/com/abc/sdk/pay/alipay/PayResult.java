/*
 * Splits the raw string on semicolons and keeps the value of the last resultStatus part; a null
 * raw string throws NullPointerException.
 */
package com.abc.sdk.pay.alipay;

/**
 * 解析 PayTask.pay 返回的结果串 "resultStatus=XXXX;memo=..."，取出 resultStatus：
 * 9000 成功，8000 处理中，6001 用户取消，其余为失败；缺失时为 ""。
 */
public class PayResult {
    public String resultStatus = "";

    public PayResult(String raw) {
        for (String part : raw.split(";")) {
            int eq = part.indexOf('=');
            // eq > 0 skips parts that have no key, so "resultStatus=6001;memo=x" yields "6001".
            if (eq > 0 && "resultStatus".equals(part.substring(0, eq).trim())) {
                resultStatus = part.substring(eq + 1).trim();
            }
        }
    }
}
