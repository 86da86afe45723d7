/*
 * Release screen for plain text posts. onCreate builds the layout, wires the inherited views and
 * hides the media-selection area. checkInput runs the base checks, then requires a non-blank
 * description. It wraps the description as a single Articles entry and posts it to the article
 * endpoint with type "0", together with the location and user fields inherited from
 * ReleaseFragment. On success it returns to the main screen's "local" page and closes this
 * activity; on a server error it shows the server message.
 */
package net.bravivan.yilive.local.release;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.yilive.R;
import net.bravivan.yilive.local.entity.Articles;
import net.bravivan.yilive.main.MainActivity;
import net.bravivan.yilive.utils.ToastUtil;

/**
 * 发布文本
 */
public class ReleaseTextFragment extends ReleaseFragment {


    /**
     * Reused on every submit; holds the one article entry that is serialized as the JSON "content"
     * parameter.
     */
    private List<Articles> contents;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the views are wired, so checkInput can always clear and fill it.
        this.contents = new ArrayList<>();

        setContentView(R.layout.fragment_text_release);
        findViews();
        registerViews();
        // Text posts attach no media, so the selection area from the shared layout is hidden.
        findView(R.id.fragment_rel_select).setVisibility(View.GONE);
    }

    @Override
    protected void checkInput() {
        if (!checkBaseInput()) {
            return;
        }
        // A description of only whitespace counts as empty and blocks the request.
        if (TextUtils.isEmpty(editDesc.getText().toString().trim())) {
            ToastUtil.show("还是写一些内容吧~");
            return;
        }
        // Cleared first so that a second tap after a failed request still sends exactly one entry,
        // not an accumulated list.
        contents.clear();
        // The description is trimmed the same way it was checked, so the stored text matches what
        // passed validation.
        contents.add(new Articles("", editDesc.getText().toString().trim()));
        releaseToNet();
    }

    private void releaseToNet() {
        request(RequestBuilder.post()
                .url("https://api.host.example/article/addarticle")
                .addParameter("title", editTitle.getText().toString().trim())
                .addParameter("content", GsonUtil.newGson().toJson(contents))
                .addParameter("province", province)
                .addParameter("type", "0")
                .addParameter("city", city)
                .addParameter("area", area)
                .addParameter("street", street)
                .addParameter("userId", userId)
                .addParameter("userName", userName)
                .addParameter("userHead", userHead)
                .addParameter("lng", "" + lng)
                .addParameter("lat", "" + lat)
                .addParameter("phone", phone), new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            // A network failure only hides the loading indicator; no message is shown and the form
            // stays filled for retry.
            @Override
            public void onFail(Throwable e) {
                hideLoading();
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    ToastUtil.show("发布成功");
                    MainActivity.goMain(getContext(), "local");
                    // The activity is finished after navigating home, so going back does not
                    // reopen the submitted form.
                    getActivity().finish();
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }

    @Override
    protected boolean isHasEdit() {
        return !TextUtils.isEmpty(editTitle.getText().toString().trim())
                || !TextUtils.isEmpty(editDesc.getText().toString().trim());
    }
}
