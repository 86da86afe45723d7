/*
 * Request listener whose onStart, onFail and onSuccess bodies are all empty, so each callback is
 * ignored.
 */
package net.bravivan.yilive.circle

import net.bravivan.yilive.money.entity.QDZRequestListener
import net.bravivan.yilive.money.entity.Response

class CircleInfoLoginZfSysListener : QDZRequestListener() {
    override fun onStart() {

    }

    override fun onFail(e: Throwable) {

    }

    override fun onSuccess(result: Response) {

    }
}
