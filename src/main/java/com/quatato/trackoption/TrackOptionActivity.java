/*
 * The screen is a chain of picker fragments swapped in one container. onCreate builds the point
 * model, either new from the intent extras or read from the admin web cache for an existing point.
 * It then clears the shared SelectPropositionItem pick, seeds it with the point's current value
 * and loads the first list. Pickers write the user's choice into that singleton, and submit()
 * reads it according to which picker is shown. After every picker change, onPickerShown sets the
 * title and gives the picker the submit item. A failed load closes the screen; a successful save
 * clears the pick and closes it.
 */
package com.quatato.trackoption;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.quatato.ActivityTransparencyRules;
import com.quatato.AdminModeWebCacheAdapter;
import com.quatato.DesignTimeNetworkController;
import com.quatato.NetworkController;
import com.quatato.NetworkOperationUICallback;
import com.quatato.R;
import com.quatato.adminscreens.CapturePointModel;
import com.quatato.adminscreens.ModelFactory;
import com.quatato.adminscreens.ProgressAlertManager;
import com.quatato.adminscreens.TrackingPointModel;
import com.quatato.connectivity.NetworkOperationCallback;
import com.quatato.connectivity.NetworkOperationError;
import com.quatato.connectivity.entitys.ActivityTypeItem;
import com.quatato.connectivity.entitys.AttributeData;
import com.quatato.connectivity.entitys.Proposition;
import com.quatato.connectivity.entitys.responses.ActivityTypesResponse;
import com.quatato.connectivity.entitys.responses.DataAttributesListResponse;
import com.quatato.connectivity.entitys.responses.PropositionResponse;
import com.quatato.pokerchip.OnePokerChip;
import com.quatato.trackoption.adapters.SelectPropositionItem;
import com.quatato.trackoption.fragments.ActivityTypesListFragment;
import com.quatato.trackoption.fragments.PropositionsRootListFragment;
import com.quatato.utils.AdminErrorHandler;

/**
 * Adds or edits one point, opened from the admin popover. A tracking point gets its name, a
 * proposition and then an activity type; a capture point its name and a data attribute, or a new
 * attribute made under its name. The submit menu item moves to the next picker or sends the
 * point; once sent, the activity below loads its interaction contexts again when it resumes.
 */
public class TrackOptionActivity extends AppCompatActivity {

    /**
     * Intent extra keys: start() writes them and onCreate reads them back, so both must use the
     * same constants.
     */
    private static final String EXTRA_CAPTURE = "CAPTURE";
    private static final String EXTRA_INTERACTION_ID = "INTERACTION_ID";
    private static final String EXTRA_INTERACTION_PATH = "INTERACTION_PATH";
    private static final String EXTRA_POINT_ID = "POINT_ID";
    private static final String EXTRA_TRACKING_POINT_TYPE = "TRACKING_POINT_TYPE";
    private static final String EXTRA_PATH = "PATH";
    private static final String EXTRA_ELEMENT_TYPE = "ELEMENT_TYPE";
    private static final String EXTRA_NAME = "NAME";

    static {
        // Keeps the poker chip, interaction tracking and notifications off this SDK screen, so the
        // highlights and the popover of the activity below stay as they are.
        ActivityTransparencyRules.registerTransparent(TrackOptionActivity.class);
    }

    /**
     * Set in onCreate; every list load and point save goes through it.
     */
    private DesignTimeNetworkController controller;
    private boolean isCapture;
    /**
     * Null when adding a point. It selects add or edit for tracking points and whether the model
     * is read from the cache.
     */
    private String pointId;
    private TrackingPointModel trackingPointModel;
    private CapturePointModel capturePointModel;
    /**
     * Set by submit() just before the activity types load, so saveTrackingPoint always has it when
     * the activity-type picker submits; back from that picker puts it back as the pick.
     */
    private Proposition pickedProposition;
    /**
     * Id of the attribute list's owner, taken from the attribute answer; used only when a new
     * attribute is made.
     */
    private String customerMetaDataId;
    private EditText nameInput;
    /**
     * Null until onCreateOptionsMenu runs; a picker shown before then gets the item when that
     * method calls onPickerShown.
     */
    private MenuItem submitMenuItem;

