/*
 * A screen for creating, editing or re-creating a meeting live (live type 1), built on
 * CreateLiveFragment. Three static entry points put the live type, live id and re-create flag into
 * a bundle and open this fragment by class name. The screen adds a horizontal strip of exactly
 * four square slots for attached files: existing files first, then an add slot while fewer than
 * four files exist, then empty fillers. Files picked on the device are stored as type 1, and files
 * listed in a loaded meeting are stored as type 2. The files list is exposed through getFiles, and
 * onResume closes the screen once isSuccess is set.
 */
package net.bravivan.yilive.meeting.create;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.dialog.ChooseFileDialog;
import net.bravivan.yilive.meeting.entity.Meeting;
import net.bravivan.yilive.utils.FileUtil;
import net.bravivan.yilive.utils.ToastUtil;

import win.smartown.library.easyAdapter.EasyAdapter;
import win.smartown.library.easyAdapter.EasyViewHolder;

/**
 * 创建/更新会议直播
 */
public class CreateMeetingLiveFragment extends CreateLiveFragment {

    /**
     * The side of each square slot, computed as (screen width − 50dp) / 4. For example, a 1080px
     * screen where 50dp converts to 150px gives (1080 − 150) / 4 = 232px.
     */
    private int fileItemWidth;

    private RecyclerView fileRecyclerView;

    private RecyclerView.Adapter fileAdapter;

    /**
     * List order matches slot order: file i is drawn in slot i.
     */
    private List<MeetingFile> files;

    /**
     * 创建会议直播
     *
     * @param context context
     */
    public static void create(Context context) {
        // An empty liveId means a new meeting live rather than an edit.
        open(context, 1, "", "发起会议直播", false);
    }

    /**
     * 修改会议直播
     *
     * @param context context
     * @param liveId  liveId
     */
    public static void update(Context context, String liveId) {
        open(context, 1, liveId, "修改会议直播", false);
    }

    /**
     * 再次创建
     *
     * @param context context
     * @param liveId  liveId
     */
    public static void reCreate(Context context, String liveId) {
        // Passes an existing liveId with reCreate set, and uses the create title instead of the
        // edit title.
        open(context, 1, liveId, "发起会议直播", true);
    }

    private static void open(Context context, int liveType, String liveId, String title, boolean reCreate) {
        Bundle bundle = new Bundle();
        bundle.putInt("liveType", liveType);
        bundle.putString("liveId", liveId);
        bundle.putBoolean("reCreate", reCreate);
        // Opens this fragment by class name, with the title and the bundle carrying liveType,
        // liveId and reCreate.
        JumpUtil.jump(context, CreateMeetingLiveFragment.class.getName(), title, bundle);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // isSuccess is reset on every creation so that onResume does not finish the screen until a
        // new success is recorded.
        isSuccess = false;
        // init runs before setContentView and findViews, so fileAdapter already exists when
        // findViews attaches it to the inflated RecyclerView.
        init();
        setContentView(R.layout.fragment_meeting_create_meeting_live);
        findViews();
    }

