/*
 * Empty type with no fields or methods, so it holds no state.
 */
package net.bravivan.yilive.order.model;

public class DeliveryEvent {
}
