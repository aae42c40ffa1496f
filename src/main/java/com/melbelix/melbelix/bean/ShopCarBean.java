/*
 * A cart item; ShopCarAdapter sums its money into the cart total and sends its orderId when
 * deleting it.
 */
package com.melbelix.melbelix.bean;

import java.io.Serializable;

//购物车 商品
public class ShopCarBean implements Serializable{
    public String shopname;
    public String model;
    public int icon;
    public double money;
    public String commodityname;
    public int quantity;
    public int orderId;
}
