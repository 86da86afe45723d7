/*
 * Hosts a pay-for-me dialog whose middle panel is chosen at runtime by a DaifuInfoView
 * implementation. newInstance stores that implementation's class name and the PayInfo in the
 * arguments. onCreate rebuilds the implementation by reflection, inflates its layout into a stub
 * and lets it fill the fields. The commit button then delegates sharing to that same
 * implementation before closing.
 */
package net.bravivan.yilive.pay;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewStub;

import net.bravivan.library.base.BaseDialogFragment;
import net.bravivan.yilive.R;
import net.bravivan.yilive.money.entity.PayInfo;

public class DaifuDialog extends BaseDialogFragment implements View.OnClickListener{

    private DaifuInfoView infoView;
    private PayInfo payInfo;

    public static DaifuDialog newInstance(Class<? extends DaifuInfoView> infoViewClass, PayInfo payInfo){
        Bundle args=new Bundle();
        // Only the class name is stored, so the panel object is recreated from the arguments
        // rather than passed in.
        args.putString("infoView",infoViewClass.getName());
        args.putParcelable("payInfo",payInfo);
        DaifuDialog daifuDialog=new DaifuDialog();
        daifuDialog.setArguments(args);
        return daifuDialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_daifu);
        String infoViewName=getArguments().getString("infoView");
        try {
            // Reflection needs a public no-argument constructor; the implementations shown rely on
            // the implicit one.
            infoView = (DaifuInfoView) Class.forName(infoViewName).newInstance();
            ViewStub viewStub = (ViewStub) findView(R.id.daifu_info);
            // The layout must be set before inflate, because a ViewStub can be inflated only once.
            viewStub.setLayoutResource(infoView.getLayoutId());


            payInfo = getArguments().getParcelable("payInfo");
            infoView.onCreateView(viewStub.inflate(), payInfo.getDaifuInfo());
            // Listeners are attached last, so if any earlier step throws, the catch leaves both
            // buttons without a handler.
            findView(R.id.daifu_close).setOnClickListener(this);
            findView(R.id.daifu_commit).setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.daifu_close:
                dismiss();
                break;
            case R.id.daifu_commit:
                infoView.代付(getActivity(), payInfo);
                dismiss();
                break;
        }
    }

    /**
     * getLayoutId is read before onCreateView, which receives the inflated stub content and the
     * PayInfo's info array.
     */
    public interface DaifuInfoView{

        int getLayoutId();

        void onCreateView(View view, String[] info);

        void 代付(Activity activity, PayInfo payInfo);

    }

}
