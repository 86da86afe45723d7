/*
 * Plain holder for one name string, exposed read-only through getName.
 */
package net.bravivan.yilive.school.entity;

public class HotSearch {

    private String name;

    public String getName() {
        return name;
    }
}
