/*
 * Stand-in for com.tencent.mm.sdk.modelbase.BaseReq of the old WeChat SDK, which no package
 * registry serves. The requests the app sends (SendMessageToWX.Req, PayReq) extend it; the app
 * sets transaction on the share requests.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    public String transaction;
}
