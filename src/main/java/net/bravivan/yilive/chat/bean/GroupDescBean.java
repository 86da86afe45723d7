package net.bravivan.yilive.chat.bean;

/**
 * Header of a section in the group list: its title and how many groups it holds.
 */
public class GroupDescBean {

    private final String title;
    private final int num;

    public GroupDescBean(String title, int num) {
        this.title = title;
        this.num = num;
    }

    public String getTitle() {
        return title;
    }

    public int getNum() {
        return num;
    }
}
