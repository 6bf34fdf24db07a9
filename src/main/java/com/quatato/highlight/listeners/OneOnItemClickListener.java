package com.quatato.highlight.listeners;

import android.view.View;
import android.widget.AdapterView;

import com.quatato.librarySupportHandlers.StickyListHeadesSupportHelper;
import com.quatato.utils.ElementItem;
import com.quatato.utils.QuatatoLogger;

/**
 * <p>This Class is an implementation of the AdapterView.OnItemClickListener interface.</p>
 * <p>It is designed to be setup as a new listener of click events on an AdapterView, intercepting
 * click events and adding to the Quatato model before handing on the event to the existing
 * listener if one has already been added.</p>
 *
 * @see com.quatato.highlight.listeners.OneBaseListener
 */
public class OneOnItemClickListener extends OneBaseListener implements AdapterView.OnItemClickListener{

    /**
     * Listener that was on the view before this one, or null. Every click is forwarded to it, and
     * removeListener puts it back.
     */
    private final AdapterView.OnItemClickListener oldClickListener;

    /**
     * @param elementItem the ElementItem whose AdapterView gets a OneOnItemClickListener
     */
    public static void setOnItemClickListener(ElementItem elementItem) {
        // With no item or no view, nothing is installed. A non-AdapterView view makes the cast
        // below throw ClassCastException.
        if(elementItem==null || elementItem.getElementView()==null) return;

        AdapterView.OnItemClickListener oldListener = ((AdapterView)elementItem.getElementView()).getOnItemClickListener();
        // If one of these is already installed, only its element item is replaced. Wrapping it
        // again would chain listeners and record each click more than once.
        if(oldListener != null && oldListener instanceof OneOnItemClickListener) {
            ((OneOnItemClickListener) oldListener).setElementItem(elementItem);
        }else{
            OneOnItemClickListener newListener = new OneOnItemClickListener(oldListener, elementItem);
            ((AdapterView)elementItem.getElementView()).setOnItemClickListener(newListener);
            updateViewMeta(elementItem.getElementView(), newListener);
        }
    }

    /**
     * OneOnItemClickListener's constructor
     *
     * @param oldClickListener the AdapterView.OnItemClickListener object that was set to handle
     *                         item click events prior to OneOnItemClickListener creation
     * @param elementItem the ElementItem detailing the element handling the click event being
     *                    listened to
     */
    public OneOnItemClickListener(AdapterView.OnItemClickListener oldClickListener,
                                 ElementItem elementItem){
        this.oldClickListener = oldClickListener;
        this.elementItem = elementItem;
    }

    /**
     * Implements a callback method, onItemClick for the AdapterView.OnItemClick interface.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        View itemView;
        // The clicked row is found by comparing views with each child's view; position and id are
        // not used for the lookup.
        for(int j =  0 ; j< elementItem.getChildren().size() ; j++){
            // For children wrapped by the sticky-headers helper, the inner item view is compared
            // instead of the wrapper.
            if(StickyListHeadesSupportHelper.isViewWrapped(elementItem.getChildByPosition(j).getElementView())) {
                itemView = StickyListHeadesSupportHelper.getItemViewFromWrapperView(elementItem.getChildByPosition(j).getElementView());
            }else{
                itemView = elementItem.getChildByPosition(j).getElementView();
            }


            // Only the first matching child is recorded. If none matches, nothing is recorded, but
            // the old listener still runs.
            if(itemView!=null && itemView.equals(view)) {
                QuatatoLogger.log(QuatatoLogger.FRAMEWORK_LEVEL, "Click on item " + position + ". " + elementItem.getPath());
                onElementClick(elementItem.getChildren().get(j));
                break;
            }
        }

        // Runs after recording, whether or not a child matched, with the original arguments.
        if(oldClickListener!=null)
            oldClickListener.onItemClick(adapterView, view, position, id);
    }

    /**
     * Removes OneOnItemClickListener as the AdapterView.OnItemClickListener object to handle
     * item click events and resets the View's OnItemClickListener field.
     *
     * @param view The View corresponding to the element possessing the OneOnItemClickListener
     */
    @Override
    void removeListener(View view) throws ClassCastException {
        ((AdapterView)view).setOnItemClickListener(oldClickListener);
    }
}
