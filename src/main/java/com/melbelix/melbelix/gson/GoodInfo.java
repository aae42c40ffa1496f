/*
 * Holds one product from the goods list JSON: prices, stock and sales counts, shop, postage text,
 * gold coins and its images. The image list is not split by kind; each GoodImage's description
 * tells which kind it is. The class has no constructor or setters, so its values come only from
 * deserialization.
 */
package com.melbelix.melbelix.gson;

import java.util.List;

/**
 * 商品信息
 */
public class GoodInfo {
    private int id;
    private String name;
    private double newPrice;
    private double oldPrice;
    /** 库存 */
    private int lastAccount;
    /** 销量 */
    private int sallAccount;
    /** 店铺名 */
    private String storeStr;
    private int storeId;
    /** "无邮费" 或邮费金额 */
    private String fare;
    private int goldCoin;
    private List<GoodImage> listImages;

    public int getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public double getNewPrice() {
        return this.newPrice;
    }

    public double getOldPrice() {
        return this.oldPrice;
    }

    public int getLastAccount() {
        return this.lastAccount;
    }

    public int getSallAccount() {
        return this.sallAccount;
    }

    public String getStoreStr() {
        return this.storeStr;
    }

    public int getStoreId() {
        return this.storeId;
    }

    public String getFare() {
        return this.fare;
    }

    public int getGoldCoin() {
        return this.goldCoin;
    }

    public List<GoodImage> getListImages() {
        return this.listImages;
    }
}
