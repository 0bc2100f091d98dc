/*
 * Caches brands, offers, locations and categories fetched from the server in SQLite, and keeps the
 * user's chosen location, category and sort order in a one-row filter_selected table.
 * requestFilterData and requestCategoriesData send requests whose listeners call the sync methods,
 * which fill each table only while it is empty. The readers turn rows back into Brand, Offer,
 * Feature and Category objects, and getSelection resolves the stored row ids back into objects.
 * All methods get their connections, and the hasRows check, from the owning AppDatabase.
 */
package com.telbevio.sdk;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public final class FilterStore implements FilterStoreApi {
	final AppDatabase database;

	public FilterStore(final AppDatabase database) { this.database = database; }

	void onCreate(final SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS filter_brands ("
			+ "id INTEGER PRIMARY KEY,"
			+ "brand_id INTEGER,"
			+ "brand_name TEXT NOT NULL,"
			+ "brand_is_selected INTEGER"
			+ ");");
		db.execSQL("CREATE TABLE IF NOT EXISTS filter_offers ("
			+ "id INTEGER PRIMARY KEY,"
			+ "offer_id INTEGER,"
			+ "offer_name TEXT NOT NULL,"
			+ "offer_is_selected INTEGER"
			+ ");");
		db.execSQL("CREATE TABLE IF NOT EXISTS filter_locations ("
			+ "id INTEGER PRIMARY KEY,"
			+ "location_id INTEGER,"
			+ "location_type INTEGER,"
			+ "location_name TEXT NOT NULL"
			+ ");");
		db.execSQL("CREATE TABLE IF NOT EXISTS filter_categories ("
			+ "id INTEGER PRIMARY KEY,"
			+ "category_id INTEGER,"
			+ "category_name TEXT NOT NULL"
			+ ");");
		db.execSQL("CREATE TABLE IF NOT EXISTS filter_selected ("
			+ "id INTEGER PRIMARY KEY,"
			+ "category_id INTEGER,"
			+ "location_id INTEGER,"
			+ "newness_asc INTEGER,"
			+ "popularity_asc INTEGER,"
			+ "discount_asc INTEGER,"
			+ "price_asc INTEGER,"
			+ "sorting_sequence TEXT"
			+ ");");
		// The inserts give rows positive ids, so -1 matches no category or location row and
		// getSelection returns null for both until one is chosen; "0123" lists the sort options in
		// their natural order.
		final ContentValues cvs = new ContentValues();
			cvs.put("category_id", -1);
			cvs.put("location_id", -1);
			cvs.put("newness_asc", 0);
			cvs.put("popularity_asc", 0);
			cvs.put("discount_asc", 0);
			cvs.put("price_asc", 0);
			cvs.put("sorting_sequence", "0123");
		db.insert("filter_selected", null, cvs);
	}

	/**
	 * Drops the tables only; AppDatabase calls onCreate afterwards to rebuild them.
	 */
	void onUpgrade(final SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS filter_brands");
		db.execSQL("DROP TABLE IF EXISTS filter_offers");
		db.execSQL("DROP TABLE IF EXISTS filter_locations");
		db.execSQL("DROP TABLE IF EXISTS filter_categories");
		db.execSQL("DROP TABLE IF EXISTS filter_selected");
	}

	/**
	 * The listener writes the brands, offers and locations from the response and then passes true
	 * or false on to callback.
	 */
	void requestFilterData(final ResultCallback callback) {
		final FiltersRequest request = new FiltersRequest();
		request.setListener(new BrandsSyncListener(this, callback));
		RequestExecutor.getInstance().execute(request);
	}

	void requestCategoriesData(final ResultCallback callback) {
		final CategoriesRequest request = new CategoriesRequest();
		request.setListener(new CategoriesSyncListener(this, callback));
		RequestExecutor.getInstance().execute(request);
	}

	/**
	 * Inserts only into an empty table, so repeated loads never duplicate rows, and a table that
	 * already has data is not refreshed. A null list leaves the table untouched. With
	 * CONFLICT_IGNORE, a row the insert rejects, such as a brand with a null name against the NOT
	 * NULL column, is skipped and the loop goes on.
	 */
	void syncBrands(final ArrayList<Brand> brands) {
		if (brands != null && !this.database.hasRows("filter_brands")) {
			final SQLiteDatabase db = this.database.getWritableDatabase();
			for (final Brand brand : brands) {
				final ContentValues cvs = new ContentValues();
					cvs.put("brand_id", brand.id);
					cvs.put("brand_name", brand.name);
					cvs.put("brand_is_selected", 0);
				db.insertWithOnConflict("filter_brands", null, cvs, SQLiteDatabase.CONFLICT_IGNORE);
			}
		}
	}

	/**
	 * Same empty-table rule as syncBrands; every offer starts unselected.
	 */
	void syncOffers(final ArrayList<Offer> offers) {
		if (offers != null && !this.database.hasRows("filter_offers")) {
			final SQLiteDatabase db = this.database.getWritableDatabase();
			for (final Offer offer : offers) {
				final ContentValues cvs = new ContentValues();
					cvs.put("offer_id", offer.id);
					cvs.put("offer_name", offer.name);
					cvs.put("offer_is_selected", 0);
				db.insertWithOnConflict("filter_offers", null, cvs, SQLiteDatabase.CONFLICT_IGNORE);
			}
		}
	}

	/**
	 * Same empty-table rule; the type is stored next to the id because getLocations and
	 * selectLocation treat id and type together as the location's key.
	 */
	void syncLocations(final ArrayList<Feature> locations) {
		if (locations != null && !this.database.hasRows("filter_locations")) {
			final SQLiteDatabase db = this.database.getWritableDatabase();
			for (final Feature location : locations) {
				final ContentValues cvs = new ContentValues();
					cvs.put("location_id", location.id);
					cvs.put("location_name", location.name);
					cvs.put("location_type", location.getType());
				db.insertWithOnConflict("filter_locations", null, cvs, SQLiteDatabase.CONFLICT_IGNORE);
			}
		}
	}

	/**
	 * Same rule for categories, which arrive through the separate categories request.
	 */
	void syncCategories(final ArrayList<Category> categories) {
		if (categories != null && !this.database.hasRows("filter_categories")) {
			final SQLiteDatabase db = this.database.getWritableDatabase();
			for (final Category category : categories) {
				final ContentValues cvs = new ContentValues();
					cvs.put("category_id", category.id);
					cvs.put("category_name", category.name);
				db.insertWithOnConflict("filter_categories", null, cvs, SQLiteDatabase.CONFLICT_IGNORE);
			}
		}
	}

	@Override public final ArrayList<Brand> getBrands() { return loadBrands(false); }
	@Override public final ArrayList<Brand> getSelectedBrands() { return loadBrands(true); }
	@Override public final ArrayList<Offer> getOffers() { return loadOffers(false); }
	@Override public final ArrayList<Offer> getSelectedOffers() { return loadOffers(true); }

	/**
	 * Sorted by location id and then type, so entries that share an id stay together.
	 */
	@Override public final ArrayList<Feature> getLocations() {
		final ArrayList<Feature> locations = new ArrayList<Feature>();
		final Cursor cursor = this.database.getReadableDatabase().query(
			"filter_locations", new String[] { "location_id","location_name", "location_type" },
			null, null, null, null, "location_id,location_type"
		);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				final Feature item = new Feature();
				item.id = cursor.getInt(0);
				item.name = cursor.getString(1);
				item.setType(cursor.getInt(2));
				locations.add(item);
			}
			cursor.close();
		}
		return locations;
	}

	/**
	 * Sorted by category id; an empty table gives an empty list.
	 */
	@Override public final ArrayList<Category> getCategories() {
		final ArrayList<Category> categories = new ArrayList<Category>();
		final Cursor cursor = this.database.getReadableDatabase().query(
			"filter_categories", new String[] { "category_id","category_name" },
			null, null, null, null, "category_id"
		);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				categories.add(new Category(cursor.getInt(0), cursor.getString(1)));
			}
			cursor.close();
		}
		return categories;
	}

	/**
	 * The fields stay null when the selection row is missing. Category and location are also null
	 * when their stored row id matches no row, as with the initial -1.
	 */
	@Override public final FilterSelection getSelection() {
		final FilterSelection selection = new FilterSelection();
		final Cursor cursor = this.database.getReadableDatabase().query(
			"filter_selected", new String[] {
				"newness_asc", "popularity_asc", "discount_asc", "price_asc",
				"category_id", "location_id", "sorting_sequence"
			}, null, null, null, null, null
		);
		if (cursor != null) {
			if (cursor.moveToNext()) {
				{
					// The selection stores the primary-key id of the category row (written by
					// selectCategory), so the lookup is on id and not on category_id.
					final int category_id = cursor.getInt(4);
					final Cursor categoryCursor = this.database.getReadableDatabase().query(
						"filter_categories", new String[] {"category_id","category_name"},
						"id=?", new String[] {String.valueOf(category_id)},
						null, null, null
					);
					Category category = null;
					if (categoryCursor != null) {
						if (categoryCursor.moveToNext()) {
							category = new Category(categoryCursor.getInt(0), categoryCursor.getString(1));
						}
						categoryCursor.close();
					}
					selection.category = category;
				}
				{
					// Same for the location: the id column written by selectLocation.
					final int location_id = cursor.getInt(5);
					final Cursor locationCursor = this.database.getReadableDatabase().query(
						"filter_locations", new String[] {"location_id","location_name","location_type"},
						"id=?", new String[] {String.valueOf(location_id)},
						null, null, null
					);
					Feature location = null;
					if (locationCursor != null) {
						if (locationCursor.moveToNext()) {
							location = new Feature();
							location.id = locationCursor.getInt(0);
							location.name = locationCursor.getString(1);
							location.setType(locationCursor.getInt(2));
						}
						locationCursor.close();
					}
					selection.location = location;
				}
				{
					// sorting_sequence holds the order of the sort options as digits
					final String sequence = cursor.getString(6);
					// The sequence must hold at least four characters, each a digit from 0 to 3,
					// because each one indexes the four options built below.
					final char[] indices = sequence.toCharArray();
					final List<FilterOption> options = new ArrayList<FilterOption>(4);
					// A stored 1 builds the option with true; these four list positions are the
					// indices that the sequence digits refer to.
					options.add(new NewnessOption(cursor.getInt(0) == 1));
					options.add(new PopularityOption(cursor.getInt(1) == 1));
					options.add(new DiscountOption(cursor.getInt(2) == 1));
					options.add(new PriceOption(cursor.getInt(3) == 1));
					final ArrayList<FilterOption> sortOptions = new ArrayList<FilterOption>(options.size());
					// Example: "2013" gives discount, newness, popularity, price; the default
					// "0123" keeps newness, popularity, discount, price.
					for (int i = 0; i < options.size(); i++) {
						final char c = indices[i];
						sortOptions.add(i, options.get(c-'0'));
					}
					selection.sortOptions = sortOptions;
				}
			}
			cursor.close();
		}
		return selection;
	}

	/**
	 * Updates by brand_id, so every row with that brand id changes; a brand that is not in the
	 * table changes nothing.
	 */
	@Override public final void setBrandSelected(final Brand brand, final boolean selected) {
		final SQLiteDatabase db = this.database.getReadableDatabase();
		final ContentValues cvs = new ContentValues();
			cvs.put("brand_is_selected", selected ? 1 : 0);
		db.update(
			"filter_brands", cvs,
			"brand_id=?", new String[] { String.valueOf(brand.id) }
		);
	}

	/**
	 * Same for offers, keyed by offer_id.
	 */
	@Override public final void setOfferSelected(final Offer offer, final boolean selected) {
		final SQLiteDatabase db = this.database.getReadableDatabase();
		final ContentValues cvs = new ContentValues();
			cvs.put("offer_is_selected", selected ? 1 : 0);
		db.update(
			"filter_offers", cvs,
			"offer_id=?", new String[] { String.valueOf(offer.id) }
		);
	}

	/**
	 * Finds the cached row for this location id and type and saves that row's own id into the
	 * selection, where getSelection reads it back. If no row matches, the transaction ends without
	 * being marked successful and the selection is unchanged.
	 */
	@Override public final void selectLocation(final Feature location) {
		final SQLiteDatabase db = this.database.getReadableDatabase();
		ContentValues cvs;
		db.beginTransaction();
		final Cursor cursor = db.query(
			"filter_locations", new String[] { "id" },
			"location_id=? AND location_type=?", new String[] { String.valueOf(location.id),String.valueOf(location.getType()) },
			null, null, null
		);
		if (cursor != null) {
			if (cursor.moveToNext()) {
				final int id = cursor.getInt(0);
				cvs = new ContentValues();
					cvs.put("location_id", id);
				db.update("filter_selected", cvs, null, null);
				db.setTransactionSuccessful();
			}
			cursor.close();
			db.endTransaction();
		}
	}

	/**
	 * Same as selectLocation, but keyed by the category id alone.
	 */
	@Override public final void selectCategory(final Category category) {
		final SQLiteDatabase db = this.database.getReadableDatabase();
		ContentValues cvs;
		db.beginTransaction();
		final Cursor cursor = db.query(
			"filter_categories", new String[] { "id" },
			"category_id=?", new String[] { String.valueOf(category.id) },
			null, null, null
		);
		if (cursor != null) {
			if (cursor.moveToNext()) {
				final int id = cursor.getInt(0);
				cvs = new ContentValues();
					cvs.put("category_id", id);
				db.update("filter_selected", cvs, null, null);
				db.setTransactionSuccessful();
			}
			cursor.close();
			db.endTransaction();
		}
	}

	/**
	 * Both updates share one transaction, so the option's direction and the new order are saved
	 * together. The option names its own column, and descending is stored as 1. indices gives the
	 * order as positions in the newness, popularity, discount, price list; for example, {3,0,1,2}
	 * puts price first.
	 */
	@Override public final void setSortOption(final FilterOption option, final int[] indices) {
		final SQLiteDatabase db = this.database.getReadableDatabase();
		db.beginTransaction();
		
		final ContentValues cvs = new ContentValues();
			cvs.put(option.column, option.descending ? 1 : 0);
		db.update("filter_selected", cvs, null, null);

		final String sequence = encodeSequence(indices);
		cvs.clear();
			cvs.put("sorting_sequence", sequence);
		db.update("filter_selected", cvs, null, null);

		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Turns each index into one digit character, so {2,0,1,3} becomes "2013". Only values 0 to 9
	 * map to a single digit, and getSelection accepts only 0 to 3.
	 */
	private static String encodeSequence(final int[] indices) {
		final char[] sequence = new char[indices.length];
		for (int i = 0; i < sequence.length; i++) {
			sequence[i] = (char) (indices[i]+'0');
		}
		return new String(sequence);
	}

	/**
	 * With selectedOnly, only rows whose flag is 1 are returned; otherwise all rows come back. No
	 * ORDER BY is given, so the order is not fixed.
	 */
	private ArrayList<Brand> loadBrands(final boolean selectedOnly) {
		final ArrayList<Brand> brands = new ArrayList<Brand>();
		final SQLiteDatabase db = this.database.getReadableDatabase();
		final Cursor cursor = db.query(
			"filter_brands", new String[] { "brand_id", "brand_name" },
			selectedOnly ? "brand_is_selected=?" : null,
				selectedOnly ? new String[] { String.valueOf(1) } : null,
			null, null, null
		);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				brands.add(new Brand(cursor.getInt(0), cursor.getString(1)));
			}
			cursor.close();
		}
		return brands;
	}

	/**
	 * Same filtering, for offers.
	 */
	private ArrayList<Offer> loadOffers(final boolean selectedOnly) {
		final ArrayList<Offer> offers = new ArrayList<Offer>();
		final SQLiteDatabase db = this.database.getReadableDatabase();
		final Cursor cursor = db.query(
			"filter_offers", new String[] { "offer_id", "offer_name" },
			selectedOnly ? "offer_is_selected=?" : null,
				selectedOnly ? new String[] { String.valueOf(1) } : null,
			null, null, null
		);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				offers.add(new Offer(cursor.getInt(0), cursor.getString(1)));
			}
			cursor.close();
		}
		return offers;
	}
}
