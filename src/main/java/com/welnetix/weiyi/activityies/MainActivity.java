/*
 * Hosts the app's main screen: four fragment pages in a ViewPager with a bottom tab bar, a left
 * drawer that shrinks the content while it slides, and a separate chat layout that replaces the
 * pages whenever the "mode_chat" config flag is true. onCreate builds the views, pager and layout,
 * then opens the page named by the SPEC_TAB extra and starts a timer task that onDestroy cancels.
 * handleStateMessage reacts to logic and local messages by setting red dots, showing push dialogs,
 * switching layout or tab, and logging out or exiting. Push models wait in xgList, and open
 * dialogs are tracked in xgDailogList. FLAG_SHOW_XG lets dialogs appear only between onResume and
 * onPause.
 */
package com.welnetix.weiyi.activityies;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.welnetix.weiyi.ClientApplication;
import com.welnetix.weiyi.R;
import com.welnetix.weiyi.activityies.chat.ChatFragment;
import com.welnetix.weiyi.activityies.dynamic.DynamicFragment;
import com.welnetix.weiyi.activityies.logo.login.LoginActivity;
import com.welnetix.weiyi.activityies.luck.LuckFragment;
import com.welnetix.weiyi.activityies.my.MyFragment;
import com.welnetix.weiyi.activityies.my.PushListActivity;
import com.welnetix.weiyi.activityies.recommend.RecommendFragment;
import com.welnetix.weiyi.adapter.MainPagerAdapter;
import com.welnetix.weiyi.base.BaseFragmentActivity;
import com.welnetix.weiyi.base.BaseResult;
import com.welnetix.weiyi.base.HttpFactory;
import com.welnetix.weiyi.base.LogicFactory;
import com.welnetix.weiyi.base.MessageCenter;
import com.welnetix.weiyi.common.ClientConfig;
import com.welnetix.weiyi.common.LogicMessage;
import com.welnetix.weiyi.common.Util;
import com.welnetix.weiyi.component.chatlib.HXSDKHelper;
import com.welnetix.weiyi.component.widget.dialog.WYDialog;
import com.welnetix.weiyi.logic.db.PushMsgDao;
import com.welnetix.weiyi.logic.i.IInteractLogic;
import com.welnetix.weiyi.logic.i.ITimerTaskLogic;
import com.welnetix.weiyi.logic.i.IUserLogic;
import com.welnetix.weiyi.model.PersonInfo;
import com.welnetix.weiyi.model.XGMsgModel;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;

/**
 * Page indices 0 to 3 are dynamic, luck, recommend and my; the fragment list, setBottomTabOn,
 * onClick and GOTO_OTHERTAB all rely on this order.
 */
