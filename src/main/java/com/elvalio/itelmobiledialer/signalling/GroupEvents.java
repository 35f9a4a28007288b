package com.elvalio.itelmobiledialer.signalling;

import com.elvalio.itelmobiledialer.database.ImsManager;
import com.elvalio.itelmobiledialer.service.DialerService;

import java.util.Arrays;

/**
 * Groups kept by the switch. Commands go as MESSAGE with X-Group: create (X-Group-Name,
 * X-Group-Members), name (X-Group-Id, X-Group-Name), add or remove (X-Group-Id, X-Group-Members).
 * SUBSCRIBE sip:groupId (Event: group) asks for the group's state. The switch NOTIFYs every member
 * (Event: group, From: who did it, X-Group-Event create|name|add|remove|info, X-Group-Id,
 * X-Group-Name, X-Group-Members = all members after it, X-Group-Changed = members added or removed);
 * each becomes DialerService's group events and a log line in the group's history.
 */
final class GroupEvents {
    final SIPProvider provider;

    GroupEvents(SIPProvider provider) {
        this.provider = provider;
    }

    /** creategroup {members, name}; changegroupname {groupId, name}; add/removegroupmember {groupId, members}. */
    void send(String command, String[] args) {
        SipMessage request = provider.request("MESSAGE", provider.username, command.equals("creategroup") ? null : args[0]);
        if (command.equals("creategroup"))
            request.add("X-Group", "create").add("X-Group-Members", args[0]).add("X-Group-Name", args[1]);
        else if (command.equals("changegroupname"))
            request.add("X-Group", "name").add("X-Group-Id", args[0]).add("X-Group-Name", args[1]);
        else
            request.add("X-Group", command.startsWith("add") ? "add" : "remove").add("X-Group-Id", args[0]).add("X-Group-Members", args[1]);
        provider.send(request);
    }

    void subscribe(String groupId) {
        provider.send(provider.request("SUBSCRIBE", provider.username, groupId).add("Event", "group"));
    }

    void onNotify(SipMessage notify) {
        DialerService service = provider.service;
        ImsManager ims = ImsManager.getInstance(service);
        String event = notify.header("X-Group-Event");
        String actor = notify.user("From");
        String id = notify.header("X-Group-Id");
        String name = notify.header("X-Group-Name");
        String members = notify.header("X-Group-Members");
        String changed = notify.header("X-Group-Changed");
        boolean me = actor.equals(provider.username);
        boolean mine = changed != null && Arrays.asList(changed.split(";")).contains(provider.username);
        String log = null;
        if (event.equals("create") || event.equals("add") && mine) {
            service.notifyGroupCreated(actor, name, id, members, id, 200);
            if (event.equals("add"))
                service.notifyGroupJoined(id);
            return;
        }
        service.notifyGroupUpdated(id, name, members, event.equals("remove") && mine ? 0 : 1, event.equals("remove") && mine ? 0 : 1);
        if (event.equals("name")) {
            log = me ? text(13, name) : text(14, actor, name);
            service.notifyGroupName(id);
        } else if (event.equals("add")) {
            log = me ? text(15, changed) : text(12, actor, changed);
            service.notifyGroupMembers(id);
        } else if (event.equals("remove") && mine) {
            log = me ? text(11) : text(16, actor);
            service.notifyGroupLeft(id);
        } else if (event.equals("remove")) {
            log = me ? text(19, changed) : actor.equals(changed) ? text(18, actor) : text(20, actor, changed);
            service.notifyGroupMembers(id);
        }
        if (log != null) {
            ims.addGroupLog(name, id, log);
            if (!me)
                service.showMessageNotification(actor, log, id);
        }
    }

    private String text(int code, Object... args) {
        return String.format(provider.service.getStatusText(code), args);
    }
}
