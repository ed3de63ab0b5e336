/* Part of the stand-in for the SDK's own sign-in and billing backend (see BackendStub): the billing
 * blocks, with the keys of com.abc.sdk.pay.common.entity (OrderId, OrderCard, ChargeChannel,
 * PayRecord in; PayListResp, OrderResp, AliQRCodeResp, WxChargeResp out). Orders are created unpaid;
 * only a test's own call (BackendStub.markPaid, GET /stub/pay) makes one paid. */
package com.abc.sdk.stub;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.abc.sdk.stub.Json.block;
import static com.abc.sdk.stub.Json.dec;
import static com.abc.sdk.stub.Json.num;
import static com.abc.sdk.stub.Json.obj;
import static com.abc.sdk.stub.Json.str;

final class PayWire {

    static final String PAY_LIST = "PayListResp";
    static final String ORDER = "OrderResp";
    static final String ORDER_REQUEST = "OrderId";
    static final String PAY_RECORD = "PayRecord";

    /** Pay types whose WeChat answer goes through WxChargeResp: a 3 = app, 1 = QR page, 2 = H5 page. */
    static int wxMode(int payType) {
        switch (payType) {
            case 22: return 3;
            case 23: return 1;
            case 222: case 223: return 2;
            default: return 0;
        }
    }

    private PayWire() {
    }

    static Map<String, Object> payList(Backend b) {
        String amounts = "600,3000,6800,12800,32800,64800";
        List<Object> items = new ArrayList<>();
        items.add(item(13, "支付宝", "", "<p>使用支付宝付款。</p>", amounts, null));
        items.add(item(22, "微信支付", "", "<p>使用微信客户端付款。</p>", amounts, null));
        items.add(item(23, "微信扫码支付", "", "<p>使用微信扫描二维码付款。</p>", amounts, null));
        items.add(item(222, "微信H5支付", "", "<p>在网页中完成微信付款。</p>", amounts, null));
        items.add(item(70, "QQ钱包", "1100000000", "<p>使用QQ钱包付款。</p>", amounts, null));
        items.add(item(123, "扫码支付", "", "<p>使用手机扫描二维码付款。</p>", amounts, null));
        items.add(item(3, "充值卡", "", "<p>输入充值卡卡号和密码付款。</p>", "1000,3000,5000,10000", null));
        items.add(item(14, "财付通", "", "<p>在财付通收银台付款。</p>", amounts, null));
        items.add(item(21, "快钱", "", "<p>在快钱收银台付款。</p>", amounts, null));
        List<Object> channels = new ArrayList<>();
        channels.add(obj("a", "25-6", "b", 6));
        channels.add(obj("a", "25-10", "b", 10));
        channels.add(obj("a", "25-30", "b", 30));
        items.add(item(25, "话费支付", "", "<p>费用从手机话费中扣除。</p>", "", channels));
        return obj("a", Json.write(items), "b", "[]",
                "c", "<p>充值遇到问题请联系客服：400-000-0000（测试服务器，不会产生真实扣款）。</p>");
    }

    private static Map<String, Object> item(int type, String name, String appId, String help, String amounts,
                                            List<Object> channels) {
        Map<String, Object> m = obj("a", type, "b", name, "c", appId, "d", help, "e", amounts);
        if (channels != null) {
            m.put("f", Json.write(channels));
        }
        return m;
    }

    /** Fills amount, pay type and title from the OrderId block of the request. */
    static void readOrder(Backend.Order o) {
        Map<String, Object> req = block(o.request, ORDER_REQUEST);
        if (req == null) {
            return;
        }
        o.amount = dec(req, "p", 0);
        o.payType = (int) num(req, "e", 0);
        Map<String, Object> channel = block(o.request, "ChargeChannel");
        if (o.amount == 0 && channel != null) {
            o.amount = dec(channel, "b", 0);
        }
        String title = str(req, "t");
        if (title.isEmpty()) {
            title = str(req, "u");
        }
        o.title = title;
    }

    /** Puts OrderResp (and, for the pay types that need them, WxChargeResp / AliQRCodeResp) in resp. */
    static void orderAnswer(Backend b, Backend.Order o, Map<String, Object> resp) {
        String amount = String.format(Locale.ROOT, "%.2f", o.amount);
        String payPage = b.page("pay") + "?order=" + o.id;
        Map<String, Object> order = obj(
                "a", o.id,
                "b", "unpaid",
                "c", "out_trade_no=" + o.id + "&total_amount=" + amount + "&subject="
                        + (o.title.isEmpty() ? "充值" : o.title) + "&sign=" + Backend.sign(o.id, amount),
                "d", b.gatewayUrl() + "?order=" + o.id + "&amount=" + amount,
                "e", Json.write(obj("a", "prepay" + o.id, "b", Backend.sign(o.id).substring(0, 16),
                        "c", String.valueOf(o.created / 1000), "d", "token" + o.id, "e", "", "f", "",
                        "g", "1900000000", "h", "HMAC-SHA1", "i", Backend.sign(o.id, "qq"))),
                "AliQRCodeResp", obj("a", payPage));
        resp.put(ORDER, order);
        int mode = wxMode(o.payType);
        if (mode == 3) {
            resp.put("WxChargeResp", obj("a", 3, "b", "weixin://wxpay/bizpayurl?pr=" + o.id, "c",
                    b.queryUrl(o.id)));
        } else if (mode == 1) {
            resp.put("WxChargeResp", obj("a", 1, "b", payPage, "c", b.queryUrl(o.id)));
        } else if (mode == 2) {
            resp.put("WxChargeResp", obj("a", 2, "b", b.page("wxpay") + "?order=" + o.id, "c",
                    b.queryUrl(o.id)));
        }
    }

    /** The order id a PayRecord block (or else an OrderResp/OrderId block) names. */
    static String reportedOrderId(Map<String, Object> body) {
        String id = str(block(body, PAY_RECORD), "a");
        if (id.isEmpty()) {
            id = str(block(body, ORDER), "a");
        }
        return id;
    }
}
