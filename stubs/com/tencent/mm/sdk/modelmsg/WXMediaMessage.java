/*
 * Stand-in for com.tencent.mm.sdk.modelmsg.WXMediaMessage of the old WeChat SDK, which no package
 * registry serves: the message a share sends, with the fields the app fills.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

    public String title;
    public String description;
    public byte[] thumbData;
    public String mediaTagName;
    public WXWebpageObject mediaObject;
}
