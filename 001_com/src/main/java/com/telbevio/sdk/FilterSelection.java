/*
 * Filter choices read back by getSelection; any field may be null.
 */
package com.telbevio.sdk;

import java.util.List;

public final class FilterSelection {
	public List<FilterOption> sortOptions;
	public Category category;
	public Feature location;
}
