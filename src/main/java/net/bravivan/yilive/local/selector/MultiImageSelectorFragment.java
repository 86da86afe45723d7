/*
 * Shows a four-column grid of local JPEG/PNG images or MP4 videos queried from MediaStore. The
 * first tile opens the camera or the short-video recorder. In image mode, taps add or remove paths
 * from a capped selection, which is mirrored in a horizontal strip and a "完成 n/max" counter;
 * tapping the counter returns the list as JSON. In video mode, a tap opens the editor, and a
 * recorded clip arriving through ShortVideoReceiver is checked against the duration limit and then
 * returned. The back key or back button returns the parent-folder groups built during the first
 * cursor load, so the caller receives a SELECT_FOLDER result instead of a selection.
 */
package net.bravivan.yilive.local.selector;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.FileProvider;
import android.support.v4.content.Loader;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.tencent.liteav.demo.common.ShortVideoReceiver;
import com.tencent.liteav.demo.shortvideo.choose.TCVideoFileInfo;
import com.tencent.liteav.demo.shortvideo.editor.TCVideoEditerActivity;
import com.tencent.liteav.demo.videorecord.TCVideoSettingActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.base.OnKeyDownListener;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.view.RefreshableRecyclerView;
import net.bravivan.yilive.R;
import net.bravivan.yilive.local.selector.entity.Folder;
import net.bravivan.yilive.local.selector.entity.Image;
import net.bravivan.yilive.utils.ParcelableData;
import net.bravivan.yilive.utils.ToastUtil;

import rx.functions.Action1;

import win.smartown.library.easyAdapter.EasyAdapter;
import win.smartown.library.easyAdapter.EasyViewHolder;

/**
 * Implements OnKeyDownListener so the hosting ContainerActivity can forward key presses to
 * onKeyDown, once onActivityCreated has registered this fragment.
 */
public class MultiImageSelectorFragment extends BaseNotifyFragment implements OnKeyDownListener{

    /**
     * Hosts the grid driven by imageAdapter, where grid position p shows mImages.get(p - 1).
     */
    private RefreshableRecyclerView recyclerView;
    /**
     * Horizontal strip driven by selectAdapter, with one thumbnail per entry of mSelectedImages.
     */
    private RecyclerView mSelect;
    private TextView mTvSelect;
    /**
     * 照片选择器
     */
    private EasyAdapter imageAdapter;
    private EasyAdapter selectAdapter;

    /**
     * One of the LOADER_* ids, read from the "defaultLoader" argument. It decides which loader
     * starts and whether a finished load may replace mImages.
     */
    private int defaultLoader = 0;

    // 0：选择图片，1：选择视频
    private int mMode;
    /**
     * Upper bound on mSelectedImages.size(); with no arguments it stays 0, so toggleSelect refuses
     * every addition.
     */
    private int mMaxCount;

    /**
     * Request code for the camera intent, matched in onActivityResult.
     */
    private static final int REQUEST_CAMERA = 0x123;

    /**
     * Parent-directory groups built only while hasFolderGened is false, and sent back as JSON by
     * selectFolder.
     */
    private List<Folder> mFolders;
    /**
     * Grid data; in category modes it is seeded from the "CATEGORY" argument and never replaced by
     * loader results.
     */
    private List<Image> mImages;
    /**
     * Selected file paths in the order they were picked, possibly pre-filled from the
     * "default_list" argument.
     */
    private List<String> mSelectedImages;

    /**
     * Target file for a camera capture, named after the current time in milliseconds.
     */
    private File tempFile;


    /**
     * Becomes true after the first non-empty load, so later reloads of the same loader do not add
     * images to mFolders a second time.
     */
    private boolean hasFolderGened = false;

    /**
     * Loader ids double as defaultLoader values; onActivityCreated maps the category values to
     * LOADER_IMAGE or LOADER_VIDEO before calling initLoader.
     */
    private static final int LOADER_IMAGE = 0;
    private static final int LOADER_IMAGE_CATEGORY = 1;
    private static final int LOADER_VIDEO = 2;
    private static final int LOADER_VIDEO_CATEGORY = 3;

