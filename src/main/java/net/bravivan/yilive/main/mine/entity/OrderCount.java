/*
 * Holds three integer order counters behind getters only, with no constructor or setters of its
 * own.
 */
package net.bravivan.yilive.main.mine.entity;

public class OrderCount {

    private int nopay;

    private int successgood;

    private int evaluate;

    public int getNopay() {
        return nopay;
    }

    public int getSuccessgood() {
        return successgood;
    }

    public int getEvaluate() {
        return evaluate;
    }
}
