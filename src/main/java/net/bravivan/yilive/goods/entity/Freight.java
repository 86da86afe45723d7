/*
 * Plain holder for a freight template's id, name, JSON default condition and transport mode, read
 * through getters only.
 */
package net.bravivan.yilive.goods.entity;

/**
 * A freight template. transportMode: 1 express, 2 logistics, 3 none shown. defaultFreightCondition
 * holds a DefaultFreightCondition as JSON.
 */
public class Freight {

    private int id;
    private String name;
    private String defaultFreightCondition;
    /**
     * The constructor does not set it, so a Freight built through that constructor reports 0,
     * which is none of the modes listed above.
     */
    private int transportMode;

    public Freight(int id, String name, String defaultFreightCondition) {
        this.id = id;
        this.name = name;
        this.defaultFreightCondition = defaultFreightCondition;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDefaultFreightCondition() {
        return defaultFreightCondition;
    }

    public int getTransportMode() {
        return transportMode;
    }
}
