package win.smartown.library.easyAdapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holder of {@link EasyAdapter} items that caches the child views it has looked up.
 */
public class EasyViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> mViews = new SparseArray<>();

    public EasyViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * For Java callers: the view's type is taken from the assignment or cast.
     * Hidden from Kotlin, which cannot infer T without one and so calls {@link #getView(Integer)}.
     */
    @kotlin.Deprecated(message = "Java only", level = kotlin.DeprecationLevel.HIDDEN)
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        View view = mViews.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            mViews.put(id, view);
        }
        return (T) view;
    }

    /**
     * The plain-View lookup that Kotlin callers get.
     */
    public View getView(Integer id) {
        return getView(id.intValue());
    }

    public TextView getTextView(int id) {
        return getView(id);
    }

    public ImageView getImageView(int id) {
        return getView(id);
    }

    public EditText getEditText(int id) {
        return getView(id);
    }
}
