/*
 * Builds image URLs by appending an Alibaba Cloud OSS image-processing query that resizes the
 * image and converts it to WebP at quality 100. Each fixed-size getter delegates to getHWThumb
 * with equal height and width.
 */
package net.bravivan.yilive.utils;

/**
 * 缩略图规则
 */

public class Thumbnail {

    public static String get370(String word) {
        return getHWThumb(word, 370, 370);
    }

    public static String get230(String word) {
        return getHWThumb(word, 230, 230);
    }

    public static String get80(String word) {
        return getHWThumb(word, 80, 80);
    }

    public static String get44(String word) {
        return getHWThumb(word, 44, 44);
    }

    public static String getHWThumb(String word, int h, int w) {
        // m_lfit fits the image inside the h by w box while keeping its aspect ratio. For example,
        // get80("a.jpg") gives
        // "a.jpg?x-oss-process=image/resize,m_lfit,h_80,w_80/format,webp/quality,q_100".
        return word + "?x-oss-process=image/resize,m_lfit,h_" + h + ",w_" + w + "/format,webp/quality,q_100";
    }

    public static String getHThumb(String word, int h) {
        // With only one side given, OSS scales the other side to keep the image's proportions.
        return word + "?x-oss-process=image/resize,h_" + h + "/format,webp/quality,q_100";
    }

    public static String getWThumb(String word, int w) {
        return word + "?x-oss-process=image/resize,w_" + w + "/format,webp/quality,q_100";
    }

    public static String get160(String headImg) {
        return getHWThumb(headImg, 160, 160);
    }
}
