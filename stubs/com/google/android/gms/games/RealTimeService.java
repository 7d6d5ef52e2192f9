// Stand-in for the outside real-time multiplayer game service. It works within this process only:
// rooms, invitations and messages between the players signed in here. A participant's id is its
// player id. Listeners are called on the caller's thread, with this class locked.
package com.google.android.gms.games;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class RealTimeService {

    public interface Listener {
        void onInvitationReceived(Invitation invitation);

        /** The room of the invitation filled or closed. */
        void onInvitationRemoved(Invitation invitation);

        /** Every seat of the room is taken. */
        void onRoomConnected(Room room);

        void onMessageReceived(Room room, String senderId, byte[] data);

        void onPeerLeft(Room room, String participantId);

        /** This player's own connection to the room is lost. */
        void onDisconnected(Room room);
    }

    public static class Participant {
        public final String id;
        public final String displayName;
        Listener listener;

        Participant(String id, String displayName) {
            this.id = id;
            this.displayName = displayName;
        }
    }

    public static class Room {
        public final int seats;
        final boolean autoMatch;
        boolean started;
        /** In the order of joining; the creator first. */
        public final List<Participant> participants = new ArrayList<>();

        Room(int seats, boolean autoMatch) {
            this.seats = seats;
            this.autoMatch = autoMatch;
        }
    }

    public static class Invitation {
        public final Room room;
        public final Participant from;
        final Participant to;

        Invitation(Room room, Participant from, Participant to) {
            this.room = room;
            this.from = from;
            this.to = to;
        }
    }

    private static final Map<String, Participant> online = new LinkedHashMap<>();
    private static final List<Room> rooms = new ArrayList<>();
    private static final List<Invitation> invitations = new ArrayList<>();

    private RealTimeService() {
    }

    public static synchronized void connect(String playerId, String displayName) {
        online.putIfAbsent(playerId, new Participant(playerId, displayName));
    }

    /** Leaves every room (reported as a lost connection) and drops the invitations to the player. */
    public static synchronized void disconnect(String playerId) {
        Participant p = online.get(playerId);
        if (p == null) {
            return;
        }
        for (Room room : new ArrayList<>(rooms)) {
            if (room.participants.contains(p)) {
                leave(playerId, room);
                if (p.listener != null) {
                    p.listener.onDisconnected(room);
                }
            }
        }
        invitations.removeIf(inv -> inv.to == p);
        online.remove(playerId);
    }

    public static synchronized void setListener(String playerId, Listener listener) {
        Participant p = online.get(playerId);
        if (p != null) {
            p.listener = listener;
        }
    }

    /** Opens a room for friends and invites every other player signed in. */
    public static synchronized Room createRoom(String playerId, int seats) {
        Participant p = online.get(playerId);
        Room room = new Room(seats, false);
        rooms.add(room);
        join(p, room);
        for (Participant other : online.values()) {
            if (other != p) {
                Invitation inv = new Invitation(room, p, other);
                invitations.add(inv);
                if (other.listener != null) {
                    other.listener.onInvitationReceived(inv);
                }
            }
        }
        return room;
    }

    /** Joins the first open auto-match room of that many seats, or opens one. */
    public static synchronized Room autoMatch(String playerId, int seats) {
        Participant p = online.get(playerId);
        for (Room room : rooms) {
            if (room.autoMatch && !room.started && room.seats == seats && !room.participants.contains(p)) {
                join(p, room);
                return room;
            }
        }
        Room room = new Room(seats, true);
        rooms.add(room);
        join(p, room);
        return room;
    }

    /** The oldest invitation still addressed to the player, or null. */
    public static synchronized Invitation pendingInvitation(String playerId) {
        for (Invitation inv : invitations) {
            if (inv.to.id.equals(playerId)) {
                return inv;
            }
        }
        return null;
    }

    /** Joins the room of the invitation; null when it has filled or closed meanwhile. */
    public static synchronized Room accept(String playerId, Invitation invitation) {
        invitations.remove(invitation);
        Participant p = online.get(playerId);
        if (p == null || !rooms.contains(invitation.room) || invitation.room.started) {
            return null;
        }
        join(p, invitation.room);
        return invitation.room;
    }

    public static synchronized void decline(Invitation invitation) {
        invitations.remove(invitation);
    }

    public static synchronized void leave(String playerId, Room room) {
        Participant p = online.get(playerId);
        if (p == null || !room.participants.remove(p)) {
            return;
        }
        for (Participant other : room.participants) {
            if (other.listener != null) {
                other.listener.onPeerLeft(room, p.id);
            }
        }
        if (room.participants.isEmpty()) {
            rooms.remove(room);
            withdrawInvitations(room);
        }
    }

    /** Delivers data to the named participant of the room, when it is another member. */
    public static synchronized void send(Room room, String senderId, String participantId, byte[] data) {
        for (Participant p : room.participants) {
            if (p.id.equals(participantId) && !p.id.equals(senderId) && p.listener != null) {
                p.listener.onMessageReceived(room, senderId, data);
            }
        }
    }

    private static void join(Participant p, Room room) {
        room.participants.add(p);
        if (room.participants.size() == room.seats) {
            room.started = true;
            withdrawInvitations(room);
            for (Participant member : room.participants) {
                if (member.listener != null) {
                    member.listener.onRoomConnected(room);
                }
            }
        }
    }

    private static void withdrawInvitations(Room room) {
        for (Invitation inv : new ArrayList<>(invitations)) {
            if (inv.room == room) {
                invitations.remove(inv);
                if (inv.to.listener != null) {
                    inv.to.listener.onInvitationRemoved(inv);
                }
            }
        }
    }
}
