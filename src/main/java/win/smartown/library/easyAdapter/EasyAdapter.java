/*
 * Base RecyclerView adapter that inflates each item's layout from the Context given at
 * construction and wraps the view in an EasyViewHolder. Subclasses choose a layout per view type
 * through getItemLayout, and they still supply binding and item count.
 */
package win.smartown.library.easyAdapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class EasyAdapter extends RecyclerView.Adapter<EasyViewHolder> {

    private Context mContext;

    public EasyAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public EasyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EasyViewHolder(getItemView(parent, viewType));
    }

    public View getItemView(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot applies the parent's layout params but leaves adding the
        // view to RecyclerView.
        return LayoutInflater.from(mContext).inflate(getItemLayout(viewType), parent, false);
    }

    public Context getContext() {
        return mContext;
    }

    @LayoutRes
    public int getItemLayout(int viewType) {
        // Fallback layout for subclasses that don't override this.
        return android.R.layout.activity_list_item;
    }
}
