package com.priroto.adaptxt.lipi;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
