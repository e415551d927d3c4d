/*
 * Groups helpers that share six untyped Object fields, each method casting them to its own types.
 * build and putMetadata assemble a TransportEvent, and resolveColorStateList looks ids up in int[]
 * tables. handlePermissionResult feeds permission results into a HashSet of PermissionManager, and
 * findCurrentItem, matchesPeriod, buildPayload and appendItem track media periods. An instance
 * therefore works only for the role its fields were filled for, and a field holding another type
 * fails with ClassCastException. buildPayload replaces payload only after appendItem has read the
 * previous map from it, so timelines carry over from one call to the next.
 */
package app.socket;

import com.google.common.base.Objects;

import P.m_2;

import okhttp3.OkHttpClient;

import app.elnezo.R;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import f0.o_2;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import media.MediaPeriodId;
import media.Period;
import media.Player;
import media.TimeUnits;
import media.Timeline;

import permissions.PermissionCallback;
import permissions.PermissionManager;
import permissions.PermissionUtils;

import theme.ColorFilters;
import theme.ColorUtils;
import theme.DrawableManager;
import theme.DrawableUtils;
import theme.ThemeUtils;

import transport.EncodedPayload;
import transport.TransportEvent;

public final class AppHelper {
    public static volatile OkHttpClient sharedClient;
    public static volatile int sequence;
    public Object transportName;
    /**
     * Read as an Integer by build, an int[] table by resolveColorStateList, a HashSet of
     * PermissionManager by handlePermissionResult and an ImmutableList of MediaPeriodId by
     * buildPayload; only build accepts null here.
     */
    public Object items;
    /**
     * Read as an EncodedPayload by build, and as an ImmutableMap from MediaPeriodId to Timeline by
     * appendItem; buildPayload overwrites it with the map it builds.
     */
    public Object payload;
    /**
     * Read as a Long by build and as a MediaPeriodId by buildPayload.
     */
    public Object eventTime;
    /**
     * Read as a Long by build, an int[] table by resolveColorStateList and a MediaPeriodId by
     * buildPayload.
     */
    public Object uptime;
    /**
     * Read as a HashMap by build and putMetadata, an int[] table by resolveColorStateList and a
     * MediaPeriodId by buildPayload.
     */
    public Object metadata;

    public AppHelper() {
    }

    /**
     * Stores each argument in the field at the same position, without checks.
     */
    public AppHelper(o_2 transportName, MediaFormat items, m_2 payload, Surface eventTime, MediaCrypto uptime, e metadata) {
        this.transportName = transportName;
        this.items = items;
        this.payload = payload;
        this.eventTime = eventTime;
        this.uptime = uptime;
        this.metadata = metadata;
    }

    /**
     * Linear scan that returns true at the first equal element, e.g. {3, 7, 7} with 7 stops at
     * index 1; an empty array gives false, and a null array throws NullPointerException from the
     * for-each.
     */
    public static boolean containsInt(int[] array, int value) {
        for (int i : array) {
            if (i == value) {
                return true;
            }
        }
        return false;
    }

    /**
     * Pressed and focused both get the same composite of the theme highlight color with baseColor,
     * disabled gets the theme's disabled control color, and every other state gets baseColor
     * unchanged.
     */
    public static ColorStateList createColorStateList(Context context, int baseColor) {
        int blendColor = ThemeUtils.getThemeAttrColor(context, R.attr.tintHighlight);
        int[] colorsList = new int[]{
                ThemeUtils.getDisabledThemeAttrColor(context, R.attr.tintControl),
                ColorUtils.compositeColors(blendColor, baseColor),
                ColorUtils.compositeColors(blendColor, baseColor),
                baseColor
        };
        // The order must match colorsList index for index, and EMPTY_STATE_SET stays last because
        // ColorStateList takes the first spec that fits; placed earlier it would match every state
        // and hide the ones after it.
        int[][] stateList = new int[][]{
                ThemeUtils.DISABLED_STATE_SET,
                ThemeUtils.PRESSED_STATE_SET,
                ThemeUtils.FOCUSED_STATE_SET,
                ThemeUtils.EMPTY_STATE_SET
        };

        return new ColorStateList(stateList, colorsList);
    }

