package toto.lib.common;

/**
 * Resource ids of the common library; it defines none.
 */
public final class R {
    private R() {}
}
