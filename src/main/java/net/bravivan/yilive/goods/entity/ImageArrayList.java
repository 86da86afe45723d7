/*
 * Splits a comma-separated image string into a list and gives index-checked access, returning an
 * empty string for positions past the end.
 */
package net.bravivan.yilive.goods.entity;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 将字符串的图片文字转换为图片数组
 */
public class ImageArrayList {

    private ArrayList<String> imageList = new ArrayList<>();

    public ImageArrayList(String images) {
        if (!TextUtils.isEmpty(images)) {
            // Null or empty input leaves the list empty; split keeps inner empty pieces, so "a,,b"
            // gives three items.
            Collections.addAll(imageList, images.split(","));
        }
    }

    public ArrayList<String> getImageList() {
        return imageList;
    }

    /**
     * 获取图片（不存在返回空字符串）
     */
    public String getImage(int index) {
        int size = imageList.size();
        if (size > index) {
            return imageList.get(index);
        } else {
            return "";
        }
    }

}
