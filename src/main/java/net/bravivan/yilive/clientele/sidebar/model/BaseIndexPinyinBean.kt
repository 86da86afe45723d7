package net.bravivan.yilive.clientele.sidebar.model

import net.bravivan.yilive.clientele.sidebar.inter.ISuspensionInterface

/**
 * Base of list items that are sorted and indexed by the pinyin of a text, their target (a name).
 * The index helper fills baseIndexPinyin (lower case, for searching) and baseIndexTag (the index
 * letter A-Z, or "#"). A tag set beforehand (e.g. "热" for a top group) is kept as it is.
 * Kotlin, so that Kotlin subclasses can override target as a property.
 */
abstract class BaseIndexPinyinBean : ISuspensionInterface {

    var baseIndexTag: String? = null

    var baseIndexPinyin: String = ""

    /**
     * The text whose pinyin gives the index.
     */
    abstract val target: String?

    override fun isShowSuspension(): Boolean = true

    override fun getSuspensionTag(): String? = baseIndexTag
}
