/*
 * Callback that receives an untyped result object delivered through the bus.
 */
package net.bravivan.library.rxBus;

public interface RxBusResult {

    void onRxBusResult(Object result);
}
