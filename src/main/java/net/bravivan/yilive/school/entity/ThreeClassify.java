package net.bravivan.yilive.school.entity;

import java.util.List;

/**
 * A problem category with the first problems filed under it.
 */
public class ThreeClassify {

    private Classify classify;
    private List<Problem> problem;

    public Classify getClassify() {
        return classify;
    }

    public List<Problem> getProblem() {
        return problem;
    }

    public static class Classify {
        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * A problem entry, the same as an entry of a problem column.
     */
    public static class Problem extends ProblemColumn {
    }
}
