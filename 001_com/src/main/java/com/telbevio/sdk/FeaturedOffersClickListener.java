/*
 * Opens SingleOfferActivity for the tapped featured offer and passes that offer's i field as the
 * OFFER_ID extra.
 */
package com.telbevio.sdk;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.telbevio.sdk.activity.FeaturedOffersActivity;
import com.telbevio.sdk.activity.SingleOfferActivity;

public final class FeaturedOffersClickListener implements AdapterView.OnItemClickListener {
	private FeaturedOffersActivity activity;

	public FeaturedOffersClickListener(final FeaturedOffersActivity activity) {
		this.activity = activity;
	}
	
	@Override public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		final Intent intent = new Intent(view.getContext(), SingleOfferActivity.class);
		// The position indexes the activity's offers adapter, so that adapter must be the one the
		// clicked list is bound to.
		final FeaturedOffer item = FeaturedOffersActivity.getOffersAdapter(this.activity).getItem(position);
		intent.putExtra("OFFER_ID", item.i);
		this.activity.startActivity(intent);
	}
}
