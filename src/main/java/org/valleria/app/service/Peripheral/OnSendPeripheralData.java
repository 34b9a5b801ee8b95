/*
 * Declares an interface with no methods, so implementing it adds no obligations.
 */
package org.valleria.app.service.Peripheral;

public interface OnSendPeripheralData {
}
