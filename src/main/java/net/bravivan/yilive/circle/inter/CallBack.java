/*
 * Listener with three events that take no arguments and one city-filter event that carries a tag
 * and a name.
 */
package net.bravivan.yilive.circle.inter;

public interface CallBack {
     void onComprehensive();

     void onSale();

     void onFilter();

     void onCityFilterd(String tag, String name);
}
