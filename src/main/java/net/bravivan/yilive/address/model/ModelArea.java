/*
 * A plain record for one area, holding a numeric id, a class id, a name and a janespell string,
 * plus nation, province, county and city flags that are read through is-getters.
 */
package net.bravivan.yilive.address.model;

public class ModelArea {
    private int classId;
    private String name;
    private int id;
    private String janespell;
    private boolean nation;
    private boolean province;
    private boolean county;
    private boolean city;

    public ModelArea() {
    }

    /**
     * Sets only classId, name and id, and no setters are shown, so janespell stays null and the
     * four flags stay false unless something outside these methods assigns them.
     */
    public ModelArea(int classId, String name, int id) {
        this.classId = classId;
        this.name = name;
        this.id = id;
    }

    public int getClassId() {
        return classId;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public String getJanespell() {
        return janespell;
    }

    public boolean isCounty() {
        return county;
    }

    public boolean isProvince() {
        return province;
    }

    public boolean isNation() {
        return nation;
    }

    public boolean isCity() {
        return city;
    }
}
