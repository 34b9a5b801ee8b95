/*
 * Callback contract: an implementer receives an integer event type through onTouchResponse.
 */
package org.valleria.interfaceImp;

public interface ResponseOnTouch {
    void onTouchResponse(int eventType);
}
