/*
 * Serves as the base for tab screens. It builds a table inside a scroll view, optionally wrapped
 * in pull-to-refresh, plus a hidden offline banner, a blocking progress dialog and a short-lived
 * feed message. startView stores the parameters, runs initView (which calls loadView) when needed,
 * and then calls viewWillAppear. viewWillAppear resets the host's top bar and, once FCPayer.check
 * answers, reruns loadView on the UI thread and decides whether the VIP button shows. Subclasses
 * override loadView, getMore, onRefresh and photoPickerListener. The Context must be an
 * FCTabBarManager, and setActivity must be called before any UI-thread or keyboard helper runs.
 */
package com.vallenex.theflist.views.tabbar;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TableLayout;

import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.vallenex.theflist.classes.FCPagination;
import com.vallenex.theflist.classes.subclasses.FCScrollView;
import com.vallenex.theflist.classes.subclasses.FCTextView;
import com.vallenex.theflist.classes.subclasses.dropdown.FCDropdown;
import com.vallenex.theflist.classes.subclasses.view.FCView;
import com.vallenex.theflist.services.payer.FCPayer;
import com.vallenex.theflist.services.socket.MessageEvent;
import com.vallenex.theflist.services.translate.FCTranslate;
import com.vallenex.theflist.utilities.FCColor;
import com.vallenex.theflist.utilities.FCUtilities;
import com.vallenex.theflist.utilities.callback.FCCallbackListener;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Map;

import okhttp3.OkHttpClient;

