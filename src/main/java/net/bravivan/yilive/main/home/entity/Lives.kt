/*
 * Wraps a list of live meetings under the meetingInfo field.
 */
package net.bravivan.yilive.main.home.entity

class Lives(
        val meetingInfo: List<Live>
)
