/*
 * A Serializable record of name, money, date and nametype, all held as strings.
 */
package com.melbelix.melbelix.bean;

import java.io.Serializable;

/*资金明细bean*/
public class MoneyDetailBean implements Serializable{
    public String name;
    public String money;
    public String date;
    public String nametype;
}
