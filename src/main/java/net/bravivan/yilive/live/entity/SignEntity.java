/*
 * Holds a kick-out result as two values, listkick and istick, each with a plain getter and setter
 * and no logic linking them.
 */
package net.bravivan.yilive.live.entity;

public class SignEntity {

    /**
     * listkick : 0
     * istick : true
     */

    private int listkick;  //踢出时间
    private boolean istick;  //是否踢出

    public int getListkick() {
        return listkick;
    }

    public void setListkick(int listkick) {
        this.listkick = listkick;
    }

    public boolean istick() {
        return istick;
    }

    public void setIstick(boolean istick) {
        this.istick = istick;
    }
}
