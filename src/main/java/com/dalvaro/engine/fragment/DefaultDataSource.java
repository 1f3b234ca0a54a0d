package com.dalvaro.engine.fragment;

import android.content.Context;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The data source provides a simple pattern for loading and displaying a dynamically generated list
 */
public abstract class DefaultDataSource {

    protected final Context context;

    private final Map<Class, Integer> mUniqueItems = new HashMap<>();
    // This list holds the two-step data representation
    // 1. generateRenderList() clears this list and generates the new data
    // 2. swapData() copies the new data into the render list
    protected final List<AbstractSectionItem> data;
    // Two-step removal
    // 1. determineRemovedItems() returns the positions of the items that should be deleted
    // 2. the removal itself is done with remove()
    protected final List<AbstractSectionItem> renderData;

    public DefaultDataSource(Context pContext) {
        context = pContext;
        data = new ArrayList<>();
        renderData = new ArrayList<>();
    }

    public abstract void init();

    /**
     * Generates the list items
     */
    public abstract List<AbstractSectionItem> generateList();

    /**
     * Returns the first rendered item with that subtype, or null. Only renderData is searched, not
     * the pending data.
     */
    public AbstractSectionItem findItemBySubtype(int pSubtype) {
        for (AbstractSectionItem itm : renderData) {
            if (itm.getSubType() == pSubtype)
                return itm;
        }
        return null;
    }

    /**
     * The first pass matches on obj1, with obj2 as an extra filter when given. The second pass
     * matches on obj2 alone. If both are null the result is null. Every rendered item needs a
     * non-null container.
     */
    public AbstractSectionItem findItemByObjects(Object pObj1, Object pObj2) {
        if (pObj1 != null)
            for (AbstractSectionItem itm : renderData) {
                if (pObj1.equals(itm.getContainer().getObj1())) {
                    if (pObj2 == null || pObj2.equals(itm.getContainer().getObj2()))
                        return itm;
                }
            }
        if (pObj2 != null)
            for (AbstractSectionItem itm : renderData) {
                if (pObj2.equals(itm.getContainer().getObj2())) {
                    if (pObj1 == null || pObj1.equals(itm.getContainer().getObj1()))
                        return itm;
                }
            }
        return null;
    }

    /**
     * Prepare render list
     */
    public void generateRenderList() {
        data.clear();
        generateList();
        // Each new view class gets the next index in first-seen order. For example, classes A, B,
        // A give A=0 and B=1; classes already in the map keep their index.
        for (AbstractSectionItem itm : data) {
            if (!mUniqueItems.containsKey(itm.getViewClass())) {
                mUniqueItems.put(itm.getViewClass(), mUniqueItems.size());
            }
        }
    }

    /**
     * Swap data
     */
    public void swapData() {
        // Replaces the rendered list wholesale. Call the determine* methods before this, while
        // data and renderData still differ; afterwards they find nothing.
        renderData.clear();
        renderData.addAll(data);
    }

    public boolean itemExists(List<AbstractSectionItem> pList, AbstractSectionItem pItem) {
        // Matching uses isEqual (view class, subtype and payload), not object identity.
        int position = getItemPosition(pList, pItem);
        return position != -1;
    }

