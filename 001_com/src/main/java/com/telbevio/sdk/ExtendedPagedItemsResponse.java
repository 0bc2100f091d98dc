package com.telbevio.sdk;

/**
 * Класс для работы с JSON'ом, наполненным словарем пагинации
 * т.е что-то вида...
 *
 * {
 *     "_r": [
 *         {...},
 *         {...},
 *         {...},
 *         {...}
 *     ],
 *     "tc": <кол-во_элементов>
 * }
 */

public class ExtendedPagedItemsResponse extends PagedItemsSubResponse {


}
