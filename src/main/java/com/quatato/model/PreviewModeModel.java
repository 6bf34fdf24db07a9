/*
 * Holds the current user, admin or preview mode, the releases offered in preview, and the active
 * release, and tells listeners when these change. enablePreviewMode saves the current mode and
 * asks a factory-made loader for releases. The loader then calls onNewReleasesDataLoaded or
 * onReleaseDataLoadError, which switch the mode to PREVIEW or back to the saved one and then
 * notify the data-loaded listeners. Listeners are held through WeakReferences, so registering does
 * not keep them alive, and cleared references are pruned whenever a list is scanned. The model
 * also owns the preview panel flag and exposes it through two interfaces.
 */
package com.quatato.model;

import android.support.annotation.Nullable;

import com.quatato.connectivity.entitys.ReleaseData;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PreviewModeModel implements ReleaseDataConsumer {
    // tempMode holds the mode to fall back to when loading preview data fails
    private int mode, tempMode;

    /**
     * Source-only int constants; mode, tempMode and OnModeChangedListener values all take one of
     * these three.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Mode {
        int USER = 0, ADMIN = 1 ,PREVIEW = 2;
    }

    /**
     * Null until selectActiveRelease finds a matching id; reset to null by enableAdminMode and by
     * a select call that matches nothing.
     */
    private ReleaseDataModel activeRelease;
    /**
     * Filled by findReleases with at most one release of each type; cleared before each load and
     * when admin mode is entered.
     */
    private ArrayList<ReleaseDataModel> releases = new ArrayList<>();

    private List<WeakReference<ReleasesDataLoadedListener>> releasesDataLoadedListeners;

    private List<WeakReference<OnActiveReleaseChangeListener>> onActiveReleaseChangeListeners;

    private List<WeakReference<OnModeChangedListener>> onModeChangedListeners;

    /**
     * One object acts as both the writer (handle) and the reader (provider) of the panel flag, so
     * both getters below return the same instance.
     */
    private PreviewUIStateHandleImpl previewUIStateHandle;

    /**
     * Package-private setLoaderFactory can replace this, but the change only takes effect on the
     * next loadPreviewData call.
     */
    private DataLoaderAbstractFactory loaderFactory;


    public PreviewModeModel(){
        mode = tempMode = Mode.USER;
        releasesDataLoadedListeners = new ArrayList<>();
        onModeChangedListeners = new ArrayList<>();
        onActiveReleaseChangeListeners = new ArrayList<>();
        loaderFactory = new DataLoaderFactoryImpl();
        previewUIStateHandle = new PreviewUIStateHandleImpl();
    }

    public PreviewUIStateHandle getPreviewUIStateHandle() {
        return previewUIStateHandle;
    }

    public PreviewUIStateProvider getPreviewUIStateProvider(){
        return previewUIStateHandle;
    }

    void setLoaderFactory(DataLoaderAbstractFactory dataLoaderFactory){
        loaderFactory = dataLoaderFactory;
    }

     public void clearReleasesDataLoadedListener(){
        releasesDataLoadedListeners.clear();
    }

    /**
     * Ignores null and any listener already registered (compared with equals); while scanning it
     * removes collected references and steps i back so the shifted next entry is not skipped.
     */
    public void addReleasesDataLoadedListener(ReleasesDataLoadedListener listener){
        if(listener != null) {
            for (int i = 0; i < releasesDataLoadedListeners.size(); i++) {
                WeakReference<ReleasesDataLoadedListener> weakRef = releasesDataLoadedListeners.get(i);
                if (weakRef.get() == null) {
                    releasesDataLoadedListeners.remove(i);
                    i--;
                } else if (weakRef.get().equals(listener)) {
                    return;
                }
            }

            releasesDataLoadedListeners.add(new WeakReference<>(listener));
        }
    }

    /**
     * Same duplicate check and pruning of collected references as addReleasesDataLoadedListener.
     */
    public void addOnActiveReleaseChangeListener(OnActiveReleaseChangeListener listener){
       if(onActiveReleaseChangeListeners != null) {
           for (int i = 0; i < onActiveReleaseChangeListeners.size(); i++) {
               WeakReference<OnActiveReleaseChangeListener> weakRef = onActiveReleaseChangeListeners.get(i);
               if (weakRef.get() == null) {
                   onActiveReleaseChangeListeners.remove(i);
                   i--;
               } else if (weakRef.get().equals(listener)) {
                   return;
               }
           }

           onActiveReleaseChangeListeners.add(new WeakReference<>(listener));
       }
    }

    /**
     * Same duplicate check and pruning of collected references as the other add methods.
     */
    public void addOnModeChangeListener(OnModeChangedListener listener){
        if(listener != null) {
            for (int i = 0; i < onModeChangedListeners.size(); i++) {
                WeakReference<OnModeChangedListener> weakRef = onModeChangedListeners.get(i);
                if (weakRef.get() == null) {
                    onModeChangedListeners.remove(i);
                    i--;
                } else if (weakRef.get().equals(listener)) {
                    return;
                }
            }
            onModeChangedListeners.add(new WeakReference<>(listener));
        }
    }

    /**
     * With a null or unknown id, the active release ends up null; listeners are notified in every
     * case, even when the selection did not change.
     */
    public void selectActiveRelease(@Nullable String releaseId){
        activeRelease = null;
        for(int i = 0;i < releases.size();i++){
            ReleaseDataModel releaseDataModel = releases.get(i);
            if(releaseDataModel.getId().equals(releaseId)){
                activeRelease = releaseDataModel;
                break;
            }
        }

        // Collected references are removed in place, and i-- makes sure the element that shifts
        // into slot i is still visited.
        for (int i = 0; i < onActiveReleaseChangeListeners.size(); i++) {
            WeakReference<OnActiveReleaseChangeListener> weakRef = onActiveReleaseChangeListeners.get(i);
            if (weakRef.get() == null) {
                onActiveReleaseChangeListeners.remove(i);
                i--;
            } else {
                weakRef.get().onNewReleaseSelected();
            }
        }
    }

    public int getMode(){
        return mode;
    }

    /**
     * Private, so the mode changes only through the load callbacks and enableAdminMode; listeners
     * are told even when the new mode equals the old one.
     */
    private void setMode(int mode){
       this.mode = mode;
        for (int i = 0; i < onModeChangedListeners.size(); i++) {
            WeakReference<OnModeChangedListener> weakRef = onModeChangedListeners.get(i);
            if (weakRef.get() == null) {
                onModeChangedListeners.remove(i);
                i--;
            } else {
                weakRef.get().onModeChanged(mode);
            }
        }
    }

    /**
     * Returns an empty string rather than null when no release is active.
     */
    public String getActiveReleaseId() {
        return activeRelease == null ? "" : activeRelease.getId();
    }

    @Nullable
    public ReleaseDataModel getActiveRelease(){
        return activeRelease;
    }


    /**
     * The release list is rebuilt before the mode switches to PREVIEW, so mode listeners already
     * see the new releases; data-loaded listeners are told last.
     */
    @Override
    public void onNewReleasesDataLoaded(ReleaseData[] releases) {
        findReleases(releases);
        setMode(Mode.PREVIEW);
        notifyDataLoaded(true);
    }


    /**
     * Restores the mode saved by enablePreviewMode (for example ADMIN if preview was asked for
     * from admin mode), then reports the error; releases stays empty as loadPreviewData left it.
     */
    @Override
    public void onReleaseDataLoadError() {
        setMode(tempMode);
        notifyDataLoaded(false);
    }

    /**
     * A status of true calls onReleasesDataLoaded and false calls onReleaseDataLoadError; null or
     * collected references are dropped along the way.
     */
    private  void notifyDataLoaded(boolean status) {
        for(int i = 0;i < releasesDataLoadedListeners.size();i++){
            WeakReference<ReleasesDataLoadedListener> releasesDataLoadedListenerWeakReference = releasesDataLoadedListeners.get(i);
            if(releasesDataLoadedListenerWeakReference == null || releasesDataLoadedListenerWeakReference.get() == null){
                releasesDataLoadedListeners.remove(i);
                i--;
            }else if(status){
                releasesDataLoadedListenerWeakReference.get().onReleasesDataLoaded();
            } else{
                releasesDataLoadedListenerWeakReference.get().onReleasesDataLoadError();
            }
        }
    }


    /**
     * Clears old releases first; a fresh loader comes from the factory on each call, and the model
     * registers itself as consumer before load, as DataLoader requires.
     */
    private void loadPreviewData() {
        releases.clear();
        DataLoader<ReleaseDataConsumer> releasesDataLoader = loaderFactory.createReleaseDataLoader();
        releasesDataLoader.setDataConsumer(PreviewModeModel.this);
        releasesDataLoader.load();
    }

    /**
     * Saves the current mode for the error path; the mode itself changes only when the loader
     * answers.
     */
    public void enablePreviewMode(){
        tempMode = mode;
        loadPreviewData();
    }

    /**
     * Switches to ADMIN at once with no loading; releases is emptied before listeners hear of the
     * change, but activeRelease is cleared only afterwards.
     */
    public void enableAdminMode(){
        releases.clear();
        setMode(Mode.ADMIN);
        activeRelease = null;
    }


    /**
     * Walks the array in order and takes the first release with a negative decoded id as
     * IN_THE_WORKS, the first live one as LIVE and the first launchpad one as LAUNCHPAD; a single
     * entry can fill several slots. For example, [A live, B decoded -1, C live] gives [A as LIVE,
     * B as IN_THE_WORKS]. Null or empty data leaves the list empty.
     */
    private void findReleases(ReleaseData[] data) {
        releases.clear();
        if (data != null && data.length != 0) {
            boolean inTheWorksFound = false;
            boolean launchpadFound = false;
            boolean liveFound = false;
            for (int i = 0; i < data.length; i++) {
                ReleaseData releaseData = data[i];
                // A null decoded id never counts as in the works, and the null check runs before
                // the comparison, so a null is never unboxed.
                if (!inTheWorksFound && releaseData.getDecodedId() != null && releaseData.getDecodedId() < 0) {
                    inTheWorksFound = true;
                    // A missing lastModifiedBy is stored as an empty name, here and in the two
                    // branches below.
                    releases.add(new ReleaseDataModel(
                            ReleaseDataModel.ReleaseType.IN_THE_WORKS,
                            releaseData.getId(),
                            releaseData.getLastModifiedDate(),
                            releaseData.getName(),
                            releaseData.getLastModifiedBy() == null ? "" : releaseData.getLastModifiedBy().getName()));
                }

                if (!liveFound && releaseData.isLive()) {
                    liveFound = true;
                    releases.add(new ReleaseDataModel(
                            ReleaseDataModel.ReleaseType.LIVE,
                            releaseData.getId(),
                            releaseData.getLastModifiedDate(),
                            releaseData.getName(),
                            releaseData.getLastModifiedBy() == null ? "" : releaseData.getLastModifiedBy().getName()));
                }

                if (!launchpadFound && releaseData.isLaunchpad()) {
                    launchpadFound = true;
                    releases.add(new ReleaseDataModel(
                            ReleaseDataModel.ReleaseType.LAUNCHPAD,
                            releaseData.getId(),
                            releaseData.getLastModifiedDate(),
                            releaseData.getName(),
                            releaseData.getLastModifiedBy() == null ? "" : releaseData.getLastModifiedBy().getName()));
                }
            }
        }
    }

    /**
     * Returns the internal list itself, so callers see later clears and refills.
     */
    public List<ReleaseDataModel> getReleases() {
        return releases;
    }


    /**
     * Notified after each load attempt, from inside the loader's callback.
     */
    public interface ReleasesDataLoadedListener{
        void onReleasesDataLoaded();
        void onReleasesDataLoadError();
    }

    /**
     * Fired on every selectActiveRelease call; read the result through getActiveRelease.
     */
    public interface OnActiveReleaseChangeListener{
        void onNewReleaseSelected();
    }

    /**
     * Receives one of the Mode constants.
     */
    public interface OnModeChangedListener {
        void onModeChanged(@PreviewModeModel.Mode int mode);
    }

}
