/* Part of the stand-in for the SDK's own sign-in and billing backend (see BackendStub): the small web
 * pages and images whose URLs the stand-in hands out (agreements, user centre, BBS, service, pay and
 * QR pages ...), and a tiny PNG writer for them. */
package com.abc.sdk.stub;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Maps each page name in the static `PAGES` table to a title and text. `html` wraps one entry in a
 * full page and adds more depending on the page. The pay pages get an order table. The real-name
 * pages get a form that posts the name and id number to /a?r=70. `qrlogin` gets a block that polls
 * the QR status, and it issues a new QR id on every call. An account table is added when `uid` is
 * given. `esc` escapes every value put into the markup. `png` builds an RGB PNG: it fills each
 * scanline from a `Pixels` callback, deflates the result and frames it as IHDR, IDAT and IEND
 * chunks with CRC32. `image` feeds it one colour, and `captchaPng` feeds it 3x5 digit glyphs
 * scaled up six times.
 */
final class Pages {

    /** Page name to title and text. */
    static final Map<String, String[]> PAGES = new LinkedHashMap<>();

    static {
        page("agreement", "用户协议", "欢迎使用 ABC 游戏服务。使用本服务即表示您同意遵守本协议的全部条款。");
        page("privacy", "隐私政策", "我们仅在提供服务所必需的范围内收集和使用您的个人信息，并依法保护您的个人信息安全。");
        page("childrule", "儿童个人信息保护规则", "我们依法保护不满十四周岁儿童的个人信息，请监护人仔细阅读本规则。");
        page("convention", "游戏公约", "请文明游戏，遵守法律法规，共同维护健康的游戏环境。");
        page("cancellation", "账号注销须知", "账号注销后，账号内的全部数据将被清除且无法恢复，请谨慎操作。");
        page("guide", "用户指引", "本页介绍账号登录、充值、实名认证等常用功能的使用方法。");
        page("usercenter", "用户中心", "在这里查看和管理您的账号信息。");
        page("zone", "游戏专区", "游戏资讯、活动与攻略。");
        page("bbs", "游戏论坛", "与其他玩家交流游戏心得。");
        page("service", "客服中心", "客服热线：400-000-0000，服务时间：每天 9:00-21:00。");
        page("kefu", "微信客服", "请在微信中搜索“ABC游戏客服”联系我们。");
        page("news", "新闻中心", "最新游戏公告与新闻。");
        page("message", "消息中心", "暂无新消息。");
        page("realname", "实名认证", "根据国家相关规定，游戏用户需要使用有效身份证件进行实名认证。");
        page("chargerealname", "充值实名认证", "充值前需要完成实名认证。");
        page("redpaper", "红包", "暂无可领取的红包。");
        page("wxstore", "微信商城", "商城暂未开放。");
        page("payhelp", "充值帮助", "充值遇到问题请联系客服：400-000-0000。");
        page("qrlogin", "扫码登录", "请使用已登录的手机扫描二维码完成登录。");
        page("share", "分享", "快来和我一起玩 ABC 游戏吧！");
        page("pay", "订单支付", "这是测试服务器的支付页面，不会产生真实扣款；订单保持未支付。");
        page("wxpay", "微信支付", "这是测试服务器的微信支付页面，不会产生真实扣款；订单保持未支付。");
    }

    private static void page(String name, String title, String text) {
        PAGES.put(name, new String[] {title, text});
    }

    private Pages() {
    }

