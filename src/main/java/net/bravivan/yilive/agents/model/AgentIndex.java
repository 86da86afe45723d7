/*
 * Holds an agent's summary data (two counts, earnings, a code, a link, name, time, avatar and an
 * auth type) and moves it between Android components as a Parcelable. The protected constructor
 * and writeToParcel must read and write the same fields in the same order, and CREATOR ties them
 * together for the framework. getUrl is the only getter that transforms its field: it
 * percent-encodes the value after "&name=" before returning the link.
 */
package net.bravivan.yilive.agents.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import net.bravivan.library.utils.Utils;

public class AgentIndex implements Parcelable {

    private int direct;//直接推客人数
    private int indirect;//间接推客人数
    private double earnings;
    private String code;
    private String url;
    private String agentName;
    private long agentTime;
    private String agentHead;
    private int authType;

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing the order or type on
     * one side without the other shifts every later value.
     */
    protected AgentIndex(Parcel in) {
        direct = in.readInt();
        indirect = in.readInt();
        earnings = in.readDouble();
        code = in.readString();
        url = in.readString();
        agentName = in.readString();
        agentTime = in.readLong();
        agentHead = in.readString();
        authType = in.readInt();
    }

    /**
     * Used by Android to rebuild instances from a Parcel, so the field name and signature must
     * stay as they are.
     */
    public static final Creator<AgentIndex> CREATOR = new Creator<AgentIndex>() {
        @Override
        public AgentIndex createFromParcel(Parcel in) {
            return new AgentIndex(in);
        }

        @Override
        public AgentIndex[] newArray(int size) {
            return new AgentIndex[size];
        }
    };

    public int getDirect() {
        return direct;
    }

    public int getIndirect() {
        return indirect;
    }

    public double getEarnings() {
        return earnings;
    }

    public String getCode() {
        return code;
    }

    /**
     * Splits the stored link at "&name=" and re-encodes the part after it. For example,
     * "a?x=1&name=Li" becomes "a?x=1&name=" plus the encoded "Li". If the link ends with "&name=",
     * split drops the empty tail, s[1] throws, and the catch returns the raw url. An empty or null
     * url is returned unchanged.
     */
    public String getUrl() {
        try {
            if (!TextUtils.isEmpty(url) && url.contains("&name=")) {
                String[] s = url.split("&name=");
                String left = s[0];
                String name = s[1];
                return left + "&name=" + Utils.encodeURL(name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    public String getAgentName() {
        return agentName;
    }

    public long getAgentTime() {
        return agentTime;
    }

    public String getAgentHead() {
        return agentHead;
    }

    public int getAuthType() {
        return authType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order mirrors the Parcel constructor field for field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(direct);
        dest.writeInt(indirect);
        dest.writeDouble(earnings);
        dest.writeString(code);
        dest.writeString(url);
        dest.writeString(agentName);
        dest.writeLong(agentTime);
        dest.writeString(agentHead);
        dest.writeInt(authType);
    }
}
