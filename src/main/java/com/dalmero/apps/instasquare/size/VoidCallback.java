/*
 * A callback that takes no arguments and returns nothing.
 */
package com.dalmero.apps.instasquare.size;

public interface VoidCallback
{
    public void call();
}
