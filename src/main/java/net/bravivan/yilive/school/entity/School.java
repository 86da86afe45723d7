/*
 * Groups the pieces of a school home screen into one read-only tree: banner, main-entrance and
 * sub-entrance lists, one problem block and a video list. No constructor or setter here assigns
 * any field, so callers only read values that were put there some other way. Every nested class is
 * a non-static inner class, so each nested instance is tied to an enclosing School instance.
 */
package net.bravivan.yilive.school.entity;

import java.util.List;

public class School {

    /**
     * Each list getter returns the field itself, so a caller holding it shares it with this
     * object.
     */
    private List<Banner> banner;
    private List<MainEntrance> mainEntrance;
    private List<SubEntrance> subEntrance;
    /**
     * A single Problem, not a list; its entries sit in Problem.data.
     */
    private Problem problem;
    private List<Video> video;

    public List<Banner> getBanner() {
        return banner;
    }

    public List<MainEntrance> getMainEntrance() {
        return mainEntrance;
    }

    public List<SubEntrance> getSubEntrance() {
        return subEntrance;
    }

    public Problem getProblem() {
        return problem;
    }

    public List<Video> getVideo() {
        return video;
    }

    /**
     * One banner item; type is the only public field, so it can be read or written directly as
     * well as through getType.
     */
    public class Banner {

        private String coverImage;
        private int id;
        private String name;
        private int parentId;
        public int type;

        public int getId() {
            return id;
        }

        public int getParentId() {
            return parentId;
        }

        public String getCoverImage() {
            return coverImage;
        }

        public String getName() {
            return name;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * Top-level entrance with an id, the entrance text and a secondary name.
     */
    public class MainEntrance {

        private int id;
        private String entrance;
        private String secondaryName;

        public int getId() {
            return id;
        }

        public String getEntrance() {
            return entrance;
        }

        public String getSecondaryName() {
            return secondaryName;
        }
    }

    /**
     * Entrance that carries two ids, classifyId and problemId, next to its entrance text.
     */
    public class SubEntrance {

        private int classifyId;
        private int problemId;
        private String entrance;

        public int getClassifyId() {
            return classifyId;
        }

        public int getProblemId() {
            return problemId;
        }

        public String getEntrance() {
            return entrance;
        }
    }

    /**
     * One page of problem entries plus a total page count; data is public and totalPageCount is
     * package-private, while only getters are offered.
     */
    public class Problem {
        public List<Data> data;
        int totalPageCount;

        public List<Data> getData() {
            return data;
        }

        public int getTotalPageCount() {
            return totalPageCount;
        }

        /**
         * One problem entry: id, name, cover image URL string and sketch text.
         */
        public class Data {

            private String coverImg;
            private int id;
            private String name;
            private String sketch;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getCoverImg() {
                return coverImg;
            }

            public String getSketch() {
                return sketch;
            }
        }
    }

    /**
     * Video entry holding just id, name and cover image.
     */
    public class Video {

        private String coverImg;
        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getCoverImg() {
            return coverImg;
        }
    }
}
