/*
 * Flattens sections into RecyclerView positions, with a header row followed by each section's
 * children, and routes view types and binding through that mapping. Subclasses supply the counts
 * and binders. locate walks the sections to turn a position into {section, item}, and
 * getItemViewType, onBindViewHolder and the grid span lookup all rely on it. Each lookup rescans
 * from the first section, so its cost grows with the number of sections.
 */
package pe.talrolor.videocrop.customview;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView adapter whose list is made of sections. Each section is a header row followed
 * by its child items, so a section with n children takes n + 1 positions.
 */
public abstract class SectionedAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    // Area types, passed to getViewTypeFor.
    public static final int AREA_SECTION_HEADER = 0;
    public static final int AREA_CHILD_ITEM = 1;

    // View types returned by getViewTypeFor.
    public static final int VIEW_TYPE_SECTION_HEADER = -2;
    public static final int VIEW_TYPE_CHILD_ITEM = -1;

    public abstract int getSectionCount();

    public abstract int getChildCount(int sectionIndex);

    public abstract void bindSectionHeader(VH holder, int sectionIndex);

    public abstract void bindChildItem(VH holder, int sectionIndex, int itemIndex, int viewType);

    /**
     * Gives the view type for a header (-2) or a child item (-1). itemIndex is -1 for a header.
     */
    public int getViewTypeFor(int areaType, int sectionIndex, int itemIndex) {
        if (areaType == AREA_SECTION_HEADER) {
            return VIEW_TYPE_SECTION_HEADER;
        }
        return VIEW_TYPE_CHILD_ITEM;
    }

    /**
     * Makes each header span the whole row of the grid while child items take one cell.
     */
    public void setLayoutManager(final GridLayoutManager manager) {
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A header (item -1) spans every column, e.g. all 3 in a 3-column grid, while a
                // child takes one.
                return locate(position)[1] < 0 ? manager.getSpanCount() : 1;
            }
        });
    }

    @Override
    public int getItemCount() {
        int count = 0;
        int sections = getSectionCount();
        for (int s = 0; s < sections; s++) {
            // Each section adds one for its header plus its children, so sections with 2 and 0
            // children give 4 positions.
            count += 1 + getChildCount(s);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int[] location = locate(position);
        if (location[1] < 0) {
            return getViewTypeFor(AREA_SECTION_HEADER, location[0], -1);
        }
        return getViewTypeFor(AREA_CHILD_ITEM, location[0], location[1]);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        int[] location = locate(position);
        if (location[1] < 0) {
            bindSectionHeader(holder, location[0]);
        } else {
            int viewType = getViewTypeFor(AREA_CHILD_ITEM, location[0], location[1]);
            bindChildItem(holder, location[0], location[1], viewType);
        }
    }

    /**
     * Maps an adapter position to {sectionIndex, itemIndex}; itemIndex is -1 for the header.
     */
    private int[] locate(int position) {
        if (position >= 0) {
            // Example with child counts 2 and 3: position 0 is {0, -1}, 2 is {0, 1}, 3 is {1, -1}
            // and 6 is {1, 2}.
            int remaining = position;
            int sections = getSectionCount();
            for (int s = 0; s < sections; s++) {
                if (remaining == 0) {
                    return new int[]{s, -1};
                }
                remaining--;
                int children = getChildCount(s);
                if (remaining < children) {
                    return new int[]{s, remaining};
                }
                remaining -= children;
            }
        }
        // Both negative positions and positions at or past the total count end up here.
        throw new IndexOutOfBoundsException("Invalid position " + position + ", size is " + getItemCount());
    }
}
