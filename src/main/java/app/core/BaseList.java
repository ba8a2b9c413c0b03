/*
 * Abstract generic base whose public items list starts out null.
 */
package app.core;

import java.util.ArrayList;

public abstract class BaseList <T>{
    public ArrayList<T> items;

    public BaseList() {

    }
}