    /**
     * Longest accepted recorded clip, in seconds, compared against the clip length in
     * onGetShortVideo and passed to the recorder.
     */
    private int maxDuraion;
    private int radio;
    private int quality;
    /**
     * Registered in initReceiver and unregistered in onDestroy.
     */
    private ShortVideoReceiver shortVideoReceiver;

    /**
     * Each of the four launchers writes its LOADER_* id into the caller's own Bundle under
     * "defaultLoader" before opening this fragment for a result, so the caller's args object is
     * changed.
     */
    public static void AllImageLoader(Fragment fragment, Bundle args, int requestCode) {
        args.putInt("defaultLoader", LOADER_IMAGE);
        JumpUtil.jumpForResult(fragment, MultiImageSelectorFragment.class.getName(),
                "图片选择", args, requestCode);
    }

    /**
     * Category launch: the caller is expected to supply the images to show under the "CATEGORY"
     * key.
     */
    public static void CateImageLoader(Fragment fragment, Bundle args, int requestCode) {
        args.putInt("defaultLoader", LOADER_IMAGE_CATEGORY);
        JumpUtil.jumpForResult(fragment, MultiImageSelectorFragment.class.getName(),
                "图片选择", args, requestCode);
    }

    /**
     * Video launch; the title passed to the container differs from the image launchers.
     */
    public static void AllVideoLoader(Fragment fragment, Bundle args, int requestCode) {
        args.putInt("defaultLoader", LOADER_VIDEO);
        JumpUtil.jumpForResult(fragment, MultiImageSelectorFragment.class.getName(),
                "视频选择", args, requestCode);
    }

