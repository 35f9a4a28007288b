package com.elvalio.stubs;

import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Stands in for the switch's group and presence service (SwitchServer hands it these requests; the
 * senders must be registered users). Groups, presence and watchers are kept in memory. Exchange:
 *   MESSAGE X-Group: create (X-Group-Name, X-Group-Members a;b), name (X-Group-Id, X-Group-Name),
 *     add or remove (X-Group-Id, X-Group-Members) -> 200, then NOTIFY Event: group to every member
 *     before and after the change: From the sender, X-Group-Event create|name|add|remove, X-Group-Id,
 *     X-Group-Name, X-Group-Members (all after), X-Group-Changed (those added or removed). Members only.
 *   MESSAGE sip:groupId -> 200 to a member; copied to every other registered member, with X-Group-Id,
 *     X-Group-Name and X-Group-Members. SUBSCRIBE sip:groupId (Event: group) -> 200, NOTIFY info.
 *   PUBLISH sip:me, body "state\nnote" (Expires: 0: state 4, closed) -> 200 with Expires, X-Pic-Hash
 *     (the user's picture on UploadServer) and X-Picture-Url; then NOTIFY to the user's watchers.
 *   SUBSCRIBE sip:number (Event: presence) -> 200 (X-Picture-Url); the sender watches number and gets NOTIFY
 *     (From number, Event: presence, body "state\nnote", X-Pic-Hash) now and on each PUBLISH.
 */
final class GroupsAndPresence {
    static final class Group {
        String name;
        final Set<String> members = new LinkedHashSet<String>();
    }

    final SwitchServer server;
    final UploadServer uploads;
    final Map<String, Group> groups = new HashMap<String, Group>();
    final Map<String, String> presence = new HashMap<String, String>();
    final Map<String, Set<String>> watchers = new HashMap<String, Set<String>>();
    private final Random random = new Random();

    GroupsAndPresence(SwitchServer server) {
        this.server = server;
        uploads = new UploadServer(this);
    }

    /** Takes the request if it is one of the above; false leaves it to the switch. */
    boolean handle(String method, String target, String number, String head, String body, SocketAddress from) throws Exception {
        String command = SwitchServer.header(head, "X-Group");
        Group group = groups.get(target);
        boolean publish = method.equals("PUBLISH");
        if (!publish && !method.equals("SUBSCRIBE") && command == null && (group == null || !method.equals("MESSAGE")))
            return false;
        SwitchServer.User user = server.users.get(number);
        boolean unpublish = publish && "0".equals(SwitchServer.header(head, "Expires"));
        if (user == null || !from.equals(user.contact) && !unpublish
                || command != null && !command.equals("create") && (group == null || !group.members.contains(number))) {
            server.send(SwitchServer.reply(head, "403 Forbidden"), "", from);
        } else if (publish) {
            presence.put(number, unpublish ? "4\n" : body);
            server.send(SwitchServer.reply(head, "200 OK") + "Expires: " + SwitchServer.header(head, "Expires") + "\r\nX-Pic-Hash: "
                    + uploads.hash(number) + "\r\nX-Picture-Url: " + uploads.url("picture") + "\r\n", "", from);
            for (String watcher : watchers.getOrDefault(number, new LinkedHashSet<String>()))
                notifyPresence(number, watcher);
        } else if (method.equals("SUBSCRIBE")) {
            server.send(SwitchServer.reply(head, "200 OK") + "X-Picture-Url: " + uploads.url("picture") + "\r\n", "", from);
            if (group == null) {
                watchers.computeIfAbsent(target, k -> new LinkedHashSet<String>()).add(number);
                notifyPresence(target, number);
            } else if (group.members.contains(number)) {
                notifyGroup(target, group, number, "info", "", Arrays.asList(number));
            }
        } else if (command != null) {
            List<String> changed = split(SwitchServer.header(head, "X-Group-Members"));
            if (command.equals("create")) {
                group = new Group();
                target = "g" + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
                groups.put(target, group);
                group.members.add(number);
            }
            List<String> to = new ArrayList<String>(group.members);
            if (command.equals("create") || command.equals("name"))
                group.name = SwitchServer.header(head, "X-Group-Name");
            if (command.equals("remove"))
                group.members.removeAll(changed);
            else if (!command.equals("name"))
                group.members.addAll(changed);
            for (String member : group.members)
                if (!to.contains(member))
                    to.add(member);
            server.send(SwitchServer.reply(head, "200 OK") + "X-Group-Id: " + target + "\r\n", "", from);
            notifyGroup(target, group, number, command, String.join(";", changed), to);
        } else if (group.members.contains(number)) {
            server.send(SwitchServer.reply(head, "200 OK"), "", from);
            String copy = head.replaceAll("(?im)^Content-Length:.*\r\n", "") + groupHeaders(target, group);
            for (String member : group.members)
                if (!member.equals(number))
                    sendTo(member, copy.replaceFirst("^MESSAGE \\S+", "MESSAGE sip:" + member + "@switch"), body);
        } else {
            server.send(SwitchServer.reply(head, "403 Forbidden"), "", from);
        }
        return true;
    }

    void close() {
        uploads.close();
    }

    /** A new picture: the watchers learn its hash. */
    void pictureChanged(String number) {
        try {
            for (String watcher : watchers.getOrDefault(number, new LinkedHashSet<String>()))
                notifyPresence(number, watcher);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void notifyGroup(String id, Group group, String by, String event, String changed, List<String> to) throws Exception {
        for (String member : to)
            sendTo(member, request("NOTIFY", member, by) + "Event: group\r\nX-Group-Event: " + event + "\r\n"
                    + groupHeaders(id, group) + "X-Group-Changed: " + changed + "\r\n", "");
    }

    private void notifyPresence(String number, String watcher) throws Exception {
        sendTo(watcher, request("NOTIFY", watcher, number) + "Event: presence\r\nX-Pic-Hash: " + uploads.hash(number) + "\r\n",
                presence.getOrDefault(number, "4\n"));
    }

    private static String groupHeaders(String id, Group group) {
        return "X-Group-Id: " + id + "\r\nX-Group-Name: " + group.name + "\r\nX-Group-Members: " + String.join(";", group.members) + "\r\n";
    }

    private String request(String method, String to, String from) {
        return method + " sip:" + to + "@switch SIP/2.0\r\nVia: SIP/2.0/UDP switch;branch=z9hG4bK" + random.nextLong()
                + "\r\nFrom: <sip:" + from + "@switch>;tag=1\r\nTo: <sip:" + to + "@switch>\r\nCall-ID: " + random.nextLong()
                + "\r\nCSeq: 1 " + method + "\r\n";
    }

    private void sendTo(String number, String head, String body) throws Exception {
        SwitchServer.User user = server.users.get(number);
        if (user != null && user.contact != null)
            server.send(head, body, user.contact);
    }

    private static List<String> split(String list) {
        List<String> items = new ArrayList<String>();
        for (String item : (list == null ? "" : list).split(";"))
            if (item.trim().length() > 0)
                items.add(item.trim());
        return items;
    }
}