    private int getItemPosition(List<AbstractSectionItem> pList, AbstractSectionItem pItem) {
        for (int i = 0; i < pList.size(); i++) {
            AbstractSectionItem itm = pList.get(i);
            if (itm.isEqual(pItem))
                return i;
        }
        return -1;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<AbstractSectionItem> getList() {
        return renderData;
    }

    public List<AbstractSectionItem> getData() {
        return data;
    }

    public Map<Class, Integer> getUniqueItems() {
        return mUniqueItems;
    }

    /**
     * Registers the view class before inserting, so the type map covers the new row. pPosition
     * must be within 0..size.
     */
    public void add(int pPosition, AbstractSectionItem pItem) {
        if (!mUniqueItems.containsKey(pItem.getViewClass())) {
            mUniqueItems.put(pItem.getViewClass(), mUniqueItems.size());
        }
        renderData.add(pPosition, pItem);
    }

    public void remove(int pPosition) {
        AbstractSectionItem removedItem = renderData.get(pPosition);
        renderData.remove(pPosition);
        for (AbstractSectionItem itm : renderData) {
            if (removedItem.getClass().equals(itm.getClass()))
                return;
        }
        mUniqueItems.remove(removedItem.getClass());
    }

    public List<Integer> determineRemovedItems() {
        List<Integer> positions = new ArrayList<>();
        for (AbstractSectionItem oldItm : renderData) {
            if (!itemExists(data, oldItm)) {
                // An old item counts as removed when no item in data matches it by isEqual.
                positions.add(renderData.indexOf(oldItm));
            }
        }
        // Always delete items from the last position to avoid deletion conflicts.
        // Otherwise positions may no longer fit in the case of multiple items
        Collections.sort(positions);
        Collections.reverse(positions);
        return positions;
    }

    public List<Pair<Integer, Integer>> determineSwappedItems() {
        List<Pair<Integer, Integer>> positions = new ArrayList<>();
        // Reports at most one move per call: the first rendered item whose index differs from its
        // match in data.
        for (AbstractSectionItem oldItm : renderData) {
            // detect change
            if (renderData.indexOf(oldItm) != getItemPosition(data, oldItm)) {
                positions.add(Pair.create(renderData.indexOf(oldItm), getItemPosition(data, oldItm)));
                break;
            }
        }
        return positions;
    }

    public List<Pair<Integer, AbstractSectionItem>> determineAddedItems() {
        List<Pair<Integer, AbstractSectionItem>> items = new ArrayList<>();
        for (AbstractSectionItem newItem : data) {
            // Check if existing item is in list
            if (!itemExists(renderData, newItem)) {
                // If not then we need to add the item
                items.add(Pair.create(data.indexOf(newItem), newItem));
            }
        }
        // Add from first to last
        Collections.sort(items, new Comparator<Pair<Integer, AbstractSectionItem>>() {
            @Override
            public int compare(Pair<Integer, AbstractSectionItem> pPair1, Pair<Integer, AbstractSectionItem> pPair2) {
                // Sorted ascending by target index, so inserting in this order puts each item at
                // its final position. For example, new items at 1 and 4 go in at 1 first, then at
                // 4.
                return pPair1.first.compareTo(pPair2.first);
            }
        });
        return items;
    }


    public void resetValidation() {
        for (AbstractSectionItem item : data) {
            // read persistent data object
            if (item.getContainer() instanceof SectionItemValidationContainer) {
                SectionItemValidationContainer container = (SectionItemValidationContainer) item.getContainer();
                // test whether container has a persistent container
                if (container.getPersistantContainer() != null) {
                    container.getPersistantContainer().getData().setIsValid(true);
                }
            }
        }
    }

    /**
     * Resets every validation container to valid, then runs validators only until the first
     * failure. Items after it stay marked valid without being checked. Returns false if any item
     * failed.
     */
    public boolean validate() {
        boolean isValid = true;
        for (AbstractSectionItem item : data) {
            // read persistent data object
            if (item.getContainer() instanceof SectionItemValidationContainer) {
                SectionItemValidationContainer container = (SectionItemValidationContainer) item.getContainer();
                // test whether container has a persistent container
                if (container.getPersistantContainer() != null) {
                    container.getPersistantContainer().getData().setIsValid(true);
                    // Only the first invalid item is marked as invalid
                    if (isValid) {
                        // Only the first element of the result, the success flag, is read here.
                        if (!container.getPersistenString().validate().first) {
                            isValid = false;
                            container.getPersistantContainer().getData().setIsValid(false);
                        }
                    }
                }
            }
        }
        return isValid;
    }

    public int getColumns() {
        return 1;
    }


    /**
     * Returns the index in data of the first item flagged invalid, counting every item including
     * those without validation, or -1. It reads only the flags set by validate() or
     * resetValidation() and runs no validators itself.
     */
    public int getInvalidSectionIndex() {
        int idx = 0;
        for (AbstractSectionItem item : data) {
            // read persistent data object
            if (item.getContainer() instanceof SectionItemValidationContainer) {
                SectionItemValidationContainer container = (SectionItemValidationContainer) item.getContainer();
                // test whether container has a persistent container
                if (container.getPersistantContainer() != null) {
                    PersistentData<SectionValidationPersistentContainer> persistentContainer = container.getPersistantContainer();
                    if (!persistentContainer.getData().isValid()) {
                        return idx;
                    }
                }
            }
            idx++;
        }
        return -1;
    }
}
