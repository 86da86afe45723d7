/*
 * Sets fragment_product_select as the content view in onCreate and adds no other behavior.
 */
package net.bravivan.yilive.product

import android.os.Bundle
import net.bravivan.library.base.BaseNotifyFragment
import net.bravivan.yilive.R

/**
 * 商品选择界面
 */

class ProductSelectFragment : BaseNotifyFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_product_select)

    }

}
