/*
 * A screen for writing feedback text with up to four images, or a complaint against an order when
 * it is opened through report with a circleId. A picked image goes through the choose dialog,
 * cropping and Luban compression, and its local path is then appended to images. The horizontal
 * adapter shows those images plus a trailing add tile. On submit, the images are uploaded first.
 * The returned save URLs are joined with commas and posted to either the feedback or the complaint
 * endpoint, depending on circleId. onCreate runs init before findViews because findViews attaches
 * the adapter and reads circleId.
 */
package net.bravivan.yilive.user.feedback;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.dialog.ChooseImageDialog;
import net.bravivan.yilive.utils.CropUtil;
import net.bravivan.yilive.utils.ToastUtil;
import net.bravivan.yilive.utils.UploadImageUtil;

import rx.Subscriber;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

import win.smartown.library.easyAdapter.EasyAdapter;
import win.smartown.library.easyAdapter.EasyViewHolder;

public class FeedbackFragment extends BaseNotifyFragment implements View.OnClickListener {

    /**
     * Created in init and attached to the RecyclerView in findViews, so init must run first.
     */
    private RecyclerView.Adapter adapter;

    /**
     * Local paths of compressed images, at most four through the UI; an image tile's adapter
     * position equals its index here.
     */
    private List<String> images;

    private TextView editCountTextView;
    private EditText editText;

    /**
     * Only set from the arguments; a non-empty value switches the title, the hint and the
     * submission to the complaint flow.
     */
    private String circleId;
    private String orderId;

