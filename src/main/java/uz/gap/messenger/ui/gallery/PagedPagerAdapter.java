package uz.gap.messenger.ui.gallery;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.paging.PagedList;
import androidx.viewpager.widget.PagerAdapter;

import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Abstraction for {@link androidx.viewpager.widget.PagerAdapter} which works with
 * {@link PagedList}.
 *
 */
public abstract class PagedPagerAdapter<T> extends PagerAdapter {
    /**
     * Kept sorted so first() and last() give the lowest and highest instantiated positions.
     */
    private SortedSet<Integer> visiblePositions = new TreeSet<>();
    private PagedList<T> pagedList;

    private PageListObserver callback = new PageListObserver();

    @Override
    public int getCount() {
        PagedList<T> list = pagedList;
        return list != null ? list.size() : 0;
    }

    /**
     * Get current paged list.
     *
     * @return currently captured paged list
     */
    @Nullable
    public final PagedList<T> getPagedList() {
        return pagedList;
    }

    /**
     * Submit new paged list to adapter.
     *
     * @param newList new paged list to be observed
     */
    public final void submitList(@Nullable PagedList<T> newList) {
        PagedList<T> oldList = pagedList;
        if (oldList != null) {
            // Detached first so that updates from the old list no longer reach this adapter.
            oldList.removeWeakCallback(callback);
        }
        pagedList = newList;
        if (newList != null) {
            // A null snapshot means no change events are sent for items already loaded.
            newList.addWeakCallback(null, callback);
        }
        notifyDataSetChanged();
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Holds only if createItem returns the view it adds to the container.
        return view == null ? object == null : view.equals(object);
    }

    @Nullable
    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        visiblePositions.add(position);
        PagedList<T> list = pagedList;
        if (list != null) {
            // Asks the paged list to load data near the page being built.
            list.loadAround(position);
        }
        return createItem(container, position);
    }

    @Override
    public final void destroyItem(ViewGroup container, int position,  Object object) {
        visiblePositions.remove(position);
        removeItem(container, position, object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Makes ViewPager destroy and recreate every page on each notifyDataSetChanged.
        return POSITION_NONE;
    }

    public abstract Object createItem(ViewGroup container, int position);
    public abstract void removeItem(ViewGroup container, int position, Object object);

    private final class PageListObserver extends PagedList.Callback {
        @Override
        public void onInserted(int positionStart, int count) {
            notifyDataSetChanged();
        }

        @Override
        public void onChanged(int positionStart, int count) {
            notifyRangeChanged(positionStart, count);
        }
        @Override
        public void onRemoved(int positionStart, int count) {
            notifyDataSetChanged();
        }

        private void notifyRangeChanged(int positionStart, int count) {
            notifyIfVisible(positionStart, positionStart + count);
        }

        private void notifyIfVisible(int start, int end) {
            if (isRangeVisible(start, end))
                notifyDataSetChanged();
        }

        private boolean isRangeVisible(int start, int end) {
            // Overlap test between the changed range and the visible span. With visible pages
            // {3,4,5}, a change at 1 of 2 items gives 1..3 and refreshes; a change at 6 does
            // not.
            // With no page built there is nothing to refresh (and no first or last position).
            return !visiblePositions.isEmpty() && start <= visiblePositions.last() && visiblePositions.first() <= end;
        }
    }
}
