/*
 * Wires the home screen: the two icons, a drawer and a menu panel wrapped in small helper classes,
 * two tabs over a two-page pager, and a floating button. initViews must run before initPages,
 * because initPages puts listeners on the tabs array built there and refreshState writes to
 * stateView. The fab does not open the menu itself; it posts a Flag carrying the wanted state on
 * the default EventBus. Each menu or drawer link closes the menu and then starts an activity by
 * class name. refreshState keeps the tab marks and the connection label in step, and runs on every
 * page change.
 */
package com.pelnemex.phonemanager.ui.media.presenter;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelnemex.airmore.event.EventCenter;
import com.pelnemex.assistant.event.EventDispatcher;
import com.pelnemex.mvpframe.view.ViewDelegate;
import com.pelnemex.phone.manager.R;
import com.pelnemex.phonemanager.result.Flag;

import org.greenrobot.eventbus.EventBus;

/**
 * The home screen's view: the connect and scan icons, the pages (storage, photos) with their
 * tabs, the drawer that holds the two connect screens, the menu of the secondary screens and the
 * floating button that opens the menu (through a Flag on EventBus).
 */
public class HomePresenter extends ViewDelegate {
    public ImageView connectIcon;
    public View scanIcon;
    /**
     * Lets callers open and close the start-edge drawer without naming a gravity.
     */
    public Drawer drawer;
    /**
     * Stays null until initPages runs; refreshState allows for that and then marks no tab.
     */
    public Pager viewPager;
    public PagerAdapter pagerAdapter;
    private Menu menu;
    private View fab;
    private TextView stateView;
    /**
     * The tab at index i stands for page i, so this order must match PagerAdapter.getItem.
     */
    private View[] tabs;

