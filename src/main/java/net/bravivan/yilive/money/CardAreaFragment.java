/*
 * Two-step picker that first lists provinces. Tapping one records its name and replaces the list
 * with that province's cities; tapping a city returns "province-city" in the "area" extra with
 * result code 20 and closes the screen. One areas list and one adapter serve both levels, and
 * whether province is empty decides which level a tap belongs to.
 */
package net.bravivan.yilive.money;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import java.util.List;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.yilive.R;
import net.bravivan.yilive.money.entity.Area;
import net.bravivan.yilive.money.entity.QDZRequestListener;
import net.bravivan.yilive.money.entity.Response;
import net.bravivan.yilive.utils.ToastUtil;

import win.smartown.library.easyAdapter.EasyAdapter;
import win.smartown.library.easyAdapter.EasyViewHolder;

public class CardAreaFragment extends BaseNotifyFragment implements View.OnClickListener {

    private EasyAdapter adapter;

    /**
     * Holds provinces or cities, depending on the step. It stays null until the first province
     * reply arrives.
     */
    private List<Area> areas;

    /**
     * Empty or null while provinces are shown. It is set by the first tap and cleared again when
     * loading cities fails.
     */
    private String province;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_recycler_view);
        adapter = new EasyAdapter(getActivity()) {
            @Override
            public int getItemLayout(int type) {
                return R.layout.item_selection;
            }

            @Override
            public void onBindViewHolder(EasyViewHolder holder, int position) {
                Area area = areas.get(position);
                holder.getTextView(R.id.selection_text).setText(area.getName());
                holder.itemView.setTag(position);
                holder.itemView.setOnClickListener(CardAreaFragment.this);
            }

            @Override
            public int getItemCount() {
                // Reports no rows until the first reply has filled areas.
                return areas == null ? 0 : areas.size();
            }
        };
        RecyclerView recyclerView = (RecyclerView) findView(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        getProvince();
    }

    /**
     * On success, replaces areas with a new province list. A failure only hides the loading view
     * and keeps the current list.
     */
    private void getProvince() {
        RequestBuilder builder = RequestBuilder.post()
                .url("https://pay.wallet.example/user/bank/getpaypro")
                .useCookie("https://pay.wallet.example");
        request(builder, new QDZRequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable error) {
                hideLoading();
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    areas = response.convertList(Area.class);
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtil.show(response.getMsg());
                }
            }
        });
    }

    private void getCity(String proId) {
        // The province list is emptied at once so it cannot be tapped again while cities load. If
        // the city request fails, the chosen province is cleared and the province list reloads.
        areas.clear();
        adapter.notifyDataSetChanged();
        // The tapped province's id is sent as "proid".
        RequestBuilder builder = RequestBuilder.post()
                .url("https://pay.wallet.example/user/bank/getpaycity")
                .useCookie("https://pay.wallet.example")
                .addParameter("proid", proId);
        request(builder, new QDZRequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable error) {
                hideLoading();
                province = null;
                getProvince();
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    areas = response.convertList(Area.class);
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtil.show(response.getMsg());
                    province = null;
                    getProvince();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int position = (int) v.getTag();
        Area area = areas.get(position);
        if (TextUtils.isEmpty(province)) {
            province = area.getName();
            // getCity empties the list before its request, so no province row can be tapped while
            // cities load.
            getCity(area.getId());
        } else {
            String city = area.getName();
            Intent data = new Intent();
            data.putExtra("area", province + "-" + city);
            getActivity().setResult(20, data);
            getActivity().finish();
        }
    }
}
