/*
 * Read-only pair of an int id and a display name.
 */
package net.bravivan.yilive.school.entity;

public class ProblemColumn {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
