/*
 * One-method callback receiving a value of type T.
 */
package de.welsabex.onair.phonegap.helpers;

public interface IAction<T> {
    void execute(T data);
}
