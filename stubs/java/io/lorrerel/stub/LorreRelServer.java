package io.lorrerel.stub;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import io.lorrerel.common.InitializeQuery;
import io.lorrerel.common.LorreRelError;

/**
 * Stand-in for the LorreRel game server, which is not rebuilt here: an in-process class that the
 * SDK calls where it would reach the server. Its settings (the app status, the Google item list)
 * are static members that a test or the example sets.
 */
public class LorreRelServer {
    public static final int NORMAL = 0;
    public static final int UPDATE = 1;
    public static final int MAINTENANCE = 2;

    /** The app status that each login is answered with, and its message. */
    public static int appStatus = NORMAL;
    public static String appStatusMessage = "";
    /** The Google store item ids of the initialize data; only these are granted. */
    public static final List<String> googleItems = new ArrayList<>();
    /** The logged-in member id, or null. */
    public static String session;
    /** Push, night push and ad push flags by member id. */
    public static final Map<String, boolean[]> pushFlags = new HashMap<>();

    private static final Map<String, String> members = new HashMap<>();
    private static final Set<String> grantedOrders = new HashSet<>();

    /** A login's answer: the app status, and the member id and token of the new session. */
    public static class Login {
        public final int status;
        public final String message;
        public final String memberId;
        public final String token;

        Login(int status, String message, String memberId, String token) {
            this.status = status;
            this.message = message;
            this.memberId = memberId;
            this.token = token;
        }
    }

    public static synchronized Login login(String channel, String userId) throws LorreRelError {
        if (appStatus == MAINTENANCE) {
            return new Login(MAINTENANCE, appStatusMessage, null, null);
        }
        if (userId == null || userId.isEmpty()) {
            throw new LorreRelError(401, "no user id");
        }
        String key = channel + "/" + userId;
        if (!members.containsKey(key)) {
            members.put(key, "M" + (members.size() + 1));
        }
        session = members.get(key);
        return new Login(appStatus, appStatusMessage, session, UUID.randomUUID().toString());
    }

    public static synchronized void logout() throws LorreRelError {
        checkSession();
        session = null;
    }

    public static synchronized void setPush(boolean push, boolean night, boolean ad) throws LorreRelError {
        checkSession();
        pushFlags.put(session, new boolean[]{push, night, ad});
    }

    public static synchronized InitializeQuery.Data initialize() {
        List<InitializeQuery.Google> google = new ArrayList<>();
        for (String item : googleItems) {
            google.add(new InitializeQuery.Google(item));
        }
        return new InitializeQuery.Data(new InitializeQuery.Initialize(new InitializeQuery.Itemlist(google)));
    }

    /** Grants a product on the item list once per order id; returns the order id. */
    public static synchronized String grant(String productId, String receipt) throws LorreRelError {
        if (!googleItems.contains(productId)) {
            throw new LorreRelError(404, "unknown product " + productId);
        }
        String orderId;
        try {
            orderId = new JSONObject(receipt).getString("orderId");
        } catch (JSONException e) {
            throw new LorreRelError(400, "bad receipt");
        }
        if (!grantedOrders.add(orderId)) {
            throw new LorreRelError(405, "order " + orderId + " is already granted");
        }
        return orderId;
    }

    private static void checkSession() throws LorreRelError {
        if (session == null) {
            throw new LorreRelError(401, "not logged in");
        }
    }
}
