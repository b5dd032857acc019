/*
 * Common type for every selectable background, identified by its name.
 */
package com.dalmero.apps.instasquare.size.background;

public interface Background {
    String getName();
}
