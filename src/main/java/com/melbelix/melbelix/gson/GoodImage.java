/*
 * Holds one product image: its path and a description naming its kind.
 */
package com.melbelix.melbelix.gson;

/**
 * 商品图片:description 含 "缩略图"、"展示图" 或 "详情图"
 */
public class GoodImage {
    private String description;
    private String path;

    public String getDescription() {
        return this.description;
    }

    public String getPath() {
        return this.path;
    }
}
