/*
 * A screen where the user picks one of six fixed reasons to report an article and submits it. The
 * static report method opens it through JumpUtil with the article id in a Bundle. onCreate reads
 * that id, builds the reasons and their adapter, and wires up the list and the commit button.
 * Tapping a row stores its position, redraws the list to move the marker and enables the button.
 * The button posts the chosen reason. On success it opens the success screen and finishes the
 * current activity; otherwise it shows the server's message.
 */
package net.bravivan.yilive.main.local;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.yilive.R;
import net.bravivan.yilive.live.ReportDialog;
import net.bravivan.yilive.utils.ToastUtil;

public class ReportFragment extends BaseNotifyFragment {

    private String articleId;
    private BaseAdapter adapter;
    private ReportDialog.Report[] reports;
    /**
     * Stays -1 until a row is tapped. report() indexes reports with this value, so it must run
     * only after a pick, which is when the item listener enables the commit button.
     */
    private int selection=-1;
    private TextView reportButton;

    public static  void report(Context context, String articleId){
        Bundle args=new Bundle();
        args.putString("articleId", articleId);
        // The Chinese string is passed as the title of the opened screen.
        JumpUtil.jump(context, ReportFragment.class.getName(), "内容举报", args);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run first: it reads the article id and creates reports and the adapter that the
        // list and its click listener use.
        init();
        setContentView(R.layout.fragment_local_report);
        ListView reasonsListView = (ListView) findView(R.id.report_reasons);
        reportButton = (TextView) findView(R.id.report_commit);
        reasonsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selection = position;
                // Rebuilds the visible rows so getView recomputes each marker. For example,
                // tapping row 2 after row 0 hides row 0's marker and shows row 2's.
                adapter.notifyDataSetChanged();
                reportButton.setEnabled(true);
            }
        });
        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report();
            }
        });
        reasonsListView.setAdapter(adapter);
    }

    private void init(){
        articleId = getArguments().getString("articleId");
        // Each reason's id equals its list position, so reports[selection].getId() sends the id of
        // the tapped row.
        reports = new ReportDialog.Report[]{
                new ReportDialog.Report(0, "淫秽信息"),
                new ReportDialog.Report(1, "欺诈"),
                new ReportDialog.Report(2, "侮辱诋毁"),
                new ReportDialog.Report(3, "广告骚扰"),
                new ReportDialog.Report(4, "政治"),
                new ReportDialog.Report(5, "其他")
        };
        adapter = new BaseAdapter() {

            @Override
            public int getCount() {
                return reports.length;
            }

            @Override
            public Object getItem(int position) {
                return reports[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Inflates a new row on every call instead of reusing convertView, so each row's
                // state comes only from position and selection.
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_report_type, null);
                TextView nameText = (TextView) view.findViewById(R.id.report_item_type);
                nameText.setText(reports[position].getName());
                View stateView = view.findViewById(R.id.report_item_state);
                // INVISIBLE rather than GONE keeps the marker's space, so rows do not shift when
                // the selection changes.
                stateView.setVisibility(position == selection ? View.VISIBLE : View.INVISIBLE);
                return view;
            }
        };
    }

    private void report(){
        // Sends the reason id as "status", a fixed type of "2", the article id and the current
        // user's id. AppUser.getUser() is assumed to return a user.
        net.bravivan.library.request.RequestBuilder builder =RequestBuilder.post()
                .url("https://api.live-service.example/meeting/addreport")
                .addParameter("status", "" + reports[selection].getId())
                .addParameter("type", "2")
                .addParameter("articleId", articleId)
                .addParameter("userId", ""+ AppUser.getUser().getId());
        // Loading is shown on start and hidden on both the failure path and the success path.
        request(builder, new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable t) {
                hideLoading();
                ToastUtil.show("发生未知错误，请重试！");
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    JumpUtil.jump(getActivity(), ReportSuccessFragment.class.getName(), "举报成功");
                    // Finishes the hosting activity after opening the success screen, so going
                    // back does not return to the filled-in form.
                    getActivity().finish();
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }
}
