package com.telbevio.sdk;

/**
 * Промежуточный класс ответа со списком элементов и пагинацией.
 */
public class PagedItemsSubResponse extends PagedItemsResponse{


}
