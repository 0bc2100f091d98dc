/*
 * Shows the offer filter screen, with single-choice lists for location and category, multi-choice
 * lists for brand and type, and a sort list. bindViews finds the five lists. The show methods fill
 * one list each from given data, mark the current selection and attach the matching click
 * listener. offerData holds the filter store and is read and written only through the static
 * accessors. The options menu is turned off, and the toolbar uses FilterToolbarListener instead.
 */
package com.telbevio.sdk.activity;

import android.view.Menu;

import com.telbevio.sdk.BrandClickListener;
import com.telbevio.sdk.Category;
import com.telbevio.sdk.CategoryClickListener;
import com.telbevio.sdk.Feature;
import com.telbevio.sdk.FilterClickListener;
import com.telbevio.sdk.FilterSelection;
import com.telbevio.sdk.FilterStoreApi;
import com.telbevio.sdk.FilterToolbarListener;
import com.telbevio.sdk.LocationClickListener;
import com.telbevio.sdk.LoginState;
import com.telbevio.sdk.MenuMode;
import com.telbevio.sdk.Offer;
import com.telbevio.sdk.FilterOption;
import com.telbevio.sdk.OfferFilterCheckListAdapter;
import com.telbevio.sdk.OfferFilterCheckedAdapter;
import com.telbevio.sdk.OfferFilterLabelAdapter;
import com.telbevio.sdk.OfferFilterTextAdapter;
import com.telbevio.sdk.OfferSortAdapter;
import com.telbevio.sdk.ResourceHelper;
import com.telbevio.sdk.TypeClickListener;
import com.telbevio.sdk.ui.CheckedListView;
import com.telbevio.sdk.ui.DualCheckedListView;
import com.telbevio.sdk.ui.RadioListView;

import java.util.Collections;
import java.util.List;

/**
 * Offer filtering screen.
 */
public class OfferFilterActivity extends AbstractActivity {

	/** Listeners */
	private FilterClickListener locationListener =
			new LocationClickListener(this);
	/**
	 * The four listeners are built during field initialisation with this activity, and each is
	 * attached to its list when that list is filled.
	 */
	private FilterClickListener categoryListener =
			new CategoryClickListener(this);
	private FilterClickListener brandListener =
			new BrandClickListener(this);
	private FilterClickListener typeListener =
			new TypeClickListener(this);

	/** Views */
	private CheckedListView brandList;
	private CheckedListView typeList;
	private RadioListView locationList;
	private RadioListView categoryList;
	private DualCheckedListView sortingList;

	/**
	 * Never filled by this class itself. Other classes set and read it through setOfferData and
	 * getOfferData.
	 */
	private FilterStoreApi offerData;

	/**
	 * Get the filter data of an activity.
	 * 
	 * @param activity Activity object.
	 * @return Filter data.
	 */
	public static FilterStoreApi getOfferData(
			final OfferFilterActivity activity) {
		return activity.offerData;
	}