    /**
     * Finds the current period in playbackInfo, works out the next ad group after the content
     * position, and returns the first entry of periods that matchesPeriod accepts. fallbackPeriod
     * is tried only when periods is empty; otherwise, or when nothing matches, the result is null.
     */
    public static MediaPeriodId findCurrentItem(Player player, ImmutableList periods, MediaPeriodId fallbackPeriod, Period period) {
        int index = 0;
        Timeline timeline = player.getCurrentTimeline();
        // Runs before playbackInfo is read directly on the next line.
        player.verifyApplicationThread();
        // The index comes from playbackInfo's timeline but is used on the timeline returned by
        // getCurrentTimeline, with 0 used when the former is empty.
        int periodIndex = player.playbackInfo.timeline.isEmpty() ? 0 : player.playbackInfo.timeline.getIndexOfPeriod(player.playbackInfo.periodId.periodUid);
        // A null uid here makes every matchesPeriod call below fail, so an empty current timeline
        // always ends in null.
        Object oldPeriodUid = timeline.isEmpty() ? null : timeline.getUidOfPeriod(periodIndex);
        // The next ad group index is -1 while an ad plays (isPlayingAd() is passed as playingAd
        // below) or when the timeline is empty.
        int nextAdGroupIndex = !player.isPlayingAd() && !timeline.isEmpty() ? timeline.getPeriod(periodIndex, period, false).getAdGroupIndexAfterPositionUs(TimeUnits.msToUs(player.getContentPosition()) - period.positionInWindowUs) : -1;
        // List order decides ties: if two entries both match, the lower index is returned.
        while (index < periods.size()) {
            MediaPeriodId periodId = (MediaPeriodId) periods.get(index);
            if (matchesPeriod(periodId, oldPeriodUid, player.isPlayingAd(), player.getCurrentAdGroupIndex(), player.getCurrentAdIndexInAdGroup(), nextAdGroupIndex)) {
                return periodId;
            }
            index++;
        }
        // For example, with periods holding two non-matching ids, null is returned even when
        // fallbackPeriod would match, because the fallback is checked only for an empty list.
        if (!periods.isEmpty() || fallbackPeriod == null || !matchesPeriod(fallbackPeriod, oldPeriodUid,
                player.isPlayingAd(), player.getCurrentAdGroupIndex(), player.getCurrentAdIndexInAdGroup(), nextAdGroupIndex)) {
            return null;
        }
        return fallbackPeriod;
    }

    /**
     * When oldPeriodUid is null, equals() returns false, so nothing matches. For an ad, the group
     * and index must both match. Otherwise adGroupIndex must be -1 and nextAdGroupIndex must match.
     */
    public static boolean matchesPeriod(MediaPeriodId periodId, Object oldPeriodUid, boolean playingAd,
                                        int oldAdGroupIndex, int oldAdIndexInAdGroup, int oldNextAdGroupIndex) {
        if (!periodId.periodUid.equals(oldPeriodUid)) {
            return false;
        }
        // Only the fields for the current mode are compared, e.g. during content an entry with
        // adGroupIndex -1 and nextAdGroupIndex 2 matches when oldNextAdGroupIndex is 2, whatever
        // its adIndexInAdGroup or the player's ad indices are.
        if ((playingAd && periodId.adGroupIndex == oldAdGroupIndex && periodId.adIndexInAdGroup == oldAdIndexInAdGroup) || (!playingAd && periodId.adGroupIndex == -1 && periodId.nextAdGroupIndex == oldNextAdGroupIndex)) {
            return true;
        }
        return false;
    }

    /**
     * Applies a PorterDuff color filter for tint and mode to the drawable, first giving it its own
     * state where DrawableUtils allows, so the filter is not shared with other drawables built
     * from the same resource.
     */
    public static void setTint(Drawable drawable, int tint, PorterDuff.Mode mode) {
        PorterDuffColorFilter colorFilter;
        if (DrawableUtils.canSafelyMutateDrawable(drawable)) {
            // mutate() returns the drawable to use from now on, so the local is reassigned and
            // setColorFilter below acts on that instance.
            drawable = drawable.mutate();
        }
        // A null mode falls back to DrawableManager.DEFAULT_MODE.
        if (mode == null) {
            mode = DrawableManager.DEFAULT_MODE;
        }

        // Locking DrawableManager.class serializes the filter lookup with any other code that locks
        // the same class.
        synchronized (DrawableManager.class) {
            colorFilter = ColorFilters.getPorterDuffColorFilter(tint, mode);
        }
        // Runs outside the lock; only the filter lookup is serialized.
        drawable.setColorFilter(colorFilter);
    }

