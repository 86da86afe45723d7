/*
 * Integer codes for the two kinds of search.
 */
package net.bravivan.yilive.search;

public class SearchType {
    public static final int SEARCH_GOODS = 256;
    public static final int SEARCH_STORES = 257;
}
