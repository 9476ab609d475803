package com.milavia.face.swap.changeface;

/**
 * Created on first request. cache stays null until it is assigned.
 */
final public class InstanceHolder {

    // static object of the class
    private static InstanceHolder instance;
    public BitmapCache cache;

    // return InstanceHolder object
    public static InstanceHolder getInstance() {
        if (instance == null) {
            instance = new InstanceHolder();
        }
        return instance;
    }

}
