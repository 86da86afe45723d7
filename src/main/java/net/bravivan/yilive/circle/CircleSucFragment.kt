/*
 * Shows the details of a newly created circle and sends the user to the main screen's circle
 * section when they leave. onCreate reads the Circle from the arguments first, then sets the
 * layout, fills the views and wires the enter button. onViewCreated then hooks the container
 * activity's back button and key events. The enter button, the back button and any key press all
 * lead to the same MainActivity.goMain call.
 */
package net.bravivan.yilive.circle

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import net.bravivan.library.base.BaseNotifyFragment
import net.bravivan.library.base.OnKeyDownListener
import net.bravivan.library.utils.ImageLoadUtils
import net.bravivan.yilive.R
import net.bravivan.yilive.circle.entity.Circle
import net.bravivan.yilive.main.MainActivity

class CircleSucFragment : BaseNotifyFragment(), View.OnClickListener, OnKeyDownListener {
    val circleIconImage: ImageView by  lazy { findView<ImageView>(R.id.fragment_circle_iv_icon) }
    val circleTitleText: TextView by  lazy { findView<TextView>(R.id.fragment_circle_tv_title) }
    val circleIndusText: TextView by  lazy { findView<TextView>(R.id.fragment_circle_tv_industry) }
    val circleDescText: TextView by  lazy { findView<TextView>(R.id.fragment_circle_tv_desc) }

    var circle: Circle? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before initViews, which reads circle. If the arguments hold no "circle" entry,
        // circle stays null and the views keep their layout defaults.
        initial()
        contentView = R.layout.fragment_circle_create_suc
        initViews()
        registerViews()
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The back button belongs to the container activity rather than this layout, so its id is
        // matched in onClick alongside the fragment's own enter button.
        getContainerActivity().backButton.setOnClickListener(this)
        getContainerActivity().setOnKeyDownListener(this)
    }

    private fun initial() {
        circle = arguments?.getParcelable<Circle>("circle")
    }

    override fun initViews() {
        super.initViews()
        circle?.let {
            ImageLoadUtils.loadCircleImage(activity, it.head, circleIconImage)
            circleTitleText.text = it.name
            circleIndusText.text = it.industryName
            circleDescText.text = it.description
        }
    }

    override fun registerViews() {
        super.registerViews()
        findView<TextView>(R.id.fragment_circle_tv_enter).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            // The back button and the enter button share one action, so leaving this screen by
            // either path lands on the circle section.
            R.id.container_navigation_bar_back,
            R.id.fragment_circle_tv_enter -> {
                MainActivity.goMain(activity, "circle")
            }
        }
    }

    /**
     * Every key code is handled here, not only back. Each one navigates to main and returns true,
     * so the event counts as consumed.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        MainActivity.goMain(activity, "circle")
        return true
    }
}
