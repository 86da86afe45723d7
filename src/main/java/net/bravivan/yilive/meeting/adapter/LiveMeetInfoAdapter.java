/*
 * Binds a list of LiveEntity files to plain TextView rows that are built in code, with no layout
 * resource. Each bind picks a left icon from the extension of the url and sets a click listener
 * that hands the url to the system as an ACTION_VIEW intent. A toast is shown when no app can take
 * the intent. The adapter keeps the list it was given rather than a copy, so changes to that list
 * show after a notify.
 */
package net.bravivan.yilive.meeting.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.yilive.R;
import net.bravivan.yilive.meeting.entity.LiveEntity;
import net.bravivan.yilive.utils.ToastUtil;

/**
 * The files of a meeting live, one row each: an icon for the file kind and the file name. A tap
 * opens the file's address with the app the phone has for it.
 */
public class LiveMeetInfoAdapter extends RecyclerView.Adapter<LiveMeetInfoAdapter.FileHolder> {

    private Context context;
    private List<LiveEntity> files;

    public LiveMeetInfoAdapter(Context context, List<LiveEntity> files) {
        this.context = context;
        this.files = files;
    }

    @Override
    public FileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView textView = new TextView(context);
        // The 12 dp are converted to pixels once, and the same value pads all four sides and
        // spaces the icon from the text.
        int padding = ScreenUtil.dip2px(context, 12);
        textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setPadding(padding, padding, padding, padding);
        textView.setCompoundDrawablePadding(padding);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextColor(Color.parseColor("#333333"));
        textView.setTextSize(14);
        return new FileHolder(textView);
    }

    @Override
    public void onBindViewHolder(FileHolder holder, int position) {
        final LiveEntity file = files.get(position);
        holder.textView.setText(file.getTitle());
        // An icon id of 0 means no drawable, so a recycled row that had an icon loses it for an
        // unknown extension.
        holder.textView.setCompoundDrawablesWithIntrinsicBounds(icon(file.getUrl()), 0, 0, 0);
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rows without an address do nothing on tap.
                if (TextUtils.isEmpty(file.getUrl())) {
                    return;
                }
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(file.getUrl())));
                } catch (ActivityNotFoundException e) {
                    ToastUtil.show("没有可以打开该文件的应用");
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return files == null ? 0 : files.size();
    }

    private static int icon(String url) {
        // Takes the text after the last dot, lowercased. Without a dot, lastIndexOf is -1, so the
        // whole url is used: "a/B.DOCX" gives "docx", while "readme" stays "readme" and falls to
        // the default.
        String suffix = url == null ? "" : url.substring(url.lastIndexOf('.') + 1).toLowerCase();
        switch (suffix) {
            case "doc":
            case "docx":
                return R.mipmap.doc;
            case "xls":
            case "xlsx":
                return R.mipmap.xls;
            case "ppt":
            case "pptx":
                return R.mipmap.ppt;
            case "zip":
                return R.mipmap.zip;
            default:
                return 0;
        }
    }

    static class FileHolder extends RecyclerView.ViewHolder {

        private TextView textView;

        FileHolder(TextView itemView) {
            super(itemView);
            textView = itemView;
        }
    }
}
