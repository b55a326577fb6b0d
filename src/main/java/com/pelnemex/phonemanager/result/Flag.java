/*
 * Holds one mutable boolean that code sharing the reference can read and change.
 */
package com.pelnemex.phonemanager.result;

/**
 * 标志类，保存一个布尔值
 */
public class Flag {
    public boolean value;

    public Flag(boolean flag){
        this.value = flag;
    }
}
