/*
 * Two host callbacks: setDisplayUsUpEnable, and setActionBarTitle taking the title text.
 */
package com.galtetro.lite.ui.interfaces;

public interface BackActions {
    void setDisplayUsUpEnable();
    void setActionBarTitle(String title);
}
