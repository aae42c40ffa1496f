/*
 * A Serializable record of icon, intro, integer status, money string and date.
 */
package com.melbelix.melbelix.bean;

import java.io.Serializable;

public class OrderBean implements Serializable{
    public String icon;
    public String intro;
    public int status;
    public String money;
    public String date;
}
