/*
 * A Serializable record of phone, icon and register strings with a double money amount.
 */
package com.melbelix.melbelix.bean;

import java.io.Serializable;

//邀请好友bean
public class InvateBean implements Serializable{
    public String phone;
    public String icon;
    public String register;
    public double money;
}