public class FCTabView extends FCView implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * The host that owns the top bar and screen switching; the constructor casts the Context to
     * it.
     */
    protected FCTabBarManager parentView;
    protected AppCompatActivity activity;

    /**
     * Names the screen that backPressed returns to. When it is empty, back does nothing unless a
     * dropdown is open.
     */
    protected String parent = "";

    private String title = "";
    private Map<String, Object> parameters;

    /**
     * When true, startView runs initView on every show, not only the first.
     */
    private boolean initViewOnShow = false;

    protected Context context;

    protected ProgressDialog loading = null;

    protected SwipeRefreshLayout swipeRefreshLayout;
    protected FCScrollView scrollView;
    protected TableLayout table;

    private boolean viewInit = false;
    private boolean showVipButton;

    /**
     * Each view has its own Picasso instance, which downloads through a new OkHttpClient.
     */
    protected Picasso picasso;

    protected FCPagination pagination = new FCPagination(new ArrayList<>(), 10);
    /**
     * Guards addLoadMore so that only one getMore runs until stopGetMore clears the flag.
     */
    protected boolean isLoadingMore = false;
    protected boolean enableLoadingMore = false;

    /**
     * Updated by onMessageEvent; while it is false, reaching the bottom of the scroll view loads
     * nothing more.
     */
    private boolean networkStatus = true;
    private FCTextView networkView;
    private FCTextView feedView;

    private Handler handler;
    private Runnable runnable;

    public FCTabView(Context context, int width, int height, String title)
    {
        this(context, width, height, title, false, false);
    }

    public FCTabView(Context context, int width, int height, String title, boolean showVipButton, boolean swipeRefresh)
    {
        super();

        // Throws ClassCastException unless the Context is an FCTabBarManager.
        this.parentView = (FCTabBarManager) context;

        this.context = context;

        this.width = width;
        this.height = height;
        this.title = title;
        this.showVipButton = showVipButton;

        this.picasso = new Picasso.Builder(context)
            .downloader(new OkHttp3Downloader(new OkHttpClient()))
            .build();

        loading = new ProgressDialog(this.context);
        // The dialog cannot be cancelled by the user; only hideLoading closes it.
        loading.setCancelable(false);
        loading.setMessage(FCTranslate.t("translate_paypage_crd_loading_2"));
        loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        setParent("");

        RelativeLayout.LayoutParams r = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The 55dp bottom margin equals FCTabBar's tabHeight, which keeps the content above the
        // tab bar.
        r.setMargins(0, 0, 0, FCUtilities.dpToPx(55));
        setLayoutParams(r);

        RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        if(swipeRefresh) {
            this.swipeRefreshLayout = new SwipeRefreshLayout(context);
            this.swipeRefreshLayout.setOnRefreshListener(this);

            this.swipeRefreshLayout.setLayoutParams(l);
        }

        this.scrollView = new FCScrollView()
            .frame(0, 0, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        this.table = new TableLayout(this.context);
        this.table.setOrientation(TableLayout.VERTICAL);
        // set table full size
        TableLayout.LayoutParams t = new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        this.table.setLayoutParams(t);
        this.table.setStretchAllColumns(true);

        this.table.bringToFront();

        // add table to scrollview
        this.scrollView.addView(this.table);

        // With swipeRefresh the hierarchy is this view, then SwipeRefreshLayout, then the scroll
        // view, then the table; without it the SwipeRefreshLayout level is skipped.
        if(swipeRefresh) {
            // add scrollview to swipeRefresh
            this.swipeRefreshLayout.addView(this.scrollView);
            // add swiperefresh to main view
            this.addView(this.swipeRefreshLayout);
        } else {
            // add scrollview to main view
            this.addView(this.scrollView);
        }

        int h = 27;

        String s = FCTranslate.t("translate_no_internet_connection").toUpperCase();

        this.networkView = new FCTextView()
            .frame(0, 0, LayoutParams.MATCH_PARENT, h)
            .backgroundColor(FCColor.appColor)
            .size(14)
            .text(s)
            .textColor(Color.WHITE)
            .align(View.TEXT_ALIGNMENT_CENTER)
            .bold();

        int p = FCUtilities.dpToPx(3);
        int b = 0;
        // Applies 3dp padding on the top and sides and none at the bottom, inside the 27-high
        // banner.
        this.networkView.setPadding(p, p, p, b);

        // The banner is added after the content so it draws on top, and stays INVISIBLE until a
        // disconnect event arrives.
        this.networkView.setVisibility(View.INVISIBLE);
        this.addView(this.networkView);

    }

    private void showNetworkView(boolean show)
    {
        if(show) {
            // The text is translated again each time, so the banner follows the current language.
            this.networkView.text(FCTranslate.t("translate_no_internet_connection").toUpperCase());
            this.networkView.setVisibility(VISIBLE);
        } else {
            this.networkView.setVisibility(INVISIBLE);
        }
    }

    public void showLoading()
    {
        if(loading != null) {
            loading.show();
        }
    }

    public void hideLoading()
    {
        if(loading != null) {
            if(loading.isShowing()) {
                // Any exception from dismiss is ignored.
                try {
                    loading.dismiss();
                } catch(Exception e) {}
            }
        }
    }

    /**
     * On the first call initView runs because viewInit is false. A later call with permanentView
     * false, on a view without initViewOnShow, skips initView. viewWillAppear runs in every case.
     */
    protected void startView(Map<String, Object> parameters, boolean permanentView)
    {
        this.parameters = parameters;

        if(!this.viewInit || permanentView || this.initViewOnShow) {
            this.viewInit = true;
            this.initView();
        }

        this.viewWillAppear();
    }

    protected void viewWillAppear()
    {
        this.parentView.hideVipButton();
        this.parentView.hideTopRightCustomView();

        loading.setMessage(FCTranslate.t("translate_paypage_crd_loading_2"));

        // loadView runs inside this callback on the UI thread, so each appearance reloads the
        // content after the payer check, in addition to any initView run. Subclass loadView
        // methods must therefore tolerate repeated calls.
        FCPayer.check(new FCCallbackListener<Boolean>() {
                @Override
                public void callback(Boolean result) {
                    runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadView();

                                // The VIP button shows only when the check returns false and the
                                // view was built with showVipButton true.
                                if(result || !showVipButton()) {
                                    parentView.hideVipButton();
                                } else {
                                    parentView.showVipButton();
                                }
                            }
                    });
                }
        });
    }

    protected void initViewOnShow()
    {
        this.initViewOnShow = true;
    }

    protected void initView()
    {
        loadView();
    }

    protected void loadView()
    {
        // load
    }

    /**
     * Closes the dialog, the keyboard and any pull-to-refresh spinner when a subclass finishes its
     * work.
     */
    public void finishView()
    {
        hideLoading();

        hideSoftKeyboard();

        if(swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Only the two network event types are handled; all other event types leave the state
     * unchanged.
     */
    public void onMessageEvent(MessageEvent event)
    {

        if(event.type.equals("network:connected")) {
            networkStatus = true;
            showNetworkView(false);
        }

        if(event.type.equals("network:disconnected")) {
            networkStatus = false;
            showNetworkView(true);
        }

    }

    @Override
    public void onRefresh()
    {
        // refresh
    }

    // helper for top title
    public void setTopTitle(String title)
    {
        this.title = title;
        this.parentView.setActionBarTitle(title);
    }

    public Map<String, Object> getParameters()
    {
        return this.parameters;
    }

    public boolean showVipButton()
    {
        return this.showVipButton;
    }

    protected String getParentView()
    {
        return this.parent;
    }

    protected void setParent(String parent)
    {
        this.parent = parent;
    }

    protected String getSender()
    {
        if(getParameters() != null) {

            if(getParameters().get("sender") != null) {
                return (String) getParameters().get("sender");
            }

        }

        return "";
    }

    protected AppCompatActivity getActivity()
    {
        return this.activity;
    }

    protected void setActivity(AppCompatActivity activity)
    {
        this.activity = activity;
    }

    protected void photoPickerListener(Bitmap image)
    {
    }

    /**
     * Each call adds another scroll listener, so call it once per view.
     */
    protected void addLoadMore()
    {

        this.scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {

                @Override public void onScrollChanged() {

                    int scrollY = scrollView.getScrollY();

                    // The bottom is reached when scrollY equals the content height minus the
                    // viewport height; for example, a 2000px table in an 800px scroll view is at
                    // the bottom when scrollY is 1200.
                    if(scrollY == (scrollView.getChildAt(0).getHeight() - scrollView.getHeight())) // bottom of scroll view
                    {
                        if(networkStatus && !isLoadingMore) {
                            // The flag is set before getMore, so repeated scroll callbacks at the
                            // bottom do not start a second load.
                            isLoadingMore = true;
                            getMore();
                        }
                    }

                }

        });

    }

    protected void getMore()
    {
    }

    /**
     * Clears the load guard and rebuilds the content through loadView.
     */
    protected void stopGetMore()
    {
        this.isLoadingMore = false;
        loadView();
    }

    protected void setFieldFocus(final View view)
    {

        // Starts with the keyboard closed. The listeners then open it on tap or focus and close it
        // when focus is lost.
        hideSoftKeyboard();

        view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSoftKeyboard(view);
                }
        });

        view.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if(hasFocus) {
                        showSoftKeyboard(view);
                    } else {
                        hideSoftKeyboard();
                    }
                }
        });

    }

    protected void setKeyboardHideOn(View view)
    {

        // Making the view clickable lets plain containers receive the click that closes the
        // keyboard.
        view.setClickable(true);
        view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideSoftKeyboard();
                }
        });

    }

    public void hideSoftKeyboard()
    {

        // Does nothing until setActivity has been called, or when nothing has focus. The focused
        // view's window token identifies the window whose keyboard is closed.
        if(this.activity != null && this.activity.getCurrentFocus() != null) {

            InputMethodManager keyboard = (InputMethodManager) this.activity.getSystemService(
                Context.INPUT_METHOD_SERVICE
            );

            if(keyboard != null) {
                keyboard.hideSoftInputFromWindow(this.activity.getCurrentFocus().getWindowToken(), 0);
            }

        }

    }

    /**
     * Needs activity to be set. Focus is requested first because the input method attaches to the
     * focused view.
     */
    public void showSoftKeyboard(View view)
    {

        InputMethodManager keyboard = (InputMethodManager) this.activity.getSystemService(
            Context.INPUT_METHOD_SERVICE
        );

        view.requestFocus();

        if(keyboard != null) {
            keyboard.showSoftInput(view, 0);
        }

    }

    /**
     * activity must be set first; the payer callback in viewWillAppear depends on this.
     */
    public void runOnUiThread(Runnable r)
    {
        activity.runOnUiThread(r);
    }


    /**
     * Back first closes every dropdown found under the "fc_dropdown" tag and stops there. Only
     * when none is found does it switch to the parent screen, and with an empty parent it does
     * nothing.
     */
    public void backPressed()
    {

        ArrayList<View> viewsWithTagInSub = FCUtilities.getViewsByTag(
            this,
            "fc_dropdown",
            true
        );

        if(viewsWithTagInSub.size() > 0) {

            for (final View view : viewsWithTagInSub) {
                ((FCDropdown) view).hide(true);
            }

        } else if(!this.parent.equals("")) {
            this.parentView.setActivity(this.parent);
        }

    }

    /**
     * For a width of 360, the 40dp indicator sits at x = (360 - 40) / 2 = 160dp, spanning 160 to
     * 200 so its centre is at 180. It sits at y = 20dp inside the 80dp row, so it is centred both
     * ways.
     */
    protected void addLoadingMore()
    {
        int h = 80;
        FCView view = new FCView()
            .frame(0, 0, LayoutParams.MATCH_PARENT, h);

        // hideLoadingMore finds this row by the tag.
        view.setTag("LOADING_MORE");

        AVLoadingIndicatorView avi = new AVLoadingIndicatorView(context);
        avi.setLayoutParams(new ViewGroup.LayoutParams(FCUtilities.dpToPx(h / 2), FCUtilities.dpToPx(h / 2)));
        avi.setX(FCUtilities.dpToPx((width - 40) / 2));
        avi.setY(FCUtilities.dpToPx((h / 4)));
        avi.setIndicator("BallClipRotateIndicator");
        avi.setIndicatorColor(FCColor.flatGrayDark);
        avi.setVisibility(View.VISIBLE);
        view.addView(avi);
        avi.show();

        this.table.addView(view);
    }

    protected void hideLoadingMore()
    {

        // Removes only the first row found with this tag.
        if(this.table.findViewWithTag("LOADING_MORE") != null) {

            View loadingView = this.table.findViewWithTag("LOADING_MORE");
            this.table.removeView(loadingView);

        }

    }

    /**
     * Shows a tappable message 10dp from the top and sides. It fades in over 600 ms and is removed
     * on tap or after 4 seconds.
     */
    protected void showFeed(String message)
    {
        final int w = 10;

        // Removes any current message and its timer first, so only one message shows at a time.
        this.hideFeed();

        feedView = new FCTextView()
            .frame(w, w, width - (w * 2), LayoutParams.WRAP_CONTENT)
            .text(message)
            .textColor(Color.WHITE)
            .align(View.TEXT_ALIGNMENT_CENTER)
            .backgroundColor(FCColor.flatBlack)
            .radius(5, 1, FCColor.alphaWhite(110));

        int p = FCUtilities.dpToPx(15);
        feedView.setPadding(p, p, p, p);
        feedView.setClickable(true);

        feedView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideFeed();
                }
        });

        this.addView(feedView);

        AlphaAnimation fade = new AlphaAnimation(0f, 1f);
        fade.setDuration(600);
        feedView.setAlpha(1f);
        feedView.startAnimation(fade);

        if(handler == null) {
            // Created on first use and bound to the looper of the thread that first calls
            // showFeed.
            handler = new Handler();
        }

        runnable = new Runnable() {
                public void run() {
                    hideFeed();
                }
        };

        handler.postDelayed(runnable, 4000);
    }

    /**
     * Cancels the pending auto-hide before removing the message, so an old timer cannot remove a
     * later one. runnable is only set after handler exists in showFeed.
     */
    protected void hideFeed()
    {
        if(feedView != null) {

            if(runnable != null) {
                handler.removeCallbacks(runnable);
            }

            this.removeView(feedView);
            feedView = null;
        }
    }

}
