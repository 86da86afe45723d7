package net.bravivan.yilive.order.model;

import net.bravivan.yilive.clientele.sidebar.model.BaseIndexPinyinBean;

/**
 * An express company in the company picker, indexed by the pinyin of its name. Hot companies are
 * listed first, under the top index.
 */
public class LogisticsCompany extends BaseIndexPinyinBean {

    private String name;
    private String type;
    private boolean hot;
    private boolean top;

    @Override
    public String getTarget() {
        return name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isHot() {
        return hot;
    }

    // OrderCompanyFragment marks the hot companies with order.isHot = true.
    public void setHot(boolean hot) {
        this.hot = hot;
    }

    public boolean isTop() {
        return top;
    }

    public void setTop(boolean top) {
        this.top = top;
    }
}
