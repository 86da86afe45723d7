/*
 * Holds one feedback entry with its submit time, text, raw image string and replies, each reply
 * carrying its own date and text. The raw image string is wrapped into an ImageArrayList only when
 * first asked for.
 */
package net.bravivan.yilive.user.feedback;

import java.util.List;

import net.bravivan.yilive.goods.entity.ImageArrayList;

public class Feedback {
    private long submitDate;
    private String content;
    private String imgs;
    private ImageArrayList imageArrayList;
    private List<Reply> list;

    public long getSubmitDate() {
        return submitDate;
    }

    public String getContent() {
        return content;
    }

    public ImageArrayList getImageArrayList() {
        // Built from imgs on the first call and then cached, so later calls return the same
        // object.
        if (this.imageArrayList == null) {
            this.imageArrayList = new ImageArrayList(imgs);
        }
        return this.imageArrayList;
    }

    public List<Reply> getList() {
        return list;
    }

    public static final class Reply {
        private long replyDate;
        private String content;

        public String getContent() {
            return content;
        }

        public long getReplyDate() {
            return replyDate;
        }
    }
}
