package com.telbevio.sdk.activity;

import android.os.Bundle;
import android.view.View;

import com.telbevio.sdk.ResourceHelper;
import com.telbevio.sdk.ResultCallback;
import com.telbevio.sdk.locale.LocalizedActivity;
import com.telbevio.sdk.ui.TopMenu;

/**
 * A screen of the SDK: its layout (getLayoutId) holds the top menu (mainTopMenu). onCreate runs
 * the hooks in this order: restoreState/loadProfile (a saved state), readIntent/initData,
 * initViews/bindViews, bindListeners/attachListeners, loadContent/initContent, then
 * onLoadData/refreshData. On resume the top menu shows the user's state and points. The toolbar
 * is the top menu's filter button, shown (to a user with a session) where the screen listens to it.
 */
public abstract class AbstractActivity extends LocalizedActivity {
    protected TopMenu menuController;
    protected TopMenu menuBar;
    private final Toolbar toolbar = new Toolbar();

    /** The screen's action button; its listener hears the taps. */
    public static final class Toolbar implements ResultCallback<Void> {
        private View.OnClickListener listener;

        public void setToolbarListener(final View.OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onResult(final Void result) {
            if (listener != null) {
                listener.onClick(null);
            }
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        menuController = (TopMenu) findViewById(ResourceHelper.getResourceId(this, "id", "mainTopMenu"));
        menuBar = menuController;
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
            loadProfile(savedInstanceState);
        }
        readIntent();
        initData();
        initViews();
        bindViews();
        bindListeners();
        attachListeners();
        loadContent();
        initContent();
        onLoadData();
        refreshData();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (menuController != null) {
            menuController.updateMenu();
            menuController.loadPoints();
            menuController.setOnFilterClick(toolbar);
            View button = findViewById(ResourceHelper.getResourceId(this, "id", "topMenuFilterButton"));
            if (button != null && toolbar.listener != null) {
                button.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (menuController != null) {
            menuController.hideForms();
        }
    }

    protected abstract int getLayoutId();

    protected final Toolbar getToolbar() {
        return toolbar;
    }

    /** Bridges for the listeners of other packages. */
    public static void openFilter(final AbstractActivity activity) {
        activity.openFilter();
    }

    public static void refresh(final AbstractActivity activity) {
        activity.onRefresh();
    }

    protected void restoreState(final Bundle state) {
    }

    protected void loadProfile(final Bundle state) {
    }

    protected void readIntent() {
    }

    protected void initData() {
    }

    protected void initViews() {
    }

    protected void bindViews() {
    }

    protected void bindListeners() {
    }

    protected void attachListeners() {
    }

    protected void loadContent() {
    }

    protected void initContent() {
    }

    protected void onLoadData() {
    }

    protected void refreshData() {
    }

    protected void onRefresh() {
    }

    protected void openFilter() {
    }
}
