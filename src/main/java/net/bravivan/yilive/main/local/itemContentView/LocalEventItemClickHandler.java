/*
 * Dispatches taps on the parts of a local feed item to navigation, option dialogs and like or
 * delete requests. Each clicked view carries its item position in its tag. onClick maps the view
 * id to a private action, which loads the Event through the subclass's getEvent. Screens and
 * dialogs are opened through the fragment that holderGetter supplies, and server requests run
 * through that fragment with its loading indicator. Subclasses supply the events, say whether they
 * sit on the personal dynamics page, and are told through onDelete, onDianzan and onCancelDianzan
 * when a request succeeds.
 */
package net.bravivan.yilive.main.local.itemContentView;

import android.view.View;

import com.amap.api.maps2d.model.LatLng;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.yilive.R;
import net.bravivan.yilive.base.HolderGetter;
import net.bravivan.yilive.dialog.TwoButtonDialog;
import net.bravivan.yilive.local.DynamicDetailFragment;
import net.bravivan.yilive.local.MapFragment;
import net.bravivan.yilive.main.local.LocalOptionDialog;
import net.bravivan.yilive.main.local.ReportFragment;
import net.bravivan.yilive.main.local.entity.Event;
import net.bravivan.yilive.main.mine.personalDynamics.PersonalDynamicsFragment;
import net.bravivan.yilive.share.ShareDialog;
import net.bravivan.yilive.user.LoginFragment;
import net.bravivan.yilive.utils.ToastUtil;

public abstract class LocalEventItemClickHandler implements View.OnClickListener {

    /**
     * Queried again in every call and callback rather than cached, so each action uses whatever
     * fragment the getter returns at that moment.
     */
    private HolderGetter<BaseNotifyFragment> holderGetter;

    public LocalEventItemClickHandler(HolderGetter<BaseNotifyFragment> holderGetter){
        this.holderGetter = holderGetter;
    }

    @Override
    public void onClick(View view) {
        // Every view wired to this listener must carry an Integer tag holding its position. A
        // missing tag fails on unboxing and any other type fails on the cast, before the id is
        // even checked.
        int position = (int) view.getTag();
        switch (view.getId()){
            case R.id.local_user:
                // On the personal dynamics page, tapping the user header does nothing, so that
                // page never opens itself again.
                if(!isInPersonalDynamics()) {
                    showPersonalDynamics(position);
                }
                break;
            case R.id.local_location_area:
                showMap(position);
                break;
            case R.id.local_action:
                showMoreOptions(position);
                break;
            case R.id.local_comment:
                // Commenting requires a login. A visitor is sent to the login screen and the
                // action is dropped, not resumed afterwards.
                if(!AppUser.isLogin()) {
                    LoginFragment.loginVisitor(holderGetter.getHolder().getActivity());
                    return;
                }
                comment(position);
                break;
            case R.id.local_dianzan:
                // Liking has the same login gate as commenting.
                if(!AppUser.isLogin()) {
                    LoginFragment.loginVisitor(holderGetter.getHolder().getActivity());
                    return;
                }
                dianzan(position);
                break;
            case R.id.local_share:
                share(position);
                break;
            case R.id.local_content:
                showDetail(position);
                break;
            // Any other id only prompts a visitor to log in; for a logged-in user it does nothing.
            default:
                if(!AppUser.isLogin()) {
                    LoginFragment.loginVisitor(holderGetter.getHolder().getActivity());
                }
                break;
        }
    }

    /**
     * 是否是个人动态页
     */
    public abstract boolean isInPersonalDynamics();

    /**
     * 显示个人详情页
     * @param position
     */
    private void showPersonalDynamics(int position) {
        PersonalDynamicsFragment.goIn(holderGetter.getHolder().getActivity(), getEvent(position).getUserId());
    }

    /**
     * 更多
     */
    private void showMoreOptions(final int position){
        final Event event = getEvent(position);
        // The single option offered is delete for the user's own event and report otherwise.
        // onOperate matches the returned label against the same literals, so the two sets of
        // strings must stay identical.
        LocalOptionDialog.newInstance(event.isIsmyself() ? "删除" : "举报", new LocalOptionDialog.OnOperateListener() {
            @Override
            public void onOperate(String action) {
                switch (action){
                    case "删除":
                        TwoButtonDialog dialog = TwoButtonDialog.newInstance("确定删除这条动态吗？", "取消", "确定");
                        dialog.setOperator(new TwoButtonDialog.Operator() {
                            @Override
                            public void clickPositiveButton() {

                            }

                            @Override
                            public void clickNegativeButton() {
                                deleteEvent(event.getId(), position);
                            }
                        });
                        dialog.show(holderGetter.getHolder().getFragmentManager(), null);
                        break;
                    case "举报":
                        // Reporting also needs a login, checked only once the option is chosen,
                        // because the options menu itself is open to visitors.
                        if(AppUser.isLogin()){
                            ReportFragment.report(holderGetter.getHolder().getActivity(), event.getId());
                        }else {
                            LoginFragment.loginVisitor(holderGetter.getHolder().getActivity());
                        }
                        break;
                }
            }
        }).show(holderGetter.getHolder().getFragmentManager(), null);
    }

