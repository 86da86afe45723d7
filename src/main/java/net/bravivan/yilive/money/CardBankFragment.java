/*
 * Lists bank names from the wallet service and highlights the bank passed in as the "bank"
 * argument. A tap returns the chosen Bank in the "bank" extra with result code 19 and closes the
 * screen.
 */
package net.bravivan.yilive.money;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.yilive.R;
import net.bravivan.yilive.money.entity.Bank;
import net.bravivan.yilive.money.entity.QDZRequestListener;
import net.bravivan.yilive.money.entity.Response;
import net.bravivan.yilive.utils.ToastUtil;

import win.smartown.library.easyAdapter.EasyAdapter;
import win.smartown.library.easyAdapter.EasyViewHolder;

public class CardBankFragment extends BaseNotifyFragment implements View.OnClickListener {

    private EasyAdapter adapter;

    private List<Bank> banks;

    /**
     * The bank already chosen by the caller; it is only used to colour its row.
     */
    private Bank selectionBank;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_recycler_view);
        Bundle data = getArguments();
        if (data.containsKey("bank")) {
            selectionBank = data.getParcelable("bank");
        }
        adapter = new EasyAdapter(getActivity()) {
            @Override
            public int getItemLayout(int type) {
                return R.layout.item_selection;
            }

            @Override
            public void onBindViewHolder(EasyViewHolder holder, int position) {
                Bank bank = banks.get(position);
                holder.getTextView(R.id.selection_text).setText(bank.getName());
                // Rows are matched to the selection by id, so the highlight works on any Bank
                // instance with the same id.
                boolean selection = (selectionBank != null) && bank.getId().equals(selectionBank.getId());
                holder.getTextView(R.id.selection_text).setTextColor(Color.parseColor(selection ? "#ff7200" : "#555555"));
                holder.itemView.setTag(position);
                holder.itemView.setOnClickListener(CardBankFragment.this);
            }

            @Override
            public int getItemCount() {
                // Reports no rows until the bank list has arrived.
                return banks == null ? 0 : banks.size();
            }
        };
        RecyclerView recyclerView = (RecyclerView) findView(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        getBanks();
    }

    /**
     * On success, replaces banks and redraws the list. A failure only hides the loading view,
     * leaving the list empty with no retry.
     */
    private void getBanks() {
        RequestBuilder builder = RequestBuilder.post()
                .url("https://pay.wallet.example/user/bank/listbankname")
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
                    banks = response.convertList(Bank.class);
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtil.show(response.getMsg());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int position = (int) v.getTag();
        Intent data = new Intent();
        data.putExtra("bank", banks.get(position));
        getActivity().setResult(19, data);
        getActivity().finish();
    }
}