    /** The HTML of /page/name, or null when there is no such page. */
    static String html(Backend backend, String name, Map<String, String> q) {
        String[] p = PAGES.get(name);
        if (p == null) {
            return null;
        }
        StringBuilder body = new StringBuilder();
        body.append("<p>").append(esc(p[1])).append("</p>\n");
        if (("pay".equals(name) || "wxpay".equals(name)) && q.get("order") != null) {
            Backend.Order o = backend.order(q.get("order"));
            if (o == null) {
                body.append("<p>订单不存在：").append(esc(q.get("order"))).append("</p>\n");
            } else {
                body.append("<table>\n");
                row(body, "订单号", o.id);
                row(body, "商品", o.title.isEmpty() ? "充值" : o.title);
                row(body, "金额", String.format(Locale.ROOT, "%.2f 元", o.amount));
                row(body, "账号", o.account);
                row(body, "状态", o.paid ? "已支付" : "未支付");
                row(body, "创建时间", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT)
                        .format(new Date(o.created)));
                body.append("</table>\n");
            }
        }
        if ("realname".equals(name) || "chargerealname".equals(name)) {
            // The form asks the app for the session (setup is its answer), sends it with the name and id number
            // (action 70), and hands an accepted answer (code 0) back to the app; a refused one stays on the page,
            // which shows the server's message.
            body.append("<p>姓名 <input id=\"n\"> 身份证号 <input id=\"i\"> <button onclick=\"JsAndroid.callRealNameEnvironment()\">")
                    .append("提交</button></p>\n<p id=\"m\"></p>\n<script>\nfunction setup(info){info.UserRealNameDetail={a:")
                    .append("document.getElementById('n').value,b:document.getElementById('i').value};")
                    .append("var x=new XMLHttpRequest();x.open('POST','/a?r=70');")
                    .append("x.onload=function(){var r=JSON.parse(x.responseText).Result;")
                    .append("if(r.a===0){JsAndroid.callRealNameBack(x.responseText);}")
                    .append("else{document.getElementById('m').textContent=r.b;}};")
                    .append("x.send(JSON.stringify(info));}\n</script>\n");
        }
        if ("qrlogin".equals(name)) {
            String id = backend.issueQr();
            String content = Backend.QR_PREFIX + id;
            body.append("<p>二维码内容：<code id=\"qr\">").append(esc(content)).append("</code></p>\n")
                    .append("<p id=\"state\">等待扫码…</p>\n")
                    .append("<script>\n(function poll(){var x=new XMLHttpRequest();")
                    .append("x.open('GET','/qr/status?id=").append(id).append("');")
                    .append("x.onload=function(){var s=JSON.parse(x.responseText);")
                    .append("if(s.state==='confirmed'){document.getElementById('state').textContent='已确认';")
                    .append("if(window.WebJsAndroid){window.WebJsAndroid.callback(s.account,s.token,'web');}}")
                    .append("else if(s.state==='waiting'){setTimeout(poll,2000);}};x.send();})();\n</script>\n");
        }
        if (q.get("uid") != null && ("usercenter".equals(name) || "realname".equals(name))) {
            Backend.Account a = null;
            try {
                a = backend.accountById(Integer.parseInt(q.get("uid")));
            } catch (NumberFormatException e) {
                a = null;
            }
            if (a != null && !a.deleted) {
                body.append("<table>\n");
                row(body, "账号", a.name);
                row(body, "用户ID", String.valueOf(a.id));
                row(body, "绑定手机", a.phone.isEmpty() ? "未绑定" : a.phone.substring(0, 3) + "****"
                        + a.phone.substring(7));
                row(body, "实名认证", a.idNumber == null ? "未认证" : "已认证");
                body.append("</table>\n");
            }
        }
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + esc(p[0]) + "</title></head>\n<body>\n<h1>" + esc(p[0]) + "</h1>\n"
                + body + "<p><small>ABC 游戏 SDK 测试服务器</small></p>\n</body></html>\n";
    }

    static String notFound(String path) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>页面不存在</title></head>\n"
                + "<body><h1>页面不存在</h1><p>" + esc(path) + "</p></body></html>\n";
    }

    static String index(String base) {
        StringBuilder b = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<title>ABC SDK backend stand-in</title></head>\n<body><h1>ABC SDK backend stand-in</h1>\n<ul>\n");
        for (Map.Entry<String, String[]> e : PAGES.entrySet()) {
            b.append("<li><a href=\"").append(base).append("page/").append(e.getKey()).append("\">")
                    .append(esc(e.getValue()[0])).append("</a></li>\n");
        }
        return b.append("</ul></body></html>\n").toString();
    }

    private static void row(StringBuilder b, String k, String v) {
        b.append("<tr><th>").append(esc(k)).append("</th><td>").append(esc(v)).append("</td></tr>\n");
    }

    static String esc(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                case '&': b.append("&amp;"); break;
                case '"': b.append("&quot;"); break;
                case '\'': b.append("&#39;"); break;
                default: b.append(c);
            }
        }
        return b.toString();
    }

    // ------------------------------------------------------------------ images

    /** A plain image for /img/name.png: one colour picked from the name. */
    static byte[] image(String name) {
        int h = name.hashCode();
        int rgb = 0x404040 | (h & 0x3f3f3f) << 2;
        return png(120, 120, (x, y) -> rgb);
    }

    private static final String[] DIGITS = {
            "111101101101111", "010110010010111", "111001111100111", "111001111001111", "101101111001001",
            "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111"};

    /** The picture of a numeric captcha: dark digits on a light ground. */
    static byte[] captchaPng(String digits) {
        final int scale = 6;
        final int w = (digits.length() * 4 + 1) * scale;
        final int h = 7 * scale;
        return png(w, h, (x, y) -> {
            int cx = x / scale - 1;
            int cy = y / scale - 1;
            int idx = cx / 4;
            int col = cx % 4;
            if (cx >= 0 && cy >= 0 && cy < 5 && col < 3 && idx < digits.length()) {
                char c = digits.charAt(idx);
                if (c >= '0' && c <= '9' && DIGITS[c - '0'].charAt(cy * 3 + col) == '1') {
                    return 0x203060;
                }
            }
            return 0xf0f0e0;
        });
    }

    interface Pixels {
        int rgb(int x, int y);
    }

    static byte[] png(int w, int h, Pixels pixels) {
        byte[] raw = new byte[(w * 3 + 1) * h];
        int i = 0;
        for (int y = 0; y < h; y++) {
            raw[i++] = 0;
            for (int x = 0; x < w; x++) {
                int c = pixels.rgb(x, y);
                raw[i++] = (byte) (c >> 16);
                raw[i++] = (byte) (c >> 8);
                raw[i++] = (byte) c;
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!d.finished()) {
            int n = d.deflate(buf);
            z.write(buf, 0, n);
        }
        d.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x89);
        out.writeBytes("PNG\r\n\u001a\n".getBytes(StandardCharsets.ISO_8859_1));
        byte[] ihdr = new byte[13];
        put32(ihdr, 0, w);
        put32(ihdr, 4, h);
        ihdr[8] = 8;
        ihdr[9] = 2;
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] len = new byte[4];
        put32(len, 0, data.length);
        out.writeBytes(len);
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        out.writeBytes(t);
        out.writeBytes(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        byte[] c = new byte[4];
        put32(c, 0, (int) crc.getValue());
        out.writeBytes(c);
    }

    private static void put32(byte[] b, int off, int v) {
        b[off] = (byte) (v >>> 24);
        b[off + 1] = (byte) (v >>> 16);
        b[off + 2] = (byte) (v >>> 8);
        b[off + 3] = (byte) v;
    }
}
