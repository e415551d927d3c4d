/*
 * Robolectric tests of AppHelper, whose methods serve several unrelated jobs. They resolve and
 * build tint colour lists, tint a drawable, find the media period a player is on, build a
 * period-to-timeline payload, build a transport event and pass permission results to a manager.
 * AppHelper's shared fields hold different things for each job: int arrays, period ids, a map,
 * longs or a set of managers. The media tests share one timeline, and the permission tests read
 * what the callback appends to delivered.
 */
package app.socket;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.view.ContextThemeWrapper;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.elnezo.R;
import media.MediaPeriodId;
import media.Period;
import media.Player;
import media.Timeline;
import permissions.PermissionCallback;
import permissions.PermissionManager;
import theme.ThemeUtils;
import transport.EncodedPayload;
import transport.TransportEvent;

@RunWith(RobolectricTestRunner.class)
public class AppHelperTest {
    private static final int ENABLED = android.R.attr.state_enabled;
    private static final int PRESSED = android.R.attr.state_pressed;
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;
    private static final int DENIED = PackageManager.PERMISSION_DENIED;

    /**
     * Themed with SoeTheme so that attribute lookups such as R.attr.tintControl resolve; the tint
     * colours asserted below come from that style.
     */
    private final Context ctx = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.SoeTheme);
    /**
     * One ad group sits at 5,000,000 µs. A content position of 2000 ms (2,000,000 µs) has group 0
     * next, which matches the ids built with nextAdGroupIndex 0. A position of 6000 ms is past the
     * group and gives -1.
     */
    private final Timeline timeline = new Timeline(0, new long[]{5_000_000}, "p0", "p1");
    /**
     * The permission callback appends to this list; JUnit makes a new instance for each test, so
     * it starts empty every time.
     */
    private final List<HashMap<Integer, Integer>> delivered = new ArrayList<>();

    /**
     * Id 1 is the value held in items and resolves to a colour, while id 4 is in none of these
     * arrays and gives null.
     */
    private AppHelper lookups() {
        AppHelper h = new AppHelper();
        h.items = new int[]{1};
        h.uptime = new int[]{2};
        h.metadata = new int[]{3};
        return h;
    }

    @Test
    public void tintListsComeFromTheTheme() {
        ColorStateList list = lookups().resolveColorStateList(ctx, 2131165191);
        assertEquals(0xFF3949AB, list.getColorForState(new int[]{ENABLED}, 0));
        assertEquals(0xFF2B3780, list.getColorForState(new int[]{ENABLED, PRESSED}, 0));
        assertEquals(0xFFE53935, lookups().resolveColorStateList(ctx, 2131165204).getDefaultColor());
        assertEquals(0xFF5D4037, lookups().resolveColorStateList(ctx, 1).getDefaultColor());
    }

    @Test
    public void tintBranches() {
        assertNull(lookups().resolveColorStateList(ctx, 4));
        ColorStateList list = AppHelper.createColorStateList(ctx, 0xFF112233);
        int pressed = list.getColorForState(new int[]{ENABLED, PRESSED}, 0);
        // ColorStateList takes the first entry whose states match. So pressed without enabled
        // gives the disabled colour only if the disabled entry, keyed on -state_enabled, comes
        // before the pressed one.
        assertEquals(ThemeUtils.getDisabledThemeAttrColor(ctx, R.attr.tintControl), list.getColorForState(new int[]{PRESSED}, 0));
        assertEquals(0xFF112233, list.getColorForState(new int[]{ENABLED}, 0));
        assertNotEquals(0xFF112233, pressed);
        assertEquals(pressed, list.getColorForState(new int[]{ENABLED, android.R.attr.state_focused}, 0));
        ColorDrawable drawable = new ColorDrawable(0xFF000000);
        // A null tint mode is expected to fall back to SRC_IN, which is
        // DrawableManager.DEFAULT_MODE.
        AppHelper.setTint(drawable, 0xFF00FF00, null);
        assertEquals(new PorterDuffColorFilter(0xFF00FF00, PorterDuff.Mode.SRC_IN), drawable.getColorFilter());
    }

    @Test
    public void currentPeriodIsFound() {
        // nextAdGroupIndex 0 matches the player, because 2000 ms lies before the 5 s ad group; the
        // p0 id differs only in its uid and is passed over.
        MediaPeriodId content = new MediaPeriodId("p1", -1, -1, 0);
        Player player = new Player(timeline, content, 2000);
        assertSame(content, AppHelper.findCurrentItem(player, ImmutableList.of(new MediaPeriodId("p0", -1, -1, 0), content), null, new Period()));
    }

    @Test
    public void adVsContentMatchAndFallbackOnlyWhenListEmpty() {
        MediaPeriodId ad = new MediaPeriodId("p1", 0, 1, -1);
        Player player = new Player(timeline, ad, 2000);
        // During an ad, the id with the player's ad group and ad index is chosen over p1's content
        // id.
        assertSame(ad, AppHelper.findCurrentItem(player, ImmutableList.of(new MediaPeriodId("p1", -1, -1, 0), ad), null, new Period()));
        // An empty list falls back to the third argument, but a list with no match gives null even
        // when a fallback is passed.
        assertSame(ad, AppHelper.findCurrentItem(player, ImmutableList.of(), ad, new Period()));
        assertNull(AppHelper.findCurrentItem(player, ImmutableList.of(new MediaPeriodId("p0", 0, 1, -1)), ad, new Period()));
        Player late = new Player(timeline, new MediaPeriodId("p1", -1, -1, -1), 6000);
        // At 6000 ms no ad group follows, so the player's next index is -1, and the listed id,
        // which expects 0, does not match.
        assertNull(AppHelper.findCurrentItem(late, ImmutableList.of(new MediaPeriodId("p1", -1, -1, 0)), null, new Period()));
    }

    @Test
    public void payloadFromItemsOrFromPeriodsWithoutDuplicates() {
        MediaPeriodId p0 = new MediaPeriodId("p0", -1, -1, 0);
        MediaPeriodId gone = new MediaPeriodId("old", -1, -1, 0);
        Timeline cached = new Timeline(0, new long[0], "old");
        AppHelper h = new AppHelper();
        h.payload = ImmutableMap.of(gone, cached);
        h.items = ImmutableList.of();
        h.uptime = p0;
        h.metadata = new MediaPeriodId("p0", -1, -1, 0);
        h.eventTime = p0;
        // With items empty, the equal ids in uptime, metadata and eventTime make a single entry
        // for the new timeline, and the earlier entry for old is dropped.
        h.buildPayload(timeline);
        assertEquals(ImmutableMap.of(p0, timeline), h.payload);

        h.payload = ImmutableMap.of(gone, cached);
        h.items = ImmutableList.of(gone, new MediaPeriodId("none", -1, -1, 0));
        h.eventTime = p0;
        // old keeps its cached timeline from the previous payload even though the new timeline
        // lacks it; none is in neither and is dropped; p0 comes after the listed items.
        h.buildPayload(timeline);
        assertEquals(ImmutableList.of(gone, p0), ((ImmutableMap<?, ?>) h.payload).keySet().asList());
        assertSame(cached, ((ImmutableMap<?, ?>) h.payload).get(gone));
    }

    @Test
    public void transportEventIsBuilt() {
        AppHelper h = new AppHelper();
        h.transportName = "t";
        h.payload = new EncodedPayload();
        h.eventTime = 5L;
        h.uptime = 6L;
        h.metadata = new HashMap<String, String>();
        h.putMetadata("id", "{}");
        TransportEvent event = h.build();
        assertEquals("t", event.transportName);
        assertSame(h.payload, event.encodedPayload);
        assertEquals(6L, (long) event.uptimeMillis);
        assertEquals("{}", event.autoMetadata.get("id"));
    }

    @Test
    public void buildListsEveryMissingProperty() {
        try {
            // Every missing property is named in one message, in a fixed order. The event's code
            // field is not listed, so it is expected to be optional.
            new AppHelper().build();
            fail();
        } catch (IllegalStateException e) {
            assertEquals("Missing required properties: transportName encodedPayload eventMillis uptimeMillis autoMetadata", e.getMessage());
        }
    }

    private AppHelper managers(PermissionManager manager, int pending) {
        manager.pendingCount = pending;
        manager.statuses = new HashMap<>();
        AppHelper h = new AppHelper();
        h.items = new HashSet<>(List.of(manager));
        return h;
    }

    private PermissionManager manager() {
        return new PermissionManager(RuntimeEnvironment.getApplication(), new PermissionCallback(delivered::add));
    }

    @Test
    public void permissionResultsAreDelivered() {
        PermissionManager manager = manager();
        assertTrue(managers(manager, 1).handlePermissionResult(24, new String[]{"android.permission.CAMERA"}, new int[]{GRANTED}));
        assertEquals(List.of(Map.of(1, 1)), delivered);
    }

    @Test
    public void permissionMerges() {
        PermissionManager manager = manager();
        managers(manager, 5).handlePermissionResult(24, new String[]{"android.permission.WRITE_CALENDAR",
                "android.permission.READ_CALENDAR", "android.permission.CALL_PHONE",
                "android.permission.READ_PHONE_STATE", "android.permission.RECORD_AUDIO"}, new int[]{GRANTED, DENIED, GRANTED, DENIED, GRANTED});
        // The expected map has six entries for five permissions, so one permission fills more than
        // one group code.
        assertEquals(Map.of(36, 1, 37, 0, 0, 0, 8, 0, 7, 1, 14, 1), manager.statuses);
    }

    @Test
    public void callbackOnlyAtZeroPendingAndOtherCodesReset() {
        PermissionManager manager = manager();
        AppHelper h = managers(manager, 3);
        // The pending count drops by one per result: 3 less these two leaves 1, so nothing is
        // delivered yet. The next single result reaches 0 and delivers once.
        h.handlePermissionResult(24, new String[]{"android.permission.CAMERA", "android.permission.SEND_SMS"}, new int[]{GRANTED, DENIED});
        assertTrue(delivered.isEmpty());
        h.handlePermissionResult(24, new String[]{"android.permission.BODY_SENSORS"}, new int[]{GRANTED});
        assertEquals(1, delivered.size());
        manager.pendingCount = 2;
        // Request code 25 gives false and resets pendingCount to 0, while statuses keep the
        // entries from the earlier calls.
        assertFalse(h.handlePermissionResult(25, new String[]{"android.permission.CAMERA"}, new int[]{DENIED}));
        assertEquals(0, manager.pendingCount);
        assertEquals(Map.of(1, 1, 13, 0, 12, 1), manager.statuses);
    }
}
