/*
 * Shows the tracking history of one shipment in a pull-to-refresh list: a header row with status,
 * number and courier, then one row per tracking entry. showExpress() passes a parcelable
 * Order.Logistics, whose number and company type getExpress() sends as query parameters. The
 * parsed ExpressResponse replaces the previous one, and the shared adapter redraws. onCreate runs
 * init() before attaching the adapter. The request runs first from onViewCreated and again on each
 * swipe refresh.
 */
package net.bravivan.yilive.order;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import net.bravivan.library.base.BaseFragment;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.view.RefreshableRecyclerView;
import net.bravivan.yilive.R;
import net.bravivan.yilive.order.model.ExpressCompany;
import net.bravivan.yilive.order.model.ExpressItem;
import net.bravivan.yilive.order.model.ExpressResponse;
import net.bravivan.yilive.order.model.Order;
import net.bravivan.yilive.utils.ToastUtil;

import win.smartown.library.easyAdapter.EasyAdapter;
import win.smartown.library.easyAdapter.EasyViewHolder;

public class OrderExpressFragment extends BaseFragment {

    /**
     * Null when the "logistics" argument is missing; the request then sends empty number and type.
     */
    private Order.Logistics logistics;
    /**
     * Null until the first successful response; until then the adapter shows only an empty header
     * slot.
     */
    private ExpressResponse expressResponse;
    /**
     * Lookup from the response's company type to the name and phone shown in the header.
     */
    private ExpressCompany expressCompany;

    private RefreshableRecyclerView recyclerView;
    private RecyclerView.Adapter adapter;

    /**
     * 跳转到物流查看界面
     *
     * @param context  上下文
     * @param logistics 快递信息
     * @param image    图片
     */
    public static void showExpress(Context context, Order.Logistics logistics, String image) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("logistics", logistics);
        bundle.putString("image", image);
        JumpUtil.jump(context, OrderExpressFragment.class.getName(), "查看物流", bundle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        setContentView(R.layout.fragment_refreshable_recycler_view);
        recyclerView = findView(R.id.refreshable_recycler_view);
        // Tracking data comes as a single page, so load-more is off and only pull-to-refresh
        // requests again.
        recyclerView.setCanLoadMore(false);
        recyclerView.getRecyclerView().setAdapter(adapter);
        recyclerView.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh reuses the same request: onStart turns the spinner on, and complete()
                // in both outcomes ends it.
                getExpress();
            }
        });
    }

    private void init() {
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("logistics")) {
            logistics = bundle.getParcelable("logistics");
        }
        expressCompany = new ExpressCompany();
        adapter = new EasyAdapter(getContext()) {
            @Override
            public void onBindViewHolder(EasyViewHolder holder, int position) {
                if (expressResponse == null) {
                    return;
                }
                switch (getItemViewType(position)) {
                    case 1:
                        ImageLoadUtils.loadImage(getContext(), R.mipmap.icon_express_car, holder.getImageView(R.id.express_image));
                        holder.getTextView(R.id.express_state).setText(expressResponse.getStateString());
                        holder.getTextView(R.id.express_number).setText(expressResponse.getNumber());
                        ExpressCompany.Company company = expressCompany.getCompany(expressResponse.getType());
                        // For a type the lookup does not know, the company name and phone text are
                        // left untouched.
                        if (company != null) {
                            holder.getTextView(R.id.express_company).setText(company.getName());
                            holder.getTextView(R.id.express_phone).setText(company.getTel());
                        }
                        break;
                    case 2:
                    case 3:
                        // Rows are shifted by the header: position 3 shows list entry 2.
                        ExpressItem expressItem = expressResponse.getList().get(position - 1);
                        holder.getTextView(R.id.express_message).setText(expressItem.getStatus());
                        holder.getTextView(R.id.express_date).setText(expressItem.getTime());
                        break;
                }

            }

            @Override
            public int getItemCount() {
                if (expressResponse == null) {
                    // Before any data, one row is reported so the header slot exists; its bind
                    // returns early while expressResponse is null.
                    return 1;
                }
                // Header plus entries: a response with 5 entries gives 6 rows.
                return expressResponse.getList().size() + 1;
            }

            @Override
            public int getItemLayout(int position) {
                if (position == 1) {
                    return R.layout.v301_fragment_order_express_header;
                } else if (position == 2) {
                    return R.layout.v301_item_order_express_recent;
                } else {
                    return R.layout.v301_item_order_express_normal;
                }
            }

            @Override
            public int getItemViewType(int position) {
                // Position 0 is the header (type 1), position 1 is the most recent entry (type 2),
                // and every later position is a normal entry (type 3); onBindViewHolder switches
                // on these values.
                if (position == 0) {
                    return 1;
                } else if (position == 1) {
                    return 2;
                } else {
                    return 3;
                }
            }
        };
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        getExpress();
    }

    private void getExpress() {
        // Empty strings are the defaults, so the parameters are still sent when logistics is
        // absent.
        String number = "", type = "";
        if (logistics != null) {
            number = logistics.getNumber();
            type = logistics.getCompanyType();
        }
        request(RequestBuilder.get().url("https://api.shop.example/directOrder/logisticsstatus")
                        .addParameter("number", number)
                        .addParameter("type", type),
                new RequestListener() {
                    @Override
                    public void onStart() {
                        recyclerView.getSwipeRefreshLayout().setRefreshing(true);
                    }

                    @Override
                    public void onFail(Throwable ex) {
                        // A failure only stops the refresh indicator and keeps the previous
                        // response on screen.
                        recyclerView.complete();
                    }

                    @Override
                    public void onSuccess(Response response) {
                        recyclerView.complete();
                        if (response.isSuccess()) {
                            // Replaces the earlier response entirely; if conversion yields null,
                            // the list falls back to the single empty header row.
                            expressResponse = response.convertDataToObject(ExpressResponse.class);
                            adapter.notifyDataSetChanged();
                        } else {
                            ToastUtil.show(response.getMessage());
                        }
                    }
                });
    }
}
