/*
 * Looks up a message text and a title, each by integer id.
 */
package com.quatato.interfaces;

public interface MessagesManager {
    String getMessage(int id);

    String getTitle(int id);
}
