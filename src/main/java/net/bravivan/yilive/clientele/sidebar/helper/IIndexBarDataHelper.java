/*
 * Declares the steps an index-bar data helper offers over lists of BaseIndexPinyinBean: convert,
 * sort, fill index tags and collect index strings. Each step returns the helper, so the calls can
 * be chained.
 */
package net.bravivan.yilive.clientele.sidebar.helper;

import java.util.List;

import net.bravivan.yilive.clientele.sidebar.model.BaseIndexPinyinBean;

/**
 * indexBar 数据处理
 */
public interface IIndexBarDataHelper
{

    IIndexBarDataHelper convert(List<? extends BaseIndexPinyinBean> data);

    IIndexBarDataHelper sortSourceDatas(List<? extends BaseIndexPinyinBean> data);

    IIndexBarDataHelper fillInexTag(List<? extends BaseIndexPinyinBean> data);

    /**
     * 获取索引栏数据
     */
    IIndexBarDataHelper getSortedIndexDatas(List<? extends BaseIndexPinyinBean> mSourceDatas, List<String> mIndexDatas);

}