    /**
     * Adds or, for an existing mediaId, replaces an entry in the map that build later passes to
     * TransportEvent; the error text uses the same name, autoMetadata, that build reports.
     */
    public void putMetadata(String mediaId, String json) {
        HashMap metadata = (HashMap) this.metadata;
        if (metadata == null) {
            throw new IllegalStateException("Property \"autoMetadata\" has not been set");
        }
        metadata.put(mediaId, json);
    }

    /**
     * Adds updatedItem to the builder with a timeline: controllerTimeline when that still contains
     * its period, otherwise the timeline stored for it in the current payload map, and nothing
     * when neither has it. payload must already hold an ImmutableMap, and adding the same key
     * twice makes buildOrThrow fail later.
     */
    public void appendItem(ImmutableMap.Builder builder, MediaPeriodId updatedItem, Timeline controllerTimeline) {

        if (updatedItem == null) {
            return;
        }
        // getIndexOfPeriod returns -1 when the uid is not in the timeline, which sends the lookup
        // to the cached map.
        if (controllerTimeline.getIndexOfPeriod(updatedItem.periodUid) != -1) {
            builder.put(updatedItem, controllerTimeline);
        } else {
            Timeline cachedTimeline = (Timeline) ((ImmutableMap) this.payload).get(updatedItem);
            if (cachedTimeline != null) {
                builder.put(updatedItem, cachedTimeline);
            }
        }

    }

    /**
     * Checks every required field before failing, so one message lists them all. For example, with
     * transportName and uptime null the message is "Missing required properties: transportName
     * uptimeMillis". items is not checked and may pass through as null.
     */
    public TransportEvent build() {
        String missing = "";
        if (this.transportName == null) {
            missing = missing + " transportName";
        }

        if (this.payload == null) {
            missing = missing + " encodedPayload";
        }

        if (this.eventTime == null) {
            missing = missing + " eventMillis";
        }

        if (this.uptime == null) {
            missing = missing + " uptimeMillis";
        }

        if (this.metadata == null) {
            missing = missing + " autoMetadata";
        }

        // missing stays "" only when all five checks passed, because each failed check appends a
        // space-led name.
        if (!missing.isEmpty()) {
            throw new IllegalStateException("Missing required properties:".concat(missing));
        } else {
            // Each cast is checked at runtime, so a field holding another type throws
            // ClassCastException here rather than at the checks above.
            return new TransportEvent((String) this.transportName,
                    (Integer) this.items,
                    (EncodedPayload) this.payload,
                    (Long) this.eventTime,
                    (Long) this.uptime,
                    (HashMap) this.metadata
            );
        }
    }

    /**
     * Maps an id to a color state list. Some fixed ids load resources or are built from theme
     * attributes; other ids are looked up in the int[] tables in items, uptime and metadata, in
     * that order, and any other id returns null. The tables are reached only for ids not matched
     * earlier, and each must then be a non-null array.
     */
    public ColorStateList resolveColorStateList(Context context, int resId) {
        if (resId == 2131165204) {
            return context.getColorStateList(2131034132);
        } else if (resId == 2131165254) {
            return context.getColorStateList(2131034135);
        } else if (resId == 2131165253) {
            // Three specs in the order disabled, checked, default; the default must stay last for
            // the same first-match reason as in createColorStateList.
            int[][] states = new int[3][];
            int[] colors = new int[3];
            ColorStateList colorStateList = ThemeUtils.getThemeAttrColorStateList(context, R.attr.tintThumb);
            // A stateful theme list gives the disabled color by its own disabled state, with 0
            // when it has none, and the default by its default color; otherwise both come from
            // theme attribute lookups.
            if (colorStateList != null && colorStateList.isStateful()) {
                states[0] = ThemeUtils.DISABLED_STATE_SET;
                colors[0] = colorStateList.getColorForState(states[0], 0);
                states[1] = ThemeUtils.CHECKED_STATE_SET;
                colors[1] = ThemeUtils.getThemeAttrColor(
                        context, R.attr.tintActivated);
                states[2] = ThemeUtils.EMPTY_STATE_SET;
                colors[2] = colorStateList.getDefaultColor();
            } else {
                states[0] = ThemeUtils.DISABLED_STATE_SET;
                colors[0] = ThemeUtils.getDisabledThemeAttrColor(context, R.attr.tintThumb);
                states[1] = ThemeUtils.CHECKED_STATE_SET;
                colors[1] = ThemeUtils.getThemeAttrColor(
                        context, R.attr.tintActivated);
                states[2] = ThemeUtils.EMPTY_STATE_SET;
                colors[2] = ThemeUtils.getThemeAttrColor(
                        context, R.attr.tintThumb);
            }

            return (new ColorStateList(states, colors));
        } else if (resId == 2131165192) {
            return (createColorStateList(context, ThemeUtils.getThemeAttrColor(
                    context, R.attr.tintControl)));
        } else if (resId == 2131165186) {
            // With a base of 0, the fully transparent color, the default state is transparent and
            // pressed or focused show the highlight composited over it.
            return (createColorStateList(context, 0));
        } else if (resId == 2131165191) {
            return (createColorStateList(context, ThemeUtils.getThemeAttrColor(
                    context, R.attr.tintBase)));
        } else if (resId != 2131165251 && resId != 2131165252) {
            // An id found in more than one table takes the first match, so items wins over uptime
            // and uptime over metadata.
            if (containsInt((int[]) this.items, resId)) {
                return (ThemeUtils.getThemeAttrColorStateList(context, R.attr.tintNormal));
            } else if (containsInt((int[]) this.uptime, resId)) {
                return context.getColorStateList(2131034131);
            } else if (containsInt((int[]) this.metadata, resId)) {
                return context.getColorStateList(2131034130);
            } else if (resId == 2131165248) {
                return context.getColorStateList(2131034133);
            } else {
                return null;
            }
        } else {
            return context.getColorStateList(2131034134);
        }
    }

