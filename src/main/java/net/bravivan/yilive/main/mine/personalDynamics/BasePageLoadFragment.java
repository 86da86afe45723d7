/*
 * Abstract base that joins BaseFragment with the PageLoadView contract and adds nothing else.
 */
package net.bravivan.yilive.main.mine.personalDynamics;

import net.bravivan.library.base.BaseFragment;
import net.bravivan.yilive.base.PageLoadView;

public abstract class BasePageLoadFragment extends BaseFragment implements PageLoadView {

}
