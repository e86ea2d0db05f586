/*
 * Drives the community screens end to end under Robolectric: the hub opened from the Home tab, an
 * organisation's detail and map, the people list with its paging, pending friend requests and
 * friend invitations. Each test first sets up accounts and relations over HTTP with createAccount
 * and api. It then works the app through the dashboard and checks both the views and the records
 * the test server stored. The dash field must be set, through newUser, logIn, community() or
 * invitePage(), before any click or waitForPage call that takes it. session() supplies the token
 * and profile id that the HTTP request bodies and the expected values are built from.
 */
package com.galvovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvovex.activity.DashboardActivity;
import com.galvovex.fragment.more.CommunityFragment;
import com.galvovex.fragment.more.DetailKomunitasFragment;
import com.galvovex.fragment.more.FriendAllFragment;
import com.galvovex.fragment.more.InviteFriendsFragments;
import com.galvovex.fragment.more.PendingFriendFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class CommunityTest extends AppTest {

    /**
     * Dashboard of the logged-in user, replaced by each test; the page lookups and clicks that
     * follow all run against it.
     */
    private DashboardActivity dash;

    /** Logs an account in over HTTP; returns {token, profile id}. */
    private String[] session(String username) throws Exception {
        // The password matches the one the createAccount calls here use. The returned id is later
        // joined into JSON bodies unquoted, so it lands there as a bare number. Only the first
        // profile is read, and an account with an empty profiles array would make get(0) throw.
        JsonObject s = api("POST", "/sessions", null,
                "{\"identifier\":\"" + username + "\",\"password\":\"secret123\"}").getAsJsonObject();
        return new String[]{s.get("token").getAsString(),
                s.getAsJsonArray("profiles").get(0).getAsJsonObject().get("id").getAsString()};
    }

    /** Logs alice in and opens the community hub from the Home tab's community tile. */
    private CommunityFragment community() throws Exception {
        // Sets the field as well as returning the hub, so the test can keep clicking through dash
        // afterwards.
        dash = newUser("alice");
        click(dash, R.id.allCommunity);
        CommunityFragment hub = waitForPage(dash, CommunityFragment.class);
        // The organisation list fills after the page opens; waiting for both rows lets callers
        // index rows 0 and 1 directly.
        waitFor(() -> rows(hub.getView(), R.id.menuOrganisasi).size() == 2);
        return hub;
    }

    /**
     * Collects one label per row in the list's order, so comparing the toString form also checks
     * that order, e.g. "[Diabetes Support, Healthy Heart]".
     */
    private static List<String> texts(View root, int listId, int textId) {
        List<String> out = new ArrayList<>();
        for (View row : rows(root, listId)) out.add(text(row, textId));
        return out;
    }

    /**
     * Reads, through the Robolectric shadow, the resource id the status icon's drawable was loaded
     * from, so tests can tell R.drawable.add_connection from R.drawable.pending_connection by id
     * alone.
     */
    private static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.add_request)).getDrawable()).getCreatedFromResId();
    }

    /** The hub shows the connected friends and the organisations; the status icon connects. */
    @Test
    public void communityHubShowsFriendsAndOrganisationsAndConnects() throws Exception {
        createAccount("bob", "secret123");
        createAccount("alice", "secret123");
        String[] bob = session("bob"), alice = session("alice");
        // Bob sends and alice accepts over HTTP before alice opens the app, so the hub's first
        // load already has one friend.
        api("POST", "/friends/send-friend-request", bob[0], "{\"profile_id\":" + bob[1] + ",\"friend_id\":" + alice[1] + "}");
        api("POST", "/friends/accept-friend-request", alice[0], "{\"profile_id\":" + alice[1] + ",\"profile_request\":" + bob[1] + "}");

        dash = logIn("alice", "secret123");
        click(dash, R.id.allCommunity);
        CommunityFragment hub = waitForPage(dash, CommunityFragment.class);
        // Waits for both lists together so that none of the assertions below reads a list that is
        // still loading.
        waitFor(() -> rows(hub.getView(), R.id.menuOrganisasi).size() == 2 && rows(hub.getView(), R.id.menuFriend).size() == 1);
        assertEquals("[bob]", texts(hub.getView(), R.id.menuFriend, R.id.nama_friend).toString());
        assertEquals("[Diabetes Support, Healthy Heart]", texts(hub.getView(), R.id.menuOrganisasi, R.id.nama_friend).toString());
        assertEquals(2, ((RecyclerView) hub.getView().findViewById(R.id.menuRanking)).getAdapter().getItemCount());

        // Taps the status icon of the second organisation row, which the sorted names above show
        // is Healthy Heart.
        tap(rows(hub.getView(), R.id.menuOrganisasi).get(1).findViewById(R.id.add_request));
        // Waits until the server holds exactly one connection and the tapped row's icon has turned
        // to pending.
        waitFor(() -> stored("connections").size() == 1
                && icon(rows(hub.getView(), R.id.menuOrganisasi).get(1)) == R.drawable.pending_connection);
        JsonObject c = stored("connections").get(0).getAsJsonObject();
        // Joining profile, clinic and status into one string makes a failure show all three; the
        // tapped organisation is expected as clinic 302 with status pending.
        assertEquals(alice[1] + "/302/pending", c.get("profile_id").getAsString() + "/" + c.get("clinic_id").getAsString()
                + "/" + c.get("status").getAsString());
        // Only the tapped row changes: the first organisation keeps its add icon.
        assertEquals(R.drawable.add_connection, icon(rows(hub.getView(), R.id.menuOrganisasi).get(0)));
    }

    /** An organisation's detail shows its info, schedule and map marker, whose tap opens directions; the button connects. */
    @Test
    public void organisationDetailShowsInfoScheduleAndMapAndConnects() throws Exception {
        CommunityFragment hub = community();
        // The phone's position is set before the detail opens; the directions link checked below
        // uses it as the start point saddr.
        locate(-6.1754, 106.8272);
        tap(rows(hub.getView(), R.id.menuOrganisasi).get(0));
        DetailKomunitasFragment detail = waitForPage(dash, DetailKomunitasFragment.class);
        View v = detail.getView();
        // The detail fills in after a request, so the title is awaited before the other fields are
        // read.
        waitFor(() -> text(v, R.id.doctor_name).equals("Diabetes Support Jakarta"));
        assertEquals("contact@dsj.example / 021-5550301", text(v, R.id.email_detail) + " / " + text(v, R.id.phone_detail));
        assertEquals(1, rows(v, R.id.doctordetail_list2).size());
        // The map is a child fragment of the detail page; its view holds a label with the
        // organisation name and city on two lines.
        ViewGroup map = (ViewGroup) detail.getChildFragmentManager().findFragmentById(R.id.map).getView();
        assertEquals("Diabetes Support\nJakarta", ((TextView) map.getChildAt(0)).getText().toString());
        // Reads the private field myMapKomunitas and then its markers list by reflection, as
        // neither is reachable otherwise.
        List<Marker> markers = field(field(detail, "myMapKomunitas"), "markers");
        Marker marker = markers.get(0);
        assertEquals("-6.2088,106.8456", marker.getPosition().latitude + "," + marker.getPosition().longitude);
        // saddr is the position given to locate above and daddr is the marker's position:
        // saddr=-6.1754,106.8272 and daddr=-6.2088,106.8456.
        assertEquals(Intent.ACTION_VIEW + " http://maps.google.com/maps?f=d&hl=en&saddr=-6.1754,106.8272&daddr=-6.2088,106.8456",
                directions(map));

        // The detail's own connect button; the first organisation is stored as clinic 301, unlike
        // the 302 the hub test's second row gives.
        tap(v.findViewById(R.id.connect_detail));
        waitFor(() -> stored("connections").size() == 1 && shadowOf(((ImageView) v.findViewById(R.id.connect_detail))
                .getDrawable()).getCreatedFromResId() == R.drawable.pending_connection);
        assertEquals("301/pending", stored("connections").get(0).getAsJsonObject().get("clinic_id").getAsString() + "/"
                + stored("connections").get(0).getAsJsonObject().get("status").getAsString());
    }

    /** "add friend" lists the people of other accounts; tapping one sends a friend request. */
    @Test
    public void findPeopleAndSendFriendRequest() throws Exception {
        // Bob is created before alice logs in so that the people list has exactly one other
        // account to show.
        createAccount("bob", "secret123");
        CommunityFragment hub = community();
        tap(hub.getView().findViewById(R.id.add_friend));
        FriendAllFragment people = waitForPage(dash, FriendAllFragment.class);
        // Alice's own account is not listed, so one row is expected.
        waitFor(() -> rows(people.getView(), R.id.friend_all).size() == 1);
        View bob = rows(people.getView(), R.id.friend_all).get(0);
        assertEquals("bob / bob@mail.example", text(bob, R.id.location_item_name) + " / " + text(bob, R.id.email));
        // Both the empty-state view and the loading view are hidden once rows are shown.
        assertEquals(View.GONE, people.getView().findViewById(R.id.friend_isempty).getVisibility());
        assertEquals(View.GONE, people.getView().findViewById(R.id.loading).getVisibility());

        tap(bob);
        waitFor(() -> stored("friend_requests").size() == 1);
        JsonObject q = stored("friend_requests").get(0).getAsJsonObject();
        // session() logs both accounts in again over HTTP only to read their profile ids; the
        // request must go from alice to bob and be pending.
        assertEquals(session("alice")[1] + "->" + session("bob")[1] + " pending",
                q.get("from").getAsString() + "->" + q.get("to").getAsString() + " " + q.get("status").getAsString());
    }

    /** Paging: 50 people a page; reaching the end of the list loads the next page below them. */
    @Test
    public void peopleListLoadsTheNextPageAtTheEnd() throws Exception {
        // Fifty-one accounts besides alice make one full page of 50 plus a single entry on page
        // two.
        for (int i = 0; i < 51; i++) createAccount("user" + i, "secret123");
        CommunityFragment hub = community();
        tap(hub.getView().findViewById(R.id.add_friend));
        FriendAllFragment people = waitForPage(dash, FriendAllFragment.class);
        RecyclerView list = people.getView().findViewById(R.id.friend_all);
        // The adapter is set only once the first page arrives, so it is checked for null before
        // its count is read.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 50);
        // Scrolling to the last loaded row and then laying out the rows through rows() is what
        // reaches the end of the list and starts the next load.
        list.scrollToPosition(49);
        rows(people.getView(), R.id.friend_all);
        // The second page is appended below the first, taking the count from 50 to 51.
        waitFor(() -> list.getAdapter().getItemCount() == 51);
        list.scrollToPosition(50);
        rows(people.getView(), R.id.friend_all);
        // findViewHolderForAdapterPosition finds only rows that are laid out, hence the scroll and
        // layout just before; the 51st account created, user50, sits at position 50.
        assertEquals("user50", text(list.findViewHolderForAdapterPosition(50).itemView, R.id.location_item_name));
    }

    /** A pending request from bob is accepted; both are then friends, and the hub shows bob. */
    @Test
    public void acceptPendingRequestMakesFriendsOnBothSides() throws Exception {
        createAccount("bob", "secret123");
        dash = newUser("alice");
        String[] bob = session("bob"), alice = session("alice");
        // The request is sent after alice is logged in, so the pending page picks it up on its
        // first load.
        api("POST", "/friends/send-friend-request", bob[0], "{\"profile_id\":" + bob[1] + ",\"friend_id\":" + alice[1] + "}");

        // Nothing in the app opens this page (see the README); it is pushed as a dashboard page.
        DashboardActivity.instance.pushFragmentDashboard(PendingFriendFragment.newInstance());
        PendingFriendFragment pending = waitForPage(dash, PendingFriendFragment.class);
        waitFor(() -> rows(pending.getView(), R.id.friendPendingList).size() == 1);
        // Tapping the row accepts the request; the emptyFriend view shows once the list has no
        // rows left.
        tap(rows(pending.getView(), R.id.friendPendingList).get(0));
        waitFor(() -> pending.getView().findViewById(R.id.emptyFriend).getVisibility() == View.VISIBLE);

        // Checks the server's friend lists from both sides, each read with its own account's
        // token.
        assertEquals("alice", api("GET", "/friends/list/" + bob[1], bob[0], null).getAsJsonArray().get(0)
                .getAsJsonObject().get("first_name").getAsString());
        assertEquals("bob", api("GET", "/friends/list/" + alice[1], alice[0], null).getAsJsonArray().get(0)
                .getAsJsonObject().get("first_name").getAsString());
    }

    /** Error path: a request already answered on another phone shows the server's message. */
    @Test
    public void acceptingAnAnsweredRequestShowsServerMessage() throws Exception {
        createAccount("bob", "secret123");
        dash = newUser("alice");
        String[] bob = session("bob"), alice = session("alice");
        api("POST", "/friends/send-friend-request", bob[0], "{\"profile_id\":" + bob[1] + ",\"friend_id\":" + alice[1] + "}");
        DashboardActivity.instance.pushFragmentDashboard(PendingFriendFragment.newInstance());
        PendingFriendFragment pending = waitForPage(dash, PendingFriendFragment.class);
        waitFor(() -> rows(pending.getView(), R.id.friendPendingList).size() == 1);
        // The request is accepted over HTTP only after the page has shown its row, so the row in
        // the app is stale when tapped.
        api("POST", "/friends/accept-friend-request", alice[0], "{\"profile_id\":" + alice[1] + ",\"profile_request\":" + bob[1] + "}");

        tap(rows(pending.getView(), R.id.friendPendingList).get(0));
        // The toast carries the server's error text rather than a message from the app's own
        // strings.
        waitFor(() -> "Friend request not found".equals(ShadowToast.getTextOfLatestToast()));
    }

    private InviteFriendsFragments invitePage() throws Exception {
        dash = newUser("alice");
        runStartedServices();
        click(dash, R.id.dashboard_tab_more);
        // The More tab's page builds its view after the click, so the null check on the view comes
        // before looking up the invite button.
        waitFor(() -> page(dash).getView() != null && page(dash).getView().findViewById(R.id.invite_friends) != null);
        click(dash, R.id.invite_friends);
        return waitForPage(dash, InviteFriendsFragments.class);
    }

    /** WhatsApp shares the user's link (or says it is missing); an e-mail invitation is sent. */
    @Test
    public void inviteFriendsByWhatsAppAndEmail() throws Exception {
        InviteFriendsFragments invite = invitePage();
        click(dash, R.id.invite_whatsapp);
        // The Robolectric package manager starts with no WhatsApp package, so the first tap only
        // raises the not-installed alert.
        assertEquals(dash.getString(R.string.whatsapp_not_install), alert());
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // Registering a package named com.whatsapp is enough for the second tap to start the
        // share.
        shadowOf(dash.getPackageManager()).installPackage(whatsapp);
        click(dash, R.id.invite_whatsapp);
        // Robolectric records started activities instead of launching them, so the share intent is
        // read back from the application's shadow.
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND + " com.whatsapp", share.getAction() + " " + share.getPackage());
        // Only the end of the shared text is fixed: a space followed by alice's share link on the
        // test server.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(" " + server.url() + "/shares/alice"));

        ((EditText) invite.getView().findViewById(R.id.email_address)).setText("carol@mail.example");
        click(dash, R.id.invite_email);
        assertEquals(dash.getString(R.string.send_invite_success), alert());
        // The first stored invitation carries alice's profile id and the typed address.
        JsonObject sent = stored("invitations").get(0).getAsJsonObject();
        assertEquals(session("alice")[1] + " carol@mail.example", sent.get("profile_id").getAsString() + " "
                + sent.get("recipient_email").getAsString());
    }

    /** Rules: every comma-separated address must be valid, and no invitation goes out offline. */
    @Test
    public void invitationRefusesBadAddressesAndOffline() throws Exception {
        InviteFriendsFragments invite = invitePage();
        EditText email = invite.getView().findViewById(R.id.email_address);
        // One bad address in a comma-separated list, here "dave", refuses the whole send.
        email.setText("carol@mail.example,dave");
        click(dash, R.id.invite_email);
        assertEquals(dash.getString(R.string.invalid_email), alert());

        email.setText("carol@mail.example");
        // Clearing the active network makes the device offline while the box holds a valid
        // address.
        shadowOf((ConnectivityManager) dash.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(dash, R.id.invite_email);
        assertEquals(dash.getString(R.string.error_connection_offline), alert());
        // Neither refused attempt reached the server.
        assertEquals(0, stored("invitations").size());
    }

    /**
     * Looks the field up on the object's own class only, because getDeclaredField ignores
     * superclasses, and throws NoSuchFieldException when it is absent. The unchecked cast to T
     * means that a wrong expected type fails only where the caller uses the value.
     */
    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
    }
}
