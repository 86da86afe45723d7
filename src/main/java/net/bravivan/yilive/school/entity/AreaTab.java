package net.bravivan.yilive.school.entity;

/**
 * A problem area shown as a tab of the user help page: id, name and icon.
 */
public class AreaTab {

    private int id;
    private String name;
    private String img;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }
}
