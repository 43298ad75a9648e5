// Stand-in for the sticky-headers library (org.zakariya.stickyheaders): a RecyclerView adapter of
// sections, each an optional header, its items and an optional footer, flattened into adapter
// positions in section order. Subclasses describe the sections and create/bind the holders.
// One item, header and footer type each, passed to the subclass as type 0.
package org.zakariya.stickyheaders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public abstract class SectioningAdapter extends RecyclerView.Adapter<SectioningAdapter.ViewHolder> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;

    // For each adapter position: its kind, section and index in the section. Built on demand and
    // dropped on every notifyDataSetChanged.
    private int[] positionTypes;
    private int[] positionSections;
    private int[] positionIndexes;

    public SectioningAdapter() {
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                positionTypes = null;
            }
        });
    }

    public abstract int getNumberOfSections();

    public abstract int getNumberOfItemsInSection(int sectionIndex);

    public boolean doesSectionHaveHeader(int sectionIndex) {
        return false;
    }

    public boolean doesSectionHaveFooter(int sectionIndex) {
        return false;
    }

    public abstract ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType);

    public abstract void onBindItemViewHolder(ItemViewHolder viewHolder, int sectionIndex, int itemIndex, int itemType);

    /**
     * Only called for sections with a header; the default header is an empty view.
     */
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType) {
        return new HeaderViewHolder(new View(parent.getContext()));
    }

    public void onBindHeaderViewHolder(HeaderViewHolder viewHolder, int sectionIndex, int headerType) {
    }

    /**
     * Only called for sections with a footer; the default footer is an empty view.
     */
    public FooterViewHolder onCreateFooterViewHolder(ViewGroup parent, int footerType) {
        return new FooterViewHolder(new View(parent.getContext()));
    }

    public void onBindFooterViewHolder(FooterViewHolder viewHolder, int sectionIndex, int footerType) {
    }

    /**
     * Re-reads the sections (counts, headers, footers) and redraws the whole list.
     */
    public void notifyAllSectionsDataSetChanged() {
        positionTypes = null;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        buildPositions();
        return positionTypes.length;
    }

    @Override
    public int getItemViewType(int position) {
        buildPositions();
        return positionTypes[position];
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_HEADER:
                return onCreateHeaderViewHolder(parent, 0);
            case TYPE_FOOTER:
                return onCreateFooterViewHolder(parent, 0);
            default:
                return onCreateItemViewHolder(parent, 0);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        buildPositions();
        int section = positionSections[position];
        switch (positionTypes[position]) {
            case TYPE_HEADER:
                onBindHeaderViewHolder((HeaderViewHolder) holder, section, 0);
                break;
            case TYPE_FOOTER:
                onBindFooterViewHolder((FooterViewHolder) holder, section, 0);
                break;
            default:
                onBindItemViewHolder((ItemViewHolder) holder, section, positionIndexes[position], 0);
                break;
        }
    }

    private void buildPositions() {
        if (positionTypes != null) {
            return;
        }
        int sections = getNumberOfSections();
        int[] itemCounts = new int[sections];
        int count = 0;
        for (int section = 0; section < sections; section++) {
            itemCounts[section] = getNumberOfItemsInSection(section);
            count += itemCounts[section];
            if (doesSectionHaveHeader(section)) count++;
            if (doesSectionHaveFooter(section)) count++;
        }
        int[] types = new int[count];
        positionSections = new int[count];
        positionIndexes = new int[count];
        int position = 0;
        for (int section = 0; section < sections; section++) {
            if (doesSectionHaveHeader(section)) {
                types[position] = TYPE_HEADER;
                positionSections[position++] = section;
            }
            for (int item = 0; item < itemCounts[section]; item++) {
                types[position] = TYPE_ITEM;
                positionSections[position] = section;
                positionIndexes[position++] = item;
            }
            if (doesSectionHaveFooter(section)) {
                types[position] = TYPE_FOOTER;
                positionSections[position++] = section;
            }
        }
        positionTypes = types;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class ItemViewHolder extends ViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class HeaderViewHolder extends ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class FooterViewHolder extends ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }
}
