package net.bravivan.yilive.card.entity;

/**
 * A person a card can be given to, with the selection state of the picker.
 */
public class GivePerson {

    private String id;
    private String name;
    private String phone;
    private boolean select;

    public GivePerson(String id, String name, String phone) {
        this.id = id;
        this.name = name;
        this.phone = phone;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
