/*
 * Checks the rules friendships rest on at two levels. flattened() turns a parsed response into
 * section headers, each followed by its friendships. The stub server answers raw HTTP calls that
 * accept, decline, cancel or request a friendship. The second test sends its calls in sequence,
 * and each step depends on the server state left by the ones before it.
 */
package com.tordeno.android.golfer.watc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.tordeno.android.golfer.watc.models.Friendship;
import com.tordeno.android.golfer.watc.models.FriendshipsResponse;
import com.tordeno.android.stubserver.ClubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/** The rules friendships rest on: sections by state, who may answer or cancel a request. */
@RunWith(RobolectricTestRunner.class)
public class FriendshipRulesTest {

    @Test
    public void flattenedGivesEachNonEmptyStateASectionAndItsState() {
        // received_pending is empty, so it gets no header; each friendship takes the state of the
        // list it was parsed from, and fullName works with only a last name.
        FriendshipsResponse r = new Gson().fromJson("{\"mutual\":[{\"id\":1,\"first_name\":\"Bob\"}],"
                + "\"sent_pending\":[{\"id\":2,\"last_name\":\"Cole\"}],\"received_pending\":[]}", FriendshipsResponse.class);
        List<Object> items = r.flattened();
        assertEquals("Friends", items.get(0));
        assertEquals(Friendship.State.MUTUAL, ((Friendship) items.get(1)).state);
        assertEquals("Sent Requests", items.get(2));
        assertEquals(Friendship.State.SENT_PENDING, ((Friendship) items.get(3)).state);
        assertEquals("Cole", ((Friendship) items.get(3)).fullName());
        assertEquals(4, items.size());
        assertFalse(r.isEmpty());
        assertTrue(new FriendshipsResponse().isEmpty());
    }

    /**
     * Sends one request to the stub server on its fixed port and returns the status code; a
     * url-encoded form body is written only when one is given.
     */
    private static int call(String method, String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + ClubServer.PORT + "/" + path).openConnection();
        c.setRequestMethod(method);
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) { out.write(form.getBytes()); }
        }
        return c.getResponseCode();
    }

    @Test
    public void onlyTheAddresseeAnswersAndOnlyTheSenderCancels() throws Exception {
        ClubServer.start();
        // Friendship 2 was sent by 1003, so 1003 may not accept it and 1001 may not cancel it,
        // while golfer 1002 gets 404.
        assertEquals(403, call("PUT", "golfers/1003/friendships/2/accept", null));
        assertEquals(404, call("PUT", "golfers/1002/friendships/2/accept", null));
        assertEquals(403, call("DELETE", "golfers/1001/friendships/2", null));
        // While friendship 2 is pending, another request between the same pair is refused with
        // 409, and so is a request to oneself.
        assertEquals(409, call("POST", "golfers/1001/friendships", "friend_golfer_id=1003"));
        assertEquals(409, call("POST", "golfers/1001/friendships", "friend_golfer_id=1001"));
        assertEquals(200, call("DELETE", "golfers/1003/friendships/2", null));
        // Once 1003 has cancelled, 1001 may send. The new request is then addressed by id 3; only
        // its addressee, 1003, may answer it, and after acceptance 1001 may remove it.
        assertEquals(200, call("POST", "golfers/1001/friendships", "friend_golfer_id=1003"));
        assertEquals(403, call("PUT", "golfers/1001/friendships/3/decline", null));
        assertEquals(200, call("PUT", "golfers/1003/friendships/3/accept", null));
        assertEquals(200, call("DELETE", "golfers/1001/friendships/3", null));
    }
}