    /**
     * 显示地址
     * @param position
     */
    private void showMap(int position) {
        Event event = getEvent(position);
        MapFragment.showPoint(holderGetter.getHolder().getActivity(), new LatLng(event.getLat(), event.getLng()), event.getStreet(), event.getAddress());
    }

    /**
     * 评论
     * @param position
     */
    private void comment(int position) {
        Event event = getEvent(position);
        // Opens the same detail screen as showDetail, differing only in the true flag passed.
        DynamicDetailFragment.showDetail(holderGetter.getHolder().getActivity(), event.getId(), true);
    }

    /**
     * 点赞
     * @param position
     */
    private void dianzan(int position) {
        Event event = getEvent(position);
        // Chooses the request from the event's current liked flag. This class does not change the
        // flag itself; the subclass callback only receives the position after success.
        if(event.isIsthumbsup()) {
            cancelDianzan(event.getId(), position);
        }else {
            dianzan(event.getId(), position);
        }
    }

    /**
     * 分享
     * @param position
     */
    private void share(final int position) {
        final Event event = getEvent(position);
        ShareDialog.shareLocalEvent(holderGetter.getHolder().getFragmentManager(), event.getId(), event);
    }

    /**
     * 显示详情
     * @param position
     */
    private void showDetail(int position) {
        Event event = getEvent(position);
        DynamicDetailFragment.showDetail(holderGetter.getHolder().getActivity(), event.getId(), false);
    }

    /**
     * 根据position获取动态实体
     * @param position
     */
    public abstract Event getEvent(int position);

    /**
     * 删除事件
     * @param eventId
     * @param position
     */
    private void deleteEvent(String eventId, final int position){
        String url = "https://api.liveapp.example/article/deletearticle";
        RequestBuilder builder = RequestBuilder.post().url(url)
                .addParameter("articleId", eventId);
        // Request pattern shared with the like and unlike calls: show loading on start, hide it on
        // failure or success, then call the subclass only when the response reports success,
        // otherwise toast the server message. A failure does nothing beyond hiding the loader.
        holderGetter.getHolder().request(builder, new RequestListener() {

            @Override
            public void onStart() {
                holderGetter.getHolder().showLoading();
            }

            @Override
            public void onFail(Throwable t) {
                holderGetter.getHolder().hideLoading();
            }

            @Override
            public void onSuccess(Response response) {
                holderGetter.getHolder().hideLoading();
                if (response.isSuccess()) {
                    onDelete(position);
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }

    /**
     * 删除
     * @param position
     */
    public abstract void onDelete(int position);

    /**
     * 赞动态
     * @param id
     * @param position
     */
    private void dianzan(String id, final int position){
        String url = "https://api.liveapp.example/favorite/add";
        // Delete sends the event id under the parameter name articleId, while like and unlike use
        // id.
        RequestBuilder builder = RequestBuilder.post().url(url)
                .addParameter("id", id);
        holderGetter.getHolder().request(builder, new RequestListener() {

            @Override
            public void onStart() {
                holderGetter.getHolder().showLoading();
            }

            @Override
            public void onFail(Throwable t) {
                holderGetter.getHolder().hideLoading();
            }

            @Override
            public void onSuccess(Response response) {
                holderGetter.getHolder().hideLoading();
                if (response.isSuccess()) {
                    onDianzan(position);
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }

    /**
     * 赞
     * @param position
     */
    public abstract void onDianzan(int position);

    /**
     * 取消点赞
     * @param eventId
     * @param position
     */
    private void cancelDianzan(String eventId, final int position){
        // Mirrors the like request with a different endpoint; on success it reports to
        // onCancelDianzan instead of onDianzan.
        String url = "https://api.liveapp.example/favorite/cancel";
        RequestBuilder builder = RequestBuilder.post().url(url)
                .addParameter("id", eventId);
        holderGetter.getHolder().request(builder, new RequestListener() {

            @Override
            public void onStart() {
                holderGetter.getHolder().showLoading();
            }

            @Override
            public void onFail(Throwable t) {
                holderGetter.getHolder().hideLoading();
            }

            @Override
            public void onSuccess(Response response) {
                holderGetter.getHolder().hideLoading();
                if (response.isSuccess()) {
                    onCancelDianzan(position);
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }

    /**
     * 取消点赞
     * @param position
     */
    public abstract void onCancelDianzan(int position);
}
