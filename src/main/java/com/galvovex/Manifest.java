/*
 * Constant permission names, grouped under a nested class as string values.
 */
package com.galvovex;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.galvovex.permission.C2D_MESSAGE";
    public static final String INTERNAL_BROADCAST = "com.galvovex.permission.INTERNAL_BROADCAST";
  }
}
