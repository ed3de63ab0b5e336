/* Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk.modelmsg.WXMediaMessage): the shared
 * message (a web page) with its title, description and thumbnail. */
package com.tencent.mm.opensdk.modelmsg;

public class WXMediaMessage {

    /**
     * The OpenSDK takes any IMediaObject, not only this.
     */
    public WXWebpageObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    public WXMediaMessage(WXWebpageObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