    /**
     * Returns true if at least one manager took these results. With request code 24, each manager
     * that has a statuses map and non-empty results stores a status per permission code, subtracts
     * the result count from pendingCount, and calls its callback when that reaches zero. With any
     * other code every pendingCount is cleared and false is returned.
     */
    public boolean handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean handled = false;
        for (PermissionManager manager : (HashSet<PermissionManager>) this.items) {
            // requestCode is the same for every manager, so either all managers are reset here or
            // none are.
            if (requestCode != 24) {
                manager.pendingCount = 0;
                continue;
            }
            if (manager.statuses == null) {
                continue;
            }
            // Empty results are only logged; pendingCount stays unchanged and handled is not set
            // for this manager.
            if (permissions.length == 0 && grantResults.length == 0) {
                Log.w("permissions_handler", "onRequestPermissionsResult is called without results. This is probably caused by interfering request codes. If you see this error, please file an issue in flutter-permission-handler, including a list of plugins used by this application: https://github.com/Baseflow/flutter-permission-handler/issues");
                continue;
            }

            // Positions in permissions index straight into grantResults, so both arrays must be
            // the same length and aligned, or an index can fall outside grantResults.
            List requestedPermissions = Arrays.asList(permissions);
            int permissionCalendarIndex = requestedPermissions.indexOf("android.permission.WRITE_CALENDAR");
            // The write status is stored under 36. When the read permission is also present, the
            // two statuses are merged through PermissionUtils.strictestStatus and stored under both 37 and 0. The HashSet
            // collapses equal statuses into one entry.
            if (permissionCalendarIndex >= 0) {
                int writeCalendarResult = grantResults[permissionCalendarIndex];
                int writeCalendarStatus = PermissionUtils.toPermissionStatus(manager.context, "android.permission.WRITE_CALENDAR", writeCalendarResult);
                manager.statuses.put(36, writeCalendarStatus);
                int readCalendarIndex = requestedPermissions.indexOf("android.permission.READ_CALENDAR");
                if (readCalendarIndex >= 0) {
                    int readCalendarResult = grantResults[readCalendarIndex];
                    int readCalendarStatus = PermissionUtils.toPermissionStatus(manager.context, "android.permission.READ_CALENDAR", readCalendarResult);
                    HashSet calendarStatuses = new HashSet<>();
                    calendarStatuses.add(writeCalendarStatus);
                    calendarStatuses.add(readCalendarStatus);
                    Integer accessCalendarFullAccess = PermissionUtils.strictestStatus(calendarStatuses);
                    manager.statuses.put(37, accessCalendarFullAccess);
                    manager.statuses.put(0, accessCalendarFullAccess);
                }
            }

            // Calendar names are skipped because the block above already stored them; the switch
            // gives several permissions one shared code, and names it does not list get 20.
            for (int index = 0; index < permissions.length; index++) {
                String permissionManifest = permissions[index];
                if (!permissionManifest.equals("android.permission.WRITE_CALENDAR") && !permissionManifest.equals("android.permission.READ_CALENDAR")) {
                    int permissionCode;
                    switch (permissionManifest) {
                        case "android.permission.ACCESS_FINE_LOCATION":
                        case "android.permission.ACCESS_COARSE_LOCATION":
                            permissionCode = 3;
                            break;
                        case "android.permission.BODY_SENSORS_BACKGROUND":
                            permissionCode = 35;
                            break;
                        case "android.permission.GET_ACCOUNTS":
                        case "android.permission.READ_CONTACTS":
                        case "android.permission.WRITE_CONTACTS":
                            permissionCode = 2;
                            break;
                        case "android.permission.BODY_SENSORS":
                            permissionCode = 12;
                            break;
                        case "android.permission.POST_NOTIFICATIONS":
                            permissionCode = 17;
                            break;
                        case "android.permission.MANAGE_EXTERNAL_STORAGE":
                            permissionCode = 22;
                            break;
                        case "android.permission.ACCESS_MEDIA_LOCATION":
                            permissionCode = 18;
                            break;
                        case "android.permission.ACTIVITY_RECOGNITION":
                            permissionCode = 19;
                            break;
                        case "android.permission.ACCESS_NOTIFICATION_POLICY":
                            permissionCode = 27;
                            break;
                        case "android.permission.SEND_SMS":
                        case "android.permission.RECEIVE_SMS":
                        case "android.permission.RECEIVE_MMS":
                        case "android.permission.RECEIVE_WAP_PUSH":
                        case "android.permission.READ_SMS":
                            permissionCode = 13;
                            break;
                        case "android.permission.READ_CALENDAR":
                        case "android.permission.WRITE_CALENDAR":
                            permissionCode = 0;
                            break;
                        case "android.permission.SYSTEM_ALERT_WINDOW":
                            permissionCode = 23;
                            break;
                        case "android.permission.ACCESS_BACKGROUND_LOCATION":
                            permissionCode = 4;
                            break;
                        case "android.permission.REQUEST_INSTALL_PACKAGES":
                            permissionCode = 24;
                            break;
                        case "android.permission.USE_SIP":
                        case "android.permission.WRITE_CALL_LOG":
                        case "android.permission.CALL_PHONE":
                        case "android.permission.READ_PHONE_STATE":
                        case "android.permission.READ_PHONE_NUMBERS":
                        case "android.permission.READ_CALL_LOG":
                        case "com.android.voicemail.permission.ADD_VOICEMAIL":
                            permissionCode = 8;
                            break;
                        case "android.permission.RECORD_AUDIO":
                            permissionCode = 7;
                            break;
                        case "android.permission.READ_MEDIA_VIDEO":
                            permissionCode = 32;
                            break;
                        case "android.permission.READ_EXTERNAL_STORAGE":
                        case "android.permission.WRITE_EXTERNAL_STORAGE":
                            permissionCode = 15;
                            break;
                        case "android.permission.READ_MEDIA_IMAGES":
                            permissionCode = 9;
                            break;
                        case "android.permission.READ_MEDIA_AUDIO":
                            permissionCode = 33;
                            break;
                        case "android.permission.BLUETOOTH_CONNECT":
                            permissionCode = 30;
                            break;
                        case "android.permission.SCHEDULE_EXACT_ALARM":
                            permissionCode = 34;
                            break;
                        case "android.permission.BLUETOOTH_ADVERTISE":
                            permissionCode = 29;
                            break;
                        case "android.permission.NEARBY_WIFI_DEVICES":
                            permissionCode = 31;
                            break;
                        case "android.permission.CAMERA":
                            permissionCode = 1;
                            break;
                        case "android.permission.BLUETOOTH_SCAN":
                            permissionCode = 28;
                            break;
                        default:
                            permissionCode = 20;
                            break;
                    }

                    // Code 20 marks names outside the switch, and their results are dropped.
                    if (permissionCode != 20) {
                        int grantResult = grantResults[index];
                        // Phone results are merged with the status already stored under 8 through
                        // strictestStatus instead of first-wins, so each phone permission in one
                        // callback, or in later ones, feeds into the same entry.
                        if (permissionCode == 8) {
                            Integer previousStatus = manager.statuses.get(8);
                            Integer requestedStatus = PermissionUtils.toPermissionStatus(manager.context, permissionManifest, grantResult);
                            HashSet phoneStatuses = new HashSet<>();
                            phoneStatuses.add(previousStatus);
                            phoneStatuses.add(requestedStatus);
                            Integer newPermissionStatus = PermissionUtils.strictestStatus(phoneStatuses);
                            manager.statuses.put(8, newPermissionStatus);
                        } else if (permissionCode == 7) {
                            if (!manager.statuses.containsKey(7)) {
                                manager.statuses.put(7, PermissionUtils.toPermissionStatus(manager.context, permissionManifest, grantResult));
                            }

                            if (!manager.statuses.containsKey(14)) {
                                manager.statuses.put(14, PermissionUtils.toPermissionStatus(manager.context, permissionManifest, grantResult));
                            }
                        } else if (permissionCode == 4) {
                            int permission = PermissionUtils.toPermissionStatus(manager.context, permissionManifest, grantResult);
                            if (!manager.statuses.containsKey(4)) {
                                manager.statuses.put(4, permission);
                            }
                        } else if (permissionCode == 3) {
                            int permission = PermissionUtils.toPermissionStatus(manager.context, permissionManifest, grantResult);
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && !manager.statuses.containsKey(4)) {
                                manager.statuses.put(4, permission);
                            }

                            if (!manager.statuses.containsKey(5)) {
                                manager.statuses.put(5, permission);
                            }

                            manager.statuses.put(permissionCode, permission);
                        } else if (permissionCode != 9 && permissionCode != 32) {
                            // For other codes the first result wins. 9 and 32 are instead
                            // recomputed by manager.determinePermissionStatus() each time.
                            if (!manager.statuses.containsKey(permissionCode)) {
                                manager.statuses.put(permissionCode, PermissionUtils.toPermissionStatus(manager.context, permissionManifest, grantResult));
                            }
                        } else {
                            manager.statuses.put(permissionCode, manager.determinePermissionStatus(permissionCode));
                        }
                    }
                }
            }

