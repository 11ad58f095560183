package listmodel;

import java.util.List;

/** A row that holds no data: a list's header or footer. */
public class MarkerItem implements ListItem {
    @Override
    public boolean isExpandable() {
        return false;
    }

    @Override
    public List<?> getChildren() {
        return null;
    }
}
