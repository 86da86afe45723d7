/*
 * Confirms how many customers were just added, read from a JSON customer list passed under
 * "phones", and offers to share the current circle. Tapping share fetches the circle's share data
 * from the server and hands it to CircleShareFragment. A rejected response shows the server
 * message, while a network failure shows nothing.
 */
package net.bravivan.yilive.clientele;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.yilive.R;
import net.bravivan.yilive.circle.CircleShareFragment;
import net.bravivan.yilive.circle.entity.Circle;
import net.bravivan.yilive.circle.entity.CircleInfo;
import net.bravivan.yilive.clientele.model.ClienteleCustomer;
import net.bravivan.yilive.utils.ParcelableData;
import net.bravivan.yilive.utils.ToastUtil;

public class ClienteleImportScu extends BaseNotifyFragment implements View.OnClickListener {

    private TextView mNumSend;
    /**
     * Customers read from the arguments in init(); findViews() needs them for the count.
     */
    private List<ClienteleCustomer> datas;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init() must run before findViews(), which reads datas.size().
        init();
        setContentView(R.layout.fragment_clientele_importsuc);
        findViews();
    }

    @Override
    protected void findViews() {
        mNumSend = findView(R.id.tv_num_send);
        mNumSend.setText("\u6210\u529f\u6dfb\u52a0" + datas.size() + "\u540d\u5ba2\u6237");
        registerViews();
    }

    @Override
    protected void registerViews() {
        super.registerViews();
        findView(R.id.iv_client_share).setOnClickListener(this);
        findView(R.id.iv_client_guide).setOnClickListener(this);
    }

    private void init() {
        Bundle bundle = getArguments();
        if (bundle != null)
            this.datas = ParcelableData.convertList(bundle.getString("phones"), ClienteleCustomer.class);
    }

    @Override
    public void onClick(View v) {
        // Only the share icon does anything on click.
        if (v.getId() == R.id.iv_client_share)
            getData();
    }

    private void getData() {
        request(RequestBuilder.get().url("https://api.shop.example/liveBooking/indexlivecircle")
                .addParameter("circleId", CircleInfo.getCircle().getId() + ""), new RequestListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFail(Throwable e) {
            }

            @Override
            public void onSuccess(Response response) {
                if (response.isSuccess()) {
                    // The share data sits under the "circlueUserResult" key of the response data.
                    Circle circle = response.convertDataToObject("circlueUserResult", Circle.class);
                    CircleShareFragment.shareCircle(getContext(), circle);
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }

}
