/*
 * A Serializable holder of cname and val strings plus an integer goodId.
 */
package com.melbelix.melbelix.bean;

import java.io.Serializable;

//商品规格bean
public class GoodBean implements Serializable{
    public String cname;
    public String val;
    public int goodId;
}