    @Override
    protected void init() {
        super.init();
        setMeetingType("会议直播");
        fileItemWidth = (ScreenUtil.getScreenWidth(getContext()) - ScreenUtil.dip2px(getContext(), 50)) / 4;
        files = new ArrayList<>();
        fileAdapter = new EasyAdapter(getActivity()) {

            @Override
            public void onBindViewHolder(EasyViewHolder holder, int position) {
                // Each slot gets a 5dp margin on all sides, so four slots together take about 4 ×
                // (slot width + 10dp) = screen width − 10dp.
                int margin = ScreenUtil.dip2px(getContext(), 5);
                RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(fileItemWidth, fileItemWidth);
                layoutParams.setMargins(margin, margin, margin, margin);
                holder.itemView.setLayoutParams(layoutParams);
                // The adapter position is stored as the tag so the shared click listener can tell
                // which slot was tapped.
                holder.itemView.setTag(position);
                holder.itemView.setOnClickListener(onClickFileListener);
                // Only file slots load imagery; the add slot and the empty slots use their own
                // layouts unchanged.
                if (getItemViewType(position) == 3) {
                    MeetingFile file = files.get(position);
                    switch (FileUtil.getEndSuffix(file.getPath())) {
                        case "jpg":
                        case "png":
                            switch (file.getType()) {
                                case 1:
                                    ImageLoadUtils.loadImage(getContext(), "file:///" + file.getPath(), holder
                                            .getImageView(R.id.image));
                                    break;
                                case 2:
                                    ImageLoadUtils.loadImage(getContext(), Utils.getMiddleImageUrl(file.getPath()),
                                            holder.getImageView(R.id.image));
                                    break;
                            }
                            break;
                        case "zip":
                            holder.getImageView(R.id.image).setImageResource(R.mipmap.zip);
                            break;
                        case "doc":
                        case "docx":
                            holder.getImageView(R.id.image).setImageResource(R.mipmap.doc);
                            break;
                        case "xls":
                        case "xlsx":
                            holder.getImageView(R.id.image).setImageResource(R.mipmap.xls);
                            break;
                        case "ppt":
                        case "pptx":
                            holder.getImageView(R.id.image).setImageResource(R.mipmap.ppt);
                            break;
                    }
                }
            }

            @Override
            public int getItemViewType(int position) {
                int filesSize = files.size();
                if (filesSize < 4) {
                    if (position == filesSize) {
                        return 1;
                    } else if (position > filesSize) {
                        return 2;
                    }
                }
                return 3;
            }

            @Override
            public int getItemLayout(int viewType) {
                int layout;
                switch (viewType) {
                    case 1:
                        layout = R.layout.item_file_add;
                        break;
                    case 2:
                        layout = R.layout.item_file_empty;
                        break;
                    default:
                        layout = R.layout.item_file;
                        break;
                }
                return layout;
            }

            @Override
            public int getItemCount() {
                // The count is fixed at four, so only the first four files are ever displayed.
                return 4;
            }
        };
    }

    @Override
    protected void findViews() {
        super.findViews();
        fileRecyclerView = (RecyclerView) findView(R.id.meeting_file);
        fileRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL,
                false));
        fileRecyclerView.setAdapter(fileAdapter);
    }

    @Override
    public List<MeetingFile> getFiles() {
        return files;
    }

    @Override
    protected void showFiles(Meeting meeting) {
        // The meeting's file field is a comma-separated list, and each entry becomes a type 2 file
        // appended after any files already in the list.
        String filesString = meeting.getFile();
        if (!TextUtils.isEmpty(filesString)) {
            String[] filesArray = filesString.split(",");
            for (String file : filesArray) {
                files.add(new MeetingFile(2, file));
                fileAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Once isSuccess has been set, returning to this screen shows a published toast and closes
        // the activity.
        if (isSuccess) {
            ToastUtil.show("发布成功");
            getActivity().finish();
        }
    }

    private View.OnClickListener onClickFileListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            // Tapping the add slot opens the file chooser, and the chosen path is appended as a
            // type 1 file. Tapping a file slot removes that file. Empty slots ignore taps.
            switch (fileAdapter.getItemViewType(position)) {
                case 1:
                    ChooseFileDialog fileDialog = ChooseFileDialog.newInstance();
                    fileDialog.setOperator(new ChooseFileDialog.Operator() {
                        @Override
                        public void onGetFile(String filePath) {
                            files.add(new MeetingFile(1, filePath));
                            fileAdapter.notifyDataSetChanged();
                        }
                    });
                    fileDialog.show(getFragmentManager(), null);
                    break;
                case 3:
                    // Because position is an int, List.remove(int) removes by index; later files
                    // shift left, and the add slot reappears when the count drops below four.
                    files.remove(position);
                    fileAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };
}
