/*
 * Holds one ordered item's details: the product, its prices, count, colour, size, store, image
 * fields and receiver contact fields. The class has a getter for each of its 17 fields and nothing
 * else. No constructor or setter here assigns them, so until something outside fills them, ints
 * read 0, doubles 0.0 and Strings null.
 */
package com.melbelix.melbelix.gson;

public class OrderInfo {
    private int acount;
    private String color;
    private String goodContent;
    private String goodName;
    /**
     * goodPrice, newPrice and postPrice are separate double fields, so callers pick which one to
     * show or add up; decimal amounts in a double can carry rounding error.
     */
    private double goodPrice;
    /**
     * id and orderId are separate ints, and nothing here links one to the other.
     */
    private int id;
    private String imageUrl;
    /**
     * imgName and imageUrl are stored and returned independently.
     */
    private String imgName;
    private double newPrice;
    private int orderId;
    private double postPrice;
    private String receiverAdress;
    private String receiverMan;
    private String receiverPhone;
    private String receiverPost;
    private String size;
    private String storeName;

    public String getImgName() {
        return this.imgName;
    }

    public String getColor() {
        return this.color;
    }

    public String getSize() {
        return this.size;
    }

    public String getGoodName() {
        return this.goodName;
    }

    public String getGoodContent() {
        return this.goodContent;
    }

    public String getStoreName() {
        return this.storeName;
    }

    public int getOrderId() {
        return this.orderId;
    }

    public double getNewPrice() {
        return this.newPrice;
    }

    public int getId() {
        return this.id;
    }

    public int getAcount() {
        return this.acount;
    }

    public double getGoodPrice() {
        return this.goodPrice;
    }

    public double getPostPrice() {
        return this.postPrice;
    }

    public String getReceiverMan() {
        return this.receiverMan;
    }

    public String getReceiverPhone() {
        return this.receiverPhone;
    }

    public String getReceiverAdress() {
        return this.receiverAdress;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public String getReceiverPost() {
        return this.receiverPost;
    }
}