	/**
	 * Set the filter data of an activity.
	 * 
	 * @param activity Activity object.
	 * @param offerData Filter data.
	 */
	public static void setOfferData(final OfferFilterActivity activity,
			final FilterStoreApi offerData) {
		activity.offerData = offerData;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final int getLayoutId() {
		return ResourceHelper.getResourceId(this, "layout",
				"offer_filter");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final void bindViews() {
		super.bindViews();

		brandList = (CheckedListView) findViewById(
				ResourceHelper.getResourceId(this, "id",
						"offerFilterBrand"));
		typeList = (CheckedListView) findViewById(
				ResourceHelper.getResourceId(this, "id",
						"offerFilterType"));
		locationList = (RadioListView) findViewById(
				ResourceHelper.getResourceId(this, "id",
						"offerFilterLocation"));
		categoryList = (RadioListView) findViewById(
				ResourceHelper.getResourceId(this, "id",
						"offerFilterCategory"));
		sortingList = (DualCheckedListView) findViewById(
				ResourceHelper.getResourceId(this, "id",
						"offerFilterSorting"));
		// Gives the sort list the view ids of its group and of its down and up markers.
		sortingList.setCheckedItemIds(ResourceHelper.getResourceId(
				this, "id", "offerFilterSortGroup"),
				ResourceHelper.getResourceId(this, "id",
						"offerFilterSortDown"),
				ResourceHelper.getResourceId(this, "id",
						"offerFilterSortUp"));

		menuController.setMenuType(LoginState.NON_LOGINED,
				MenuMode.NO_POINTS);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final void initContent() {
		// Only the toolbar listener is set here, and super.initContent is not called.
		getToolbar().setToolbarListener(new FilterToolbarListener(this));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		// Returning false from both menu callbacks keeps the options menu from being shown on this
		// screen.
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		return false;
	}

	/**
	 * Show categories.
	 * 
	 * @param categories List of all categories.
	 * @param selected Selected category.
	 */
	public final void showCategories(final List<Category> categories,
			final Category selected) {
		OfferFilterTextAdapter adapter =
				new OfferFilterTextAdapter(this, this, 0, categories);
		categoryList.setAdapter(adapter);

		// binarySearch requires the list to be sorted in Category's natural order. For example,
		// selected equal to the second of three items gives 1, while a missing item gives a
		// negative value, -(insertion point) - 1.
		int position = Collections.binarySearch(categories, selected);

		categoryList.setItemChecked(position, true);
		categoryList.setOnItemClickListener(categoryListener);
	}

	/**
	 * Show locations.
	 * 
	 * @param locations List of all locations.
	 * @param selected Selected location.
	 */
	public final void showLocations(final List<Feature> locations,
			final Feature selected) {
		OfferFilterLabelAdapter adapter =
				new OfferFilterLabelAdapter(this, this, 0, locations);
		locationList.setAdapter(adapter);
		// The same sorted-order requirement and negative result for a missing item apply to
		// locations.
		int position = Collections.binarySearch(locations, selected);
		locationList.setItemChecked(position, true);
		locationList.setOnItemClickListener(locationListener);
	}

	/**
	 * Show offer types.
	 * 
	 * @param types List of all types.
	 * @param selected Selected types.
	 */
	public final void showTypes(final List<Offer> types,
			final List<Offer> selected) {
		OfferFilterCheckListAdapter adapter =
				new OfferFilterCheckListAdapter(this, this, 0, types);

		// The checked types are given to the adapter before it is attached to the list.
		adapter.setCheckedItems(selected);
		typeList.setAdapter(adapter);
		typeList.setOnItemClickListener(typeListener);
	}

	/**
	 * Show brands.
	 * 
	 * @param activity Activity object.
	 * @param brands List of all brands.
	 * @param selected Selected brands.
	 */
	public static void showBrands(final OfferFilterActivity activity,
			final List brands, final List selected) {
		OfferFilterCheckedAdapter adapter =
				new OfferFilterCheckedAdapter(activity, activity, 0,
						brands);
		// Brands use raw List types, so their element type is not checked here.
		adapter.setCheckedItems(selected);
		activity.brandList.setAdapter(adapter);
		activity.brandList.setOnItemClickListener(activity.brandListener);
	}

	/**
	 * Show sorting options with localized titles.
	 * 
	 * @param activity Activity object.
	 * @param selection Filter selection.
	 */
	public static void showSorting(final OfferFilterActivity activity,
			final FilterSelection selection) {
		List<FilterOption> options = selection.sortOptions;

		// Each option's title is overwritten in place from its resource key, which changes the
		// objects held by the selection itself.
		for (FilterOption option : options) {
			option.title =
					ResourceHelper.getString(activity, option.resourceKey);
		}

		OfferSortAdapter adapter =
				new OfferSortAdapter(activity, activity, 0, options);
		// Unlike the other show methods, this one attaches no click listener to the sort list.
		activity.sortingList.setAdapter(adapter);
	}
}
