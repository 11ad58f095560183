package provider;

/** The host's second-level menu. */
public interface SubMenuProvider {
}
