package digi.intel.ultimate;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
