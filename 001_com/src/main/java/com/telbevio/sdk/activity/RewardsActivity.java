/*
 * Shows a list of rewards. On data load it sends a reward request for page 0 through the event bus
 * while a cancelable loading dialog is up, and the adapter feeds the list view. Static accessors
 * and requestRewards let the listener objects created here reach the private adapter and dialog
 * and ask for another page. After a configuration change the list view is looked up again and
 * rebound to the same adapter.
 */
package com.telbevio.sdk.activity;

import android.content.res.Configuration;
import android.widget.ListView;

import com.telbevio.sdk.ConfigStore;
import com.telbevio.sdk.CryptoUtil;
import com.telbevio.sdk.EventBus;
import com.telbevio.sdk.ItemStore;
import com.telbevio.sdk.LoadingDialog;
import com.telbevio.sdk.LoginState;
import com.telbevio.sdk.MenuMode;
import com.telbevio.sdk.ResourceHelper;
import com.telbevio.sdk.RewardRequest;
import com.telbevio.sdk.RewardsAdapter;

public class RewardsActivity extends AbstractActivity {

    private ListView listView;
    private RewardsAdapter adapter;
    private LoadingDialog dialog;

    /**
     * Static accessors give the listener classes built with this activity access to its private
     * fields.
     */
    public static RewardsAdapter getAdapter(RewardsActivity activity) {
        return activity.adapter;
    }

    public static LoadingDialog getDialog(RewardsActivity activity) {
        return activity.dialog;
    }
    
    @Override
    protected final int getLayoutId() {
        return ResourceHelper.getResourceId(this, "layout", "rewards");
    }
    
    @Override
    protected final void bindListeners() {
        super.bindListeners();
        adapter.setListener(new ConfigStore(this));
        listView.setOnItemClickListener(new ItemStore(this));
    }
    
    @Override
    protected final void initViews() {
        super.initViews();
        adapter = new RewardsAdapter(this);
        setupList();
        menuBar.setMenuType(LoginState.NON_LOGINED, MenuMode.LOGINED);
    }

	@Override
	protected final void onLoadData() {
		super.onLoadData();
        loadRewards(0);
	}
	
	private void setupList() {
        // Drops any earlier list reference, so a configuration change binds the newly found list
        // to the same adapter instead of creating new data.
        if (listView != null) {
            listView.removeAllViewsInLayout();
            listView = null;
        }
        listView = (ListView) findViewById(ResourceHelper.getResourceId(this, "id", "rewardsList"));
        listView.setAdapter(adapter);
	}
	
	public static void requestRewards(RewardsActivity activity, Integer forcePage) {
        activity.loadRewards(forcePage);
    }

    private void loadRewards(Integer forcePage) {

        // построили запрос
        final RewardRequest request = new RewardRequest(7, forcePage);
        request.setImageDimensions(128, 128); 
        dialog = LoadingDialog.show(this);
        dialog.setCancelable(true);
        request.setListener(new CryptoUtil(this));

        // отправили запрос
        EventBus.getInstance().send(request);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setupList();
    }
}
