/*
 * Shows a titled dialog whose body is a list of help texts loaded over the network, with the
 * endpoint chosen by a Type value. The title travels in the arguments bundle, while the type comes
 * from the setter and survives re-creation through the saved instance state. onCreate restores the
 * type, sets the layout and calls initViews, which binds the title and close button and starts the
 * request. Each item of a successful response becomes one styled TextView appended to the list
 * layout.
 */
package net.bravivan.yilive.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import net.bravivan.library.base.BaseActivity;
import net.bravivan.library.base.BaseDialogFragment;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.yilive.R;
import net.bravivan.yilive.pay.model.VoucherHelp;
import net.bravivan.yilive.utils.ToastUtil;

public class HelpInfoDialog extends BaseDialogFragment{

    /**
     * Set through the setter, not the arguments bundle, and kept in the saved instance state. It
     * must be non-null by onCreate, or the switch in initViews throws NullPointerException.
     */
    private Type typeEnum;
    /**
     * Rows are appended in response order, and nothing removes them.
     */
    private LinearLayout listLayout;
    private List<VoucherHelp> helpList;
    /**
     * Captured in initViews; getLayoutParams reads it as well, so it depends on initViews having
     * run.
     */
    private Context mContext;

    public void setTypeEnum(Type type) {
        typeEnum = type;
    }

    public static HelpInfoDialog newInstance(Type type,String title) {
        HelpInfoDialog dialog = new HelpInfoDialog();
        dialog.setTypeEnum(type);
        Bundle bundle = new Bundle();
        bundle.putString("title",title);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A type passed through the setter wins; the saved value is used only when the field is
        // empty, as on a fragment re-created by the system.
        if (typeEnum == null && savedInstanceState != null) {
            typeEnum = (Type) savedInstanceState.getSerializable("type");
        }
        setContentView(R.layout.dialog_help_info);
        initViews();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Type is an enum, so it can go into the Bundle as a Serializable.
        outState.putSerializable("type", typeEnum);
    }

    @Override
    protected void initViews() {
        mContext = getContext();
        String title = getArguments().getString("title");
        TextView tvTitle = (TextView) findView(R.id.tv_title);
        listLayout = (LinearLayout) findView(R.id.list_layout);
        TextView subBtn= (TextView) findView(R.id.comp_sub_btn);
        tvTitle.setText(title);
        subBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // INVOICE loads the invoice help and CARD the coupon help; both fill the same list.
        switch (typeEnum) {
            case INVOICE:
                getHelpData("http://m.host.example/util/configure/invoiceInfo.json");
                break;
            case CARD:
                getHelpData("http://m.host.example/util/configure/coupon.json");
                break;
        }

    }

    //获取优惠卡和发票帮助信息
    private void getHelpData(String url) {
        ((BaseActivity) getActivity()).request(RequestBuilder.get().url(url), new RequestListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Response response) {
                // A response that arrives but reports failure shows its message in a toast and
                // leaves the list empty; a transport failure in onFail shows the exception message
                // instead.
                if (response.isSuccess()) {
                    // helpList is replaced by each successful response, and the rows follow its
                    // order.
                    helpList = response.convertDataToList(VoucherHelp.class);
                    for (VoucherHelp voucherHelp:helpList){
                        listLayout.addView(getTextView(mContext,voucherHelp.getContent()));
                    }
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }

            @Override
            public void onFail(Throwable e) {
                ToastUtil.show(e.getMessage());
            }

        });


    }
    public static TextView getTextView(Context context, String content) {
        TextView text = new TextView(context);
        LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins are in pixels: y10 on the left, right and bottom and none on top, so each row is
        // separated from the next by y10 below it.
        tvParams.setMargins(
                context.getResources().getDimensionPixelSize(
                        R.dimen.y10), 0, context.getResources()
                        .getDimensionPixelSize(R.dimen.y10), context
                        .getResources()
                        .getDimensionPixelSize(R.dimen.y10));
        text.setLayoutParams(tvParams);
        float x13 = context.getResources().getDimensionPixelSize(R.dimen.x13);
        // getDimensionPixelSize already gives pixels, so COMPLEX_UNIT_PX stops a second density
        // scaling.
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX,x13);
        text.setTextColor(context.getResources().getColor(R.color.color_888888));
        text.setText(content);
        return text;
    }
    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        // Width is the screen width less x68 pixels and height is half the screen; on a 1080 by
        // 1920 screen with x68 at 100 px that gives 980 by 960.
        int width = ScreenUtil.getScreenWidth(mContext) - getResources().getDimensionPixelSize(R.dimen.x68);
        int height = ScreenUtil.getScreenHeight(mContext)/2;
        return new ViewGroup.LayoutParams(width, height);
    }


    public enum Type {
        INVOICE,CARD;
    }
}
