/*
 * Wraps the goods list that the list request returns, one GoodInfo per product.
 */
package com.melbelix.melbelix.gson;

import java.util.List;

/**
 * 商品信息列表(goods/getGoodsList 的 record)
 */
public class GoodSList {
    private List<GoodInfo> goodsList;

    public List<GoodInfo> getGoodsList() {
        return this.goodsList;
    }
}
