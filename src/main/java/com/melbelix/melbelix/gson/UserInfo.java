/*
 * Holds the logged-in user's profile as parsed from the login response, including the weixinCard,
 * zifubaoCard and zfPassWord values.
 */
package com.melbelix.melbelix.gson;

/**
 * 登录返回的用户信息(record.user)
 */
public class UserInfo {
    private int id;
    private String phone;
    private String nickName;
    private String headImg;
    /** 2 = VIP */
    private int status;
    private String weixinCard;
    private String zifubaoCard;
    private String zfPassWord;

    public int getId() {
        return this.id;
    }

    public String getPhone() {
        return this.phone;
    }

    public String getNickName() {
        return this.nickName;
    }

    /**
     * Only nickName, headImg, weixinCard, zifubaoCard and zfPassWord have setters. id, phone and
     * status can only be read once parsed.
     */
    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadImg() {
        return this.headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public int getStatus() {
        return this.status;
    }

    public String getWeixinCard() {
        return this.weixinCard;
    }

    public void setWeixinCard(String weixinCard) {
        this.weixinCard = weixinCard;
    }

    public String getZifubaoCard() {
        return this.zifubaoCard;
    }

    public void setZifubaoCard(String zifubaoCard) {
        this.zifubaoCard = zifubaoCard;
    }

    public String getZfPassWord() {
        return this.zfPassWord;
    }

    public void setZfPassWord(String zfPassWord) {
        this.zfPassWord = zfPassWord;
    }
}
