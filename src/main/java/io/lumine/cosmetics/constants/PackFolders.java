package io.lumine.cosmetics.constants;

/**
 * Legacy pack folder names.
 */
@Deprecated
public class PackFolders {
    /**
     * Deprecated; only the hats folder name remains here.
     */
    public static final String HATS = "hats";
}
