/*
 * Holds a share invitation: a path, a company name, a public flag and a share type, set through
 * bean-style setters after the empty constructor.
 */
package net.bravivan.yilive.meeting.entity;

public class Invitation {
    /**
     * These are the four values shareType is meant to take. setShareType stores any int without
     * checking that it is one of 0 to 3.
     */
    public static final int LIVE_TYPE = 0;
    public static final int AGENT_TYPE= 1;
    public static final int CLERK_TYPE = 2;
    public static final int CIRCLE_TYPE = 3;

    private String path;
    private String companyName;
    private boolean isPublic;
    private int shareType;
    public Invitation() {
    }

    public String getPath() {
        return path;
    }

    public String getCompanyName() {
        return companyName;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setPublic(boolean aPublic) {
        isPublic = aPublic;
    }

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

}
