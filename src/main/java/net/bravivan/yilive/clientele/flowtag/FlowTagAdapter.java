/*
 * Supplies an item count and a view per position, which a flow layout lays out as tags.
 */
package net.bravivan.yilive.clientele.flowtag;

import android.view.View;
import android.view.ViewGroup;

public abstract class FlowTagAdapter<T extends View> {

    public abstract int getCount();

    public abstract View getView(int position, ViewGroup flowLayout);

}
