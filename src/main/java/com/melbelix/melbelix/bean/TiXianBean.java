/*
 * A Serializable record of a status string, a date string and a double money amount.
 */
package com.melbelix.melbelix.bean;

import java.io.Serializable;

public class TiXianBean implements Serializable{
    public String status;//提现状态
    public String date;
    public double money;
}
