package net.bravivan.yilive.message.model;

/**
 * What a message is about (a live, goods, an order, a store, a card): its name, image and a
 * short description.
 */
public class Ext {

    private String name;
    private String image;
    private String description;

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getDescription() {
        return description;
    }
}
