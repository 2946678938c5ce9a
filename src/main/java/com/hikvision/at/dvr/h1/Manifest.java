/*
 * Exposes one permission name as a constant, grouped under a nested permission class.
 */
package com.hikvision.at.dvr.h1;

public final class Manifest {
  public static final class permission {
    public static final String waycome = "getui.permission.GetuiService.com.hengxunjie.waycome";
  }
}
