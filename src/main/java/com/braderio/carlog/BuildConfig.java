package com.braderio.carlog;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
