/*
 * Operations on the cached filter data: listing brands, offers, locations and categories, marking
 * brands and offers as selected, and saving the chosen location, category and sort order.
 */
package com.telbevio.sdk;

import java.util.ArrayList;

public interface FilterStoreApi {
	ArrayList<Brand> getBrands();
	void setBrandSelected(final Brand brand, final boolean selected);
	void setOfferSelected(final Offer offer, final boolean selected);
	void selectLocation(final Feature location);
	void selectCategory(final Category category);
	void setSortOption(final FilterOption option, final int[] indices);
	ArrayList<Brand> getSelectedBrands();
	ArrayList<Offer> getOffers();
	ArrayList<Offer> getSelectedOffers();
	ArrayList<Feature> getLocations();
	ArrayList<Category> getCategories();
	FilterSelection getSelection();
}
