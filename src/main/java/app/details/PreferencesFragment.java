/*
 * Preferences screen. onViewCreated attaches click listeners to the travel, trip and closest mode
 * images, the three database checkboxes and their refresh rows, and the search history controls,
 * then loads saved values into the views. The fields travelMode, tripMode and closestMode hold the
 * current choices, and the update*Images methods redraw the images from them, so a listener must
 * set a field before calling the matching update method. setDatabaseHandlerEnabled either asks the
 * activity to set up a handler or removes one from the activity's registry, notifies listeners and
 * saves the remaining handler ids. Each last-update row shows a formatted timestamp, or a "never
 * updated" text when none was saved.
 */
package app.details;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ni.trions.R;
import com.ni.trions.activity.BaseActivity;

import app.util.ViewUtils;
import androidx.core.content.res.ResourcesCompat;

import app.places.DatabaseRegistry;
import app.places.SearchHistoryDatabase;
import app.places.SelectionListener;

import androidx.collection.ArraySet;
import androidx.collection.SimpleArrayMap;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class PreferencesFragment extends BaseDetailFragment {
  public static final int DEFAULT_MODE = 0;
  /**
   * Current travel mode. It is loaded from saved_travel_mode in onViewCreated and drawn by
   * updateTravelModeImages.
   */
  public int travelMode;
  /**
   * Current trip mode. It is loaded from saved_trip_mode and drawn by updateTripModeImages, which
   * also decides whether the travel mode images are visible.
   */
  public int tripMode;
  /**
   * Current closest mode. It is loaded from saved_closest_mode and drawn by
   * updateClosestModeImages.
   */
  public int closestMode;
  /**
   * Whether search history is on. It is read from the activity in onViewCreated and used to check
   * the history checkbox.
   */
  public boolean activated;
  /**
   * Non-null only from the end of onViewCreated until onDestroyView; canCloseBySwipe reads it.
   */
  public ScrollView scrollView;

  /**
   * Sets enabled and clickable together so that both states always match.
   */
  public static void setViewEnabled(View view, boolean enabled) {
    view.setEnabled(enabled);
    view.setClickable(enabled);
  }

  /**
   * Each set*RefreshEnabled method toggles the label and the icon of one database's refresh row as
   * a pair. The layout must contain both ids, or findViewById returns null and setViewEnabled
   * throws.
   */
  public static void setCollaborativeRefreshEnabled(View layout, boolean enabled) {
    setViewEnabled(layout.findViewById(R.id.tv_collaborative_refresh), enabled);
    setViewEnabled(layout.findViewById(R.id.img_collaborative_refresh), enabled);
  }

  public static void setOpenStreetMapRefreshEnabled(View layout, boolean enabled) {
    setViewEnabled(layout.findViewById(R.id.tv_openstreetmap_refresh), enabled);
    setViewEnabled(layout.findViewById(R.id.img_openstreetmap_refresh), enabled);
  }

  public static void setParisRefreshEnabled(View layout, boolean enabled) {
    setViewEnabled(layout.findViewById(R.id.tv_paris_refresh), enabled);
    setViewEnabled(layout.findViewById(R.id.img_paris_refresh), enabled);
  }

  /**
   * Passes the current scroll view to ViewUtils.isScrollable; that reference is null before
   * onViewCreated finishes and after onDestroyView.
   */
  @Override
  public final boolean canCloseBySwipe() {
    return ViewUtils.isScrollable(scrollView);
  }

  /**
   * -1 marks a timestamp that was never saved. Any other value is read as epoch milliseconds,
   * formatted in the default locale's date-time style and inserted into prefs_db_last_update.
   */
  public final void showCollaborativeLastUpdate(View view) {
    TextView collaborativeLastUpdateSection = view.findViewById(R.id.tv_collaborative_refresh);
    long lastUpdate = this.activity.getLongPreference(R.string.saved_collaborative_last_update_timestamp, -1L);
    if (lastUpdate == -1L) {
      collaborativeLastUpdateSection.setText(this.getString(
        R.string.prefs_db_last_update, this.getString(R.string.prefs_db_never_updated)));
    } else {
      DateFormat dtFormat = DateFormat.getDateTimeInstance();
      collaborativeLastUpdateSection.setText(this.getString(
        R.string.prefs_db_last_update, dtFormat.format(new Date(lastUpdate))));
    }
  }

  /**
   * Enabling is left entirely to the activity. Disabling acts only when the registry holds the id.
   * A Paris, OSM or collaborative id is removed from the handler map and every database listener
   * is told; any other id is only logged. Both of these cases then save the remaining keys, so the
   * saved list follows the registry.
   */
  public final void setDatabaseHandlerEnabled(int handlerID, boolean enable) {
    if (enable) {
      this.activity.initDatabaseHandler(handlerID);
    } else {
      BaseActivity activity = this.activity;
      DatabaseRegistry registry = activity.databaseHandlers;
      if (registry.hasHandler(handlerID)) {
        // The three accepted ids come from integer resources. An unknown id skips removal but
        // still reaches the save below.
        if (activity.getResources().getInteger(R.integer.paris_db_handler) != handlerID
          && activity.getResources().getInteger(R.integer.osm_db_handler) != handlerID
          && activity.getResources().getInteger(R.integer.collaborative_db_handler) != handlerID) {
          Log.e("TRIONS_BASE", "Unknown Database Handler: " + handlerID);
        } else {
          Integer handlerKey = handlerID;
          SimpleArrayMap<Integer, ?> handlers = registry.handlers;
          boolean removed;
          // The key is checked before removal so that a missing handler is logged instead of
          // passing unnoticed.
          if (!handlers.containsKey(handlerKey)) {
            removed = false;
          } else {
            handlers.remove(Integer.valueOf(handlerID));
            removed = true;
          }
          if (!removed) {
            Log.e("TRIONS_BASE", "Unable to remove database handler: " + handlerID);
          }
          // Listeners are notified with the same id even when the removal above failed.
          for (SelectionListener listener : activity.databaseListeners) {
            listener.onDatabaseHandlerRemoved(handlerID);
          }
        }
        // Saves the current handler ids; onViewCreated reads them back through loadDatabaseIds to
        // set the checkboxes.
        activity.savePreference(R.string.saved_databases, activity.databaseHandlers.handlers.keySet());
      }
    }
  }

  /**
   * try-with-resources closes the history database after counting. The clear button is enabled,
   * clickable and coloured primary-dark only when the count is non-zero, and grey otherwise.
   */
  public final void updateHistoryClearButton() {
    try (SearchHistoryDatabase searchHistoryDatabase = new SearchHistoryDatabase(this.activity)) {
      boolean validButton = searchHistoryDatabase.getCount() != 0;
      TextView clearHistoryBtn = this.activity.findViewById(R.id.prefs_history_clear_txt);
      clearHistoryBtn.setEnabled(validButton);
      clearHistoryBtn.setClickable(validButton);
      clearHistoryBtn.setTextColor(validButton
        ? ResourcesCompat.getColor(this.activity.getResources(), R.color.colorPrimaryDark, this.activity.getTheme())
        : ResourcesCompat.getColor(this.activity.getResources(), R.color.colorPrimaryGrey, this.activity.getTheme()));
    }
  }

  /**
   * Passes true to setViewAlpha only for the image that matches tripMode: 1 aller, 2 retour, 3
   * aller_retour. A value outside 1–3 matches no image. The four travel images are visible only in
   * trip mode 2; for example, tripMode 1 hides them and tripMode 2 shows them.
   */
  public final void updateTripModeImages() {
    BaseActivity.setViewAlpha(this.activity, R.id.prefs_image_aller, tripMode == 1);
    BaseActivity.setViewAlpha(this.activity, R.id.prefs_image_retour, tripMode == 2);
    BaseActivity.setViewAlpha(this.activity, R.id.prefs_image_aller_retour, tripMode == 3);
    ViewUtils.setViewVisible(this.activity.findViewById(R.id.prefs_image_flying), tripMode == 2);
    ViewUtils.setViewVisible(this.activity.findViewById(R.id.prefs_image_walking), tripMode == 2);
    ViewUtils.setViewVisible(this.activity.findViewById(R.id.prefs_image_bicycling), tripMode == 2);
    ViewUtils.setViewVisible(this.activity.findViewById(R.id.prefs_image_driving), tripMode == 2);
  }

  /**
   * Matches the closest images as 4 flying, 1 walking, 2 bicycling and 3 driving.
   */
  public final void updateClosestModeImages() {
    BaseActivity.setViewAlpha(this.activity, R.id.image_closest_flying, closestMode == 4);
    BaseActivity.setViewAlpha(this.activity, R.id.image_closest_walking, closestMode == 1);
    BaseActivity.setViewAlpha(this.activity, R.id.image_closest_bicycling, closestMode == 2);
    BaseActivity.setViewAlpha(this.activity, R.id.image_closest_driving, closestMode == 3);
  }

  /**
   * Uses the same mapping for travelMode: 4 flying, 1 walking, 2 bicycling, 3 driving. Any other
   * value highlights no image.
   */
  public final void updateTravelModeImages() {
    BaseActivity.setViewAlpha(this.activity, R.id.prefs_image_flying, travelMode == 4);
    BaseActivity.setViewAlpha(this.activity, R.id.prefs_image_walking, travelMode == 1);
    BaseActivity.setViewAlpha(this.activity, R.id.prefs_image_bicycling, travelMode == 2);
    BaseActivity.setViewAlpha(this.activity, R.id.prefs_image_driving, travelMode == 3);
  }

  /**
   * Same steps as showCollaborativeLastUpdate, using the OpenStreetMap timestamp and row.
   */
  public final void showOpenStreetMapLastUpdate(View view) {
    TextView openStreetMapDbLastUpdateSection = view.findViewById(R.id.tv_openstreetmap_refresh);
    long lastUpdate = this.activity.getLongPreference(R.string.saved_openstreetmap_last_update_timestamp, -1L);
    if (lastUpdate == -1L) {
      openStreetMapDbLastUpdateSection.setText(this.getString(
        R.string.prefs_db_last_update, this.getString(R.string.prefs_db_never_updated)));
    } else {
      DateFormat df = DateFormat.getDateTimeInstance();
      openStreetMapDbLastUpdateSection.setText(this.getString(
        R.string.prefs_db_last_update, df.format(new Date(lastUpdate))));
    }
  }

  /**
   * Same steps as showCollaborativeLastUpdate, using the Paris timestamp and row.
   */
  public final void showParisLastUpdate(View view) {
    TextView parisDbLastUpdateSection = view.findViewById(R.id.tv_paris_refresh);
    long l = this.activity.getLongPreference(R.string.saved_paris_last_update_timestamp, -1L);
    if (l == -1L) {
      parisDbLastUpdateSection.setText(this.getString(
        R.string.prefs_db_last_update, this.getString(R.string.prefs_db_never_updated)));
    } else {
      DateFormat df = DateFormat.getDateTimeInstance();
      parisDbLastUpdateSection.setText(this.getString(R.string.prefs_db_last_update, df.format(new Date(l))));
    }
  }

  @Override
  public final void onDestroyView() {
    super.onDestroyView();
    scrollView = null;
  }

  @Override
  public final void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Each listener class takes a variant index that chooses its action. For example,
    // TravelModeClickListener with 0 sets travel mode 3, and with any other value sets trip mode
    // 1.
    ImageView imgCustomFlyingMode = view.findViewById(R.id.prefs_image_flying);
    imgCustomFlyingMode.setOnClickListener(
      new MultiModeClickListener(this, 0)
    );
    ImageView imgCustomWalkingMode = view.findViewById(R.id.prefs_image_walking);
    imgCustomWalkingMode.setOnClickListener(
      new ModeResetClickListener(this, 0)
    );
    ImageView imgCustomBicyclingMode = view.findViewById(R.id.prefs_image_bicycling);
    imgCustomBicyclingMode.setOnClickListener(
      new ModeThreeClickListener(this, 0)
    );
    ImageView imgCustomDrivingMode = view.findViewById(R.id.prefs_image_driving);
    imgCustomDrivingMode.setOnClickListener(
      new TravelModeClickListener(this, 0)
    );
    // Each mode field is read only after its images have listeners and just before its update
    // call, so the first drawing shows the saved value.
    travelMode = this.activity.getIntPreference(R.string.saved_travel_mode);
    this.updateTravelModeImages();
    ImageView imgCustomAllerMode = view.findViewById(R.id.prefs_image_aller);
    imgCustomAllerMode.setOnClickListener(new TravelModeClickListener(this, 1));
    ImageView imgCustomRetourMode = view.findViewById(R.id.prefs_image_retour);
    imgCustomRetourMode.setOnClickListener(
      new ModeClickListener(this, 1)
    );
    ImageView imgCustomAllerRetourMode = view.findViewById(R.id.prefs_image_aller_retour);
    imgCustomAllerRetourMode.setOnClickListener(
      new MultiModeClickListener(this, 2)
    );
    tripMode = this.activity.getIntPreference(R.string.saved_trip_mode);
    this.updateTripModeImages();
    ImageView imgFlyingMode = view.findViewById(R.id.image_closest_flying);
    imgFlyingMode.setOnClickListener(
      new ModeClickListener(this, 0)
    );
    ImageView imgWalkingMode = view.findViewById(R.id.image_closest_walking);
    imgWalkingMode.setOnClickListener(
      new MultiModeClickListener(this, 1)
    );
    ImageView imgBicyclingMode = view.findViewById(R.id.image_closest_bicycling);
    imgBicyclingMode.setOnClickListener(
      new ModeResetClickListener(this, 1)
    );
    ImageView imgDrivingMode = view.findViewById(R.id.image_closest_driving);
    imgDrivingMode.setOnClickListener(
      new ModeThreeClickListener(this, 1)
    );
    closestMode = this.activity.getIntPreference(R.string.saved_closest_mode);
    this.updateClosestModeImages();
    // These checkbox listeners are attached before the setChecked calls below, so they fire for
    // any box whose state changes during setup.
    CheckBox checkBoxParisDB = view.findViewById(R.id.paris_CB);
    TextView parisUpdateSection = view.findViewById(R.id.tv_paris_refresh);
    ImageView parisRefreshIcon = view.findViewById(R.id.img_paris_refresh);
    checkBoxParisDB.setOnCheckedChangeListener(new CheckedChangeListener(this, view));
    CheckBox checkBoxOpenStreetMapDB = view.findViewById(R.id.open_street_map_CB);
    TextView openStreetMapUpdateSection = view.findViewById(R.id.tv_openstreetmap_refresh);
    ImageView openStreetMapRefreshIcon = view.findViewById(R.id.img_openstreetmap_refresh);
    checkBoxOpenStreetMapDB.setOnCheckedChangeListener(new OsmToggleListener(this, view));
    CheckBox checkBoxCollaborativeDB = view.findViewById(R.id.collaborative_CB);
    TextView collaborativeUpdateSection = view.findViewById(R.id.tv_collaborative_refresh);
    ImageView collaborativeRefreshIcon = view.findViewById(R.id.img_collaborative_refresh);
    checkBoxCollaborativeDB.setOnCheckedChangeListener(new CollaborativeToggleListener(this, view));
    this.showOpenStreetMapLastUpdate(view);
    // One listener instance serves both the icon and the label of a refresh row, so tapping either
    // has the same effect.
    OsmUpdateClickListener openStreetMapUpdateListener = new OsmUpdateClickListener(this, openStreetMapRefreshIcon, view);
    openStreetMapRefreshIcon.setOnClickListener(openStreetMapUpdateListener);
    openStreetMapUpdateSection.setOnClickListener(openStreetMapUpdateListener);
    this.showParisLastUpdate(view);
    ParisUpdateClickListener parisRefreshClickListener = new ParisUpdateClickListener(this, parisRefreshIcon, view);
    parisRefreshIcon.setOnClickListener(parisRefreshClickListener);
    parisUpdateSection.setOnClickListener(parisRefreshClickListener);
    this.showCollaborativeLastUpdate(view);
    CollaborativeUpdateClickListener collaborativeUpdateClickListener = new CollaborativeUpdateClickListener(this, collaborativeRefreshIcon, view);
    collaborativeRefreshIcon.setOnClickListener(collaborativeUpdateClickListener);
    collaborativeUpdateSection.setOnClickListener(collaborativeUpdateClickListener);
    // Passes the default_db_handlers resource array to loadDatabaseIds, then boxes the returned
    // ids into Integers so they can fill an ArraySet for membership checks.
    int[] savedHandlers = this.activity.loadDatabaseIds(this.activity.getResources().getIntArray(R.array.default_db_handlers));
    Integer[] handlerIds;
    if (savedHandlers == null) {
      handlerIds = null;
    } else {
      int length = savedHandlers.length;
      handlerIds = new Integer[length];
      for (int i = 0; i < length; i++) {
        handlerIds[i] = savedHandlers[i];
      }
    }
    List<Integer> listCheckboxes = Arrays.asList(handlerIds);
    ArraySet<Integer> handlersSet = new ArraySet<>();
    if (listCheckboxes != null) {
      handlersSet.addAll(listCheckboxes);
    }

    // Each checkbox and its refresh row follow whether that database's resource id is in the saved
    // set. For example, a set holding only the OSM id checks that box alone and disables the Paris
    // and collaborative refresh rows.
    checkBoxParisDB.setChecked(handlersSet.contains(getResources().getInteger(R.integer.paris_db_handler)));
    setParisRefreshEnabled(view, handlersSet.contains(getResources().getInteger(R.integer.paris_db_handler)));
    checkBoxOpenStreetMapDB.setChecked(handlersSet.contains(getResources().getInteger(R.integer.osm_db_handler)));
    setOpenStreetMapRefreshEnabled(view, handlersSet.contains(getResources().getInteger(R.integer.osm_db_handler)));
    checkBoxCollaborativeDB.setChecked(handlersSet.contains(getResources().getInteger(R.integer.collaborative_db_handler)));
    setCollaborativeRefreshEnabled(view, handlersSet.contains(getResources().getInteger(R.integer.collaborative_db_handler)));
    View eraseHistoryBtn = view.findViewById(R.id.prefs_history_clear_txt);
    eraseHistoryBtn.setOnClickListener(
      new ModeResetClickListener(this, 2)
    );
    CheckBox cb = view.findViewById(R.id.pref_checkbox_activated);
    cb.setOnClickListener(
      new ModeThreeClickListener(this, 2)
    );
    // The flag is cached in the field before it is applied to the checkbox. The clear button is
    // then refreshed from the history count.
    activated = this.activity.isHistoryActivated();
    ((CheckBox) this.activity.findViewById(R.id.pref_checkbox_activated)).setChecked(activated);
    this.updateHistoryClearButton();
    // Assigned last, so canCloseBySwipe sees null until this view is created.
    this.scrollView = (ScrollView) this.activity.findViewById(R.id.prefs_root);
  }

  @Override
    public final int getIconRes() {
    return R.drawable.resized_settings_w;
  }

  @Override
    public final int getLayoutRes() {
    return R.layout.fragment_preferences;
  }

  @Override
    public final int getTitleRes() {
    return R.string.title_preferences;
  }
}
