package com.braderio.carloglibrary;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