            // The compound assignment subtracts and keeps the new value. For example, pendingCount
            // 3 with 2 results leaves 1 and no callback; a later call with 1 result reaches 0 and
            // fires it. A value that skips past zero never fires.
            int permissionCount = manager.pendingCount -= grantResults.length;
            PermissionCallback callback = manager.callback;
            if (callback != null && permissionCount == 0) {
                // The callback receives the manager's own statuses map, not a copy made here.
                callback.receiver.onResult(manager.statuses);
            }

            handled = true;
        }

        return handled;
    }

    /**
     * Rebuilds payload as a map from period id to timeline for the tracked periods, using
     * appendItem for each. When items is non-empty, each item is added in order, then eventTime
     * unless the list already contains it.
     */
    public void buildPayload(Timeline controllerTimeline) {
        ImmutableMap.Builder payloadBuilder = ImmutableMap.builder();
        // With no items, up to three periods are appended: uptime, then metadata unless Objects.equal
        // matches it to uptime, then eventTime unless it matches either. This keeps a period from
        // being added twice.
        if (((ImmutableList) this.items).isEmpty()) {
            this.appendItem(payloadBuilder, (MediaPeriodId) this.uptime, controllerTimeline);
            if (!Objects.equal(this.metadata, this.uptime)) {
                this.appendItem(payloadBuilder, (MediaPeriodId) this.metadata, controllerTimeline);
            }

            if (!Objects.equal(this.eventTime, this.uptime) && !Objects.equal(this.eventTime, this.metadata)) {
                this.appendItem(payloadBuilder, (MediaPeriodId) this.eventTime, controllerTimeline);
            }
        } else {
            // A duplicate id inside items would be put twice, and buildOrThrow would reject it.
            for (int i = 0; i < ((ImmutableList) this.items).size(); ++i) {
                this.appendItem(payloadBuilder, (MediaPeriodId) ((ImmutableList) this.items).get(i), controllerTimeline);
            }

            if (!((ImmutableList) this.items).contains(this.eventTime)) {
                this.appendItem(payloadBuilder, (MediaPeriodId) this.eventTime, controllerTimeline);
            }
        }
        // buildOrThrow fails on duplicate keys, and the assignment comes last because appendItem
        // reads the previous map from payload throughout the build.
        this.payload = payloadBuilder.buildOrThrow();
    }
}
