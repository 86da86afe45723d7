/*
 * Shows a paged list of messages of one type, with pull-to-refresh, load-more, and per-item delete
 * and mark-read actions. refresh resets paging and the list, advances generation and calls
 * getNextPage. getNextPage requests the next 20-item page and appends the results. List responses
 * that belong to an older generation are dropped. The anonymous adapter reads the shared messages
 * list and sends delete and mark-read actions back to deleteMsg and signMsg. The loading-indicator
 * hooks behave differently when pageNo is 1.
 */
package net.bravivan.yilive.message;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.view.RefreshableRecyclerView;
import net.bravivan.yilive.R;
import net.bravivan.yilive.base.PageLoadView;
import net.bravivan.yilive.message.adapter.MessageListAdapter;
import net.bravivan.yilive.message.model.Message;
import net.bravivan.yilive.utils.ToastUtil;

public class MessageListFragment extends BaseNotifyFragment implements PageLoadView {
  private RefreshableRecyclerView recyclerView;
  private MessageListAdapter adapter;

  /**
   * Number of the last page requested: 0 after a reset and incremented before each request, so the
   * first request asks for page 1.
   */
  private int pageNo = 0;
  /** Advanced on every refresh so that responses to older list requests are ignored. */
  private int generation = 0;
  private List<Message> messages;
  /**
   * Taken from the "type" argument, or left at 0 when there are no arguments; passed to the
   * adapter and sent with every list request.
   */
  private int type = 0;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // init must come first: findViews attaches the adapter that init creates, and refresh needs
    // both messages and recyclerView.
    init();
    setContentView(R.layout.fragment_message_list);
    findViews();
    refresh();
  }

  private void init() {
    Bundle arguments = getArguments();
    if (arguments != null) {
      type = arguments.getInt("type");
    }
    messages = new ArrayList<>();
    adapter = new MessageListAdapter(getContext(), type) {
      @Override
      public Message getMessage(int position) {
        // An empty list yields null instead of an index error.
        if (messages == null || messages.isEmpty()) {
          return null;
        }
        return messages.get(position);
      }

      @Override
      public void deleteMessage(int position) {
        deleteMsg(position);
      }

      @Override
      public void signMessage(int position) {
        signMsg(position);
      }

      @Override
      public int getItemCount() {
        // The count is read live from messages, so every change to the list must be followed by an
        // adapter notification, as the callbacks below do.
        return messages.size();
      }

      @Override
      public void onItemClick(int position) {
      }
    };
  }

  @Override
  protected void findViews() {
    recyclerView = (RefreshableRecyclerView) findView(R.id.refreshable_recycler_view);
    recyclerView.getRecyclerView().setAdapter(adapter);
    // Called here because the listeners need recyclerView, which is assigned just above.
    registerViews();
  }

  @Override
  protected void registerViews() {
    recyclerView.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        refresh();
      }
    });
    recyclerView.setOnLoadMoreListener(new RefreshableRecyclerView.OnLoadMoreListener() {
      @Override
      public void onLoadMore() {
        getNextPage();
      }
    });
  }

  private void deleteMsg(final int position) {
    if (messages == null || messages.isEmpty()) {
      return;
    }
    // position must still be a valid index. The same message is removed only after the server
    // confirms the delete.
    final Message message = messages.get(position);
    String id = message.getId();
    RequestBuilder requestBuilder = RequestBuilder.get().url("https://api.app-service.example/message/deleteMessage").addParameter("id", id);
    request(requestBuilder, new RequestListener() {
      @Override
      public void onStart() {
      }

      @Override
      public void onFail(Throwable error) {
        ToastUtil.show("消息删除失败！");
      }

      @Override
      public void onSuccess(Response response) {
        if (response.isSuccess()) {
          // The message is looked up again by object, since the list may have shifted or been
          // cleared by a refresh while the request ran; -1 means it is gone and nothing is
          // removed.
          int index = messages.indexOf(message);
          if (index < 0) {
            return;
          }
          messages.remove(index);
          adapter.notifyItemRemoved(index);
          // Rebinds the rows from index on so their positions match; deleting index 2 of 5 leaves
          // 4 items, and the rows from index 2 on are rebound.
          adapter.notifyItemRangeChanged(index, messages.size());
          if (messages.isEmpty()) {
            loadingEmpty("暂无系统消息");
          }
        } else {
          ToastUtil.show("消息删除失败！");
        }
      }
    });
  }

  /**
   * On success it rebinds the row at the original position with a payload, so the adapter can
   * update that row in part.
   */
  private void signMsg(final int position) {
    if (messages == null || messages.isEmpty()) {
      return;
    }
    String id = messages.get(position).getId();
    RequestBuilder requestBuilder = RequestBuilder.get().url("https://api.app-service.example/message/readMessage").addParameter("id", id);
    request(requestBuilder, new RequestListener() {
      @Override
      public void onStart() {
      }

      @Override
      public void onFail(Throwable error) {
        ToastUtil.show("消息标记已读失败！");
      }

      @Override
      public void onSuccess(Response response) {
        if (response.isSuccess()) {
          adapter.notifyItemChanged(position, "标记已读");
        } else {
          ToastUtil.show("消息标记已读失败！");
        }
      }
    });
  }

  @Override
  public void refresh() {
    pageNo = 0;
    // Any list request still in flight now carries an older generation, and its callbacks return
    // early.
    generation++;
    messages.clear();
    adapter.notifyDataSetChanged();
    // Load-more is enabled again because an earlier short page, failure or error response may have
    // disabled it.
    recyclerView.setCanLoadMore(true);
    getNextPage();
  }

  @Override
  public void getNextPage() {
    // The page number advances before the request, so concurrent load-more calls ask for different
    // pages.
    pageNo++;
    final int requestGeneration = generation;
    request(RequestBuilder.get()
        .url("https://api.app-service.example/message/list")
        .addParameter("pageNo", pageNo + "")
        .addParameter("pageSize", "20")
        .addParameter("sort", "")
        .addParameter("owner", "")
        .addParameter("type", String.valueOf(type)), new RequestListener() {
      @Override
      public void onStart() {
        startLoading();
      }

      @Override
      public void onFail(Throwable error) {
        if (requestGeneration != generation) {
          return;
        }
        finishLoading();
        // Load-more stays off after a failure until the next refresh.
        recyclerView.setCanLoadMore(false);
      }

      @Override
      public void onSuccess(Response response) {
        if (requestGeneration != generation) {
          return;
        }
        finishLoading();
        if (response.isSuccess()) {
          List<Message> list = response.convertDataToList(Message.class);
          messages.addAll(list);
          // A short page means there is nothing more to load
          if (20 > list.size()) {
            recyclerView.setCanLoadMore(false);
          }
          // The empty state is only shown when nothing has loaded at all, for example when page 1
          // returns no items.
          if (messages.isEmpty()) {
            loadingEmpty("暂无系统消息");
          }
          adapter.notifyDataSetChanged();
        } else {
          ToastUtil.show(response.getMessage());
          recyclerView.setCanLoadMore(false);
        }
      }
    });
  }

  @Override
  public void startLoading() {
    // Only the first page turns on the swipe indicator; later pages leave it alone.
    if (pageNo == 1) {
      recyclerView.getSwipeRefreshLayout().setRefreshing(true);
    }
  }

  @Override
  public void finishLoading() {
    if (pageNo == 1) {
      hideLoading();
    }
    // complete runs for every page, while hideLoading only runs for the first.
    recyclerView.complete();
  }
}
