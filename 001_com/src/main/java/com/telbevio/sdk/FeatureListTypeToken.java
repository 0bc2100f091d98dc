/*
 * Gson type token capturing ArrayList<Feature>; the constructor argument is ignored.
 */
package com.telbevio.sdk;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

final class FeatureListTypeToken extends TypeToken<ArrayList<Feature>> {

	FeatureListTypeToken(final FilterResult filterResult) {
	}
}
