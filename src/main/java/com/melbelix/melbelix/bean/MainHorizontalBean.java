/*
 * A Serializable item with url, name and price strings plus an integer id.
 */
package com.melbelix.melbelix.bean;

import java.io.Serializable;

//主界面上 两个小的横向滚动的item bean
public class MainHorizontalBean implements Serializable{
    public String url;
    public String name;
    public String price;
    public int id;
}
