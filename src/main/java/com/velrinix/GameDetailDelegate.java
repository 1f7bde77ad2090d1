/*
 * Callback through which a view asks its host to show one event's details.
 */
package com.velrinix;

import com.velrinix.domain.Event;

public interface GameDetailDelegate {

    void popupGameDetailActivity(Event event);
}
