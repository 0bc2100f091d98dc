package com.telbevio.sdk;

import java.util.ArrayList;

/**
 * A list of the server's items (countries, languages).
 */
public class ItemList<T> extends ArrayList<T> {
}
