/*
 * Wraps a list of customers under one data field.
 */
package net.bravivan.yilive.meeting.entity;

import java.util.List;

/**
 * 包含客户列表
 */
public class CustomerData {

    private List<Customer> data;

    public List<Customer> getData() {
        return data;
    }
}
