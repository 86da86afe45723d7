/*
 * Contract for paged views: start or finish loading, fetch the next page, or refresh.
 */
package net.bravivan.yilive.base;

public interface PageLoadView {
    void startLoading();

    void finishLoading();

    void getNextPage();

    void refresh();
}
