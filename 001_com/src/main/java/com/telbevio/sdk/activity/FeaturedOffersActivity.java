/*
 * Shows featured offers as a list that loads in pages of 10 and can be narrowed by a filter. The
 * filter state lives in the category, location, brand, type and sort fields. That state is copied
 * from lastResponse when the filter screen returns RESULT_OK, and every OffersRequest posted on
 * the EventBus carries it. Static accessors let the listener classes reach the adapter and the
 * loading dialog, and let them call requestOffers with a new offset.
 */
package com.telbevio.sdk.activity;

import android.content.Intent;
import android.widget.ListView;

import com.telbevio.sdk.FeaturedOffersAdapter;
import com.telbevio.sdk.EventBus;
import com.telbevio.sdk.Feature;
import com.telbevio.sdk.FeaturedOffersClickListener;
import com.telbevio.sdk.FilterItem;
import com.telbevio.sdk.FilterOption;
import com.telbevio.sdk.FilterSelection;
import com.telbevio.sdk.FilterStoreApi;
import com.telbevio.sdk.LoadingDialog;
import com.telbevio.sdk.LoginState;
import com.telbevio.sdk.MenuMode;
import com.telbevio.sdk.OffersLoadListener;
import com.telbevio.sdk.OffersRequest;
import com.telbevio.sdk.OffersResultListener;
import com.telbevio.sdk.ResourceHelper;
import com.telbevio.sdk.ToolbarListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity that contains featured offers.
 */
public class FeaturedOffersActivity extends AbstractActivity {

	/**
	 * Public and never assigned in this class. It is read only when the filter screen returns
	 * RESULT_OK, and if it is still null then, updateFiltersFrom keeps the previous filter.
	 */
	public FilterStoreApi lastResponse;

	private ListView offerList;
	private FeaturedOffersAdapter offersAdapter;

	/**
	 * Pixel sizes read from dimension resources in bindViews and sent with every request as the
	 * wanted image size.
	 */
	private int imageWidth;
	private int imageHeight;

	private LoadingDialog loadingDialog;

	/** Previous filtering */
	private int locationId = -1;
	/**
	 * Here -1 means "no filter", and requestOffers skips the location and category setters while
	 * they hold it.
	 */
	private int locationType = -1;
	private int categoryId = -1;
	/**
	 * Null means "no filter" for brands and types. A non-null empty list is still passed to the
	 * request.
	 */
	private List<Integer> brandIds;
	private List<Integer> typeIds;

	private List<FilterOption> filterOptions;

	/**
	 * Get the offers adapter of an activity.
	 * 
	 * @param activity Activity object.
	 * @return Offers adapter.
	 */
	public static FeaturedOffersAdapter getOffersAdapter(
			final FeaturedOffersActivity activity) {
		return activity.offersAdapter;
	}

