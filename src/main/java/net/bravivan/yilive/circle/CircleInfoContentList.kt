/*
 * Function0 that returns a new, empty ArrayList each time it is invoked.
 */
package net.bravivan.yilive.circle

import kotlin.jvm.functions.Function0

internal object CircleInfoContentList : Function0<List<Any>> {
    override fun invoke(): List<Any> = ArrayList()
}
