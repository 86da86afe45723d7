package net.bravivan.yilive.shopCart.model;

/**
 * A chamber of commerce the buyer can belong to. simpleCode is the initial used to index the name
 * list.
 */
public class CompanyName {

    private String id;
    private String showName;
    private String simpleCode;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getShowName() {
        return showName;
    }

    public String getSimpleCode() {
        return simpleCode;
    }
}
