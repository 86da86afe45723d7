/*
 * Lists the device's image or video folders and passes the user's final pick either back to the
 * caller or on to another screen. onCreate reads the arguments in init, then calls
 * MultiImageSelectorFragment's loader for all items with request code IMAGE_DETAIL, and the
 * answers come back through onActivityResult. A SELECT_FOLDER result carries the folder list that
 * fills this screen; a SELECT_SUCCESS result carries the chosen files. The Bundle from
 * getArguments is kept and changed in place: it carries the chosen folder's items and the current
 * selection into each later loader call. mMode (image or video) decides which loader and which row
 * 0 label are used.
 */
package net.bravivan.yilive.local.selector;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.yilive.R;
import net.bravivan.yilive.clientele.adapter.DividerItem;
import net.bravivan.yilive.local.selector.entity.Folder;
import net.bravivan.yilive.utils.ParcelableData;

import win.smartown.library.easyAdapter.EasyAdapter;
import win.smartown.library.easyAdapter.EasyViewHolder;

public class MultiFolderSelectorFragment extends BaseNotifyFragment {

    /**
     * Request code for every loader call made here; onActivityResult acts only on this code.
     */
    public int IMAGE_DETAIL = 512;

    private EasyAdapter folderAdapter;

    private RecyclerView recyclerView;

    private List<Folder> mFolders;

    private Bundle bundle;

    private int mMode;
    /**
     * init overwrites this with the argument, and Bundle.getInt returns 0 when the key is missing,
     * which equals RELEASE.
     */
    private int releaseType = MultiImageSelector.SELECT;
    private String className = "";
    private String title = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        setContentView(R.layout.fragment_recycler_view);
        recyclerView = (RecyclerView) findView(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DividerItem(getActivity(), LinearLayoutManager.VERTICAL, R.drawable.divider_shape, ScreenUtil.dip2px(getActivity(), 16.0F), true));
        recyclerView.setAdapter(folderAdapter);
        startMultiSelect();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Closes the activity without setting a result.
        getContainerActivity().addTextButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    private void startMultiSelect() {
        // A mode other than MODE_IMAGE or MODE_VIDEO starts nothing.
        if (mMode == MultiImageSelector.MODE_IMAGE) {
            MultiImageSelectorFragment.AllImageLoader(this, bundle, IMAGE_DETAIL);
        } else if (mMode == MultiImageSelector.MODE_VIDEO) {
            MultiImageSelectorFragment.AllVideoLoader(this, bundle, IMAGE_DETAIL);
        }
    }

