/*
 * Wraps the live tab's booked lives as a list of entries that carry only an id and a name, read
 * through getters and never set here.
 */
package net.bravivan.yilive.main.home.entity;

import java.util.List;

/**
 * The booked (trailer) lives shown on the live tab.
 */
public class BookLive {

    /**
     * Stays null unless filled from outside, since no constructor or setter assigns it.
     */
    private List<HomeLive> homeLive;

    public List<HomeLive> getHomeLive() {
        return homeLive;
    }

    public static class HomeLive {
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
