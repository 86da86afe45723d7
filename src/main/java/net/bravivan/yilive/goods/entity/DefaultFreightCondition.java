/*
 * Read-only holder of three freight settings kept as strings: the first-item freight, the step
 * quantity and the freight added per step.
 */
package net.bravivan.yilive.goods.entity;

public class DefaultFreightCondition {

    private String freightOfOne;//首个运费
    private String addPiece;//增加标准数量
    private String addFreight;//增加标准运费

    public String getFreightOfOne() {
        return freightOfOne;
    }

    public String getAddPiece() {
        return addPiece;
    }

    public String getAddFreight() {
        return addFreight;
    }

}