    private void init() {
        bundle = getArguments();
        if (bundle != null) {
            // A missing key reads as 0, which is MODE_IMAGE.
            mMode = bundle.getInt(MultiImageSelector.EXTRA_SELECT_MODE);
            if (bundle.containsKey(MultiImageSelector.EXTRA_SELECT_CLASS))
                className = bundle.getString(MultiImageSelector.EXTRA_SELECT_CLASS);
            if (bundle.containsKey(MultiImageSelector.EXTRA_SELECT_TITLE))
                title = bundle.getString(MultiImageSelector.EXTRA_SELECT_TITLE);
            releaseType = bundle.getInt(MultiImageSelector.EXTRA_SELECT_TYPE);
        }
        mFolders = new ArrayList<>();
        folderAdapter = new EasyAdapter(getContext()) {
            @Override
            public int getItemLayout(int viewType) {
                return R.layout.item_folder_select;
            }

            @Override
            public void onBindViewHolder(final EasyViewHolder holder, final int position) {
                // With no folders loaded yet, rows bind no text or cover but still get a click
                // listener.
                if (mFolders.size() > 0) {
                    Folder folder;
                    if (position == 0) {
                        // Row 0 is the "all items" row: it takes its cover from the first folder
                        // and its label from the mode.
                        folder = mFolders.get(0);
                        if (folder != null) {
                            if (mMode == MultiImageSelector.MODE_IMAGE) {
                                holder.getTextView(R.id.item_folder_name).setText("全部图片");
                            } else if (mMode == MultiImageSelector.MODE_VIDEO) {
                                holder.getTextView(R.id.item_folder_name).setText("全部视频");
                            }
                        }
                    } else {
                        // Other rows are shifted by one, so mFolders.get(0) is shown at position 1
                        // as well as giving row 0 its cover.
                        folder = mFolders.get(position - 1);
                        holder.getTextView(R.id.item_folder_name).setText(folder.name);
                    }
                    if (folder != null && folder.images != null) {
                        if (folder.images.size() > 0 && !TextUtils.isEmpty(folder.images.get(0).path)) {
                            ImageLoadUtils.loadImage(getContext(), "file://" + folder.images.get(0).path, holder.getImageView(R.id.item_folder_cover));
                        }
                    }
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (position == 0) {
                            if (mMode == MultiImageSelector.MODE_IMAGE) {
                                MultiImageSelectorFragment.AllImageLoader(MultiFolderSelectorFragment.this, bundle, IMAGE_DETAIL);
                            } else if (mMode == MultiImageSelector.MODE_VIDEO) {
                                MultiImageSelectorFragment.AllVideoLoader(MultiFolderSelectorFragment.this, bundle, IMAGE_DETAIL);
                            }
                        } else {
                            // The chosen folder's items are stored as JSON under "CATEGORY" in the
                            // shared bundle before the category loader is called.
                            bundle.putString("CATEGORY", GsonUtil.newGson().toJson(mFolders.get(position - 1).images));
                            if (mMode == MultiImageSelector.MODE_IMAGE) {
                                MultiImageSelectorFragment.CateImageLoader(MultiFolderSelectorFragment.this, bundle, IMAGE_DETAIL);
                            } else if (mMode == MultiImageSelector.MODE_VIDEO) {
                                MultiImageSelectorFragment.CateVideoLoader(MultiFolderSelectorFragment.this, bundle, IMAGE_DETAIL);
                            }
                        }
                    }
                });
            }

            @Override
            public int getItemCount() {
                // One extra row for the "all items" entry.
                return mFolders.size() + 1;
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == IMAGE_DETAIL) {
            if (resultCode == MultiImageSelector.SELECT_FOLDER) {
                // The folder list is replaced, not appended to, with the folders decoded from the
                // "folder" extra.
                mFolders.clear();
                mFolders.addAll(ParcelableData.convertList(data.getStringExtra("folder"), Folder.class));
                // The selection is saved only when non-empty, so later loader calls keep the last
                // non-empty selection.
                if (!TextUtils.isEmpty(data.getStringExtra(MultiImageSelector.EXTRA_DEFAULT_SELECTED_LIST))) {
                    bundle.putString(MultiImageSelector.EXTRA_DEFAULT_SELECTED_LIST, data.getStringExtra(MultiImageSelector.EXTRA_DEFAULT_SELECTED_LIST));
                }
                folderAdapter.notifyDataSetChanged();
            } else if (resultCode == MultiImageSelector.SELECT_SUCCESS) {
                // Release mode with a target class forwards to that class: image mode passes the
                // selected list and video mode passes EXTRA_RESULT. Release mode with an empty
                // className falls to the else branch and returns the result instead.
                if (releaseType == MultiImageSelector.RELEASE && !TextUtils.isEmpty(className)) {
                    if (mMode == MultiImageSelector.MODE_IMAGE) {
                        bundle.putInt(MultiImageSelector.EXTRA_SELECT_MODE, mMode);
                        bundle.putString(MultiImageSelector.EXTRA_DEFAULT_SELECTED_LIST, data.getStringExtra(MultiImageSelector.EXTRA_DEFAULT_SELECTED_LIST));
                        JumpUtil.jump(getContext(), className, title, bundle);
                    } else if (mMode == MultiImageSelector.MODE_VIDEO) {
                        bundle.putInt(MultiImageSelector.EXTRA_SELECT_MODE, mMode);
                        bundle.putString(MultiImageSelector.EXTRA_RESULT, data.getStringExtra(MultiImageSelector.EXTRA_RESULT));
                        JumpUtil.jump(getContext(), className, title, bundle);
                    }
                    getActivity().finish();
                } else {
                    // The loader's Intent is passed back unchanged with SELECT_SUCCESS, which is
                    // what the original caller checks for.
                    getActivity().setResult(MultiImageSelector.SELECT_SUCCESS, data);
                    getActivity().finish();
                }
            }
        }
    }
}
