/*
 * Fills and orders a list of BaseIndexPinyinBean in four chained steps; each step returns this and
 * ignores a null list. convert must run before fillInexTag, because tags are derived from the
 * pinyin. fillInexTag must run before sortSourceDatas, because sorting reads the tags.
 * getSortedIndexDatas run after the sort collects the distinct tags in list order, which gives the
 * index bar its letters in the same order as the list.
 */
package net.bravivan.yilive.clientele.sidebar.helper;

import android.text.TextUtils;

import net.bravivan.yilive.clientele.sidebar.model.BaseIndexPinyinBean;
import net.sourceforge.pinyin4j.PinyinHelper;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Works out pinyin and index letters with pinyin4j. Letters A-Z are tags of their own, anything
 * else goes under "#". Sorting puts preset tags (such as "热") first in their given order, then A to
 * Z, then "#", by pinyin within a letter.
 */
public class IndexBarDataHelperImpl implements IIndexBarDataHelper {

    /**
     * Catch-all tag; rank puts it after every letter.
     */
    public static final String TAG_OTHER = "#";

    @Override
    public IIndexBarDataHelper convert(List<? extends BaseIndexPinyinBean> data) {
        if (data == null) {
            return this;
        }
        for (BaseIndexPinyinBean bean : data) {
            // Overwrites any earlier pinyin on every call, taking it from the current target.
            bean.setBaseIndexPinyin(toPinyin(bean.getTarget()));
        }
        return this;
    }

    @Override
    public IIndexBarDataHelper sortSourceDatas(List<? extends BaseIndexPinyinBean> data) {
        if (data == null) {
            return this;
        }
        Collections.sort(data, new Comparator<BaseIndexPinyinBean>() {
            @Override
            public int compare(BaseIndexPinyinBean a, BaseIndexPinyinBean b) {
                // Example: tags "热", "B" and "#" rank 0, 1 and 2, so they sort in that order
                // regardless of pinyin.
                int rank = rank(a.getBaseIndexTag()) - rank(b.getBaseIndexTag());
                if (rank != 0) {
                    return rank;
                }
                // Two preset (or null) tags compare equal; since Collections.sort is stable,
                // presets keep their incoming relative order.
                if (rank(a.getBaseIndexTag()) == 0) {
                    return 0;
                }
                int tag = a.getBaseIndexTag().compareTo(b.getBaseIndexTag());
                // Same letter or both "#": falls back to pinyin order, so "li" sorts before "liu"
                // under L.
                return tag != 0 ? tag : a.getBaseIndexPinyin().compareTo(b.getBaseIndexPinyin());
            }
        });
        return this;
    }

    @Override
    public IIndexBarDataHelper fillInexTag(List<? extends BaseIndexPinyinBean> data) {
        if (data == null) {
            return this;
        }
        for (BaseIndexPinyinBean bean : data) {
            // A tag set beforehand, such as a preset group, is never replaced.
            if (TextUtils.isEmpty(bean.getBaseIndexTag())) {
                bean.setBaseIndexTag(tagOf(bean.getBaseIndexPinyin()));
            }
        }
        return this;
    }

    @Override
    public IIndexBarDataHelper getSortedIndexDatas(List<? extends BaseIndexPinyinBean> mSourceDatas, List<String> mIndexDatas) {
        if (mSourceDatas == null || mIndexDatas == null) {
            return this;
        }
        for (BaseIndexPinyinBean bean : mSourceDatas) {
            String tag = bean.getBaseIndexTag();
            // Appends each tag the first time it appears and skips tags already present, including
            // ones the caller put in mIndexDatas beforehand, which keep their place.
            if (!TextUtils.isEmpty(tag) && !mIndexDatas.contains(tag)) {
                mIndexDatas.add(tag);
            }
        }
        return this;
    }

    /**
     * Lower-case pinyin of every Chinese character, other characters as they are (lower case).
     */
    public static String toPinyin(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (char c : text.toCharArray()) {
            // pinyin4j gives null for characters without a Hanyu reading, so letters, digits and
            // symbols fall to the else branch unchanged.
            String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c);
            if (pinyins != null && pinyins.length > 0) {
                // The first reading, without its tone number, e.g. "zhang1" -> "zhang".
                builder.append(pinyins[0].replaceAll("[^a-zA-Z]", ""));
            } else {
                builder.append(c);
            }
        }
        // Locale.ROOT keeps the lower-casing independent of the device language.
        return builder.toString().toLowerCase(Locale.ROOT);
    }

    private static String tagOf(String pinyin) {
        if (!TextUtils.isEmpty(pinyin)) {
            // Example: "zhangsan" gives "Z"; "3ren" gives "3", which fails the letter test and
            // becomes "#"; empty pinyin also gives "#".
            String first = pinyin.substring(0, 1).toUpperCase(Locale.ROOT);
            if (first.matches("[A-Z]")) {
                return first;
            }
        }
        return TAG_OTHER;
    }

    /**
     * 0 for a preset tag, 1 for a letter, 2 for "#".
     */
    private static int rank(String tag) {
        if (TAG_OTHER.equals(tag)) {
            return 2;
        }
        // Any tag that is neither "#" nor a single capital A to Z, including null, ranks 0 like a
        // preset tag.
        return tag != null && tag.matches("[A-Z]") ? 1 : 0;
    }
}
