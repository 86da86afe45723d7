package net.bravivan.yilive.message;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.bravivan.library.base.BaseFragment;
import net.bravivan.library.base.ContainerActivity;
import net.bravivan.yilive.R;
import net.bravivan.yilive.base.HolderGetter;
import net.bravivan.yilive.chat.ConversationFragment;

/**
 * Two tabs, chat conversations and system messages. As a HolderGetter, it lets the conversation
 * fragment reach this instance, for example to update the unread badge.
 */
public class MessageFragment extends BaseFragment implements HolderGetter<MessageFragment> {
  private String[] titles;
  private Fragment[] fragments;
  private TextView mNewChatCountTextView;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.fragment_main_message);
    findViews();
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    ContainerActivity activity = getContainerActivity();
    if (activity != null) {
      activity.hideNavigationBar();
    }
  }

  @Override
  protected void findViews() {
    TabLayout tabLayout = (TabLayout) findView(R.id.message_tab);
    ViewPager viewPager = (ViewPager) findView(R.id.message_pager);
    mNewChatCountTextView = (TextView) findView(R.id.message_count_chat);

    findView(R.id.back).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        getActivity().finish();
      }
    });

    ConversationFragment conversationFragment = new ConversationFragment();
    conversationFragment.setHolderGetter(this);

    // fragments and titles must match in length and order. getCount uses titles.length while
    // getItem indexes fragments.
    fragments = new Fragment[]{conversationFragment, new MessageTypeListFragment()};
    titles = new String[]{"聊天", "系统消息"};
    tabLayout.setupWithViewPager(viewPager);
    viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
      @Override
      public Fragment getItem(int position) {
        return fragments[position];
      }

      @Override
      public CharSequence getPageTitle(int position) {
        return titles[position];
      }

      @Override
      public int getCount() {
        return titles.length;
      }

      // Left empty so pages are never detached when swiped off screen. Both tab fragments keep
      // their views and state.
      @Override
      public void destroyItem(ViewGroup container, int position, Object object) {
      }
    });
  }

  public void setUnReadChatCount(int unReadCount) {
    if (unReadCount > 0) {
      mNewChatCountTextView.setVisibility(View.VISIBLE);
      // Badge shows at most two digits: 7 shows "7", 150 shows "99+". Zero or negative hides it.
      mNewChatCountTextView.setText(unReadCount > 99 ? "99+" : unReadCount + "");
    } else {
      mNewChatCountTextView.setVisibility(View.GONE);
    }
  }

  @Override
  public MessageFragment getHolder() {
    return this;
  }
}