	/**
	 * Get the loading dialog of an activity.
	 * 
	 * @param activity Activity object.
	 * @return Loading dialog.
	 */
	public static LoadingDialog getLoadingDialog(
			final FeaturedOffersActivity activity) {
		return activity.loadingDialog;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final int getLayoutId() {
		return ResourceHelper.getResourceId(this, "layout",
				"featured_offers");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final void initContent() {
		super.initContent();
		getToolbar().setToolbarListener(new ToolbarListener(this));
	}

	/**
	 * Update filter values of an activity with a given response.
	 * 
	 * @param activity Activity object.
	 * @param store Filter response.
	 */
	public static void updateFilters(final FeaturedOffersActivity activity,
			final FilterStoreApi store) {
		activity.updateFiltersFrom(store);
	}

	/**
	 * Update filter values with a given response.
	 * 
	 * @param store Filter response.
	 */
	private void updateFiltersFrom(FilterStoreApi store) {
		if (store != null) {
			FilterSelection selection = store.getSelection();

			// A selection without a category resets categoryId to -1, so the category filter is
			// dropped rather than kept from before.
			categoryId = selection.category != null ? selection.category.id
					: -1;
			// Sort options are stored as given, so null leaves the request without filter options.
			filterOptions = selection.sortOptions;

			// Update brands
			brandIds = toIdList(store.getSelectedBrands());
			typeIds = toIdList(store.getSelectedOffers());

			// Location is reset before reading so that a selection without one clears the earlier
			// location instead of keeping it.
			locationId = -1;
			locationType = -1;

			Feature location = selection.location;

			if (location != null) {
				locationId = location.id;
				// The type is stored together with the id, because requestOffers sends them as a
				// pair.
				locationType = location.getType();
			}
		}
	}

	/**
	 * Convert collection to IDs.
	 * 
	 * @param items Filter collection.
	 * @return List of IDs.
	 */
	private static List<Integer> toIdList(
			final List<? extends FilterItem> items) {
		// A null input gives null, so no filter. An empty input gives an empty list, sized to the
		// input, which is still sent.
		if (items != null) {
			ArrayList<Integer> idList = new ArrayList<Integer>(
					items.size());

			for (FilterItem item : items) {
				idList.add(item.id);
			}

			return idList;
		}

		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final void bindViews() {
		super.bindViews();

		offerList = (ListView) findViewById(
				ResourceHelper.getResourceId(this, "id", "featuredList"));
		offersAdapter = new FeaturedOffersAdapter(this);
		offerList.setAdapter(offersAdapter);

		imageWidth = getResources().getDimensionPixelSize(
				ResourceHelper.getResourceId(this, "dimen",
						"offer_large_image_width"));
		imageHeight = getResources().getDimensionPixelSize(
				ResourceHelper.getResourceId(this, "dimen",
						"offer_large_image_height"));

		// Sets the menu to the filter mode while in the non-logged-in state, which gives the menu
		// access to openFilter.
		menuController.setMenuType(LoginState.NON_LOGINED,
				MenuMode.FILTER);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final void attachListeners() {
		super.attachListeners();
		offersAdapter.setOffersLoadListener(new OffersLoadListener(
				this));
		offerList.setOnItemClickListener(new FeaturedOffersClickListener(
				this));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final void onRefresh() {
		refreshData();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final void openFilter() {
		// The request code 1323 must match the check in onActivityResult, or the new filter is
		// never applied.
		startActivityForResult(
				new Intent(getApplicationContext(), OfferFilterActivity.class),
				1323);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final void refreshData() {
		// Clearing first and requesting offset 0 reloads from the first page instead of appending
		// to the old rows.
		offersAdapter.clear();
		requestOffers(Integer.valueOf(0));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 1323) {
			if (resultCode == RESULT_OK) {
				updateFiltersFrom(lastResponse);
				// Append mode is turned off before clearing, so the first page after a filter
				// change replaces the list instead of being added to it.
				offersAdapter.setAppendMode(false);
				offersAdapter.clear();
				requestOffers(Integer.valueOf(0));
			}
		}
	}

	/**
	 * Request offers for an activity.
	 * 
	 * @param activity Activity object.
	 * @param offset Load offset.
	 */
	public static void requestOffers(final FeaturedOffersActivity activity,
			final Integer offset) {
		activity.requestOffers(offset);
	}

	/**
	 * Request offers.
	 * 
	 * @param offset Load offset.
	 */
	private void requestOffers(final Integer offset) {
		// Asks for 10 offers starting at the given offset. For example, offset 0 gives the first
		// page and offset 10 gives the second.
		final OffersRequest request =
				new OffersRequest(10, offset);
		request.setImageSize(imageWidth, imageHeight);

		if (filterOptions != null) {
			request.setFilterOptions(filterOptions);
		}

		if (brandIds != null) {
			request.setBrandIds(brandIds);
		}

		if (typeIds != null) {
			request.setTypeIds(typeIds);
		}

		// Location is sent only when an id was selected, and locationType goes with it.
		if (locationId != -1) {
			request.setLocation(locationType, locationId);
		}

		if (categoryId != -1) {
			request.setCategoryId(categoryId);
		}

		// A new dialog is created for each request and replaces the field. getLoadingDialog and
		// onStop only see the latest one.
		loadingDialog = LoadingDialog.create(this);
		loadingDialog.setCancelable(true);

		request.setResultListener(new OffersResultListener(this));
		EventBus.getInstance().post(request);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onStop() {
		super.onStop();

		// The null check covers a stop before any request has been made.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}
}
