package net.bravivan.yilive.main.home.entity;

/**
 * A goods category: id, name and icon.
 */
public class ClassificationGood {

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
