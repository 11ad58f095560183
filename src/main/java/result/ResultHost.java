package result;

/** The page that takes what a sub page or a page request opened by an account command hands back. */
public interface ResultHost {
}
