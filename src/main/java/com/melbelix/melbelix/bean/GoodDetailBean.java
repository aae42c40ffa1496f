/*
 * A Serializable set of string fields (name, images, price, fare, content, style) plus an integer
 * position.
 */
package com.melbelix.melbelix.bean;

import java.io.Serializable;

/*商品详情实体类*/
public class GoodDetailBean implements Serializable{
    public String name;
    public String acount;
    public String url;
    public String imgbig;
    public String imgsmall;
    public String price;
    public String fare;
    public String content;
    public String style;
    public int position;

}
