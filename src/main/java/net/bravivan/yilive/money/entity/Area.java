package net.bravivan.yilive.money.entity;

/**
 * A province or city from the wallet server's area lists.
 */
public class Area {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
