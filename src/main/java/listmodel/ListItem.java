package listmodel;

import java.util.List;

/** A row of an ItemAdapter list; an expandable one shows its children as rows below it. */
public interface ListItem {
    boolean isExpandable();

    List<?> getChildren();
}
