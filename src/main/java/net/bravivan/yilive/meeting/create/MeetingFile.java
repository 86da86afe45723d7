package net.bravivan.yilive.meeting.create;

/**
 * A file slot of a meeting live being created: type 1 is a file picked on the phone (a local
 * path), type 2 one already on the server (a server path).
 */
public class MeetingFile {

    private int type;
    private String path;

    public MeetingFile(int type, String path) {
        this.type = type;
        this.path = path;
    }

    public int getType() {
        return type;
    }

    public String getPath() {
        return path;
    }
}
