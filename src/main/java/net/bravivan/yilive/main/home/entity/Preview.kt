/*
 * Holds one preview item's id, name, begin time and integer estate.
 */
package net.bravivan.yilive.main.home.entity

data class Preview(
        val id: String,
        val name: String,
        val beginTime: String,
        val estate: Int
)
