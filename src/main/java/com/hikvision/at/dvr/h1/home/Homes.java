/*
 * Static entry point to the shared FragmentFactory instance.
 */
package com.hikvision.at.dvr.h1.home;

public abstract class Homes {

    public static FragmentFactory fragments() {
        return FragmentFactory.getInstance();
    }

}
