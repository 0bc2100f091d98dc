package com.telbevio.sdk;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.telbevio.sdk.activity.RewardsActivity;
import com.telbevio.sdk.activity.SingleRewardActivity;

/**
 * A coupon of the list was tapped: its page opens.
 */
public final class ItemStore implements AdapterView.OnItemClickListener {
    private final RewardsActivity activity;

    public ItemStore(final RewardsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        Intent intent = new Intent(activity, SingleRewardActivity.class);
        intent.putExtra("cupon_id", RewardsActivity.getAdapter(activity).getItem(position).i);
        activity.startActivity(intent);
    }
}
