package provider;

/** The host's first (main) menu. */
public interface MenuProvider {
}