    /**
     * @param pointId           the point to edit, or null to add one
     * @param trackingPointType ON_LOAD or ON_CLICK, for a new tracking point
     * @param path              the element (or group) path of a new point; null for ON_LOAD
     * @param name              the name a new point starts with
     */
    public static void start(Activity activity, boolean isCapture, String interactionId, String interactionPath,
                             @Nullable String pointId, String trackingPointType, String path,
                             String elementType, String name) {
        // A null pointId is stored as a null extra, and getStringExtra returns it as null, which
        // onCreate reads as adding a point.
        activity.startActivity(new Intent(activity, TrackOptionActivity.class)
                .putExtra(EXTRA_CAPTURE, isCapture)
                .putExtra(EXTRA_INTERACTION_ID, interactionId)
                .putExtra(EXTRA_INTERACTION_PATH, interactionPath)
                .putExtra(EXTRA_POINT_ID, pointId)
                .putExtra(EXTRA_TRACKING_POINT_TYPE, trackingPointType)
                .putExtra(EXTRA_PATH, path)
                .putExtra(EXTRA_ELEMENT_TYPE, elementType)
                .putExtra(EXTRA_NAME, name));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The pickers are made from server answers only, so a restored instance closes.
        if (savedInstanceState != null) {
            // The return stops setup, so no field below is set on a finishing instance.
            finish();
            return;
        }
        setContentView(R.layout.oneres_popover_track_option);
        controller = NetworkController.getInstance().getDesignTimeNetworkController();
        nameInput = (EditText) findViewById(R.id.popover_point_name);
        Intent intent = getIntent();
        isCapture = intent.getBooleanExtra(EXTRA_CAPTURE, false);
        pointId = intent.getStringExtra(EXTRA_POINT_ID);
        String interactionId = intent.getStringExtra(EXTRA_INTERACTION_ID);
        String interactionPath = intent.getStringExtra(EXTRA_INTERACTION_PATH);

        // The pick outlives this activity, so any earlier screen's pick is cleared before this one
        // seeds its own.
        SelectPropositionItem.getInstance().clear();
        // Going back from the activity types, or from a child proposition level, shows a different
        // picker, which needs the title and the submit item again.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                onPickerShown();
            }
        });

        if (isCapture) {
            if (pointId == null) {
                capturePointModel = ModelFactory.createNewCapturePointModel(interactionId);
                capturePointModel.setPath(intent.getStringExtra(EXTRA_PATH));
                capturePointModel.setElementType(intent.getStringExtra(EXTRA_ELEMENT_TYPE));
                nameInput.setText(intent.getStringExtra(EXTRA_NAME));
            } else {
                // An existing point keeps its cached path and element type; those extras are read
                // only for a new point.
                capturePointModel = ModelFactory.createCapturePointModelFromCache(
                        AdminModeWebCacheAdapter.getAdminModeWebCache(), interactionId, interactionPath, pointId);
                nameInput.setText(capturePointModel.getName());
            }
            // The cached attribute is pre-picked in the answer's callback, once the attribute list
            // is known.
            loadDataAttributes();
        } else {
            if (pointId == null) {
                trackingPointModel = ModelFactory.createNewTrackingPointModel(interactionId, intent.getStringExtra(EXTRA_TRACKING_POINT_TYPE));
                trackingPointModel.setPath(intent.getStringExtra(EXTRA_PATH));
                nameInput.setText(intent.getStringExtra(EXTRA_NAME));
            } else {
                trackingPointModel = ModelFactory.createTrackingPointModelFromCache(
                        AdminModeWebCacheAdapter.getAdminModeWebCache(), interactionId, interactionPath, pointId);
                nameInput.setText(trackingPointModel.getName());
                // Pre-picks the point's current proposition, so the picker starts with it chosen.
                if (trackingPointModel.getPropositionId() != null) {
                    SelectPropositionItem.getInstance().updateSelectProposition(
                            new Proposition(trackingPointModel.getPropositionId(), trackingPointModel.getPropositionName()), null);
                }
            }
            loadPropositions();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        submitMenuItem = menu.add(R.string.popover_submit);
        submitMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // Starts disabled; the shown picker enables it while something is picked.
        submitMenuItem.setEnabled(false);
        onPickerShown();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == submitMenuItem) {
            submit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back from the activity types brings back the proposition picked before them.
        if (getPicker() instanceof ActivityTypesListFragment) {
            SelectPropositionItem.getInstance().updateSelectProposition(pickedProposition, null);
        }
        super.onBackPressed();
    }

    private void submit() {
        SelectPropositionItem pick = SelectPropositionItem.getInstance();
        // The activity-type picker is checked first because it appears only for tracking points.
        // With nothing picked, a submit does nothing. Example: for a tracking point with a
        // proposition picked, the first submit stores that proposition and loads the types; a
        // second submit, with a type picked, saves the point.
        if (getPicker() instanceof ActivityTypesListFragment) {
            if (pick.getActivityType() != null) {
                saveTrackingPoint(pick.getActivityType());
            }
        } else if (isCapture) {
            if (pick.getAttributeData() != null) {
                saveCapturePoint(pick.getAttributeData());
            }
        } else if (pick.getProposition() != null) {
            pickedProposition = pick.getProposition();
            loadActivityTypes();
        }
    }

    private void loadPropositions() {
        controller.loadPropositionList(new NetworkOperationCallback<PropositionResponse>() {
            @Override
            public void onSuccess(PropositionResponse response) {
                // Not added to the back stack: it is the first picker, so back closes the screen.
                showPicker(PropositionsRootListFragment.newPropositionsInstance(response.getData()), false);
            }

            @Override
            public void onFailure(NetworkOperationError error) {
                onLoadFailure(error);
            }
        });
    }

    private void loadActivityTypes() {
        controller.loadActivityTypesList(new NetworkOperationCallback<ActivityTypesResponse>() {
            @Override
            public void onSuccess(ActivityTypesResponse response) {
                ActivityTypesListFragment fragment = new ActivityTypesListFragment();
                fragment.setActivityTypeItems(response.getData());
                // Pre-picks the type the point already has; if the model has no event type id,
                // nothing matches and nothing is picked.
                for (ActivityTypeItem activityType : response.getData()) {
                    if (activityType.getId().equals(trackingPointModel.getEventTypeId())) {
                        SelectPropositionItem.getInstance().updateSelectActivityType(activityType);
                    }
                }
                // Added to the back stack, so back returns to the proposition picker.
                showPicker(fragment, true);
            }

            @Override
            public void onFailure(NetworkOperationError error) {
                onLoadFailure(error);
            }
        });
    }

    private void loadDataAttributes() {
        controller.loadListOfDataAttributes(new NetworkOperationCallback<DataAttributesListResponse>() {
            @Override
            public void onSuccess(DataAttributesListResponse response) {
                customerMetaDataId = response.getData().getId();
                for (AttributeData attribute : response.getData().getAttributes()) {
                    if (attribute.getId().equals(capturePointModel.getDataAdapterAttributeId())) {
                        SelectPropositionItem.getInstance().updateSelectDataAttribute(attribute);
                    }
                }
                // The new-attribute button appears only after this answer, since a new attribute
                // needs customerMetaDataId.
                View newAttributeButton = findViewById(R.id.popover_new_attribute);
                newAttributeButton.setVisibility(View.VISIBLE);
                newAttributeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Null asks saveCapturePoint for a new attribute named after the point.
                        saveCapturePoint(null);
                    }
                });
                showPicker(PropositionsRootListFragment.newDataAttributesInstance(response.getData().getAttributes()), false);
            }

            @Override
            public void onFailure(NetworkOperationError error) {
                onLoadFailure(error);
            }
        });
    }

    private void onLoadFailure(NetworkOperationError error) {
        // The screen then closes, since without its list there is nothing to pick.
        new AdminErrorHandler(getApplicationContext()).handleNetworkErrorAuthorized(error, null);
        finish();
    }

    private void showPicker(Fragment picker, boolean addToBackStack) {
        // An answer can arrive after the screen was closed, for example by back; no picker is
        // added then.
        if (isFinishing()) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.popover_fragment_container, picker);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        // Allowing state loss lets an answer that arrives after the state was saved still show its
        // picker; running the pending transactions lets getPicker find the new fragment in
        // onPickerShown.
        transaction.commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
        onPickerShown();
    }

    private Fragment getPicker() {
        return getSupportFragmentManager().findFragmentById(R.id.popover_fragment_container);
    }

    /**
     * Gives the shown picker the submit item, which it enables while something is picked.
     */
    private void onPickerShown() {
        Fragment picker = getPicker();
        // Any picker other than the activity types is the attribute picker for a capture point or
        // the proposition picker for a tracking point.
        setTitle(picker instanceof ActivityTypesListFragment ? R.string.popover_pick_activity_type
                : isCapture ? R.string.popover_pick_attribute : R.string.popover_pick_proposition);
        // The item is handed over only once it exists and only to pickers that implement the
        // interface.
        if (submitMenuItem != null && picker instanceof SubmitMenuItemInterface) {
            ((SubmitMenuItemInterface) picker).setSubmitMenuItem(submitMenuItem);
        }
    }

    private String getPointName() {
        // Trimmed, so a name of spaces only counts as empty and the save is refused with a
        // message.
        String name = nameInput.getText().toString().trim();
        if (name.isEmpty()) {
            Toast.makeText(this, R.string.popover_name_required, Toast.LENGTH_SHORT).show();
            return null;
        }
        return name;
    }

    private void saveTrackingPoint(ActivityTypeItem activityType) {
        String name = getPointName();
        if (name == null) {
            return;
        }
        trackingPointModel.setName(name);
        // Both the proposition and the activity type are set on the model only at save time, from
        // the picks of the two steps.
        trackingPointModel.setProposition(pickedProposition.getId(), pickedProposition.getName());
        trackingPointModel.setEventType(activityType.getId(), activityType.getName());
        NetworkOperationUICallback callback = ProgressAlertManager.getInstance().wrapInToProgressIndicator(savedCallback);
        // A point opened without an id is added; one opened with an id is edited.
        if (pointId == null) {
            controller.addTrackingPoint(trackingPointModel, callback);
        } else {
            controller.editTrackingPoint(trackingPointModel, callback);
        }
    }

    /**
     * @param attribute the picked attribute, or null for a new attribute named as the point
     */
    private void saveCapturePoint(@Nullable AttributeData attribute) {
        String name = getPointName();
        if (name == null) {
            return;
        }
        capturePointModel.setName(name);
        if (attribute != null) {
            capturePointModel.setAttributeData(attribute);
        } else {
            // The controller creates the attribute first (a taken name is retried as "name - n").
            // The picker offers text attributes only, so a new one is a text attribute too.
            capturePointModel.setDataAdapterAttributeId("NEW_DATA_ATTRIBUTE_ID");
            capturePointModel.setAttributeType("SYMBOLIC");
            capturePointModel.setCustomerMetaDataId(customerMetaDataId);
        }
        capturePointModel.prepareForSend();
        // One call serves both adding and editing a capture point; the wrapper shows progress
        // while it runs.
        controller.addEditCapturePoint(capturePointModel, ProgressAlertManager.getInstance().wrapInToProgressIndicator(savedCallback));
    }

    /**
     * Shared by both save paths.
     */
    private final NetworkOperationUICallback savedCallback = new NetworkOperationUICallback() {
        @Override
        public void onSuccess(Object dataModel) {
        }

        @Override
        public void onSuccess() {
            SelectPropositionItem.getInstance().clear();
            OnePokerChip.createNewTrackingCapturePoint();
            finish();
        }

        @Override
        public void onFailure(int type, String message) {
            // On failure the screen stays open with its picks, so the user can submit again; a
            // null or empty message shows no toast.
            if (message != null && !message.isEmpty()) {
                Toast.makeText(TrackOptionActivity.this, message, Toast.LENGTH_LONG).show();
            }
        }
    };
}
