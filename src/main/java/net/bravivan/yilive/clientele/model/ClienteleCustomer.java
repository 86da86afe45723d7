/*
 * Plain data holder for one customer row. Most fields have only getters, while the ids, nickname,
 * phone and the two list flags can also be set locally. getTarget hands the nickname to the index
 * helper, which derives the pinyin and index letter the side bar sorts and groups by. Because
 * checked and selected live on the object, every list that shows the same instance sees the same
 * tick state.
 */
package net.bravivan.yilive.clientele.model;

import net.bravivan.yilive.clientele.sidebar.model.BaseIndexPinyinBean;

import java.util.List;

/**
 * A customer of the store (微客户), from the server or from the phone's contacts. Indexed by the
 * pinyin of the nickname. checked and selected are local list state: checked = ticked on screen,
 * selected = already added before.
 */
public class ClienteleCustomer extends BaseIndexPinyinBean {
    /**
     * Record id, kept apart from userId and miniCustomerId; each can be read separately.
     */
    private String id;
    private String userId;
    private String miniCustomerId;
    private String miniCustomerName;
    private String nickName;
    private String customerPhone;
    private String head;
    private String sex;
    private String birthday;
    private String email;
    /**
     * 所在地区
     */
    private String seatAddress;
    /**
     * 详细地址
     */
    private String fullAddress;
    /**
     * 是否已注册（激活）
     */
    private boolean activate;
    private long activateTime;
    private long addTime;
    private List<ClienteleLabel> miniLabels;
    private boolean checked;
    private boolean selected;

    /**
     * Returns nickName exactly as stored, null included, with no fallback to another name.
     */
    @Override
    public String getTarget() {
        return nickName;
    }

    public String getId() {
        return id;
    }

    /**
     * One of the few setters, so the id can be assigned to a customer built on the device.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public String getMiniCustomerId() {
        return miniCustomerId;
    }

    /**
     * Settable so a customer can be given its id on the device.
     */
    public void setMiniCustomerId(String miniCustomerId) {
        this.miniCustomerId = miniCustomerId;
    }

    public String getMiniCustomerName() {
        return miniCustomerName;
    }

    public String getNickName() {
        return nickName;
    }

    /**
     * Changing the nickname changes the text getTarget hands to the index helper; the pinyin and
     * tag are only refreshed when the list is passed through SideBar.setmSourceDatas again.
     */
    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getCustomerPhone() {
        return customerPhone;
    }

    public void setCustomerPhone(String customerPhone) {
        this.customerPhone = customerPhone;
    }

    public String getHead() {
        return head;
    }

    public String getSex() {
        return sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getEmail() {
        return email;
    }

    public String getSeatAddress() {
        return seatAddress;
    }

    public String getFullAddress() {
        return fullAddress;
    }

    public boolean isActivate() {
        return activate;
    }

    public long getActivateTime() {
        return activateTime;
    }

    public long getAddTime() {
        return addTime;
    }

    /**
     * Returns the stored list itself, so changes made through it change this customer; it stays
     * null if no labels were set.
     */
    public List<ClienteleLabel> getMiniLabels() {
        return miniLabels;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Flips the on-screen tick; it does not touch selected.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
