package bribevan.android.watchface.base.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;

import butterknife.BindView;
import com.pixplicity.easyprefs.library.Prefs;
import com.ustwo.clockwise.model.AssetItem;

import bribevan.android.watchface.base.App;
import bribevan.android.watchface.base.R;
import bribevan.android.watchface.base.utils.ValueChangeThrottler;
import bribevan.android.watchface.shared.util.PhotoApiManager;
import java.util.List;

/**
 * Settings screen that binds each spinner position to a stored identifier. Each slot maps to one
 * fixed preferences key, and spinner positions index the same asset list that the handlers fetch
 * again on every selection.
 */
public class ConfigActivity extends BaseAppFeaturesActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, PhotoApiManager.OnPhotoApiPhotoReadyListener,
        PhotoApiManager.OnPhotoApiCustomPhotoListener,
        ValueChangeThrottler.OnValueChangedFinishedListener, App.DeviceInfoReceivedListener {

    @BindView(R.id.leftIndicatorSpinner)
    Spinner mLeftIndicatorSpinner;

    @BindView(R.id.midIndicatorSpinner)
    Spinner mMidIndicatorSpinner;

    @BindView(R.id.rightIndicatorSpinner)
    Spinner mRightIndicatorSpinner;

    @BindView(R.id.leftIndicatorIv)
    ImageView mLeftIndicatorIv;

    @BindView(R.id.midIndicatorIv)
    ImageView mMidIndicatorIv;

    @BindView(R.id.rightIndicatorIv)
    ImageView mRightIndicatorIv;

    @BindView(R.id.leftTopLbSpinner)
    Spinner mLeftTopLbSpinner;

    @BindView(R.id.middleTopLbSpinner)
    Spinner mMiddleTopLbSpinner;

    @BindView(R.id.rightTopLbSpinner)
    Spinner mRightTopLbSpinner;

    @BindView(R.id.rightBottomLbSpinner)
    Spinner mRightBottomLbSpinner;

    @BindView(R.id.leftBottomLbSpinner)
    Spinner mLeftBottomLbSpinner;

    //Quick Access Top
    @BindView(R.id.qaSpinner1)
    Spinner mQaShortcutSpinner1;

    @BindView(R.id.qaSpinner2)
    Spinner mQaShortcutSpinner2;

    @BindView(R.id.qaSpinner3)
    Spinner mQaShortcutSpinner3;

    @BindView(R.id.qaSpinner4)
    Spinner mQaShortcutSpinner4;

    //Quick Access Bottom left
    @BindView(R.id.qaSpinner5)
    Spinner mQaShortcutSpinnerL1;

    @BindView(R.id.qaSpinner6)
    Spinner mQaShortcutSpinnerL2;

    @BindView(R.id.qaSpinner7)
    Spinner mQaShortcutSpinnerL3;

    @BindView(R.id.qaSpinner8)
    Spinner mQaShortcutSpinnerL4;

    //Quick Access Bottom Right
    @BindView(R.id.qaSpinner9)
    Spinner mQaShortcutSpinnerR1;

    @BindView(R.id.qaSpinner10)
    Spinner mQaShortcutSpinnerR2;

    @BindView(R.id.qaSpinner11)
    Spinner mQaShortcutSpinnerR3;

    @BindView(R.id.qaSpinner12)
    Spinner mQaShortcutSpinnerR4;

    //Launch Bar Shortcuts
    private void setLaunchBarSpinnersListeners(){
        // Each spinner holds one item-selected listener. It is cleared here and then replaced
        // below, so running this method again leaves one handler per spinner.
        mLeftTopLbSpinner.setOnItemSelectedListener(null);
        mMiddleTopLbSpinner.setOnItemSelectedListener(null);
        mRightTopLbSpinner.setOnItemSelectedListener(null);
        mRightBottomLbSpinner.setOnItemSelectedListener(null);
        mLeftBottomLbSpinner.setOnItemSelectedListener(null);

        mLeftTopLbSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, final int position, long id) {
                handleLaunchBarSelected(1, position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        mMiddleTopLbSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, final int position, long id) {
                handleLaunchBarSelected(2, position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        mRightTopLbSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, final int position, long id) {
                handleLaunchBarSelected(3, position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        mRightBottomLbSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, final int position, long id) {
                // Bottom-right sends id 5 and bottom-left sends id 4. This listener order differs
                // from the id order, but the ids match the keys in handleLaunchBarSelected and the
                // spinners in setLaunchBarSelected.
                handleLaunchBarSelected(5, position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        mLeftBottomLbSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, final int position, long id) {
                handleLaunchBarSelected(4, position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
    }

    //position of the item in the spinner
    private void handleLaunchBarSelected(int shortcutId, int position) {
        // The list is fetched again on every selection. The spinner position only points at the
        // right item if this call returns the same items, in the same order, as the list the
        // spinner shows.
        List<AssetItem> watchIcons = App.getInstance().getListOfWatchPackages("ic_w_", convertDpToPixel(40.0F));
        // Positions past the end of the list are ignored, and so is an empty or null list. Nothing
        // is saved in those cases.
        if (watchIcons!=null && watchIcons.size()>0 && watchIcons.size()>position) {
            AssetItem assetItem = watchIcons.get(position);
            String key = null;
            // A null item leaves key null, so the empty check below skips the save. That check
            // also keeps assetItem.identifier from being read on a null item.
            if (assetItem != null) {
                // The ids are 1 top-left, 2 top-mid, 3 top-right, 4 bottom-left and 5
                // bottom-right. Any other id saves nothing.
                switch (shortcutId) {
                    case 1: {
                        key = "KEY_CONFIG_LAUNCH_BAR_SHORTCUT_TOP_LEFT";
                        break;
                    }
                    case 2: {
                        key = "KEY_CONFIG_LAUNCH_BAR_SHORTCUT_TOP_MID";
                        break;
                    }
                    case 3: {
                        key = "KEY_CONFIG_LAUNCH_BAR_SHORTCUT_TOP_RIGHT";
                        break;
                    }
                    case 4: {
                        key = "KEY_CONFIG_LAUNCH_BAR_SHORTCUT_BOTTOM_LEFT";
                        break;
                    }
                    case 5: {
                        key = "KEY_CONFIG_LAUNCH_BAR_SHORTCUT_BOTTOM_RIGHT";
                        break;
                    }
                    default: {
                        key = null;
                        break;
                    }
                }
            }

            if (!TextUtils.isEmpty(key)) {
                updateConfigData(key, assetItem.identifier);
            }
        }
    }

    /**
     * Restores a launch-bar spinner from its stored identifier. The matching default is used when
     * nothing is stored yet. An unknown id leaves both key and spinner null, so nothing changes.
     */
    private void setLaunchBarSelected(int shortcutId) {
        List<AssetItem> watchIcons = App.getInstance().getListOfWatchPackages("ic_g_", convertDpToPixel(40.0F));
        String key = null;
        Spinner spinner = null;
        switch (shortcutId){
            case 1: {
                key = Prefs.getString("KEY_CONFIG_LAUNCH_BAR_SHORTCUT_TOP_LEFT", "WATCH_ACTION_WATCH_FACE_SETTINGS");
                spinner = mLeftTopLbSpinner;
                break;
            }
            case 2: {
                key = Prefs.getString("KEY_CONFIG_LAUNCH_BAR_SHORTCUT_TOP_MID", "WATCH_APP_MY_PHONE_DIALER");
                spinner = mMiddleTopLbSpinner;
                break;
            }
            case 3: {
                key = Prefs.getString("KEY_CONFIG_LAUNCH_BAR_SHORTCUT_TOP_RIGHT", "VIEW_MY_TOGGLES");
                spinner = mRightTopLbSpinner;
                break;
            }
            case 4: {
                key = Prefs.getString("KEY_CONFIG_LAUNCH_BAR_SHORTCUT_BOTTOM_LEFT", "PHONE_ACTION_DECREASE_VOLUME");
                spinner = mLeftBottomLbSpinner;
                break;
            }
            case 5: {
                key = Prefs.getString("KEY_CONFIG_LAUNCH_BAR_SHORTCUT_BOTTOM_RIGHT", "PHONE_ACTION_INCREASE_VOLUME");
                spinner = mRightBottomLbSpinner;
                break;
            }
        }

        if (watchIcons!=null && watchIcons.size()>0 && !TextUtils.isEmpty(key)) {
            AssetItem selectedAssetItem = null;
            int selectedPosition = -1;
            // The first item whose identifier equals the key, ignoring case, wins. Null items and
            // items with empty identifiers are skipped.
            for (int i=0;i<watchIcons.size();i++){
                AssetItem assetItem = watchIcons.get(i);
                if (assetItem != null && !TextUtils.isEmpty(assetItem.identifier) && assetItem.identifier.equalsIgnoreCase(key)){
                    selectedAssetItem = assetItem;
                    selectedPosition = i;
                    break;
                }
            }

            // If the stored identifier is not in the list, the spinner keeps its current
            // selection. Position -1 is never passed to setSelection.
            if (selectedAssetItem!=null) {
                if (spinner!=null) {
                    // When a listener is already attached, a selection change calls
                    // onItemSelected, which saves this slot again.
                    spinner.setSelection(selectedPosition);
                }
            }
        }
    }

    //Indicators
    private void handleIndicatorSelected(int shortcutId, int position) {
        // Indicators use their own list, distinct from the launch-bar list, so positions here
        // refer only to indicator items.
        List<AssetItem> watchIcons = App.getInstance().getListOfWatchPackagesForIndicator("ic_w_", convertDpToPixel(40.0F));
        if (watchIcons!=null && watchIcons.size()>0 && watchIcons.size()>position) {
            AssetItem assetItem = watchIcons.get(position);
            String key = null;
            if (assetItem != null) {
                // The preview image is updated before the value is saved, so the icon changes even
                // while the save runs. Only ids 1 to 3 have indicator slots. Other ids leave key
                // null and save nothing.
                switch (shortcutId) {
                    case 1: {
                        key = "KEY_CONFIG_INDICATOR_SHORTCUT_LEFT";
                        mLeftIndicatorIv.setImageBitmap(assetItem.bitmap);
                        break;
                    }
                    case 2: {
                        key = "KEY_CONFIG_INDICATOR_SHORTCUT_MID";
                        mMidIndicatorIv.setImageBitmap(assetItem.bitmap);
                        break;
                    }
                    case 3: {
                        key = "KEY_CONFIG_INDICATOR_SHORTCUT_RIGHT";
                        mRightIndicatorIv.setImageBitmap(assetItem.bitmap);
                        break;
                    }
                }
            }

            if (!TextUtils.isEmpty(key)) {
                updateConfigData(key, assetItem.identifier);
            }
        }
    }

    private void setIndicatorSelected(int shortcutId) {
        // This must be the same list call as in handleIndicatorSelected. The restored position has
        // to point at the same item that a later selection at that position would save.
        List<AssetItem> watchIcons = App.getInstance().getListOfWatchPackagesForIndicator("ic_w_", convertDpToPixel(40.0F));

        String key = null;
        switch (shortcutId){
            case 1: {
                // These are the default identifiers, used when no value is stored. They only
                // select something if they appear in the indicator list.
                key = Prefs.getString("KEY_CONFIG_INDICATOR_SHORTCUT_LEFT", "MY_BATTERY_1");
                break;
            }
            case 2: {
                key = Prefs.getString("KEY_CONFIG_INDICATOR_SHORTCUT_MID", "MY_FIT_STEPS");
                break;
            }
            case 3: {
                key = Prefs.getString("KEY_CONFIG_INDICATOR_SHORTCUT_RIGHT", "VIEW_MY_WEATHER");
                break;
            }
        }

        if (watchIcons!=null && watchIcons.size()>0 && !TextUtils.isEmpty(key)) {
            AssetItem selectedAssetItem = null;
            int selectedPosition = -1;
            for (int i=0;i<watchIcons.size();i++){
                AssetItem assetItem = watchIcons.get(i);
                if (assetItem != null && !TextUtils.isEmpty(assetItem.identifier) && assetItem.identifier.equalsIgnoreCase(key)){
                    selectedAssetItem = assetItem;
                    selectedPosition = i;
                    break;
                }
            }

            // The preview image is set only when a match is found. An unmatched stored value
            // leaves both the image and the spinner untouched.
            if (selectedAssetItem!=null) {
                Spinner spinner = null;
                switch (shortcutId) {
                    case 1: {
                        spinner = mLeftIndicatorSpinner;
                        mLeftIndicatorIv.setImageBitmap(selectedAssetItem.bitmap);
                        break;
                    }
                    case 2: {
                        spinner = mMidIndicatorSpinner;
                        mMidIndicatorIv.setImageBitmap(selectedAssetItem.bitmap);
                        break;
                    }
                    case 3: {
                        spinner = mRightIndicatorSpinner;
                        mRightIndicatorIv.setImageBitmap(selectedAssetItem.bitmap);
                        break;
                    }
                }

                if (spinner!=null) {
                    // Through the attached listener, this can call handleIndicatorSelected.
                    // Because both methods read the same list, that call saves the identifier that
                    // was just restored.
                    spinner.setSelection(selectedPosition);
                }
            }
        }
    }

    /**
     * Wires all twelve quick-access spinners. The group argument is 1 for the top row, 2 for the
     * bottom-left column and 3 for the bottom-right column. The first argument is the slot, from 1
     * to 4, within that group.
     */
    private void setQaSpinnersListeners(){
        // Each spinner holds one item-selected listener. It is cleared here and then replaced
        // below, so running this method again leaves one handler per spinner.
        mQaShortcutSpinner1.setOnItemSelectedListener(null);
        mQaShortcutSpinner2.setOnItemSelectedListener(null);
        mQaShortcutSpinner3.setOnItemSelectedListener(null);
        mQaShortcutSpinner4.setOnItemSelectedListener(null);

        mQaShortcutSpinnerL1.setOnItemSelectedListener(null);
        mQaShortcutSpinnerL2.setOnItemSelectedListener(null);
        mQaShortcutSpinnerL3.setOnItemSelectedListener(null);
        mQaShortcutSpinnerL4.setOnItemSelectedListener(null);

        mQaShortcutSpinnerR1.setOnItemSelectedListener(null);
        mQaShortcutSpinnerR2.setOnItemSelectedListener(null);
        mQaShortcutSpinnerR3.setOnItemSelectedListener(null);
        mQaShortcutSpinnerR4.setOnItemSelectedListener(null);

        //Top Quick Access
        mQaShortcutSpinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, final int position, long id) {
                handleQaShortcutSelected(1, position, 1);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        mQaShortcutSpinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, final int position, long id) {
                handleQaShortcutSelected(2, position, 1);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        mQaShortcutSpinner3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, final int position, long id) {
                handleQaShortcutSelected(3, position, 1);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        mQaShortcutSpinner4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, final int position, long id) {
                handleQaShortcutSelected(4, position, 1);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        //Bottom Left Quick Access
        mQaShortcutSpinnerL1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, final int position, long id) {
                handleQaShortcutSelected(1, position, 2);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        mQaShortcutSpinnerL2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, final int position, long id) {
                handleQaShortcutSelected(2, position, 2);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        mQaShortcutSpinnerL3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, final int position, long id) {
                handleQaShortcutSelected(3, position, 2);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        mQaShortcutSpinnerL4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, final int position, long id) {
                handleQaShortcutSelected(4, position, 2);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        //Bottom Right Quick Access
        mQaShortcutSpinnerR1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, final int position, long id) {
                handleQaShortcutSelected(1, position, 3);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        mQaShortcutSpinnerR2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, final int position, long id) {
                handleQaShortcutSelected(2, position, 3);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        mQaShortcutSpinnerR3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, final int position, long id) {
                handleQaShortcutSelected(3, position, 3);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        mQaShortcutSpinnerR4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, final int position, long id) {
                handleQaShortcutSelected(4, position, 3);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
    }

    // quickAccessId : which quick access position (1 - 4)
    // group : Which group, Top, Bottom left, bottom right
    private void handleQaShortcutSelected(int quickAccessId, int position, int group) {
        // Quick-access items use a 20 dp icon size, compared with 40 dp for the launch bar and
        // indicators. Like the other handlers, the position must index this same list.
        List<AssetItem> watchIcons = App.getInstance().getListOfWatchPackages("ic_g_", convertDpToPixel(20.0F));
        if (watchIcons!=null && watchIcons.size()>0 && watchIcons.size()>position) {
            AssetItem assetItem = watchIcons.get(position);
            String key = null;
            if (assetItem != null) {
                // The key is picked by slot and then by group. For example, slot 3 in group 2
                // gives KEY_CONFIG_QA_LEFT_SHORTCUT_3. A slot outside 1 to 4 or a group outside 1
                // to 3 leaves key null, so nothing is saved.
                switch (quickAccessId) {
                    case 1: {
                        switch (group){
                            case 1: key = "KEY_CONFIG_QA_SHORTCUT_1"; break;
                            case 2: key = "KEY_CONFIG_QA_LEFT_SHORTCUT_1"; break;
                            case 3: key = "KEY_CONFIG_QA_RIGHT_SHORTCUT_1"; break;
                        }
                        break;
                    }
                    case 2: {
                        switch (group){
                            case 1: key = "KEY_CONFIG_QA_SHORTCUT_2"; break;
                            case 2: key = "KEY_CONFIG_QA_LEFT_SHORTCUT_2"; break;
                            case 3: key = "KEY_CONFIG_QA_RIGHT_SHORTCUT_2"; break;
                        }
                        break;
                    }
                    case 3: {
                        switch (group){
                            case 1: key = "KEY_CONFIG_QA_SHORTCUT_3"; break;
                            case 2: key = "KEY_CONFIG_QA_LEFT_SHORTCUT_3"; break;
                            case 3: key = "KEY_CONFIG_QA_RIGHT_SHORTCUT_3"; break;
                        }
                        break;
                    }
                    case 4: {
                        switch (group){
                            case 1: key = "KEY_CONFIG_QA_SHORTCUT_4"; break;
                            case 2: key = "KEY_CONFIG_QA_LEFT_SHORTCUT_4"; break;
                            case 3: key = "KEY_CONFIG_QA_RIGHT_SHORTCUT_4"; break;
                        }
                        break;
                    }
                }
            }

            // Nothing is saved for a null item or for an unmapped slot and group pair.
            if (!TextUtils.isEmpty(key)) {
                updateConfigData(key, assetItem.identifier);
            }
        }
    }
}
