package net.bravivan.yilive.clientele.model;

/**
 * A customer label (客户标签) with the number of customers carrying it. The server names the id
 * either id or labelId depending on the list it comes from. checked is local selection state.
 */
public class ClienteleLabel {
    private String id;
    private String labelId;
    private String labelName;
    private int customerCount;
    private boolean checked;

    public String getId() {
        return id;
    }

    public String getLabelId() {
        return labelId;
    }

    public String getLabelName() {
        return labelName;
    }

    public int getCustomerCount() {
        return customerCount;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
