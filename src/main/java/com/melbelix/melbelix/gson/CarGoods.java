/*
 * Holds one order line as read from the order list JSON. It covers product, shop, prices,
 * quantity, chosen colour and size, image, receiver details and the status code. The class has no
 * constructor or setters, so its values come only from deserialization, and a field's name must
 * match its JSON key.
 */
package com.melbelix.melbelix.gson;

/**
 * 订单(购物车)信息,order/getAllOrder 的 record.data[i]
 * status: 0 未付款(购物车) 1 待发货 2 待收货 3 待评价 4 已完成
 */
public class CarGoods {
    private int id;
    private int orderId;
    private int goodId;
    private int storeId;
    private String goodName;
    private String storeName;
    private double newPrice;
    private double goodPrice;
    private int acount;
    private String color;
    private String size;
    private double postPrice;
    private String imageUrl;
    private String imgName;
    private String goodContent;
    private String receiverMan;
    private String receiverPhone;
    private String receiverAdress;
    private String receiverPost;
    private int status;

    public int getOrderId() {
        return this.orderId;
    }

    public int getGoodId() {
        return this.goodId;
    }

    public int getStoreId() {
        return this.storeId;
    }

    public String getGoodName() {
        return this.goodName;
    }

    public String getStoreName() {
        return this.storeName;
    }

    public double getNewPrice() {
        return this.newPrice;
    }

    public int getAcount() {
        return this.acount;
    }

    public String getColor() {
        return this.color;
    }

    public String getSize() {
        return this.size;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }
}
