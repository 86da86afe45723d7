/*
 * Shows an invitation to join one circle, whose id arrives in the fragment arguments. When the
 * view is created it first fetches the user's joined circles. If this circle is among them, it
 * jumps to the circle's main page and finishes the host activity. Otherwise, or if that check
 * fails, it loads and shows the circle's details. The join button sends a join request and takes
 * the same jump on success. circleId is set in onCreate and read by every request and by the jump,
 * so onCreate must run before any of them.
 */
package net.bravivan.yilive.message;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.circle.CircleInfoFragment;
import net.bravivan.yilive.circle.entity.Circle;
import net.bravivan.yilive.utils.ToastUtil;

public class JoinCircleFragment extends BaseNotifyFragment {
  /**
   * Read from the "circleId" argument in onCreate; it must be non-null before checkIsJoined runs,
   * because it is the receiver of equals there.
   */
  private String circleId;

  private ImageView headImageView;
  private TextView circleNameTextView;
  private TextView circleTypeTextView;
  private TextView holderNameTextView;
  private View phone1View;
  private TextView phone1TextView;
  private View phone2View;
  private TextView phone2TextView;
  private TextView descTextView;

  /**
   * Puts the id under the same "circleId" key that onCreate reads back, then opens this fragment
   * through JumpUtil with a title string.
   */
  public static void join(Context context, String circleId) {
    Bundle bundle = new Bundle();
    bundle.putString("circleId", circleId);
    JumpUtil.jump(context, JoinCircleFragment.class.getName(), "邀请加入圈子", bundle);
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    circleId = getArguments().getString("circleId");

    // The layout is set before findViews, because findViews and the join-button lookup search the
    // inflated layout.
    setContentView(R.layout.fragment_message_join_circle);
    findViews();

    findView(R.id.circle_join).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        joinCircle();
      }
    });
  }

  @Override
  protected void findViews() {
    headImageView = (ImageView) findView(R.id.circle_head);
    circleNameTextView = (TextView) findView(R.id.circle_name);
    circleTypeTextView = (TextView) findView(R.id.circle_type);
    holderNameTextView = (TextView) findView(R.id.circle_holder_name);
    phone1View = findView(R.id.circle_phone_layout_1);
    phone1TextView = (TextView) findView(R.id.circle_phone_1);
    phone2View = findView(R.id.circle_phone_layout_2);
    phone2TextView = (TextView) findView(R.id.circle_phone_2);
    descTextView = (TextView) findView(R.id.circle_desc);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Membership is checked before any circle info is requested; getCircleInfo is only called from
    // this check's callbacks.
    checkIsJoined();
  }

  /**
   * A failed request or a non-success response only hides the loading indicator, so the views keep
   * their layout content.
   */
  private void getCircleInfo() {
    request(
        RequestBuilder.get().url("https://api.app-service.example/circle/info").addParameter("id", circleId),
        new RequestListener() {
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
              showCircleInfo(response.convertDataToObject(Circle.class));
            }
          }
        });
  }

  /**
   * Fills the header views from the server's circle and shows up to two dialable phone rows; when
   * the phone string is empty the phone rows are left as laid out.
   */
  private void showCircleInfo(Circle circle) {
    ImageLoadUtils.loadCircleImage(getActivity(), Utils.getSmallImageUrl(circle.getHead()), headImageView);
    circleNameTextView.setText(circle.getName());
    holderNameTextView.setText(circle.getNickName());
    circleTypeTextView.setText(circle.getIndustryName());
    final String phone = circle.getPhone();
    if (!TextUtils.isEmpty(phone)) {
      // Phone numbers come as a comma-separated list; show up to two of them
      final String[] phoneArray = phone.split(",");
      // The length check matters because a string such as "," splits into an empty array.
      // "111,222,333" fills both rows with 111 and 222 and ignores 333.
      if (phoneArray.length > 0) {
        phone1View.setVisibility(View.VISIBLE);
        phone1TextView.setText(phoneArray[0]);
        // phoneArray is final so each listener can capture it; each call button dials its own
        // entry.
        findView(R.id.circle_phone_call_1).setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            Utils.call(getActivity(), phoneArray[0]);
          }
        });
      }
      if (phoneArray.length > 1) {
        phone2View.setVisibility(View.VISIBLE);
        phone2TextView.setText(phoneArray[1]);
        findView(R.id.circle_phone_call_2).setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            Utils.call(getActivity(), phoneArray[1]);
          }
        });
      }
    }
    descTextView.setText(circle.getDescription());
  }

  /**
   * On success it toasts and opens the circle page; a non-success response shows the server's
   * message instead, and a failed request shows a fixed failure toast.
   */
  private void joinCircle() {
    request(
        RequestBuilder.get().url("https://api.app-service.example/circle/join").addParameter("id", circleId),
        new RequestListener() {
          @Override
          public void onStart() {
            showLoading();
          }

          @Override
          public void onFail(Throwable error) {
            hideLoading();
            ToastUtil.show("加入圈子失败");
          }

          @Override
          public void onSuccess(Response response) {
            hideLoading();
            if (response.isSuccess()) {
              ToastUtil.show("加入圈子成功");
              goCircleMain();
            } else {
              ToastUtil.show(response.getMessage());
            }
          }
        });
  }

  /**
   * The request carries no id; it returns all joined circles, and this circle's id is looked for
   * among them.
   */
  private void checkIsJoined() {
    request(
        RequestBuilder.get().url("https://api.app-service.example/circle/joined"),
        new RequestListener() {
          @Override
          public void onStart() {
            showLoading();
          }

          @Override
          public void onFail(Throwable error) {
            hideLoading();
            // Falling back to getCircleInfo keeps the invite screen usable when the membership
            // check cannot be done.
            getCircleInfo();
          }

          @Override
          public void onSuccess(Response response) {
            hideLoading();
            if (response.isSuccess()) {
              List<JoinedCircle> circleList = response.convertDataToList(JoinedCircle.class);
              if (circleList != null && circleList.size() > 0) {
                for (JoinedCircle info : circleList) {
                  if (circleId.equals(info.id)) {
                    goCircleMain();
                    // Returning here skips the getCircleInfo call below, so an existing member
                    // never sees the invite details.
                    return;
                  }
                }
              }
            }
            // Reached on a non-success response, on a null or empty list, or when no entry matches
            // circleId.
            getCircleInfo();
          }
        });
  }

  /**
   * Opens the circle page with the same "circleId" key and finishes the host activity, so going
   * back does not land on this invite screen.
   */
  private void goCircleMain() {
    Bundle params = new Bundle();
    params.putString("circleId", circleId);
    JumpUtil.jump(getActivity(), CircleInfoFragment.class.getName(), "圈子首页", params);
    getActivity().finish();
  }

  /**
   * Holds only the id of each joined-circle entry, which is all the membership check compares.
   */
  private static class JoinedCircle {
    private String id;
  }
}