    @Override
    public int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    public void initViews() {
        super.initViews();
        connectIcon = findView(R.id.iv_connect);
        scanIcon = findView(R.id.iv_scan);
        drawer = new Drawer((DrawerLayout) findView(R.id.drawer_layout));
        menu = new Menu(findView(R.id.ll_menu));
        fab = findView(R.id.iv_fab);
        stateView = findView(R.id.tv_connect_state);
        tabs = new View[]{findView(R.id.tv_tab_storage), findView(R.id.tv_tab_photo)};
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Flag holds the opposite of the menu's current visibility, so each tap asks
                // for a toggle; nothing here opens the menu, and a Flag subscriber has to act on
                // it.
                EventBus.getDefault().post(new Flag(!menu.isOpened()));
            }
        });
        // Targets are given as strings to setClassName, so a wrong class name fails only when the
        // link is tapped, not when the code is built.
        bindStart(R.id.tv_drawer_pc, "com.pelnemex.phone.manager.activity.MainActivity");
        bindStart(R.id.tv_drawer_web, "com.pelnemex.airmore.activity.ConnectWebActivity");
        bindStart(R.id.tv_menu_setting, "com.pelnemex.phonemanager.ui.activity.SettingActivity");
        bindStart(R.id.tv_menu_space, "com.pelnemex.phonemanager.ui.activity.SpaceActivity");
        bindStart(R.id.tv_menu_about, "com.pelnemex.phonemanager.ui.activity.AboutActivity");
        bindStart(R.id.tv_menu_feedback, "com.pelnemex.phonemanager.ui.activity.FeedbackActivity");
        bindStart(R.id.tv_menu_help, "com.pelnemex.phonemanager.ui.activity.HelpActivity");
    }

    private void bindStart(int id, final String activityClass) {
        findView(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu is hidden before leaving, so it is closed on return; close does nothing
                // if it is already hidden.
                menu.close();
                getActivity().startActivity(new Intent().setClassName(getActivity(), activityClass));
            }
        });
    }

    /**
     * Builds the pages and ties the tabs to them.
     */
    public void initPages(FragmentManager fragmentManager) {
        ViewPager pager = findView(R.id.vp_home);
        pagerAdapter = new PagerAdapter(fragmentManager);
        pager.setAdapter(pagerAdapter);
        viewPager = new Pager(pager);
        for (int i = 0; i < tabs.length; i++) {
            // Each listener keeps its own copy of the index, so tab 0 switches to page 0 and tab 1
            // to page 1.
            final int page = i;
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.switchPage(page, true);
                }
            });
        }
        // Swipes and tab taps both end here, so the tab marks follow the page either way.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                refreshState();
            }
        });
        // Called once directly, because no page-selected event fires for the first page shown.
        refreshState();
    }

    /**
     * Marks the current page's tab and shows in the drawer which connection is up.
     */
    public void refreshState() {
        for (int i = 0; i < tabs.length; i++) {
            // Only the tab whose index equals the current page is marked; with no pager yet, every
            // tab is cleared.
            tabs[i].setSelected(viewPager != null && viewPager.getCurrentItem() == i);
        }
        // The PC link is checked first, so when both links report connected the label says PC.
        if (EventDispatcher.getInstance().isConnected()) {
            stateView.setText(R.string.connect_state_pc);
        } else if (EventCenter.getInstance().isConnected()) {
            stateView.setText(R.string.connect_state_web);
        } else {
            stateView.setText(R.string.connect_state_none);
        }
    }

    public Menu getMenu() {
        return menu;
    }

    public void showFab(boolean animate) {
        setVisible(fab, true, animate);
    }

    public void hideFab(boolean animate) {
        setVisible(fab, false, animate);
    }

    private static void setVisible(View view, boolean visible, boolean animate) {
        // Returns early when the view already has the wanted state, so repeated calls do not
        // restart the fade. An INVISIBLE view counts as hidden and is shown.
        if ((view.getVisibility() == View.VISIBLE) == visible) {
            return;
        }
        if (animate) {
            // Alpha runs from 0 to 1 when showing and from 1 to 0 when hiding, over 300 ms.
            AlphaAnimation fade = new AlphaAnimation(visible ? 0 : 1, visible ? 1 : 0);
            fade.setDuration(300);
            view.startAnimation(fade);
        }
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public static class Drawer {
        private final DrawerLayout layout;

        Drawer(DrawerLayout layout) {
            this.layout = layout;
        }

        public void open(boolean animate) {
            layout.openDrawer(Gravity.START, animate);
        }

        public void close(boolean animate) {
            layout.closeDrawer(Gravity.START, animate);
        }

        public boolean isOpen() {
            return layout.isDrawerOpen(Gravity.START);
        }
    }

    public static class Pager {
        private final ViewPager pager;

        Pager(ViewPager pager) {
            this.pager = pager;
        }

        public int getCurrentItem() {
            return pager.getCurrentItem();
        }

        /**
         * Shows the page; an index the pager does not have is ignored.
         */
        public void switchPage(int page, boolean smooth) {
            // getAdapter is set before this object exists, because initPages sets the adapter
            // before building Pager.
            if (page >= 0 && page < pager.getAdapter().getCount()) {
                pager.setCurrentItem(page, smooth);
            }
        }
    }

    public static class Menu {
        private final View panel;

        Menu(View panel) {
            this.panel = panel;
        }

        public boolean isOpened() {
            // Open state is read from the panel's visibility, so there is no separate flag to keep
            // in step.
            return panel.getVisibility() == View.VISIBLE;
        }

        public void open() {
            setVisible(panel, true, true);
        }

        public void close() {
            setVisible(panel, false, true);
        }
    }

    /**
     * The pages: 0 storage, 1 photos. getFragment gives the page made for a position, or null
     * before it exists.
     */
    public static class PagerAdapter extends FragmentPagerAdapter {
        /**
         * Filled in instantiateItem rather than getItem, because the FragmentManager may hand back
         * an existing fragment without calling getItem.
         */
        private final Fragment[] pages = new Fragment[2];

        PagerAdapter(FragmentManager fm) {
            // With this behavior only the page on screen is resumed; the other page stays started.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            // Any position other than 0 gives the photo page; getCount limits positions to 0 and
            // 1.
            return position == 0 ? new StoragePresenter() : new PhotoPresenter();
        }

        @Override
        public Object instantiateItem(android.view.ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            pages[position] = fragment;
            return fragment;
        }

        @Override
        public int getCount() {
            // The count is the array length, 2, so a new page means growing the array, getItem and
            // the tabs together.
            return pages.length;
        }

        public Object getFragment(int position) {
            // Positions out of range give null instead of throwing.
            return position >= 0 && position < pages.length ? pages[position] : null;
        }
    }
}