    public static void CateVideoLoader(Fragment fragment, Bundle args, int requestCode) {
        args.putInt("defaultLoader", LOADER_VIDEO_CATEGORY);
        JumpUtil.jumpForResult(fragment, MultiImageSelectorFragment.class.getName(),
                "视频选择", args, requestCode);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must run first, because it creates both adapters and reads mMode and
        // mSelectedImages, which the lines below depend on.
        init();
        setContentView(R.layout.fragment_local_select);
        recyclerView = findView(R.id.refreshable_recycler_view);
        recyclerView.getRecyclerView().setLayoutManager(new GridLayoutManager(getContext(), 4));
        recyclerView.setEnabled();
        recyclerView.setCanLoadMore(false);
        recyclerView.getRecyclerView().setAdapter(imageAdapter);

        mSelect = findView(R.id.fragment_ry_select);
        mSelect.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mSelect.setAdapter(selectAdapter);


        mTvSelect = findView(R.id.fragment_tv_select);

        // Video mode hides the fragment_select_detail view. Image mode starts the counter from any
        // pre-selected paths, e.g. 2 paths with a maximum of 9 show "完成\n2/9".
        if (mMode == MultiImageSelector.MODE_VIDEO) {
            findView(R.id.fragment_select_detail).setVisibility(View.GONE);
        } else if (mMode == MultiImageSelector.MODE_IMAGE) {
            if (mSelectedImages == null || mSelectedImages.size() == 0) {
                mTvSelect.setText("完成");
            } else {
                mTvSelect.setText("完成\n"+mSelectedImages.size()+"/"+mMaxCount);
            }
        }
        // Must come after mTvSelect is found, because registerViews attaches its click listener.
        registerViews();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // Category modes still load the full image or video set. Because defaultLoader keeps its
        // category value, onLoadFinished leaves the "CATEGORY" list in mImages and only builds
        // mFolders from the full set.
        if (defaultLoader == LOADER_IMAGE_CATEGORY) {
            getActivity().getSupportLoaderManager().initLoader(LOADER_IMAGE, null, mLoaderCallback);
        } else if (defaultLoader == LOADER_VIDEO_CATEGORY) {
            getActivity().getSupportLoaderManager().initLoader(LOADER_VIDEO, null, mLoaderCallback);
        } else {
            getActivity().getSupportLoaderManager().initLoader(defaultLoader, null, mLoaderCallback);
        }
        // When the container is available, both the hardware back key and its back button end in
        // selectFolder.
        ContainerActivity activity = getContainerActivity();
        if (activity != null) {
            activity.setOnKeyDownListener(this);
            activity.getBackButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectFolder();
                }
            });
        }
        initReceiver();
    }


    private void initReceiver() {
        shortVideoReceiver = new ShortVideoReceiver() {
            @Override
            public void onGetShortVideo(String filePath, String fileName) {
                // The metadata duration is in milliseconds; integer division truncates, e.g. 61500
                // ms becomes 61 s.
                MediaMetadataRetriever media = new MediaMetadataRetriever();
                media.setDataSource(filePath);
                int duration = Integer.valueOf(media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;
                try {
                    media.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A clip exactly maxDuraion seconds long is accepted. With a limit of 60, a 61 s
                // clip is rejected and the toast reports 60/60 = 1 minute.
                if (duration > maxDuraion) {
                    ToastUtil.show("视频最长"+(maxDuraion/60)+"分钟，请重新选择");
                    return;
                }
                // Returns the single recorded clip as SELECT_SUCCESS and closes the container.
                Image video = new Image(filePath, fileName);
                getActivity().setResult(MultiImageSelector.SELECT_SUCCESS, createIntent(video));
                getActivity().finish();
            }
        };
        shortVideoReceiver.register(getActivity());
    }

    private void init() {
        String name = "" + System.currentTimeMillis();
        // getExternalCacheDir returns null when shared storage is unavailable, so the internal
        // cache directory is used instead.
        if (getActivity().getExternalCacheDir() == null) {
            tempFile = new File(getActivity().getCacheDir().getPath(), name);
        } else {
            tempFile = new File(getActivity().getExternalCacheDir().getPath(), name);
        }

        mImages = new ArrayList<>();
        mSelectedImages = new ArrayList<>();
        mFolders = new ArrayList<>();

        // Without arguments, mMode, mMaxCount and defaultLoader all stay 0, which selects
        // LOADER_IMAGE.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mMode = bundle.getInt("select_count_mode");
            mMaxCount = bundle.getInt("max_select_count");
            if (bundle.containsKey("default_list")) {
                // The string stored under "default_list" is converted to a String list by
                // ParcelableData.convertList.
                mSelectedImages.addAll(ParcelableData.convertList(bundle.getString("default_list"), String.class));
            }
            defaultLoader = bundle.getInt("defaultLoader");
            // A "CATEGORY" list is used only for the two category loader ids; otherwise mImages
            // waits for the loader.
            if (bundle.containsKey("CATEGORY") && (defaultLoader == LOADER_IMAGE_CATEGORY || defaultLoader == LOADER_VIDEO_CATEGORY)) {
                mImages.addAll(ParcelableData.convertList(bundle.getString("CATEGORY"), Image.class));
            }
            // 视频参数
            maxDuraion = bundle.getInt("input_duration");
            radio = bundle.getInt("input_radio");
            quality = bundle.getInt("input_quality");



        }

        // Grid adapter: position 0 is the camera/record tile, and every other position is offset
        // by one into mImages.
        imageAdapter = new EasyAdapter(getContext()) {
            @Override
            public int getItemViewType(int position) {
                if (position == 0) {
                    return R.layout.item_phone_select;
                }
                return R.layout.item_local_select;
            }

            @Override
            public int getItemCount() {
                // The extra item is the camera tile, so the grid shows one tile even when mImages
                // is empty.
                return mImages.size() + 1;
            }

            @Override
            public int getItemLayout(int position) {
                return position;
            }

            @Override
            public void onBindViewHolder(final EasyViewHolder holder, final int position) {
                // The camera tile needs no binding; only its click listener is set below.
                if (position != 0) {
                    Image item = mImages.get(position - 1);
                    if (mMode == MultiImageSelector.MODE_IMAGE) {
                        // The check icon reflects isContain, so it is redrawn whenever
                        // toggleSelect calls notifyDataSetChanged.
                        holder.getImageView(R.id.item_iv_select_check).setImageResource(isContain(item.path) ? R.mipmap.icon_local_choosed : R.mipmap.icon_local_choose);
                    } else if (mMode == MultiImageSelector.MODE_VIDEO){
                        holder.getImageView(R.id.item_iv_select_check).setVisibility(View.GONE);
                    }
                    Glide.with(getContext())
                            .load("file://" + item.path)
                            .placeholder(R.drawable.shape_rec_f2f2f2_corner)
                            .centerCrop()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(holder.getImageView(R.id.item_iv_select_back));
                }
                // The listener captures the bound position, and a new one is set on every bind, so
                // it always matches the current item.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (position == 0) {
                            if (mMode == MultiImageSelector.MODE_IMAGE) {
                                // The capture only starts if CAMERA permission is granted. A
                                // denial does nothing, and the photo is written to tempFile.
                                new RxPermissions(getActivity())
                                        .request(Manifest.permission.CAMERA)
                                        .subscribe(new Action1<Boolean>() {
                                            @Override
                                            public void call(Boolean selected) {
                                                if (selected) {
                                                    Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                        i.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileProvider", tempFile));
                                                    } else {
                                                        i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
                                                    }
                                                    // The result comes back to onActivityResult under
                                                    // REQUEST_CAMERA.
                                                    startActivityForResult(i, REQUEST_CAMERA);
                                                }
                                            }
                                        })
                                ;

                            } else if (mMode == MultiImageSelector.MODE_VIDEO) {
                                // Starts the recorder with maxDuraion as a limit; the finished
                                // clip comes back through shortVideoReceiver, not
                                // onActivityResult.
                                TCVideoSettingActivity.startRecord(getActivity(), 5, maxDuraion, 2, 1);
                            }
                        } else {
                            //取第一个元素，相机占了坑位
                            if (mMode == MultiImageSelector.MODE_IMAGE) {
                                // Image mode toggles the tapped path; video mode opens the editor
                                // for it without changing any selection.
                                toggleSelect(mImages.get(position - 1).path);
                            } else if (mMode == MultiImageSelector.MODE_VIDEO){
                                VideoEdit(mImages.get(position - 1).path);
                            }
                        }
                    }
                });
            }
        };

        // Strip adapter over mSelectedImages; tapping a thumbnail passes its path to toggleSelect,
        // which removes it when isContain is true.
        selectAdapter = new EasyAdapter(getActivity()) {
            @Override
            public int getItemLayout(int position) {
                return R.layout.item_local_selected;
            }

            @Override
            public void onBindViewHolder(final EasyViewHolder holder, int position) {
                String imagePath = mSelectedImages.get(position);
                ImageLoadUtils.loadImage(getContext(), "file://" + imagePath, holder.getImageView(R.id.item_iv_selected));
                // The position is stored as a tag and read back at click time to find the path.
                holder.itemView.setTag(position);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleSelect(mSelectedImages.get((int) holder.itemView.getTag()));
                    }
                });
            }

            @Override
            public int getItemCount() {
                return mSelectedImages.size();
            }
        };
    }


    /**
     * The editor is started with startActivity, not for a result, so this fragment gets no
     * callback from it.
     */
    private void VideoEdit(String videoPath) {
        Intent mIntent = new Intent(getActivity(), TCVideoEditerActivity.class);
        TCVideoFileInfo videoInfo = new TCVideoFileInfo();
        videoInfo.setFilePath(videoPath);
        mIntent.putExtra("single_video", videoInfo);
        startActivity(mIntent);
    }


    private LoaderManager.LoaderCallbacks<Cursor> mLoaderCallback = new LoaderManager.LoaderCallbacks<Cursor>() {

        // Entries are read by index: 0 is the file path, 1 the display name, 2 the date added, 3
        // the MIME type and 4 the size.
        private final String[] IMAGE_PROJECTION = {
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATE_ADDED,
                MediaStore.Images.Media.MIME_TYPE,
                MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media._ID};

        // Index 5, DURATION, is read only in video mode. The video selections reuse
        // IMAGE_PROJECTION names, which match because both sets of constants come from
        // MediaStore.MediaColumns.
        private final String[] VIDEO_PROJECTION = {
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DATE_ADDED,
                MediaStore.Video.Media.MIME_TYPE,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.ARTIST,
                MediaStore.Video.Media.ALBUM,
                MediaStore.Video.Media.RESOLUTION,
        };


        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Non-empty JPEG or PNG files, newest first by DATE_ADDED.
            if (id == LOADER_IMAGE) {
                return new CursorLoader(getActivity(),
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        IMAGE_PROJECTION,
                        IMAGE_PROJECTION[4]+">0 AND (" + IMAGE_PROJECTION[3] + "=? OR " + IMAGE_PROJECTION[3] + "=?) ",
                        new String[]{"image/jpeg", "image/png"},
                        IMAGE_PROJECTION[2] + " DESC");
            } else if (id == LOADER_IMAGE_CATEGORY){
                // A substring match on the file path, e.g. "/DCIM/Camera" matches any path
                // containing it, including "/DCIM/Camera2/x.jpg".
                String category = args.getString("path");
                return new CursorLoader(getActivity(),
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        IMAGE_PROJECTION,
                        IMAGE_PROJECTION[4]+">0 AND " + IMAGE_PROJECTION[0]+ " like ?",
                        new String[]{"%" + category + "%"},
                        IMAGE_PROJECTION[2] + " DESC");
            } else if (id == LOADER_VIDEO) {
                // Only non-empty video/mp4 rows are kept, ordered newest first.
                return new CursorLoader(getActivity(),
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        VIDEO_PROJECTION,
                        IMAGE_PROJECTION[4]+">0 AND " + IMAGE_PROJECTION[3] + "=?",
                        new String[]{"video/mp4"},
                        IMAGE_PROJECTION[2] + " DESC");
            } else if (id == LOADER_VIDEO_CATEGORY) {
                String category = args.getString("path");
                return new CursorLoader(getActivity(),
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        VIDEO_PROJECTION,
                        IMAGE_PROJECTION[4]+">0 AND " + IMAGE_PROJECTION[0]+ " like ?",
                        new String[]{"%" + category + "%"},
                        IMAGE_PROJECTION[2] + " DESC");
            }

            // Unknown ids get no loader.
            return null;
        }


        // MediaStore rows can outlive their files, so each path is checked on disk. A null or
        // empty path counts as missing.
        private boolean fileExist(String path) {
            if (!TextUtils.isEmpty(path)) {
                return new File(path).exists();
            }
            return false;
        }


        // A null or empty cursor leaves mImages, mFolders and hasFolderGened unchanged.
        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            if (data != null) {
                if (data.getCount() > 0) {
                    List<Image> list = new ArrayList<>();
                    data.moveToFirst();
                    do {
                        String path = data.getString(data.getColumnIndexOrThrow(IMAGE_PROJECTION[0]));
                        String name = data.getString(data.getColumnIndexOrThrow(IMAGE_PROJECTION[1]));
                        long dateTime = data.getLong(data.getColumnIndexOrThrow(IMAGE_PROJECTION[2]));
                        long duration = 0;
                        if (mMode == MultiImageSelector.MODE_VIDEO) {
                            // DURATION is in milliseconds, so 15999 becomes 15 seconds.
                            duration = data.getLong(data.getColumnIndexOrThrow(VIDEO_PROJECTION[5])) / 1000;
                        }
                        // Rows whose file is missing or whose display name is empty are left out
                        // of both the grid list and the folders.
                        if (fileExist(path)) {
                            Image image = null;
                            if (!TextUtils.isEmpty(name)) {
                                image = new Image(path, name, dateTime, duration);
                                list.add(image);
                            }
                            // Folders are keyed by the parent directory's absolute path. Because
                            // the cursor is newest first, each folder's cover is its newest image.
                            if (!hasFolderGened && image != null) {
                                // 获取文件夹名称
                                File folderFile = new File(path).getParentFile();
                                if (folderFile != null && folderFile.exists()) {
                                    String fp = folderFile.getAbsolutePath();
                                    Folder f = getFolderByPath(fp);
                                    if (f == null) {
                                        Folder folder = new Folder();
                                        folder.name = folderFile.getName();
                                        folder.path = fp;
                                        folder.cover = image;
                                        List<Image> imageList = new ArrayList<>();
                                        imageList.add(image);
                                        folder.images = imageList;
                                        mFolders.add(folder);
                                    } else {
                                        f.images.add(image);
                                    }
                                }
                            }
                        }
                    } while (data.moveToNext());

                    // Only the two non-category ids replace mImages; category modes keep the list
                    // passed in the arguments.
                    if (defaultLoader == LOADER_IMAGE || defaultLoader == LOADER_VIDEO) {
                        mImages.clear();
                        mImages.addAll(list);
                    }
                    imageAdapter.notifyDataSetChanged();

                    // Set after the whole cursor has been read, so the entire first load feeds
                    // mFolders, but later reloads no longer update them.
                    if (!hasFolderGened) {
                        hasFolderGened = true;
                    }

                }
            }
        }

        // Nothing is released here because mImages holds Image objects copied out of the cursor,
        // not the cursor itself.
        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    };

    /**
     * 是否已经选择图片
     */
    private boolean isContain(String imagePath) {
        // Returns true only when the path is present and the list has at most mMaxCount entries,
        // e.g. true for 9 of 9 but false for 10 of 9.
        if (mSelectedImages == null || mSelectedImages.size() == 0) {
            return false;
        }
        return (mSelectedImages.contains(imagePath)) && mSelectedImages.size() < mMaxCount + 1;
    }

    /**
     * 选择图片从列表中
     */
    private void toggleSelect(final String imagePath) {

        // Removes a selected path or appends a new one. A new path is refused with a toast once
        // size equals mMaxCount, e.g. the fourth pick with a maximum of 3.
        if (isContain(imagePath)) {
            mSelectedImages.remove(imagePath);
        } else {
            if (mSelectedImages.size() == mMaxCount) {
                ToastUtil.show("最多选择" + mMaxCount + "个图片");
                return;
            }
            mSelectedImages.add(imagePath);
        }
        // Counter text follows the same rule as in onCreate.
        if (mSelectedImages == null || mSelectedImages.size() == 0) {
            mTvSelect.setText("完成");
        } else {
            mTvSelect.setText("完成\n"+mSelectedImages.size()+"/"+mMaxCount);
        }
        // Both adapters are refreshed so the grid check icons and the strip stay in step with
        // mSelectedImages.
        imageAdapter.notifyDataSetChanged();
        selectAdapter.notifyDataSetChanged();
    }

    @Override
    protected void registerViews() {
        super.registerViews();
        mTvSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectChoose();
            }
        });
    }

    /**
     * Linear search by exact path; returns null when no folder matches.
     */
    private Folder getFolderByPath(String path) {
        if (mFolders != null) {
            for (Folder folder : mFolders) {
                if (TextUtils.equals(folder.path, path)) {
                    return folder;
                }
            }
        }
        return null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is handled, because repeats have a repeat count above 0.
        // Returning true consumes it, and other keys return false.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            selectFolder();
            return true;
        }
        return false;
    }

    /**
     * Sends the folder groups as JSON and, in image mode, the current selection as well, using
     * SELECT_FOLDER rather than SELECT_SUCCESS.
     */
    private void selectFolder() {
        Intent intent = new Intent();
        intent.putExtra("folder", GsonUtil.newGson().toJson(mFolders));
        if (mSelectedImages != null && mMode == MultiImageSelector.MODE_IMAGE) {
            intent.putExtra("default_list", GsonUtil.newGson().toJson(mSelectedImages));
        }
        getActivity().setResult(MultiImageSelector.SELECT_FOLDER, intent);
        getActivity().finish();
    }

    /**
     * Single-item result, used for a recorded video.
     */
    private Intent createIntent(Image image) {
        Intent intent = new Intent();
        intent.putExtra("select_count_mode", mMode);
        intent.putExtra("select_result", GsonUtil.newGson().toJson(image));
        return intent;
    }

    /**
     * Multi-item result: the selected paths as a JSON array under "default_list".
     */
    private Intent createImageIntent() {
        Intent intent = new Intent();
        intent.putExtra("select_count_mode", mMode);
        intent.putExtra("default_list", GsonUtil.newGson().toJson(mSelectedImages));
        return intent;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled capture leaves the selection unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CAMERA) {
                // The captured photo's path is appended, and the selection is returned straight
                // away.
                mSelectedImages.add(tempFile.getPath());
                selectChoose();
            }
        }
    }

    private void selectChoose() {
        getActivity().setResult(MultiImageSelector.SELECT_SUCCESS, createImageIntent());
        getActivity().finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in initReceiver.
        getActivity().unregisterReceiver(shortVideoReceiver);
    }
}
