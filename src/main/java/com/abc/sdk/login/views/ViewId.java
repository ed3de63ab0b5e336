/*
 * Names the login and user-centre views, each constant carrying a fixed int that getValue returns.
 * ordinal()+1 equals getValue() only up to PRIVATE_PROTOCOL_VIEW_ID; after that the numbers leave
 * declaration order.
 */
package com.abc.sdk.login.views;

public enum ViewId {

        //个人中心的VIEW
        ACCOUNT_MANAGEMENT_VIEW_ID(1),
        CUSTOMER_SERVICES_VIEW_ID(2),
        HOT_GAMES_VIEW_ID(3),
        BIND_PHONE_VIEW_ID(4),
        BBS_VIEW_ID(5),
        SERVICE_VIEW_ID(6),
        WINXIN_VIEW_ID(7),
        DEAL_VIEW_ID(8),
        DEALLAST_VIEW_ID(9),
        USER_CENTRY_VIEW_ID(10),
        GAME_ZONE_VIEW_ID(11),
        MESSAGE_VIEW_ID(12),
        NET_ACCOUNT_MANAGEMENT_VIEW_ID(13),
        WEIXIN_KEIFU_VIEW_ID(14),
        WEIXIN_STORE_VIEW_ID(15),
        NEW_VIEW_ID(16),
        MODIFY_VIEW_ID(17),
        QRCODE_LOGIN_COMFIRM_VIEW_ID(18),
        //实名认证
        REALNAME_VIEW_ID(19),
        //用戶協議
        USER_PROTOCOL_VIEW_ID(20),
        //隱私協議
        PRIVATE_PROTOCOL_VIEW_ID(21),
        /**
         * Out of sequence: 25 is declared before 22 and 23, and no constant holds 24, so a lookup
         * must go by getValue and not by position.
         */
        CHILD_RULE_VIEW_ID(25),
        //充值请求实名认证
        CHARGE_REALNAME_VIEW_ID(22),
        //红包
        RED_PAPER_VIEW_ID(23),
        ;

        private int value = 0;

        private ViewId(int value) {    //    必须是private的，否则编译错误
            this.value = value;
        }

        public int getValue() {
            return value;
        }
}