    /**
     * Opens this fragment in a container through JumpUtil, passing both ids as arguments for init
     * to read.
     */
    public static void report(Context context, String circleId, String orderId) {
        Bundle bundle = new Bundle();
        bundle.putString("circleId", circleId);
        bundle.putString("orderId", orderId);
        JumpUtil.jump(context, FeedbackFragment.class.getName(), "\u6295\u8bc9\u5546\u5bb6", bundle);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before findViews, which needs the adapter and circleId that init sets up.
        init();
        setContentView(R.layout.fragment_feedback);
        findViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        // Only successful crop results are handled. The cropped URI becomes a file path and is
        // compressed, and the compressed file's path is appended; a compression error just hides
        // the loading indicator and adds nothing.
        if (requestCode == Crop.REQUEST_CROP && resultCode == Activity.RESULT_OK) {
            String path = Utils.uriToFile(getActivity(), Crop.getOutput(result));
            Luban.with(getActivity())
                    .load(new File(path))
                    .setCompressListener(new OnCompressListener() {
                        @Override
                        public void onStart() {
                            showLoading();
                        }

                        @Override
                        public void onSuccess(File file) {
                            hideLoading();
                            images.add(file.getPath());
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onError(Throwable e) {
                            hideLoading();
                        }
                    }).launch();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ContainerActivity activity = getContainerActivity();
        if (activity != null) {
            // The submit button is only added when the host is a ContainerActivity. It requires
            // non-empty text, while images are optional, and then starts the upload chain.
            activity.addTextButton("\u63d0\u4ea4", getResources().getColor(R.color.common_title_text_btn), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editText.length() == 0) {
                        ToastUtil.show("\u8bf7\u8f93\u5165\u4f60\u7684\u53cd\u9988\u610f\u89c1\uff08200\u5b57\u4ee5\u5185\uff09");
                    } else {
                        uploadImage();
                    }
                }
            });
        }
    }

    private void init() {
        Bundle bundle = getArguments();
        // orderId is read only together with circleId; without the circleId key both stay null and
        // the plain feedback path is used.
        if (bundle != null && bundle.containsKey("circleId")) {
            circleId = bundle.getString("circleId");
            orderId = bundle.getString("orderId");
        }
        images = new ArrayList<>();
        adapter = new EasyAdapter(getActivity()) {
            // While fewer than 4 images are chosen, the last item is the add button (type 2)
            @Override
            public int getItemViewType(int position) {
                if (images.size() < 4 && position == getItemCount() - 1) {
                    return 2;
                } else {
                    return 1;
                }
            }

            @Override
            public int getItemCount() {
                // Example: two images give 3 items, two images plus the add tile; four images give
                // 4 items and no add tile.
                return images.size() == 4 ? 4 : images.size() + 1;
            }

            @Override
            public void onBindViewHolder(EasyViewHolder holder, int position) {
                // The position is stored as the tag so onClick can tell the add tile from an
                // image; every tile shares the fragment as its click listener.
                holder.itemView.setTag(position);
                holder.itemView.setOnClickListener(FeedbackFragment.this);
                if (getItemViewType(position) == 1) {
                    // Only image tiles load a picture; the stored paths are local files, hence the
                    // file scheme prefix.
                    ImageLoadUtils.loadImage(getContext(), "file://" + images.get(position), holder.getImageView(R.id.image));
                }
            }

            @Override
            public int getItemLayout(int viewType) {
                if (viewType == 2) {
                    return R.layout.item_feedback_image_add;
                } else {
                    return R.layout.item_feedback_image;
                }
            }
        };
    }

    @Override
    protected void findViews() {
        TextView textView = (TextView) findView(R.id.feedback_title);
        editText = (EditText) findView(R.id.feedback_edit);
        editCountTextView = (TextView) findView(R.id.feedback_edit_count);
        // Complaint mode replaces the title and the hint text; circleId is already set because
        // init ran earlier.
        if (!TextUtils.isEmpty(circleId)) {
            textView.setText("\u6295\u8bc9\u539f\u56e0");
            editText.setHint("\u8bf7\u8f93\u5165\u60a8\u7684\u6295\u8bc9\u5185\u5bb9\uff08200\u5b57\u4ee5\u5185\uff09");
        }
        RecyclerView recyclerView = (RecyclerView) findView(R.id.feedback_image);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            @SuppressLint("SetTextI18n")
            public void afterTextChanged(Editable s) {
                // Shows the current length against 200, recomputed after every edit.
                editCountTextView.setText(editText.length() + "/200");
            }
        });
    }

    @Override
    public void onClick(View v) {
        // With fewer than four images, the add tile sits at position images.size(). Tapping it
        // opens the chooser, and tapping any other tile removes that image. Example with two
        // images: position 2 opens the chooser, position 0 removes the first image.
        int position = (int) v.getTag();
        if (images.size() < 4 && position == images.size()) {
            chooseImage();
        } else {
            images.remove(position);
            adapter.notifyDataSetChanged();
        }
    }

    private void chooseImage() {
        ChooseImageDialog dialog = ChooseImageDialog.newInstance();
        dialog.setOperator(new ChooseImageDialog.Operator() {
            @Override
            public void onGetImage(String filePath) {
                // Passing the fragment as the crop target is what routes the result to
                // onActivityResult.
                CropUtil.crop(getActivity(), filePath, FeedbackFragment.this);
            }
        });
        dialog.show(getFragmentManager(), null);
    }

    private void uploadImage() {
        // The subscription is registered with the base activity rather than kept in this fragment.
        getBaseActivity().addSubscribe(UploadImageUtil.uploadImage(images, new Subscriber<List<UploadImageUtil.Response>>() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onCompleted() {
                hideLoading();
            }

            @Override
            public void onError(Throwable e) {
                hideLoading();
                ToastUtil.show("\u56fe\u7247\u4e0a\u4f20\u5931\u8d25");
            }

            @Override
            public void onNext(List<UploadImageUtil.Response> responses) {
                hideLoading();
                // Joins the save URLs in response order into a comma-separated string, for example
                // a then b gives a,b. The first failed response shows an error and returns without
                // submitting anything. An empty response list leaves imgs empty, so only the text
                // is sent.
                String imgs = "";
                for (UploadImageUtil.Response response : responses) {
                    if (response.isSuccess()) {
                        if (!TextUtils.isEmpty(imgs))
                            imgs += ",";
                        imgs += response.getSaveurl();
                    } else {
                        ToastUtil.show("\u56fe\u7247\u4e0a\u4f20\u5931\u8d25");
                        return;
                    }
                }
                // The same circleId check as in findViews decides between a complaint and plain
                // feedback.
                if (!TextUtils.isEmpty(circleId)) {
                    report(imgs);
                } else {
                    commit(imgs);
                }
            }
        }));
    }

    /**
     * Posts the text and the joined image URLs. A successful server response closes the host
     * activity, a rejected one shows the server message, and a network failure shows a generic
     * error.
     */
    private void commit(String imgs) {
        request(RequestBuilder.post()
                .url("https://api.app.example/feedback/add")
                .addParameter("content", editText.getText().toString())
                .addParameter("imgs", imgs), new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable error) {
                hideLoading();
                ToastUtil.show("\u63d0\u4ea4\u5931\u8d25");
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    ToastUtil.show("\u63d0\u4ea4\u6210\u529f");
                    getActivity().finish();
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }

    /**
     * Same flow as commit, but also sends circleId and orderId, and sends the text and images
     * under the complaint parameter names.
     */
    private void report(String imgs) {
        request(RequestBuilder.post()
                .url("https://api.app.example/directOrder/addreportDirectorder")
                .addParameter("circleId", circleId)
                .addParameter("orderId", orderId)
                .addParameter("reportstring", editText.getText().toString())
                .addParameter("reportimage", imgs), new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable error) {
                hideLoading();
                ToastUtil.show("\u63d0\u4ea4\u5931\u8d25");
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    ToastUtil.show("\u6295\u8bc9\u6210\u529f\uff0c\u6211\u4eec\u5c06\u8c03\u67e5\u5904\u7406\uff0c\u611f\u8c22\u60a8\u7684\u6295\u8bc9");
                    getActivity().finish();
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }
}