public class MainActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Sent with a delay by onBackPressed; handling it clears flagInExit, which closes the window
     * for a second back press.
     */
    private static final int MSG_EXIT = 101;

    private DrawerLayout mDrawerLayout;
    private MainPagerAdapter mPagerAdapter;
    private IInteractLogic interactLogic;
    private ViewPager mViewPager;
    private View tab_my;
    private View tab_dynamic;
    private View tab_luck;
    private View tab_re;
    private TextView tv_red_dynamic;
    /**
     * Red dot on the "my" tab. It is shown from the saved per-user flag, from the application's
     * hasNew flag or for pending pushes, and hidden by HIDE_MY_TAB.
     */
    public TextView tv_red_myfragment;

    private ChatFragment chatFragment;
    private DynamicFragment dynamicFragment;
    private LuckFragment luckFragment;
    private MyFragment myFragment;
    private RecommendFragment recommendFragment;

    private View layoutChat;
    private View layoutNormal;

    private ITimerTaskLogic mTimerTaskLogic;
    private IUserLogic mUserLogic;


    /** 退出时间 */
    private final long TIME_EXIT = 3000;

    /** 是否处于退出状态 */
    private boolean flagInExit;

    /**
     * Intent extra key holding the starting page index as a string, for example "3" opens the my
     * page; it is parsed with Integer.parseInt, so a non-numeric value throws
     * NumberFormatException.
     */
    public static final String SPEC_TAB = "spec_tab";

    private String spec_tab;

    public Context mcontext;

    private String hasNews = "news_";

    /**
     * Push models waiting to be shown. They are filled from the application in onResume or one at
     * a time in handleStateMessage, and cleared after each check.
     */
    private ArrayList<XGMsgModel> xgList = new ArrayList<XGMsgModel>();
    /**
     * Every push dialog still on screen, so SWITCH_CHEAT_MODE can dismiss them together; each
     * dialog removes itself when either button is pressed.
     */
    private ArrayList<WYDialog> xgDailogList = new ArrayList<WYDialog>();
    /**
     * checkXGPush returns at once while this is false, so no push dialog is built while the
     * activity is paused.
     */
    private boolean FLAG_SHOW_XG;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so the anonymous page listener can pass a Context to PushMsgDao.
        mcontext = this;
        setContentView(R.layout.activity_main);
        spec_tab = getIntent().getStringExtra(SPEC_TAB);
        if (spec_tab == null) {
            spec_tab = "0";
        }
        // initView must run first because the other init steps and switchLayoutMode use the views
        // it finds; initViewPager must run before setCurrentItem below.
        initView();
        initDrawerEvents();
        initTab();
        initViewPager();
        switchLayoutMode();

        // This builds a per-user key, e.g. uid 42 gives "news_42". It must be built before the
        // saved red-dot flag is read below or written in case PUSH_HAS_NEW.
        hasNews = hasNews + Util.getInstance().getUserInfo().uid;
        // If the index equals the pager's current item, the page listener does not run, so
        // setBottomTabOn is called directly to set the highlight in every case. For indices
        // outside 0 to 3, setBottomTabOn changes no tab.
        mViewPager.setCurrentItem(Integer.parseInt(spec_tab), false);
        setBottomTabOn(Integer.parseInt(spec_tab));
        // Only the saved value "1" restores the dot after a restart; any other value leaves it
        // hidden.
        if (ClientConfig.getXmlFile(hasNews).equals("1")) {
            tv_red_myfragment.setVisibility(View.VISIBLE);
            ClientApplication.getInstance().setHasNew(true);
        }
        mTimerTaskLogic.startDynamicTask();
    }

    @Override
    protected void initLogics() {
        super.initLogics();

        interactLogic = LogicFactory.getLogicByClass(IInteractLogic.class);
        mTimerTaskLogic = LogicFactory.getLogicByClass(ITimerTaskLogic.class);
        mUserLogic = LogicFactory.getLogicByClass(IUserLogic.class);
    }


    /**
     * 切换布局模式
     */
    private void switchLayoutMode() {
        // In chat mode each call builds a new ChatFragment and replaces whatever is in
        // layout_chat. commitAllowingStateLoss lets this run from message handlers even after the
        // state is saved, without throwing IllegalStateException.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (ClientConfig.getBoolean("mode_chat")) {
            chatFragment = new ChatFragment();
            ft.replace(R.id.layout_chat, chatFragment);
            layoutNormal.setVisibility(View.GONE);
            layoutChat.setVisibility(View.VISIBLE);
            ft.commitAllowingStateLoss();
        } else {
            // A commit is made only when there is a fragment to remove; nulling the field makes
            // onBackPressed fall through to its two-press exit logic.
            if (chatFragment != null) {
                ft.remove(chatFragment);
                ft.commitAllowingStateLoss();
                chatFragment = null;
            }
            HXSDKHelper.getInstance().clearAllMsg();
            layoutNormal.setVisibility(View.VISIBLE);
            layoutChat.setVisibility(View.GONE);
        }
    }

    /**
     * Both badge views use the same id, tab_new, so each lookup is scoped to its own tab view
     * rather than the activity.
     */
    private void initView() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.id_drawerLayout);
        mViewPager = (ViewPager) findViewById(R.id.main_viewpager);
        tab_my = findViewById(R.id.main_tab4);
        tab_dynamic = findViewById(R.id.main_tab1);
        tv_red_dynamic = (TextView) tab_dynamic.findViewById(R.id.tab_new);
        tv_red_myfragment = (TextView) tab_my.findViewById(R.id.tab_new);
        tab_luck = findViewById(R.id.main_tab2);
        tab_re = findViewById(R.id.main_tab3);
        layoutNormal = findViewById(R.id.layout_normal);
        layoutChat = findViewById(R.id.layout_chat);
    }

    /**
     * 设置tab OnCilickListener与文字
     */
    private void initTab() {
        ((TextView) tab_my.findViewById(R.id.tab_text)).setText(R.string.mine);
        ((TextView) tab_dynamic.findViewById(R.id.tab_text)).setText(R.string.dynamic);
        ((TextView) tab_luck.findViewById(R.id.tab_text)).setText(R.string.luck);
        ((TextView) tab_re.findViewById(R.id.tab_text)).setText(R.string.recommend);
        // All four tabs share one listener, this activity; onClick tells them apart by view id.
        tab_my.setOnClickListener(this);
        tab_dynamic.setOnClickListener(this);
        tab_luck.setOnClickListener(this);
        tab_re.setOnClickListener(this);
    }

    /**
     * 初始化左侧滑功能
     */
    private void initDrawerEvents() {
        // Leaves the left drawer open to swipe gestures as well as to calls to openDrawer.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.LEFT);
        // 设置侧边栏拉动时主视图的动画效果
        mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Child 0 of the DrawerLayout is taken as the main content, and the drawer view
                // itself as the menu.
                View mContent = mDrawerLayout.getChildAt(0);
                View mMenu = drawerView;
                // Example: with the drawer closed, slideOffset 0 gives scale 1 and rightScale 1;
                // fully open, 1 gives scale 0 and rightScale 0.8; half open gives rightScale 0.9.
                float scale = 1 - slideOffset;
                float rightScale = 0.8f + scale * 0.2f;

                // Every drawer view must carry a tag, because getTag() is dereferenced; only the
                // drawer tagged "LEFT" is animated.
                if (drawerView.getTag().equals("LEFT")) {
                    // The menu grows from 0.7 to full size and its alpha rises from 0.6 to 1.0 as
                    // the drawer opens.
                    float leftScale = 1 - 0.3f * scale;
                    ViewHelper.setScaleX(mMenu, leftScale);
                    ViewHelper.setScaleY(mMenu, leftScale);
                    ViewHelper.setAlpha(mMenu, 0.6f + 0.4f * (1 - scale));
                    // Shifts the content by the open share of the menu width; for example, a 300
                    // px menu half open moves it 150 px.
                    ViewHelper.setTranslationX(mContent, mMenu.getMeasuredWidth() * (1 - scale));//1-scale即为mMenu的缩放的比例
                    // The pivot is at the left edge and middle height, so the content shrinks
                    // toward the menu and stays next to it.
                    ViewHelper.setPivotX(mContent, 0);
                    ViewHelper.setPivotY(mContent, mContent.getMeasuredHeight() / 2);
                    mContent.invalidate();
                    ViewHelper.setScaleX(mContent, rightScale);
                    ViewHelper.setScaleY(mContent, rightScale);
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }
        });
    }

    /**
     * 初始化ViewPager
     */
    private void initViewPager() {
        // The order in which fragments are added sets their page indices.
        ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
        myFragment = new MyFragment();
        dynamicFragment = new DynamicFragment();
        luckFragment = new LuckFragment();
        recommendFragment = new RecommendFragment();
        fragmentList.add(dynamicFragment);
        fragmentList.add(luckFragment);
        fragmentList.add(recommendFragment);
        fragmentList.add(myFragment);
        mPagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), fragmentList);
        // 初始化mPagerAdapter
        mViewPager.setAdapter(mPagerAdapter);
        // On every page this highlights the tab, rebuilds the chat layout when mode_chat is set
        // and re-shows the "my" dot if hasNew is true. Pages 0 to 2 also call checkNews; pages 1
        // to 3 call checkDynamic; pages 1, 2 and 3 send a refresh message for their fragment.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setBottomTabOn(position);
                if (position == 0) {
                    // A null max id skips checkNews below.
                    String maxid = PushMsgDao.getInstance(mcontext).getMaxId();
                    if (ClientConfig.getBoolean("mode_chat")) {
                        switchLayoutMode();
                    }
                    if (maxid != null) {
                        interactLogic.checkNews(maxid);
                    }
                    // Opening the dynamic page clears its dot. Case DYNAMIC_HAS_NEW sets it again.
                    tv_red_dynamic.setVisibility(View.GONE);
                    if (ClientApplication.getInstance().getHasNew()) {
                        tv_red_myfragment.setVisibility(View.VISIBLE);
                    }
                }

                if (position == 1) {
                    String maxid = PushMsgDao.getInstance(mcontext).getMaxId();
                    MessageCenter.getInstance().sendEmptyMessage(LogicMessage.LocalMsg.REFREASH_LUCK);
                    if (ClientConfig.getBoolean("mode_chat")) {
                        switchLayoutMode();
                    }
                    if (maxid != null) {
                        interactLogic.checkNews(maxid);
                    }
                    interactLogic.checkDynamic();
                    if (ClientApplication.getInstance().getHasNew()) {
                        tv_red_myfragment.setVisibility(View.VISIBLE);
                    }
                }

                if (position == 2) {
                    String maxid = PushMsgDao.getInstance(mcontext).getMaxId();
                    if (ClientConfig.getBoolean("mode_chat")) {
                        switchLayoutMode();
                    }
                    if (maxid != null) {
                        interactLogic.checkNews(maxid);
                    }
                    MessageCenter.getInstance().sendEmptyMessage(LogicMessage.LocalMsg.REFREASH_RECOMMENT);
                    interactLogic.checkDynamic();
                    if (ClientApplication.getInstance().getHasNew()) {
                        tv_red_myfragment.setVisibility(View.VISIBLE);
                    }
                }

                if (position == 3) {
                    MessageCenter.getInstance().sendEmptyMessage(LogicMessage.LocalMsg.REFREASH_MYSPACE);
                    interactLogic.checkDynamic();
                    if (ClientConfig.getBoolean("mode_chat")) {
                        switchLayoutMode();
                    }
                    if (ClientApplication.getInstance().getHasNew()) {
                        tv_red_myfragment.setVisibility(View.VISIBLE);
                    }
                }

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    /**
     * 设置底部Tab点击状态
     * @param tab
     */
    private void setBottomTabOn(int tab) {
        // Exactly one tab gets its pressed (_p) icon and highlight color; the other three are
        // reset to normal.
        switch (tab) {
            case 0:
                setTabState(tab_dynamic, true, R.drawable.tab_dynamic_p);
                setTabState(tab_my, false, R.drawable.tab_my);
                setTabState(tab_luck, false, R.drawable.tab_luck);
                setTabState(tab_re, false, R.drawable.tab_recommand);
                break;
            case 1:
                setTabState(tab_my, false, R.drawable.tab_my);
                setTabState(tab_dynamic, false, R.drawable.tab_dynamic);
                setTabState(tab_luck, true, R.drawable.tab_luck_p);
                setTabState(tab_re, false, R.drawable.tab_recommand);
                break;
            case 2:
                setTabState(tab_my, false, R.drawable.tab_my);
                setTabState(tab_dynamic, false, R.drawable.tab_dynamic);
                setTabState(tab_luck, false, R.drawable.tab_luck);
                setTabState(tab_re, true, R.drawable.tab_recommand_p);
                break;
            case 3:
                setTabState(tab_my, true, R.drawable.tab_my_p);
                setTabState(tab_dynamic, false, R.drawable.tab_dynamic);
                setTabState(tab_luck, false, R.drawable.tab_luck);
                setTabState(tab_re, false, R.drawable.tab_recommand);
                break;
        }
    }

    /**
     * 点击后设置图片和字体颜色
     * @param view
     * @param isHight
     * @param id
     */
    private void setTabState(View view, boolean isHight, int id) {
        ((TextView) view.findViewById(R.id.tab_text))
                .setTextColor(getResources().getColor(isHight
                        ? R.color.tab_font_color_hold
                        : R.color.tab_font_color_normal));
        // The icon comes only from id, so callers must pass the pressed drawable together with
        // isHight true.
        view.findViewById(R.id.tab_icon).setBackgroundResource(id);
    }

    @Override
    public void onClick(View v) {
        // When the page changes, setCurrentItem also fires onPageSelected, which sets the tabs
        // again; the direct call covers a click on the page already shown.
        switch (v.getId()) {
            case R.id.main_tab1:
                mViewPager.setCurrentItem(0, false);
                setBottomTabOn(0);
                break;
            case R.id.main_tab2:
                mViewPager.setCurrentItem(1, false);
                setBottomTabOn(1);
                break;
            case R.id.main_tab3:
                mViewPager.setCurrentItem(2, false);
                setBottomTabOn(2);
                break;
            case R.id.main_tab4:
                mViewPager.setCurrentItem(3, false);
                setBottomTabOn(3);
                break;
        }
    }

    /**
     * gravity is a Gravity value naming which drawer to open.
     */
    public void openDrawer(int gravity) {
        mDrawerLayout.openDrawer(gravity);
    }

    @Override
    protected void onDestroy() {
        // Stops the timer task started in onCreate, marks the application inactive and removes
        // every notification posted by the app.
        super.onDestroy();
        mTimerTaskLogic.canceDynamcTask();
        ClientApplication.getInstance().setIsActive(false);
        NotificationManager notificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }


    /**
     * 小红点通知
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Must be set before checkXGPush below, which returns at once while this is false.
        FLAG_SHOW_XG = true;
        xgList = ClientApplication.getInstance().getXgList();
        if (xgList.size() > 0) {
            checkXGPush();
            // The list is still non-empty only when no model's type was accepted by showMsgBox;
            // those pushes are then shown through the "my" dot and PushListActivity instead of a
            // dialog.
            if (xgList.size() > 0) {
                tv_red_myfragment.setVisibility(View.VISIBLE);
                startActivity(new Intent(this, PushListActivity.class));
            }
        }
        // Both the application's list and the local list are emptied, so the same pushes are not
        // handled again on the next resume.
        ClientApplication.getInstance().setXgListNull();
        xgList.clear();

        //清除所有通知栏
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    @Override
    protected void onPause() {
        super.onPause();
        FLAG_SHOW_XG = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The chat fragment gets the back press first. If it returns true, nothing else happens.
        // Otherwise the first press shows a tip and arms flagInExit for TIME_EXIT (3000 ms), and a
        // second press inside that time clears the HTTP cache and finishes without opening login.
        if (chatFragment == null || !chatFragment.onBackPressed()) {
            if (flagInExit) {
                ClientApplication.getInstance().setIsActive(false);

                // 清空http缓存
                HttpFactory.clear();
                exit(false);
            } else {
                showToast(getString(R.string.exit_tip));
                flagInExit = true;
                getHandler().sendEmptyMessageDelayed(MSG_EXIT, TIME_EXIT);
            }
        }
    }

    @Override
    protected void handleStateMessage(Message msg) {
        super.handleStateMessage(msg);
        switch (msg.what) {
            case MSG_EXIT:
                // 释放退出标志位
                flagInExit = false;
                break;

            case LogicMessage.UserMsg.GET_LOVER_INFO_SUCCESS:
                // msg.obj must be a PersonInfo; only its loverImg is copied into the current user
                // info.
                PersonInfo loverInfo = (PersonInfo) msg.obj;
                Util.getInstance().getUserInfo().loverImg = loverInfo.loverImg;
                break;

            case LogicMessage.InteractMsg.DYNAMIC_HAS_NEW:
                tv_red_dynamic.setVisibility(View.VISIBLE);
                break;

            //我界面小红点
            case LogicMessage.InteractMsg.PUSH_HAS_NEW:
                // Saves "1" under the per-user key so onCreate restores the dot; this case changes
                // no view, and the dot appears on the next page selection or restart.
                ClientConfig.saveXmlFile("1", hasNews);
                ClientApplication.getInstance().setHasNew(true);
                break;

            //推送通知
            case LogicMessage.XGMsg.LOGOUT:
            case LogicMessage.XGMsg.LOVE:
            case LogicMessage.XGMsg.LOVE_ACCEPT:
            case LogicMessage.XGMsg.ANLIAN_PAIR:
            case LogicMessage.XGMsg.CUTLOVE:
                // logout(true) runs before the mode_chat check, so LOGOUT always logs out.
                if (msg.what == LogicMessage.XGMsg.LOGOUT) {
                    logout(true);
                }
                // In chat mode these three push codes are ignored. Code LOGOUT logs out first
                // but still goes on to show its dialog.
                if (ClientConfig.getBoolean("mode_chat")
                        && (msg.what == LogicMessage.XGMsg.LOVE || msg.what == LogicMessage.XGMsg.LOVE_ACCEPT
                                || msg.what == LogicMessage.XGMsg.ANLIAN_PAIR)) {
                    break;
                }
                // A null model shows nothing.
                XGMsgModel model = (XGMsgModel) msg.obj;
                if (model != null) {
                    // Accept and pair store the lover's id and name, request their info and turn
                    // mode_chat on; the layout itself changes only after SWITCH_CHEAT_MODE.
                    if (msg.what == LogicMessage.XGMsg.LOVE_ACCEPT || msg.what == LogicMessage.XGMsg.ANLIAN_PAIR) {
                        mUserLogic.getLoverInfo(model.sourceId);
                        Util.getInstance().getUserInfo().loverId = model.sourceId;
                        Util.getInstance().getUserInfo().loverName = model.sourceName;
                        ClientConfig.setValue("mode_chat", true);
                    }
                    // The single model is checked and then cleared, so it is not kept when the
                    // activity is paused or showMsgBox rejects its type.
                    xgList.add(model);
                    checkXGPush();
                    xgList.clear();
                }
                break;

            case LogicMessage.LocalMsg.SWITCH_CHEAT_MODE:   // 关闭推送对话框并切换布局模式
                // Open dialogs are dismissed before the layout is rebuilt for the new mode_chat
                // value.
                cancelAllDailog();
                switchLayoutMode();
                break;

            case LogicMessage.LocalMsg.SETTING_EXIT:
            case LogicMessage.LocalMsg.NET_AUTH_EXCEPTION:
                // For an auth failure the server's info text is shown when present. Both cases
                // then log out and go to the login screen with the task cleared.
                if (msg.what == LogicMessage.LocalMsg.NET_AUTH_EXCEPTION) {
                    BaseResult baseresult = (BaseResult) msg.obj;
                    if (baseresult != null && baseresult.info != null) {
                        showToast(baseresult.info);
                    }
                }
                logout(true);
                exit(true);
                break;

            case LogicMessage.LocalMsg.TIME_CHECK_DYNAMIC:
                // Skipped in chat mode and while the dynamic dot is already visible, so no check
                // is made once a new item is known.
                if ((!ClientConfig.getBoolean("mode_chat"))
                        && (tv_red_dynamic.getVisibility() != View.VISIBLE)) {
                    interactLogic.checkDynamic();
                }
                break;

            case LogicMessage.LocalMsg.HIDE_MY_TAB:
                tv_red_myfragment.setVisibility(View.GONE);
                break;

            case LogicMessage.LocalMsg.GOTO_OTHERTAB:   // 切换到指定tab
                // msg.obj must be a numeric string page index, such as "2".
                String tab = (String) msg.obj;
                mViewPager.setCurrentItem(Integer.parseInt(tab), false);
                setBottomTabOn(Integer.parseInt(tab));

                break;
        }
    }

    /**
     * 检查推送消息
     */
    private void checkXGPush() {
        // Example: for [A, B, C] where only B's type passes showMsgBox, A is skipped, B's dialog
        // is shown and both lists are cleared, so the loop ends and C is not shown. At most one
        // dialog appears per call.
        if ((!FLAG_SHOW_XG) || xgList.size() <= 0) {
            return;
        }

        for (int i = 0; i < xgList.size(); i++) {
            if (Util.getInstance().showMsgBox(xgList.get(i).type)) {
                showXGDialog(xgList.get(i));
                ClientApplication.getInstance().setXgListNull();
                xgList.clear();
            }
        }
    }

    /**
     * 显示推送消息框
     * @param model XG模型
     */
    private void showXGDialog(XGMsgModel model) {
        final WYDialog xgDialog = new WYDialog(this);
        final int type = model.type;
        xgDialog.setContent(Util.getInstance().getPushMsgTip(this, model));
        // These types get a single button and cannot be dismissed by back or by touching outside.
        // Types 2 and 16 set the lover and turn mode_chat on when the dialog is built; type 17
        // clears the lover fields and turns it off.
        if (type == -1 || type == 2 || type == 16 || type == 17) {
            xgDialog.setSingle();
            xgDialog.setCancelable(false);
            xgDialog.setCanceledOnTouchOutside(false);
            if (type == -1) {

            } else if (type == 2 || type == 16) {
                Util.getInstance().getUserInfo().loverId = model.sourceId;
                Util.getInstance().getUserInfo().loverName = model.sourceName;
                ClientConfig.setValue("mode_chat", true);
            } else if (type == 17) {
                Util.getInstance().getUserInfo().loverId = null;
                Util.getInstance().getUserInfo().loverName = null;
                Util.getInstance().getUserInfo().loverImg = null;
                ClientConfig.setValue("mode_chat", false);
            }
        }

        xgDialog.setCallback(new WYDialog.Callback() {
            @Override
            public void onRight() {
                // Keeps xgDailogList holding only dialogs still on screen. Type -1 exits to login,
                // and type 1 opens the push list.
                xgDailogList.remove(xgDialog);
                if (type == -1) {
                    exit(true);
                } else if (type == 1) {
                    startActivity(new Intent(MainActivity.this, PushListActivity.class));
                } else if (type == 2 || type == 16 || type == 17) {
                    // Both closes every open push dialog and applies the chat-mode change made
                    // above (see case SWITCH_CHEAT_MODE).
                    MessageCenter.getInstance().sendEmptyMessage(LogicMessage.LocalMsg.SWITCH_CHEAT_MODE);
                }
            }

            @Override
            public void onLeft() {
                xgDailogList.remove(xgDialog);
            }
        });
        xgDialog.show();
        // Added after show so cancelAllDailog can dismiss it later.
        xgDailogList.add(xgDialog);
    }

    /**
     * 取消所有对话框
     */
    private void cancelAllDailog() {
        for (WYDialog dlg : xgDailogList) {
            if (dlg != null) {
                dlg.dismiss();
            }
        }
        // Cleared after dismissing, so dialogs closed here are not dismissed again.
        xgDailogList.clear();
    }

    /**
     * 登出
     * @param cancelUnbind
     */
    private void logout(boolean cancelUnbind) {
        // cancelUnbind is passed through unchanged to the application's logout.
        ClientApplication.getInstance().logout(cancelUnbind);
    }

    /**
     * 退出
     * @param isShow 是否跳转到登录界面
     */
    private void exit(boolean isShow) {
        // true opens LoginActivity with CLEAR_TASK and NEW_TASK, which leaves login as the only
        // screen in a new task, then finishes this activity. false only finishes.
        if (isShow) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivity(intent);
            finish();
        } else {
            finish();
        }
    }
}
