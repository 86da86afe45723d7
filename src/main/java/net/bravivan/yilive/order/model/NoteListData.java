package net.bravivan.yilive.order.model;

import java.util.List;

/**
 * One page of after-sale messages.
 */
public class NoteListData {

    private List<SaleServiceNote> data;

    public List<SaleServiceNote> getData() {
        return data;
    }
}
